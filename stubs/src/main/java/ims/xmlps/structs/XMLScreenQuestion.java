// Stand-in for the survey engine that compiled scripts run in: a question as it stands on a screen.
package ims.xmlps.structs;

import ims.structs.IMSQuestion;

public class XMLScreenQuestion {
	private final IMSQuestion question;

	public XMLScreenQuestion(IMSQuestion question) { this.question = question; }

	public IMSQuestion getQuestion() { return question; }
}
