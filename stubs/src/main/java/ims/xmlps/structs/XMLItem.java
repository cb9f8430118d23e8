// Stand-in for the survey engine that compiled scripts run in: a questionnaire item, type 'S' screen, 'F' folder or 'L' loop.
package ims.xmlps.structs;

import java.util.ArrayList;
import java.util.List;

import ims.structs.IMSItem;
import ims.structs.IMSQuestion;

public class XMLItem extends IMSItem {
	public char type;
	public final List<XMLScreenQuestion> questions = new ArrayList<>();

	public XMLItem(char type, String id, String innerId, String parentId) {
		this.type = type;
		this.id = id;
		this.innerId = innerId;
		this.parentId = parentId;
		this.launch = id;
	}

	public String getInnerId() { return innerId; }

	public XMLScreenQuestion[] getQuestions() { return questions.toArray(new XMLScreenQuestion[0]); }

	public IMSQuestion[] getQuests() {
		IMSQuestion[] ret = new IMSQuestion[questions.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = questions.get(i).getQuestion();
		return ret;
	}
}
