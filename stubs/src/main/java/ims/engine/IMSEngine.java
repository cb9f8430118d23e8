// Stand-in for the survey engine that compiled scripts run in: the survey engine. It holds the quotas that its
// caller gives it, the recorder and the telephony side.
package ims.engine;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cms.server.content.RequestContent;
import cms.server.engine.ServerEngine;
import ims.interview.InterviewedStatusStorage;
import ims.objects.WebProject;
import ims.structs.Terminal;

public class IMSEngine {
	/** One quota on a question: limits per code, counts per code for each filter ("" = all). */
	public static class Quota {
		public char kind = 'a';
		public final Map<Integer, Integer> limits = new HashMap<>();
		public final Map<String, Map<Integer, Integer>> counts = new HashMap<>();
	}

	private final ServerEngine engine;
	private final RecordQuestionImpl recorder = new RecordQuestionImpl();
	/** The quotas of each question, by its inner id. */
	public final Map<String, List<Quota>> quotas = new HashMap<>();

	public IMSEngine(ServerEngine engine) { this.engine = engine; }

	public ServerEngine getEngine() { return engine; }

	public boolean storeExportData(RequestContent.Site site) { return site.isOnline(); }

	public InterviewedStatusStorage getInterviewStatusStorage(WebProject project, RequestContent.Site site) {
		return new InterviewedStatusStorage();
	}

	public RecordQuestionImpl getRecordQuestionImpl(WebProject project) { return recorder; }

	/** The telephony side: plays a file to the respondent on the terminal's line. */
	public void ctiPlay(Terminal terminal, File file) {
		System.out.println("telephony: play " + file.getPath() + " on " + terminal.id);
	}
}
