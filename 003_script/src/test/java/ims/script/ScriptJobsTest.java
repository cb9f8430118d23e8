/*
 * Tests the script runtime's jobs through scripts that an example survey interview executes:
 * phases, value helpers, reading and writing answers, skip and ask rules, navigation, variables,
 * option order, client-side calls and external programs. Each test builds a fresh interview with
 * interview() and runs a Scripts of three lambda slots, null where unused, on a screen and
 * question. It then checks i.run's result text, the question's values and options, the request's
 * content or the client script text.
 */
package ims.script;

import static ims.script.Scripts.client;
import static ims.script.Scripts.fails;
import static ims.script.Scripts.interview;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cms.Output;
import ims.examples.SurveyExample;
import ims.objects.WebItemIndependentPage;
import ims.structs.IMSAnswer;

import org.junit.Test;

/** One test a job of the script runtime, through scripts run as the survey engine runs them. */
public class ScriptJobsTest {
	/**
	 * Gives the options' codes in their current order, so order checks compare plain integers.
	 */
	private static List<Integer> codes(List<IMSAnswer> options) {
		List<Integer> ret = new ArrayList<>();
		for (IMSAnswer a : options) ret.add(a.code);
		return ret;
	}

	@Test
	public void phasesSetUpTheScriptAndWriteItsResultsBack() throws Exception {
		SurveyExample i = interview();
		// On the loop screen v1 at l1q4, the private variable brand reads Alpha and the alert
		// lands in the client script.
		Scripts loop = new Scripts(s -> s.alert(s.priv("brand")), null, null);
		assertEquals("next screen", i.run(loop, i.v1, i.l1q4));
		assertTrue(client(i), client(i).contains("alert(\"Alpha\");"));

		Scripts script = new Scripts(s -> s.order(new String[] {"4"}, "i"), s -> {
			s.order(new String[] {"3"}, "i");
			s.goToEnd();
		}, null);
		WebItemIndependentPage page = new WebItemIndependentPage(i.s1);
		script.executeScriptUncond(i.rq, page, i.q2, i.iqs);
		// the address filled q2 and the store went back to the request; the order was applied
		assertEquals(Arrays.asList("1", "3"), i.q2.values);
		assertArrayEquals(new String[] {"1", "3"}, (String[]) i.rq.getContent("q2.set"));
		// Only order 4 shows: 4 first, then 1, 2, 3, 5 in their earlier order, because
		// finalizeOrder puts unlisted options after the listed ones.
		assertEquals(Arrays.asList(4, 1, 2, 3, 5), codes(i.q2.answers));
		// a break ends the before phase: its order is not applied, its (empty) store is written
		script.executeScriptBefore(i.rq, page, i.q2, i.iqs);
		assertEquals(Arrays.asList(4, 1, 2, 3, 5), codes(i.q2.answers));
		assertArrayEquals(new String[0], (String[]) i.rq.getContent("q2.set"));
		assertTrue(client(i).contains("goToEnd();"));

		// A goToEnd in the third slot ends the interview with code E.
		assertEquals("interview ended with E", i.run(new Scripts(null, null, s -> s.goToEnd()), i.s1, i.q2));
	}

