// Example: the survey engine's part for compiled scripts. It builds a small questionnaire and an
// interview with the stand-ins, runs a small compiled script through executeScriptUncond, Before
// and After, and prints what the script left.
package ims.examples;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import cms.server.content.RequestContent;
import cms.server.engine.ServerEngine;
import cms.server.objects.WebUserAdmin;
import ims.engine.IMSXmlQuestionaireStorage;
import ims.objects.WebItemIndependentPage;
import ims.objects.WebMatchQuestion;
import ims.objects.WebMultipleQuestion;
import ims.objects.WebNumberQuestion;
import ims.objects.WebProject;
import ims.objects.WebQuestion;
import ims.objects.WebSingleQuestion;
import ims.objects.WebTextQuestion;
import ims.script.ScriptBreakException;
import ims.script.ScriptGoException;
import ims.script.ScriptJavaCall;
import ims.script.ScriptRunException;
import ims.structs.IMSAddress;
import ims.structs.IMSAnswer;
import ims.structs.IMSQuestion;
import ims.xmlps.structs.XMLFolder;
import ims.xmlps.structs.XMLItem;
import ims.xmlps.structs.XMLLoop;
import ims.xmlps.structs.XMLLoopElem;
import ims.xmlps.structs.XMLVirtItem;

public class SurveyExample {
	public final ServerEngine server;
	/**
	 * Java runs field initializers in the order they are written, so iqs must stay above s1 and
	 * the other items whose initializers call iqs.add; if it were moved below them, those
	 * initializers would see null and construction would fail.
	 */
	public final IMSXmlQuestionaireStorage iqs = new IMSXmlQuestionaireStorage(new WebProject("demo"));
	public final RequestContent rq;
	/** Screen s1: q1 single, q2 multiple (bound to address field 2). */
	public final XMLItem s1 = iqs.add(new XMLItem('S', "s1", "s1", null));
	/**
	 * The answer codes come from the order of the strings passed to question: "Male" gets code 1
	 * and "Female" gets code 2.
	 */
	public final WebSingleQuestion q1 = question(s1, new WebSingleQuestion(), "q1", 'S', "Gender", "Male", "Female");
	/**
	 * The codes are Alpha 1, Beta 2, Gamma 3, Delta 4 and None 5. Q2Script refers to these answers
	 * only by number, so reordering the strings here changes what the script tests.
	 */
	public final WebMultipleQuestion q2 = question(s1, new WebMultipleQuestion(), "q2", 'M', "Brands you know", "Alpha", "Beta", "Gamma", "Delta", "None");
	/** Folder q10 with screens s2 (q3 text) and s3 (q6 match: subquestions 1-3, answers 1-5). */
	public final XMLFolder f1 = iqs.add(new XMLFolder('F', "f1", "q10", null));
	/**
	 * s2 and s3 pass "f1", the id string given to f1 above, as their parent. This is why f1 is
	 * added before them.
	 */
	public final XMLItem s2 = iqs.add(new XMLItem('S', "s2", "s2", "f1"));
	public final WebTextQuestion q3 = question(s2, new WebTextQuestion(), "q3", 'T', "Why?");
	public final XMLItem s3 = iqs.add(new XMLItem('S', "s3", "s3", "f1"));
	public final WebMatchQuestion q6 = question(s3, new WebMatchQuestion(), "q6", 'O', "Rate", "Bad", "Poor", "Fair", "Good", "Great");
	/** Loop q20 over two brands, a virtual screen with a number question for each. */
	public final XMLLoop l1 = iqs.add(new XMLLoop("l1", "q20", null, new XMLLoopElem("e1", 1), new XMLLoopElem("e2", 2)));
	/**
	 * v1 takes the loop's first element and sets brand to Alpha. v2 takes the second element and
	 * sets brand to Beta. The L001 and L002 prefixes keep the inner ids of the two copies of the
	 * number question apart.
	 */
	public final XMLVirtItem v1 = iqs.add(new XMLVirtItem("v1", "L001s4", "l1", l1.getLoopElements()[0], vars("brand", "Alpha")));
	public final WebNumberQuestion l1q4 = question(v1, new WebNumberQuestion(), "L001q4", 'N', "How many?");
	public final XMLVirtItem v2 = iqs.add(new XMLVirtItem("v2", "L002s4", "l1", l1.getLoopElements()[1], vars("brand", "Beta")));
	public final WebNumberQuestion l2q4 = question(v2, new WebNumberQuestion(), "L002q4", 'N', "How many?");
	/** The last screen. */
	public final XMLItem s5 = iqs.add(new XMLItem('S', "s5", "s5", null));
	public final WebSingleQuestion q5 = question(s5, new WebSingleQuestion(), "q5", 'S', "Thanks", "OK");

