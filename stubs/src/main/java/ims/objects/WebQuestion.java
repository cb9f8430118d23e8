// Stand-in for the survey engine that compiled scripts run in: a question in the interview: its definition, its answer options and subquestions, and the
// respondent's given values and state.
package ims.objects;

import java.util.ArrayList;
import java.util.List;

import ims.structs.IMSAnswer;
import ims.structs.IMSQuestion;
import ims.xmlps.structs.XMLScreenQuestion;

public class WebQuestion implements AddressQuestion {
	public IMSQuestion question = new IMSQuestion();
	public List<IMSAnswer> answers = new ArrayList<>();
	public List<IMSAnswer> subquestions = new ArrayList<>();
	/** Given values: codes, texts, and subquestion values as "2s5". */
	public List<String> values = new ArrayList<>();
	public boolean dontKnow;
	public boolean refused;
	public int addressFieldIdx = -1;

	public IMSQuestion getQuestion() { return question; }

	public XMLScreenQuestion getXMLScreenQuestion() { return new XMLScreenQuestion(question); }

	public int getAnswersCount() { return answers.size(); }

	public IMSAnswer getAnswerForCode(int code) {
		for (IMSAnswer a : answers) if (a.code == code) return a;
		return null;
	}

	public int getAddressFieldIdx() { return addressFieldIdx; }
}
