// Stand-in for the survey engine that compiled scripts run in: navigation among screens, and the interview's order
// table, one per interview in the session.
package ims.engine;

import cms.server.content.RequestContent;
import cms.server.objects.WebHashtable;
import ims.objects.WebProject;
import ims.structs.IMSItem;
import ims.structs.IMSQuestion;
import ims.xmlps.structs.XMLItem;

public class ScreenNavigation {
	private final IMSQuestionaireStorage iqs;

	private ScreenNavigation(IMSQuestionaireStorage iqs) { this.iqs = iqs; }

	public static ScreenNavigation getScreenNavigation(IMSEngine engine, IMSQuestionaireStorage iqs) {
		return new ScreenNavigation(iqs);
	}

	/** The screen holding the question. */
	public IMSItem getItemForInnerId(RequestContent rq, String innerId) {
		for (XMLItem screen : iqs.getScreens())
			for (IMSQuestion q : screen.getQuests()) if (q.innerId.equalsIgnoreCase(innerId)) return screen;
		return null;
	}

	public static WebHashtable getOrder(RequestContent rq, String projectId) {
		WebHashtable wh = (WebHashtable) rq.getContent(projectId + ".order");
		if (wh == null) rq.addSessionDottedContent(projectId + ".order", wh = new WebHashtable());
		return wh;
	}

	public static WebHashtable getOrder(RequestContent rq, WebProject.Project project) {
		return getOrder(rq, project.id);
	}

	public static WebHashtable getOrder(RequestContent rq, WebProject.Project project, String itemId) {
		return getOrder(rq, project.id);
	}

	public static void setOrder(RequestContent rq, WebProject.Project project, String itemId, WebHashtable table) {
		WebHashtable wh = getOrder(rq, project.id);
		wh.remove("SCREEN_" + itemId);
		wh.remove("ELEM_" + itemId);
		wh.putAll(table);
	}
}
