package ims.script;

import java.util.Collections;

import ims.objects.WebQuestion;

/**
 * Shuffles the named options of the current question among their places.
 */
public class RandomImpl {
	public RandomImpl(ScriptJavaCall sjc) {
	}

	public void setRand(String what, WebQuestion question) {
		OrderImpl.rearrange(question, what, list -> {
			Collections.shuffle(list);
			return list;
		});
	}
}
