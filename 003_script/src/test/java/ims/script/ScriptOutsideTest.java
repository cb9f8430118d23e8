/*
 * Runs script bodies in the example interview and checks what the calls that reach outside leave
 * behind. These include quota rows built from the engine's quota table, a mail sent to a local
 * SMTP server, recorder and telephony lines in the output, sound played on a CAPI station, CSV
 * tables read as data and as answers, and programs started from the project folder. Each test
 * writes its files into the example project's folder before it runs the script. That folder lies
 * under the working directory for a settings-less interview, or under a temporary root that
 * capiInterview hands to a server engine.
 */
package ims.script;

import static ims.script.Scripts.fails;
import static ims.script.Scripts.interview;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import cms.Output;
import cms.server.engine.ServerEngine;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import ims.engine.IMSEngine;
import ims.examples.SurveyExample;
import ims.structs.IMSAddress;

import org.junit.Test;

/** The script jobs that reach outside: quotas, mail, sound, data, programs, the web-service module. */
public class ScriptOutsideTest {
	/** A file in the example project's folder under the server's root. */
	private static File projectFile(File root, String name, String content) throws Exception {
		File file = new File(root, "ims_virtual/projects/demo/" + name);
		// Creates missing subfolders such as sounds or conjoint below the project folder.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		// The flag lets the shell scripts written in theEditorStartsProgramsItself be started as
		// programs.
		file.setExecutable(true);
		return file;
	}

	/** A new interview of the example's questionnaire on a CAPI station whose server's root is the folder. */
	private static SurveyExample capiInterview(File root) throws Exception {
		File settings = new File(root, "capi.settings");
		// The settings hold only the root line, so the CAPI engine resolves project files under
		// the temporary folder.
		Files.writeString(settings.toPath(), "root=" + root.getPath() + "\n");
		return new SurveyExample(new ServerEngine(settings.getPath(), new String[0]));
	}

	@Test
	public void quotasOverTheirLimit() throws Exception {
		SurveyExample i = interview();
		// This quota keeps its default kind, which the expected rows show with the letter a.
		IMSEngine.Quota quota = new IMSEngine.Quota();
		quota.limits.put(1, 10);
		quota.limits.put(2, 5);
		// Counts are keyed by group name, "" being the group used when no group is asked for.
		quota.counts.put("", Map.of(1, 10, 2, 1));
		quota.counts.put("women", Map.of(2, 5));
		IMSEngine.Quota subs = new IMSEngine.Quota();
		subs.kind = 's';
		subs.limits.put(3, 0);
		i.server.getIMSEngine().quotas.put("q1", java.util.List.of(quota, subs));
		i.run(new Scripts(s -> {
			// In the empty group, category 1 has 10 of 10 and is listed as a1, while category 2
			// has 1 of 5 and is not. The 's' quota has limit 0 on category 3 and no counts, so s3
			// is listed too.
			assertArrayEquals(new String[][] {{"a1"}, {"s3"}}, s.quota(null));
			// For the group "women", category 2 has 5 of 5, giving a2, and the 's' row is
			// unchanged.
			assertArrayEquals(new String[][] {{"a2"}, {"s3"}}, s.quota("q1", "women"));
			// A quota name without an entry gives one null row rather than an error.
			assertArrayEquals(new String[][] {null}, s.quota("q3"));
		}, null, null), i.s1, i.q1);
	}