	/**
	 * Builds a raw map with exactly one entry, which becomes the variables of a virtual screen.
	 */
	private static HashMap vars(String name, String value) {
		HashMap vars = new HashMap();
		vars.put(name, value);
		return vars;
	}

	/**
	 * Attaches a new IMSQuestion to q and numbers the answers from 1 in argument order. For
	 * example, ("Bad", "Poor") gives codes 1 and 2. It then registers q on the screen. Because q
	 * keeps its type T, each field keeps its concrete question class.
	 */
	private <T extends WebQuestion> T question(XMLItem screen, T q, String innerId, char type, String text, String... answers) {
		q.question = new IMSQuestion(innerId, type, text);
		for (int i = 0; i < answers.length; i++) q.answers.add(new IMSAnswer(i + 1, answers[i]));
		return iqs.add(screen, q);
	}

	/** A new interview with the contact "1001" (field 2: "1, 3") on the project's server. */
	public SurveyExample(ServerEngine server) {
		this.server = server;
		// The constructor body runs after every field initializer, so q6 already exists here. It
		// gets subquestions "Item 1" to "Item 3" with codes 1 to 3.
		for (int i = 1; i <= 3; i++) q6.subquestions.add(new IMSAnswer(i, "Item " + i));
		// Binds q2 to address field index 2, which for the contact stored below holds "1, 3".
		q2.addressFieldIdx = 2;
		// The empty Hashtable makes this a new interview's session, and true marks the request as
		// online.
		rq = new RequestContent(server, iqs.getProject(), new WebUserAdmin("anna", 12), true, new Hashtable());
		// The contact is stored in the session, not the request, under the key "interviewedId".
		rq.addSessionContent("interviewedId", new IMSAddress("1001", "demo", "Anna", "Nowak", "1, 3"));
	}

	/** Runs a script's three phases on a question of a screen and tells how they ended. */
	public String run(ScriptJavaCall script, XMLItem screen, WebQuestion q) {
		WebItemIndependentPage page = new WebItemIndependentPage(screen);
		try {
			// The phases run in a fixed order: Uncond, then Before, then After. An exception
			// thrown in any phase skips the phases after it.
			script.executeScriptUncond(rq, page, q, iqs);
			script.executeScriptBefore(rq, page, q, iqs);
			script.executeScriptAfter(rq, page, q, iqs);
			// This result is returned only if none of the three phases threw.
			return "next screen";
		} catch (ScriptGoException e) {
			// A jump with no target item is reported as "rand block". Otherwise the target item's
			// inner id is reported, followed by the question inner id that the exception carries.
			return "go to " + (e.getTarget() == null ? "rand block" : e.getTarget().getItem().innerId) + " at " + e.getQuestInnerId();
		} catch (ScriptBreakException e) {
			return "interview ended with " + e.getCode();
		} catch (ScriptRunException e) {
			// Script errors are returned as text rather than rethrown, so main still prints what
			// the script left.
			return "script error: " + e.getMessage();
		}
	}

	/** The script of question q2, as the script compiler emits it. */
	public static class Q2Script extends ScriptJavaCall {
		protected void executeUncond() throws ScriptBreakException, ScriptRunException, ScriptGoException {
			rotate("i1..i4", null);
			excl(5, null);
			expvar("visits", 1);
		}

		protected void executeBefore() throws ScriptBreakException, ScriptRunException, ScriptGoException {
			if (isAns("1|3", "q2")) alert("You know " + getQuestLen("q2") + " brands: " + a1(getQuestTxt("q2", true), 0) + "...");
		}

		protected void executeAfter() throws ScriptBreakException, ScriptRunException, ScriptGoException {
			// The end check comes before skip and goToTest, so if goToEnd ends the phase, the
			// later calls never run.
			if (isAns("5", "q2")) goToEnd();
			if (!isAns("2", "q2")) skip(new String[0], "q3");
			goToTest("q6");
		}
	}

	public static void main(String[] args) throws Exception {
		SurveyExample interview = new SurveyExample(new ServerEngine(null, new String[0]));
		String end = interview.run(new Q2Script(), interview.s1, interview.q2);
		System.out.println("client script: " + interview.rq.getContent("client_script"));
		System.out.println("q2 given values: " + interview.q2.values + ", options: " + interview.q2.answers);
		// Assumes the run left a map under "_vars". A missing entry makes getContent return null,
		// and entrySet then fails.
		for (Object o : ((Map) interview.rq.getContent("_vars")).entrySet()) System.out.println("variable " + o);
		// Shows whether q3 would still be asked after the After phase's possible skip of it.
		System.out.println("q3 asked: " + ims.script.SkipAskImpl.askQuestion(interview.rq, interview.q3));
		// The navigation outcome is computed first by run but printed last.
		System.out.println("navigation: " + end);
	}
}
