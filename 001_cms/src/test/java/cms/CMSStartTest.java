/*
 * Runs CMSStart.main with captured output in three cases and checks what it prints: a settings
 * file naming a free port, no arguments, and a settings path that does not exist, which must be
 * reported as not started with no encoding line.
 */
package cms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class CMSStartTest
{
	@Test
	public void startsTheEngineListeningOnTheSettingsPort() throws Exception
	{
		int port;
		// Binding port 0 makes the system pick a free port; the socket closes again before the
		// engine starts, so the engine can bind that port.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		File settings = File.createTempFile("capi", ".settings");
		Files.writeString(settings.toPath(), "port=" + port + "\n");

		String out = Output.of(() -> CMSStart.main(new String[] {settings.getPath(), "extra"}));

		assertTrue(out, out.contains("JVM default encoding is : "));
		try (Socket s = new Socket("localhost", port))
		{
			assertTrue(s.isConnected());
		}
	}

	@Test
	public void withoutArgumentsTheEngineStartsWithoutSettings() throws Exception
	{
		String out = Output.of(() -> CMSStart.main(new String[0]));

		assertFalse(out, out.contains("not started"));
		assertTrue(out, out.contains("JVM default encoding is : "));
	}

	@Test
	public void aFailingEngineIsReported() throws Exception
	{
		String out = Output.of(() -> CMSStart.main(new String[] {"no/such.settings"}));

		assertTrue(out, out.contains("CMSStart not started!"));
		assertFalse(out, out.contains("JVM default encoding"));
	}
}