	@Test
	public void valueHelpers() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			// ni keeps the digits with their sign from mixed text and gives 0 when there are none;
			// nd reads a decimal comma, so "1,5 kg" is 1.5.
			assertEquals(-12, s.ni("ab-12x"));
			assertEquals(0, s.ni("none"));
			assertEquals(1.5, s.nd("1,5 kg"), 0);
			assertEquals(3, s.round(2.5));
			assertEquals(3.14, s.round(3.14159, 2), 0);
			// Reading past the end gives "" or an empty row, while seta1 and seta2 grow the array
			// with empty cells up to the index: seta1 of {"a"} at 3 gives a, "", "", 7.
			assertEquals("", s.a1(new String[] {"a"}, 1));
			assertEquals(0, s.a2(new String[][] {{"a"}}, 3).length);
			assertArrayEquals(new String[] {"a", "", "", "7"}, s.seta1(new String[] {"a"}, 3, 7));
			assertArrayEquals(new String[][] {{"a"}, {}, {"x"}}, s.seta2(new String[][] {{"a"}}, 2, 0, "x"));
			assertArrayEquals(new String[][] {{"a", "", "y"}}, s.seta2(new String[][] {{"a"}}, 0, 2, "y"));
			assertArrayEquals(new String[] {"a", "b", "1.5"}, s._adda(new String[] {"a", "b"}, 1.5));
			// _rema with a single value drops only its first occurrence; with an array it drops
			// every match.
			assertArrayEquals(new String[] {"b", "a"}, s._rema(new String[] {"a", "b", "a"}, "a"));
			assertArrayEquals(new String[] {"b"}, s._rema(new String[] {"a", "b", "a"}, new String[] {"a"}));
			// arrFind matches text regardless of case but does not take 1.0 for "1".
			assertEquals(1, s.arrFind(new String[] {"x", "B"}, "b"));
			assertEquals(-1, s.arrFind(new String[] {"1"}, 1.0));
			// Numbers sort before text and by value, so 9 precedes 10, as in ArrSortImpl; arrSort2
			// orders rows by their first values.
			assertArrayEquals(new String[] {"9", "10", "a", "b"}, s.arrSort(new String[] {"b", "10", "a", "9"}, 1));
			assertArrayEquals(new String[][] {{"10", "x"}, {"9", "y"}}, s.arrSort2(new String[][] {{"9", "y"}, {"10", "x"}}, 0));
			// ran(2) stays within 0 to 2, both ends included, over 20 draws.
			for (int k = 0; k < 20; k++) assertTrue(s.ran(2) >= 0 && s.ran(2) <= 2);
			String[] shuffled = s.ran(new String[] {"a", "b", "c"});
			Arrays.sort(shuffled);
			assertArrayEquals(new String[] {"a", "b", "c"}, shuffled);
			assertEquals(2, s.ran(new String[][] {{"a"}, {"b"}}).length);
			// size counts all three values, while min and max skip the non-number x, also across
			// the rows of a two-dimensional array.
			assertEquals(3, s.variableMetadataI(new String[] {"1", "x", "5"}, "size"));
			assertEquals(5.0, s.variableMetadataD(new String[][] {{"1", "x"}, {"5"}}, "max"), 0);
			assertEquals(1.0, s.variableMetadataD(new String[] {"1", "x", "5"}, "min"), 0);
		}, null, null), i.s5, i.q5);
	}

	@Test
	public void readingAnswers() throws Exception {
		SurveyExample i = interview();
		i.q1.values.add("2");
		i.q2.values.addAll(Arrays.asList("3", "1"));
		i.q3.dontKnow = true;
		// Subquestion values carry their number and "s" as prefix: "2s5" is 5 on subquestion 2.
		i.q6.values.addAll(Arrays.asList("1s4", "2s5"));
		i.l1q4.values.add("7");
		assertEquals("next screen", i.run(new Scripts(s -> {
			assertTrue(s.isAns("2", "q1"));
			// getQuestSize on q2s1 gives 5, the number of q2's answers, and getQuestLen gives q2's
			// two given values.
			assertEquals(5, s.getQuestSize("q2s1"));
			assertEquals(2, s.getQuestLen("q2"));
			// L001q4 reaches l1q4, whose value 7 reads as a number.
			assertEquals(7.0, s.getQuestVal("L001q4"), 0);
			// true sorts the values 3, 1 into 1, 3; false keeps the given order, so the texts come
			// out Gamma, Alpha.
			assertArrayEquals(new String[] {"1", "3"}, s.getQuestAns("q2", true));
			assertArrayEquals(new String[] {"Gamma", "Alpha"}, s.getQuestTxt("q2", false));
			assertArrayEquals(new String[] {"5"}, s.getQuestAns("q6s2", false));
			assertEquals("O", s.getQuestType("q6"));
			assertEquals("Gender", s.getQuestTitle("q1"));
			assertEquals("Poor", s.getQuestTitle("q6s2"));
			// q2.4 is question and code: answer 4 of q2 reads Delta.
			assertEquals("Delta", s.getTextForCode("q2.4"));
			assertTrue(s.getAW("q1"));
			// q3 has no values but has dontKnow set, so getAW is false and getNW true.
			assertFalse(s.getAW("q3"));
			assertTrue(s.getNW("q3"));
			assertFalse(s.getNK("q3"));
		}, null, null), i.s5, i.q5));
	}

	@Test
	public void writingAnswers() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			// A null question means the running one, q6, where a2 loses its letter and is stored
			// as 2.
			s.set(new String[] {"a2"}, null);
			s.set(new String[] {"4"}, "q6s2");
			// Subquestion values are written with their prefix, and a non-number value in quotes,
			// as the values list checked below shows: 3s"abc".
			s.set(new String[] {"abc"}, "q6s3");
			assertArrayEquals(new String[] {"4"}, s.getQuestAns("q6s2", false));
			assertArrayEquals(new String[] {"abc"}, s.getQuestAns("q6s3", false));
			// Setting q1 from this script fails with the setans message.
			fails("ims.script.ScriptJavaCall.setans q1", () -> s.set(new String[] {"1"}, "q1"));
		}, null, null), i.s3, i.q6);
		assertEquals(Arrays.asList("2", "2s4", "3s\"abc\""), i.q6.values);
		// a text question keeps a leading letter
		i.run(new Scripts(s -> s.set(new String[] {"Lodz centre", "i7"}, "q3"), null, null), i.s2, i.q3);
		assertEquals(Arrays.asList("Lodz centre", "i7"), i.q3.values);
		// Changes to q6 are announced to the client with _setChanged.
		assertTrue(client(i).contains("_setChanged('q6');"));
	}

	@Test
	public void skipAndAsk() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(null, null, s -> {
			// After the rule on i2 of q1, asked is true while any listed code is still asked, and
			// skipped is true only when every listed code is skipped.
			s.skip(new String[] {"i2"}, "q1");
			assertTrue(s.asked(new String[] {"i1", "i2"}, "q1"));
			assertFalse(s.asked(new String[] {"i2"}, "q1"));
			assertFalse(s.skipped(new String[] {"i1", "i2"}, "q1"));
			assertTrue(s.skipped(new String[] {"i2"}, "q1"));
			// On q6 the skip rule on i3 also shows when s3 is asked about.
			s.skip(new String[] {"i3"}, "q6");
			assertTrue(s.skipped(new String[] {"s3"}, "q6"));
			// An empty code list targets the question itself, and a skipped question's codes count
			// as not asked; the later ask replaces the skip, since the latest rule for a target
			// wins.
			s.skip(new String[0], "q3");
			assertTrue(s.skipped(new String[0], "q3"));
			assertFalse(s.asked(new String[] {"i1"}, "q3"));
			s.ask(new String[0], "q3");
			assertTrue(s.asked(new String[0], "q3"));
			// L2 with a null question is a loop pass rule; leading zeros are dropped, so L2 and
			// l02 name the same pass, which covers L002q4 but not L001q4.
			s.skip(new String[] {"L2"}, null);
			assertFalse(s.asked(new String[0], "L002q4"));
			assertTrue(s.asked(new String[0], "L001q4"));
			s.ask(new String[] {"l02"}, null);
			assertTrue(s.asked(new String[0], "L002q4"));
		}), i.s1, i.q2);
	}

	@Test
	public void navigation() throws Exception {
		SurveyExample i = interview();
		// goToTest in the second slot gives go to s3 at q6 and leaves q1 not asked; going to q1
		// from that slot fails with go4, while from the third slot it is allowed.
		assertEquals("go to s3 at q6", i.run(new Scripts(null, s -> s.goToTest("q6"), null), i.s1, i.q2));
		assertFalse(SkipAskImpl.askQuestion(i.rq, i.q1));
		assertTrue(i.run(new Scripts(null, s -> s.goToTest("q1"), null), i.s1, i.q2).startsWith("script error: ims.script.ScriptJavaCall.go4"));
		assertEquals("go to s1 at q1", i.run(new Scripts(null, null, s -> s.goToTest("q1")), i.s1, i.q2));
		// breakTo q10 from s2 goes to L001s4; breakTo null from the first loop pass goes to the
		// second, and from the second on to s5 at q5.
		assertEquals("go to L001s4 at null", i.run(new Scripts(null, null, s -> s.breakTo("q10")), i.s2, i.q3));
		assertEquals("go to L002s4 at L002q4", i.run(new Scripts(null, null, s -> s.breakTo(null)), i.v1, i.l1q4));
		assertEquals("go to s5 at q5", i.run(new Scripts(null, null, s -> s.breakTo(null)), i.v2, i.l2q4));
		// gorand stores its screens and question in the request as rand, joined as s2.s3;q3, and
		// yields the rand block.
		assertEquals("go to rand block at null", i.run(new Scripts(null, s -> s.gorand(new String[] {"s2", "s3"}, "q3"), null), i.s1, i.q2));
		assertEquals("s2.s3;q3", i.rq.getContent("rand"));
		// goToApp ends the interview with A and tells the client _goToApp.
		assertEquals("interview ended with A", i.run(new Scripts(null, null, s -> s.goToApp("app2")), i.s1, i.q2));
		assertTrue(client(i).contains("_goToApp('app2');"));
	}

	@Test
	public void variables() throws Exception {
		SurveyExample i = interview();
		// The contact date and time are what contact_length is measured from; it reads as
		// hh:mm:ss.
		GlobalsImpl.getInitGlobals(i.rq).put("contact_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		GlobalsImpl.getInitGlobals(i.rq).put("contact_time", "00:00:00");
		GlobalsImpl.getInitGlobals(i.rq).put("city", "Lodz");
		i.run(new Scripts(s -> {
			s.global("visits", 5);
			// global on city, a name among the initial globals, changes it there; language also
			// sets the questionnaire's locale, which is checked after the run.
			s.global("city", "Gdansk");
			s.global("ratio", 0.5);
			s.global("ok", true);
			s.global("list", new String[] {"a"});
			s.global("language", "pl_PL");
			s.expvar("count", 3);
			s.expvar("share", 0.25);
			s.expvar("flag", true);
			assertEquals(5, s.pubInt("visits"));
			assertEquals("Gdansk", s.pub("city"));
			assertEquals(0.5, s.pubDouble("ratio"), 0);
			assertTrue(s.pubBoolean("ok"));
			assertArrayEquals(new String[] {"a"}, (String[]) s.pubArr("list"));
			// A missing public variable reads as an empty string.
			assertEquals("", s.pub("missing"));
			assertEquals(3, s.privInt("count"));
			assertEquals(0.25, s.privDouble("share"), 0);
			assertTrue(s.privBoolean("flag"));
			assertEquals(3, s.priv("count"));
			// At s3, the third of six screens, interview_progress is 50.
			assertEquals(50, s.pubInt("interview_progress"));
			assertTrue(s.pub("contact_length").matches("\\d\\d:\\d\\d:\\d\\d"));
		}, null, null), i.s3, i.q6);
		assertEquals(new Locale("pl", "PL"), i.rq.getQuestionaireLang());
		assertEquals("Gdansk", GlobalsImpl.getInitGlobals(i.rq).get("city"));
		// the project's public variables outlive the interview
		SurveyExample next = interview();
		next.run(new Scripts(s -> assertEquals(5, s.pubInt("visits")), null, null), next.s1, next.q1);
	}

	@Test
	public void presentation() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			s.sort("i1..i4", null);
			s.excl("i5", null);
			s.order(new String[] {"4", "2"}, "i");
			// These setOrder calls are returned by getOrder and also reorder the survey, as the
			// progress checks below show.
			s.setOrder(new String[] {"s3", "s2"}, "q10");
			s.setOrder(new String[] {"2", "1"}, "q20");
			assertArrayEquals(new String[] {"s3", "s2"}, s.getOrder("q10"));
			assertArrayEquals(new String[] {"2", "1"}, s.getOrder("q20"));
		}, null, null), i.s1, i.q2);
		// sorted by text: Alpha, Beta, Delta, Gamma; then 4 and 2 ordered first
		assertEquals(Arrays.asList(4, 2, 1, 3, 5), codes(i.q2.answers));
		// excl i5 marked answer 5, which is still last after the reordering.
		assertTrue(i.q2.answers.get(4).exclusive);
		// s3 now comes first in its folder: the second of six screens
		i.run(new Scripts(s -> assertEquals(33, s.pubInt("interview_progress")), null, null), i.s3, i.q6);
		// and the loop's second pass comes before its first
		i.run(new Scripts(s -> assertEquals(67, s.pubInt("interview_progress")), null, null), i.v2, i.l2q4);
		// With the passes swapped, breaking out of pass 2 goes to pass 1.
		assertEquals("go to L001s4 at L001q4", i.run(new Scripts(null, null, s -> s.breakTo(null)), i.v2, i.l2q4));

		i.run(new Scripts(s -> {
			// Only the set of subquestion codes is checked below, since rand and rotate pick a
			// random order.
			s.rand("i1..i3", null);
			s.rotate(new String[] {"i1.i2.i3"}, null);
		}, null, null), i.s3, i.q6);
		// on a match question both act on its subquestions; the answers stay
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), codes(i.q6.answers));
		List<Integer> subs = codes(i.q6.subquestions);
		subs.sort(null);
		assertEquals(Arrays.asList(1, 2, 3), subs);
	}

	@Test
	public void clientSide() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			// An array alert joins its items with ", " and escapes the quote.
			s.alert(new String[] {"a", "b\"c"});
			s.alert(2);
			s._addInclude("lib.js");
			// A repeated include is added once, and only lib.js lands in _INCLUDES, not notes.txt.
			s._addInclude("lib.js");
			s._addInclude("notes.txt");
			s.setText("lbl", 3);
			// Here getText gives "", confirm gives true and prompt gives its default answer.
			assertEquals("", s.getText("lbl"));
			assertTrue(s.confirm("sure?"));
			assertEquals("no", s.prompt("answer", "no"));
			// barcode is refused with the OnlyMobi message.
			fails("ims.script.FunCallSyntaxChecker.OnlyMobi barcode", () -> s.barcode("x", "y"));
		}, null, null), i.s1, i.q1);
		assertTrue(client(i), client(i).contains("alert(\"a, b\\\"c\");"));
		assertEquals(Arrays.asList("lib.js"), i.rq.getContent("_INCLUDES"));
		// _client_script publishes the same calls, each once
		assertEquals(client(i).trim(), ((String) GlobalsImpl.getVar(i.rq, "_client_script")).trim());
	}

	@Test
	public void programsOutsideTheEditorBecomeClientCalls() throws Exception {
		SurveyExample i = interview();
		i.run(new Scripts(s -> {
			// getPath is the demo project's folder, which relative program paths resolve against.
			String dir = s.getPath();
			assertEquals(new File("ims_virtual/projects/demo").getAbsoluteFile(), new File(dir).getAbsoluteFile());
			s.exec("tool.exe -a 1");
			s.exec("./bin/tool.exe", "x");
			s.exec("tool.exe", "y", "/opt");
			s.conjoint();
		}, null, null), i.s1, i.q1);
		String projectDir = new File("ims_virtual/projects/demo").getCanonicalPath();
		// Each exec becomes a _catiExec call with /S before the parameters; the folder is the
		// project's, the project's bin for ./bin/tool.exe, or the given /opt.
		assertTrue(client(i), client(i).contains("_catiExec(\"tool.exe\", \"/S -a 1\", \"" + projectDir + "\")"));
		assertTrue(client(i), client(i).contains("_catiExec(\"tool.exe\", \"/S x\", \"" + projectDir + "/bin\")"));
		assertTrue(client(i), client(i).contains("_catiExec(\"tool.exe\", \"/S y\", \"/opt\")"));
		// conjoint becomes a _catiExec call whose parameters start with /S 120, and q1's first
		// value also starts with 120.
		assertTrue(client(i), client(i).contains("_catiExec(\"SMaRTQue.exe\", \"/S 120"));
		assertTrue(i.q1.values.get(0).startsWith("120"));

		// ScriptJavaCall.main prints the parent, name and params of sample calls.
		String out = Output.of(() -> ScriptJavaCall.main(new String[0]));
		assertTrue(out, out.contains("parent ./katalog\nname notepad.exe\nparams test.txt"));
		assertTrue(out, out.contains("parent null\nname Odinsp.exe\nparams /S 8750"));
	}
}
