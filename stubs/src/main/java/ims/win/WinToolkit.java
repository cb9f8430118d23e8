// Stand-in for the survey engine that compiled scripts run in: the shell: runs a program in its folder.
package ims.win;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WinToolkit {
	public void ShellExecute(String exe, String params, String dir, boolean show) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(dir, exe).getPath());
		if (params != null && params.trim().length() > 0) cmd.addAll(Arrays.asList(params.trim().split("\\s+")));
		new ProcessBuilder(cmd).directory(new File(dir)).inheritIO().start();
	}
}
