/*
 * Drives Start.main with linux.params in the working directory as its class path. probeJar
 * compiles a small class outside the test class path and packs it with a "common" manifest
 * section, so that the probe's output shows both the arguments it got and the splash's load info.
 * params rewrites linux.params before each run. The last test shows the splash on its own and
 * reads its private progress field.
 */
package ims.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Test;

import cms.Output;

public class StartTest
{
	/** A jar with class cms.Probe, not on the class path, and a "common" manifest section. */
	private static File probeJar() throws Exception
	{
		File dir = Files.createTempDirectory("probe").toFile();
		File src = new File(dir, "Probe.java");
		Files.writeString(src.toPath(), "package cms; public class Probe { public static void main(String[] a) {"
				+ " System.out.println(\"probe got \" + String.join(\",\", a) + \" | \" + ims.cal.Start.splashScreen.getLoadInfo()); } }");
		// The probe is compiled against the test's own class path because it refers to
		// ims.cal.Start; run returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath()));
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes common = new Attributes();
		common.put(Attributes.Name.IMPLEMENTATION_VERSION, "7.7.7");
		// The Implementation-Version of this named section is what the splash's load info must
		// show, 7.7.7 in the first test.
		mf.getEntries().put("common", common);
		File jar = new File(dir, "probe.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf))
		{
			out.putNextEntry(new JarEntry("cms/Probe.class"));
			out.write(Files.readAllBytes(new File(dir, "cms/Probe.class").toPath()));
		}
		return jar;
	}

	private static void params(String cp) throws Exception
	{
		Files.writeString(new File("linux.params").toPath(), "-cp " + cp + " cms.CMSStart\n");
	}

	@Test
	public void runsTheClassFromTheJarsBehindTheSplash() throws Exception
	{
		// The jar path is quoted here; the second test passes an unquoted one, so both forms of
		// the -cp value are exercised.
		params("\"" + probeJar().getPath() + "\"");

		String out = Output.of(() -> Start.main(new String[] {"cms.Probe", "capi.settings", "x"}));

		assertTrue(out, out.contains("probe got capi.settings,x | "));
		assertTrue(out, out.contains("All rights reserved | 7.7.7"));
		assertTrue(out, out.contains("close splash at 1."));
		// After the run the splash field is set back to null.
		assertEquals(null, Start.splashScreen);
	}

	@Test
	public void aMissingJarAndAnUnknownClassEndInTheLog() throws Exception
	{
		params("missing.jar");	// without quotes

		String out = Output.of(() -> Start.main(new String[] {"no.such.Main"}));

		assertTrue(out, out.contains("app=SCU"));
		assertTrue(out, out.contains("Cannot load jar file " + new File("missing.jar").getAbsolutePath() + System.lineSeparator()));
		assertTrue(out, out.contains("ClassNotFoundException: no.such.Main"));
		assertTrue(out, out.contains("close splash at 0."));
	}

	@Test
	public void withoutArgumentsNothingStarts() throws Exception
	{
		assertEquals("", Output.of(() -> Start.main(new String[0])));
	}

	@Test
	public void theSplashCountsTo99() throws Exception
	{
		Splash.main(new String[0]);

		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof Splash && w.isVisible())
			{
				// progressVal is private, so reflection opens it; the loop returns on the first
				// visible splash, and the test fails when none is shown.
				java.lang.reflect.Field value = Splash.class.getDeclaredField("progressVal");
				value.setAccessible(true);
				assertEquals(99, value.getInt(w));
				w.dispose();
				return;
			}
		throw new AssertionError("no splash shown");
	}
}
