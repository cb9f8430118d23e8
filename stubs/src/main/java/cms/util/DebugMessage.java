// Stand-in for the survey engine that compiled scripts run in: debug output, to standard error.
package cms.util;

public class DebugMessage {
	public static void println(String message, int level) {
		System.err.println("[" + level + "] " + message);
	}

	public static void println(Throwable t) {
		System.err.println("[3] " + t);
	}
}
