// Stand-in for the survey engine's utilities: only the members that the script runtime calls.
package cms.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utility {
	private static final Random random = new Random();

	/**
	 * Splits a command line into folder, program and params. The program ends at the first space
	 * after a name with an extension and no space ("C:\Program Files\a\notepad.exe test.txt"), else
	 * at the first space ("/bin/sh run.sh", "bin/report exec10.txt nine").
	 */
	private static String[] splitCmd(String cmd) {
		cmd = cmd.trim();
		int end = cmd.indexOf(' ');
		for (int i = end; ; i = cmd.indexOf(' ', i + 1)) {
			String prefix = i == -1 ? cmd : cmd.substring(0, i);
			String name = prefix.substring(Math.max(prefix.lastIndexOf('/'), prefix.lastIndexOf('\\')) + 1);
			if (name.indexOf('.') > 0 && name.indexOf(' ') == -1) {
				end = i;
				break;
			}
			if (i == -1) break;
		}
		String program = end == -1 ? cmd : cmd.substring(0, end);
		String params = end == -1 ? "" : cmd.substring(end).trim();
		int sep = Math.max(program.lastIndexOf('/'), program.lastIndexOf('\\'));
		return new String[] {sep == -1 ? null : program.substring(0, sep), program.substring(sep + 1), params.length() == 0 ? null : params};
	}

	public static String getCmdDir(String cmd) { return splitCmd(cmd)[0]; }

	public static String getCmdExec(String cmd) { return splitCmd(cmd)[1]; }

	public static String getCmdParams(String cmd) { return splitCmd(cmd)[2]; }

	/** 0 to max, both included. */
	public static int random(int max) {
		return random.nextInt(max + 1);
	}

	public static Vector extractValues(String s, String sep) {
		Vector ret = new Vector();
		for (StringTokenizer st = new StringTokenizer(s, sep); st.hasMoreTokens();) ret.add(st.nextToken());
		return ret;
	}

	public static Vector extractValuesWithTrim(String s, String sep) {
		Vector ret = new Vector();
		for (Object o : extractValues(s, sep)) ret.add(((String) o).trim());
		return ret;
	}

	public static String arrayToStr(String[] a, String sep) {
		return String.join(sep, a);
	}

	public static Integer Str2Integer(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static int StrToInt(String s) {
		Integer i = Str2Integer(s);
		return i == null ? 0 : i.intValue();
	}

	public static String getInnerText(String html) {
		return killNull(html).replaceAll("<[^>]*>", "");
	}

	public static String killNull(String s) {
		return s == null ? "" : s;
	}

	public static String prepareStringToJS(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/** A date that formats as the duration (HH:mm:ss) in the default time zone. */
	public static Date getTime(long ms) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.add(Calendar.SECOND, (int) (ms / 1000));
		return c.getTime();
	}
}
