package ims.script;

import java.util.Hashtable;
import java.util.Map;

import cms.server.content.RequestContent;
import cms.server.objects.WebHashtable;
import ims.objects.WebQuestion;

/**
 * Variables of scripts: the interview's private ones and initial globals in its session, and the
 * project's public ones in a table that outlives the interview.
 */
public class GlobalsImpl {
	private static final Map<String, WebHashtable> projectGlobals = new Hashtable<>();

	/** The interview's table under the key in its session, made when it is missing. */
	static WebHashtable session(RequestContent rq, String key) {
		WebHashtable wh = (WebHashtable) rq.getContent(key);
		if (wh == null) rq.addSessionContent(key, wh = new WebHashtable());
		return wh;
	}

	public static void putVar(RequestContent rq, WebQuestion question, String name, Object value) {
		session(rq, "_vars").put(name, value);
	}

	public static Object getVar(RequestContent rq, String name) {
		return session(rq, "_vars").get(name);
	}

	public static WebHashtable getInitGlobals(RequestContent rq) {
		return session(rq, "_init_globals");
	}

	public static void putGlobal(RequestContent rq, WebQuestion question, String name, Object value) {
		projectGlobals.computeIfAbsent(rq.getProject().getProject().id, id -> new WebHashtable()).put(name, value);
	}

	/** Initial globals first, then the project's table. */
	public static Object getPub(RequestContent rq, String projectId, String name) {
		Object value = getInitGlobals(rq).get(name);
		if (value == null && projectGlobals.containsKey(projectId)) value = projectGlobals.get(projectId).get(name);
		return value;
	}
}
