package ims.script;

import java.util.Collections;

import cms.util.Utility;
import ims.objects.WebQuestion;

/**
 * Rotates the named options of the current question among their places by a random offset.
 */
public class RotateImpl {
	public RotateImpl(ScriptJavaCall sjc) {
	}

	public void setRotate(String what, WebQuestion question) {
		OrderImpl.rearrange(question, what, list -> {
			if (!list.isEmpty()) Collections.rotate(list, Utility.random(list.size() - 1));
			return list;
		});
	}
}
