// Stand-in for the survey engine that compiled scripts run in: an item of a questionnaire.
package ims.structs;

public class IMSItem {
	public String id;
	public String innerId;
	public String projectId;
	public String parentId;
	public int sequence;
	public String site = "";
	public String launch = "";
}
