// Stand-in for the survey engine that compiled scripts run in: an answer option or a subquestion.
package ims.structs;

public class IMSAnswer {
	public int code;
	public String text;
	public boolean exclusive;

	public IMSAnswer(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public String toString() { return code + "=" + text + (exclusive ? "!" : ""); }
}
