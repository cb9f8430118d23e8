package ims.script;

import java.io.File;

import cms.server.content.RequestContent;
import ims.engine.IMSEngine;
import ims.engine.IMSQuestionaireStorage;
import ims.structs.Terminal;

/**
 * Plays a sound file to the respondent on the telephone line of the interviewer's terminal.
 */
public class CtiPlayImpl {
	private final RequestContent rq;
	private final IMSEngine engine;

	public CtiPlayImpl(RequestContent rq, IMSQuestionaireStorage iqs, IMSEngine engine) {
		this.rq = rq;
		this.engine = engine;
	}

	public void play(File file) {
		engine.ctiPlay(new Terminal(rq), file);
	}
}