	@Test
	public void mailFromAProfile() throws Exception {
		int port;
		// Binding port 0 and closing at once yields a free port for GreenMail to take.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// The profile file's base name is what sendMail takes as its profile. The non-ASCII
			// subject checks that the text survives encoding.
			projectFile(new File("."), "survey.properties", "mail.smtp.host=127.0.0.1\nmail.smtp.port=" + port
					+ "\nfrom=survey@example.org\nto=team@example.org\nsubject=Zako\u0144czono wywiad\ntext=Interview done\n");
			SurveyExample i = interview();
			i.run(new Scripts(s -> {
				s.sendMail("survey", null);
				fails("ims.script.SendMailImpl.profile nope", () -> s.sendMail("nope", null));
			}, null, null), i.s1, i.q1);
			// Waits up to 5000 ms for exactly one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage m = smtp.getReceivedMessages()[0];
			assertEquals("Zako\u0144czono wywiad", m.getSubject());
			assertEquals("team@example.org", m.getAllRecipients()[0].toString());
			// Only the start of the body is compared, so anything appended after the text is
			// ignored.
			assertTrue(String.valueOf(m.getContent()).startsWith("Interview done"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void soundIsRecordedAndPlayedOnTheLine() throws Exception {
		// The file only has to exist: the telephony line prints its absolute path and doesn't read
		// the content.
		projectFile(new File("."), "hello.wav", "RIFF");
		SurveyExample i = interview();
		String out = Output.of(() -> i.run(new Scripts(s -> {
			s.rec(null);
			s.stop(null);
			// A second stop without a running recording prints the was-not-recording line instead
			// of failing.
			s.stop(null);
			s.play("hello.wav");
			fails("ims.script.ScriptJavaCall.play none.wav", () -> s.play("none.wav"));
		}, null, null), i.s1, i.q1));
		assertTrue(out, out.contains("recorder: start q1 only on anna for demo/1001 as audio.x_gsm"));
		assertTrue(out, out.contains("recorder: stop on anna, recorded q1"));
		assertTrue(out, out.contains("recorder: stop on anna, was not recording"));
		assertTrue(out, out.contains("telephony: play " + new File("ims_virtual/projects/demo/hello.wav").getAbsolutePath() + " on anna"));

		File root = Files.createTempDirectory("capi").toFile();
		// 1600 little-endian 16-bit samples of a 440 Hz tone at 8000 Hz. Only each high byte is
		// set, with amplitude 40, which is 0.2 seconds of sound.
		byte[] tone = new byte[3200];
		for (int k = 0; k < tone.length / 2; k++)
			tone[2 * k + 1] = (byte) (40 * Math.sin(k * 2 * Math.PI * 440 / 8000));
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format, tone.length / 2), AudioFileFormat.Type.WAVE,
				projectFile(root, "sounds/tone.wav", ""));
		SurveyExample capi = capiInterview(root);
		out = Output.of(() -> capi.run(new Scripts(s -> s.play("sounds/tone.wav"), null, null), capi.s1, capi.q1));
		// The player reports the same 3200 bytes and the same format as were written.
		assertTrue(out, out.contains("sound: played 3200 bytes of " + format));
	}

	@Test
	public void dataFromCsvTablesAndClonedAddresses() throws Exception {
		projectFile(new File("."), "brands.csv", "code,name\n1,Omega\n2,Sigma\n3,Tau\n");
		SurveyExample i = interview();
		IMSAddress address = (IMSAddress) i.rq.getContent("interviewedId");
		i.run(new Scripts(s -> {
			// The condition compares strings, so Sigma and Tau pass name > 'P' and Omega doesn't.
			// The header row is never returned.
			assertArrayEquals(new String[][] {{"2", "Sigma"}, {"3", "Tau"}}, s.loadDb("brands", "name > 'P'"));
			// No matching row gives an empty array, not null.
			assertEquals(0, s.loadDb("brands", "name = 'none'").length);
			fails("ims.script.CSVDbImpl.notable shops", () -> s.loadDb("shops", null));
			// The rows whose code isn't 2 replace q2's answers, each as code=name.
			s.loadAns("brands", "code <> '2'", null);
			s.cloneAddress();
		}, null, null), i.s1, i.q2);
		assertEquals("[1=Omega, 3=Tau]", i.q2.answers.toString());
		IMSAddress clone = (IMSAddress) i.rq.getContent("interviewedId");
		// The clone gets a new id but copies every field of the address it replaces.
		assertNotEquals(address.id, clone.id);
		assertArrayEquals(address.fields, clone.fields);
		// On the loop question L001q4 of screen v1, the same load is a script error.
		i.run(new Scripts(s -> fails("ims.script.ScriptJavaCall.loadans2 L001q4", () -> s.loadAns("brands", null, null)), null, null), i.v1, i.l1q4);
	}

	@Test
	public void webServiceModule() throws Exception {
		SurveyExample i = interview();
		String out = Output.of(() -> i.run(new Scripts(s -> {
			s.authorisation("https://ws.example.org");
			s.finalisation("https://ws.example.org");
		}, null, null), i.s1, i.q1));
		assertTrue(out, out.contains("web-service module: authorisation at https://ws.example.org for q1"));
		assertTrue(out, out.contains("web-service module: finalisation at https://ws.example.org for q1"));
	}

	@Test
	public void theEditorStartsProgramsItself() throws Exception {
		File root = Files.createTempDirectory("editor").toFile();
		projectFile(root, "report", "#!/bin/sh\necho \"$2\" > \"$1\"\n");
		projectFile(root, "conjoint/SMaRTQue.exe", "#!/bin/sh\necho \"$1\" >> started.txt\n");
		SurveyExample i = capiInterview(root);
		i.run(new Scripts(s -> {
			s.exec("report out.txt hello");
			s.conjoint();
			s.conjoint();
		}, null, null), i.s1, i.q1);
		File out = new File(root, "ims_virtual/projects/demo/out.txt");
		File started = new File(root, "ims_virtual/projects/demo/conjoint/started.txt");
		// The programs run on their own, so this polls up to 100 times 50 ms until both output
		// files exist and two starts are logged.
		for (int k = 0; k < 100 && !(out.exists() && started.exists() && Files.readString(started.toPath()).split("\n").length == 2); k++)
			Thread.sleep(50);
		assertEquals("hello\n", Files.readString(out.toPath()));
		// Sorted because the two conjoint starts may append in either order. Each start took the
		// next value, 1201 then 1202, which q1 also keeps.
		assertEquals(java.util.List.of("1201", "1202"), Files.readAllLines(started.toPath()).stream().sorted().toList());
		assertEquals("[1201, 1202]", i.q1.values.toString());
	}
}
