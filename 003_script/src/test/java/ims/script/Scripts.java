package ims.script;

import cms.server.engine.ServerEngine;
import ims.examples.SurveyExample;

/** A compiled script whose phases run the bodies that a test gives, on the example's interview. */
public class Scripts extends ScriptJavaCall {
	public interface Body {
		void run(Scripts s) throws ScriptBreakException, ScriptRunException, ScriptGoException;
	}

	private final Body uncond, before, after;

	public Scripts(Body uncond, Body before, Body after) {
		this.uncond = uncond;
		this.before = before;
		this.after = after;
	}

	protected void executeUncond() throws ScriptBreakException, ScriptRunException, ScriptGoException {
		if (uncond != null) uncond.run(this);
	}

	protected void executeBefore() throws ScriptBreakException, ScriptRunException, ScriptGoException {
		if (before != null) before.run(this);
	}

	protected void executeAfter() throws ScriptBreakException, ScriptRunException, ScriptGoException {
		if (after != null) after.run(this);
	}

	/** A new interview of the example's questionnaire on a server without settings. */
	public static SurveyExample interview() throws Exception {
		return new SurveyExample(new ServerEngine(null, new String[0]));
	}

	public interface Call {
		void run() throws Exception;
	}

	/** Asserts that the call ends in a script error whose message starts with the key. */
	public static void fails(String key, Call call) {
		try {
			call.run();
			org.junit.Assert.fail("no error for " + key);
		} catch (ScriptRunException e) {
			org.junit.Assert.assertTrue(e.getMessage(), e.getMessage().startsWith(key));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The client script that the interview's request holds. */
	public static String client(SurveyExample i) {
		return String.valueOf(i.rq.getContent("client_script"));
	}
}
