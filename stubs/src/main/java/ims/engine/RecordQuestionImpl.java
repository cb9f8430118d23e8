// Stand-in for the survey engine that compiled scripts run in: the answer recorder (a device): it keeps per terminal
// whether it records, and prints start and stop.
package ims.engine;

import java.util.HashMap;
import java.util.Map;

import ims.structs.IMSAddress;
import ims.structs.IMSQuestion;
import ims.structs.Terminal;

public class RecordQuestionImpl {
	private final Map<String, IMSQuestion> recording = new HashMap<>();

	public void start(String projectId, IMSQuestion question, boolean onlyOneQuestion, Terminal terminal, IMSAddress address, String format) {
		recording.put(terminal.id, question);
		System.out.println("recorder: start " + question.innerId + (onlyOneQuestion ? " only" : "") + " on " + terminal.id + " for " + projectId + "/" + address.id + " as " + format);
	}

	public void stop(Terminal terminal) {
		IMSQuestion question = recording.remove(terminal.id);
		System.out.println("recorder: stop on " + terminal.id + (question == null ? ", was not recording" : ", recorded " + question.innerId));
	}
}
