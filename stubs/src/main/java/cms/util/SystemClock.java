// Stand-in for the survey engine that compiled scripts run in: the clock.
package cms.util;

public class SystemClock {
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
