// Stand-in for the survey engine that compiled scripts run in: one interview's request and session.
package cms.server.content;

import java.util.Hashtable;
import java.util.Locale;

import cms.server.engine.ServerEngine;
import cms.server.objects.WebUserAdmin;
import ims.capp.util.RES;
import ims.objects.WebProject;

public class RequestContent {
	public RES RES = new RES();

	public static class Site {
		private final boolean online;

		public Site(boolean online) { this.online = online; }

		public boolean isOnline() { return online; }
	}

	private final Hashtable request = new Hashtable();
	private final Hashtable session;
	private final ServerEngine core;
	private final WebProject project;
	private final WebUserAdmin user;
	private final Site site;
	private Locale lang = Locale.getDefault();

	/** A request of the interview whose session table is given (a new interview: an empty table). */
	public RequestContent(ServerEngine core, WebProject project, WebUserAdmin user, boolean online, Hashtable session) {
		this.core = core;
		this.project = project;
		this.user = user;
		this.site = new Site(online);
		this.session = session;
	}

	/** Request first, then session. */
	public Object getContent(String key) {
		Object o = request.get(key);
		return o != null ? o : session.get(key);
	}

	public void addContent(String key, Object value) { request.put(key, value); }

	public void addSessionContent(String key, Object value) { session.put(key, value); }

	public void addSessionDottedContent(String dottedKey, Object value) { session.put(dottedKey, value); }

	public ServerEngine getCore() { return core; }

	public WebProject getProject() { return project; }

	public Site getSite() { return site; }

	public WebUserAdmin getUser() { return user; }

	public Locale getQuestionaireLang() { return lang; }

	public void setQuestionaireLang(Locale lang) { this.lang = lang; }
}
