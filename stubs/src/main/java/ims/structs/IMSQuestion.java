// Stand-in for the survey engine that compiled scripts run in: a question's definition.
package ims.structs;

public class IMSQuestion {
	public String innerId;
	public String quest_id;
	public char quest_type;
	public String text;
	/** The key that the storage finds the question's WebQuestion under. */
	public Object object;

	public IMSQuestion() {}

	public IMSQuestion(String innerId, char questType, String text) {
		this.innerId = innerId;
		this.quest_id = innerId;
		this.quest_type = questType;
		this.text = text;
		this.object = innerId;
	}

	public String getInnerId() { return innerId; }

	public String getQuestId() { return quest_id; }
}
