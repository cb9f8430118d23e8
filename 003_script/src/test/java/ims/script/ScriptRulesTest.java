/*
 * Checks the rules that script calls keep and the errors they raise, all inside the example
 * interview. It covers isAns patterns and operators, loop ids of zeros, the code that each
 * end-of-interview call leaves, typed reads of variables, presentation calls on the current
 * question, and error keys for bad arguments. Each test builds a fresh interview and sets answers
 * directly on its questions. It then runs a Scripts body on a chosen screen and question, and
 * Scripts.fails matches the start of the script error message.
 */
package ims.script;

import static ims.script.Scripts.fails;
import static ims.script.Scripts.interview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import ims.examples.SurveyExample;

import org.junit.Test;

/** The rules that the script jobs rest on, and their error paths. */
public class ScriptRulesTest {
	@Test
	public void isAnsOperatorsAndNegation() throws Exception {
		SurveyExample i = interview();
		i.q1.values.add("2");
		i.l1q4.values.add("7");
		i.run(new Scripts(s -> {
			// "1|2" is true when any alternative is given, and "a2" names code 2 with a letter
			// prefix.
			assertTrue(s.isAns("1|2", "q1"));
			assertTrue(s.isAns("a2", "q1"));
			// A leading ! negates, so !2 is false while 2 is answered and !1 is true.
			assertFalse(s.isAns("!2", "q1"));
			assertTrue(s.isAns("!1", "q1"));
			assertFalse(s.isAns("2", "q1", "!="));
			assertTrue(s.isAns(1, "q1", "!="));
			// L001q4 holds 7, so 7 > 5 and 7 >= 7 hold while 7 < 5 and 7 <= 6 don't.
			assertTrue(s.isAns("5", "L001q4", ">"));
			assertFalse(s.isAns("5", "L001q4", "<"));
			assertTrue(s.isAns("7", "L001q4", ">="));
			assertFalse(s.isAns("6", "L001q4", "<="));
			// q3 has no value, so even >= 1 is false.
			assertFalse(s.isAns("1", "q3", ">="));
			// With a dotted name the result follows q1's answer of 2: it is found through q3.q1
			// but not through q3.q2.
			assertTrue(s.isAns("2", "q3.q1"));
			assertFalse(s.isAns("2", "q3.q2"));
		}, null, null), i.s5, i.q5);
	}

	@Test
	public void loopIdsOfZerosTakeTheCurrentLoopPass() throws Exception {
		SurveyExample i = interview();
		i.l1q4.values.add("1");
		i.l2q4.values.add("2");
		// On the second pass, L000q4 reads L002q4, whose value "2" comes back as 2.0.
		i.run(new Scripts(s -> assertEquals(2.0, s.getQuestVal("L000q4"), 0), null, null), i.v2, i.l2q4);
		// A loop id of zeros, of any length, takes the current question's pass (002), and each
		// dotted part is fixed on its own.
		assertEquals("L002q7", IsAnswerImpl.currentLoopFix("L002q4", "L0q7"));
		assertEquals("L002q7.L002q8", IsAnswerImpl.currentLoopFix("L002q4", "L000q7.L0q8"));
		// An explicit pass such as L001 is kept, and outside a loop (q5) the id stays as written.
		assertEquals("L001q7", IsAnswerImpl.currentLoopFix("L002q4", "L001q7"));
		assertEquals("L0q7", IsAnswerImpl.currentLoopFix("q5", "L0q7"));
	}

	@Test
	public void eachEndOfTheInterviewHasItsCode() throws Exception {
		SurveyExample i = interview();
		String codes = "";
		for (Scripts.Body go : Arrays.<Scripts.Body>asList(s -> s.goToApp(), s -> s.goToNSW(), s -> s.goBreak(), s -> s.goStop(),
				s -> s.goStop("R12"), s -> s.goStop(""), s -> s.goQuota(), s -> s.goRefuse(), s -> s.goToEnd(), s -> s.goBusy(), s -> s.goNoAns()))
			codes += i.run(new Scripts(null, null, go), i.s1, i.q1).replace("interview ended with ", "");
		assertEquals("AIMIRIQREBN", codes);
		String client = Scripts.client(i);
		// goStop("") has no separate call in the client script, and goToApp passes the text
		// 'null'.
		for (String call : new String[] {"_goToApp('null');", "goToNSW();", "_goBreak();", "_goStop();", "_goStop('R12');", "_goQuota();",
				"_goRefuse();", "goToEnd();", "_goBusy();", "_goNoAns();"})
			assertTrue(call, client.contains(call));
	}

