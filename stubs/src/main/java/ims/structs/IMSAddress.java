// Stand-in for the survey engine that compiled scripts run in: an interviewed contact's address.
package ims.structs;

public class IMSAddress implements Cloneable {
	public String id;
	public String projectId;
	public String[] fields;

	public IMSAddress(String id, String projectId, String... fields) {
		this.id = id;
		this.projectId = projectId;
		this.fields = fields;
	}

	public String getFieldAsStr(int i) {
		return i < fields.length ? fields[i] : null;
	}

	public IMSAddress clone() {
		try {
			IMSAddress a = (IMSAddress) super.clone();
			a.fields = fields.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
