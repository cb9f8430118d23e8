// Stand-in for the survey engine that compiled scripts run in: the rand command of a randomisation block.
package ims.engine;

public class RandItem {
	public static String randCmd2Str(String[] screens, String breakQuestion) {
		return String.join(".", screens) + (breakQuestion == null ? "" : ";" + breakQuestion);
	}
}