	@Test
	public void variablesAreReadOnlyAsTheirType() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			s.expvar("n", 1);
			s.expvar("d", 1.0);
			s.global("pn", 1);
			s.global("pd", 1.0);
			// The value 1.5 is read back through priv below, yet it isn't counted among the
			// initial globals.
			s.global("interview_progress", 1.5);
			fails("ims.script.ScriptJavaCall.privDouble n", () -> s.privDouble("n"));
			fails("ims.script.ScriptJavaCall.privInt d", () -> s.privInt("d"));
			fails("ims.script.ScriptJavaCall.privBoolean n", () -> s.privBoolean("n"));
			fails("ims.script.ScriptJavaCall.priv missing", () -> s.priv("missing"));
			fails("ims.script.ScriptJavaCall.pubDouble pn", () -> s.pubDouble("pn"));
			// The error key for pubInt reads pubInteger, not pubInt.
			fails("ims.script.ScriptJavaCall.pubInteger pd", () -> s.pubInt("pd"));
			fails("ims.script.ScriptJavaCall.pubBoolean pn", () -> s.pubBoolean("pn"));
			fails("ims.script.ScriptJavaCall.pubArr pn", () -> s.pubArr("pn"));
			fails("ims.script.ScriptJavaCall.global", () -> s.global(null, 1));
			assertEquals(1.5, s.priv("interview_progress"));
			assertFalse(GlobalsImpl.getInitGlobals(s.getRq()).containsKey("interview_progress"));
			try {
				// Setting language ends in IllegalStateException rather than a script error.
				s.global("language", "polish");
				fail("language");
			} catch (IllegalStateException e) {
			}
		}, null, null), i.s1, i.q1);
	}

	@Test
	public void presentationActsOnTheCurrentQuestionOnly() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			// i1.i003 names answers 1 and 3, which are marked with ! in q2's list. Naming any
			// question other than the current q2 fails with a key that names q2.
			s.excl("i1.i003", null);
			fails("ims.script.ScriptJavaCall.excl1 q2", () -> s.excl("1", "q1"));
			fails("ims.script.ScriptJavaCall.rand q2", () -> s.rand("1", "q1"));
			fails("ims.script.ScriptJavaCall.rotate q2", () -> s.rotate("1", "q1"));
			fails("ims.script.ScriptJavaCall.sort q2", () -> s.sort("1", "q1"));
		}, null, null), i.s1, i.q2);
		assertEquals("[1=Alpha!, 2=Beta, 3=Gamma!, 4=Delta, 5=None]", i.q2.answers.toString());
		// On q1 this exclusion is an error, yet the run still moves on to the next screen.
		assertEquals("next screen", i.run(new Scripts(s -> fails("ims.script.ScriptJavaCall.excl2", () -> s.excl("1", null)), null, null), i.s1, i.q1));
		i.run(new Scripts(s -> fails("ims.script.ScriptJavaCall.notinfolder q10", () -> s.setOrder(new String[] {"s2"}, "q10")), null, null), i.s3, i.q6);
	}

	@Test
	public void badArgumentsAreScriptErrors() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			fails("ims.script.ScriptJavaCall.invalidparam x1", () -> s.getQuestLen("x1"));
			fails("ims.script.ScriptJavaCall.notfound q99", () -> s.getQuestLen("q99"));
			fails("ims.script.ScriptJavaCall.notfoundreason q99", () -> s.getQuestType("q99"));
			fails("ims.script.ScriptJavaCall.title2 q1", () -> s.getQuestTitle("q1s1"));
			fails("ims.script.ScriptJavaCall.title1 s9 q6", () -> s.getQuestTitle("q6s9"));
			fails("ims.script.ScriptJavaCall.arrFind1", () -> s.arrFind("text", "t"));
			fails("ims.script.ScriptJavaCall.arrFind2", () -> s.arrFind(new String[][] {{"a"}}, "a"));
			fails("ims.script.ScriptJavaCall.arrSort2", () -> s.arrSort2(new String[] {"a"}, 1));
			fails("ims.script.ScriptJavaCall.set", () -> s.seta2(new String[][] {{"a"}}, 0, 1, new String[] {"b"}));
			fails("ims.script.ScriptJavaCall.mdi avg", () -> s.variableMetadataD(new String[] {"1"}, "avg"));
			fails("ims.script.ScriptJavaCall.go1", () -> s.goToTest(null));
			// A null target yields the not-found key for null followed by the syntax checker's
			// key.
			fails("ims.script.ScriptJavaCall.notfoundreason null ims.script.FunCallSyntaxChecker.WTF1", () -> s.breakTo(null));
		}, null, null), i.s1, i.q1);
	}
}
