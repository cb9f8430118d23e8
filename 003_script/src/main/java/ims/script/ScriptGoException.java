package ims.script;

import ims.objects.WebItem;

/**
 * Navigation: the interview goes on at the target screen, at the given question when there is one.
 */
public class ScriptGoException extends Exception {
	private final WebItem target;
	private final String questInnerId;

	public ScriptGoException(WebItem target, String questInnerId) {
		super("go to " + questInnerId);
		this.target = target;
		this.questInnerId = questInnerId;
	}

	public WebItem getTarget() {
		return target;
	}

	public String getQuestInnerId() {
		return questInnerId;
	}
}
