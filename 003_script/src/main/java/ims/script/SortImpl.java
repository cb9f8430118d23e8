package ims.script;

import java.util.Comparator;

import ims.objects.WebQuestion;

/**
 * Sorts the named options of the current question by their texts among their places.
 */
public class SortImpl {
	public SortImpl(ScriptJavaCall sjc) {
	}

	public void setSort(String what, WebQuestion question) {
		OrderImpl.rearrange(question, what, list -> {
			list.sort(Comparator.comparing(a -> a.text));
			return list;
		});
	}
}
