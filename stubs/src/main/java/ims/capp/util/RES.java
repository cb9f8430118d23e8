// Stand-in for the survey engine that compiled scripts run in: message keys. No message texts are written: a key reads as itself followed by its arguments.
package ims.capp.util;

public class RES {
	public static String get(String key, Object... args) {
		StringBuilder sb = new StringBuilder(key);
		for (Object a : args) sb.append(' ').append(a);
		return sb.toString();
	}
}
