package ims.script;

import ims.objects.WebQuestion;
import ims.structs.IMSAnswer;

/**
 * Marks the named options of the current question exclusive.
 */
public class ExclImpl {
	public ExclImpl(ScriptJavaCall sjc) {
	}

	public void exclusive(String what, WebQuestion question) {
		for (IMSAnswer a : OrderImpl.options(question, what)) a.exclusive = true;
	}
}
