package ims.script;

import java.util.ArrayList;
import java.util.List;

import cms.server.content.RequestContent;
import ims.engine.IMSEngine;
import ims.engine.IMSQuestionaireStorage;
import ims.objects.WebQuestion;

/**
 * Values that a script sets on the current question: kept in a store that the engine reads from
 * the request, and in the question's given values.
 */
public class SetImpl {
	private final RequestContent rq;
	private final List<String> store = new ArrayList<>();

	public SetImpl(RequestContent rq, IMSQuestionaireStorage iqs, IMSEngine engine) {
		this.rq = rq;
	}

	/**
	 * On a question with answers, a code's leading a or i is dropped ("a3" is 3); other values stay
	 * as given ("i7" on a text question); subquestion values come prefixed ("2s5").
	 */
	public void set(String value, WebQuestion question, ScriptJavaCall sjc) {
		if (question.getAnswersCount() > 0 && value.matches("[aAiI]\\d+")) value = value.substring(1);
		if (!store.contains(value)) store.add(value);
		if (!question.values.contains(value)) question.values.add(value);
	}

	public void clearStore(WebQuestion question) {
		store.clear();
	}

	public void setStoreRQ(WebQuestion question) {
		rq.addContent(question.getQuestion().innerId + ".set", store.toArray(new String[0]));
	}
}
