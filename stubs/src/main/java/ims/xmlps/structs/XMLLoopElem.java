// Stand-in for the survey engine that compiled scripts run in: one element of a loop.
package ims.xmlps.structs;

public class XMLLoopElem {
	public String id;
	public int sequence;

	public XMLLoopElem(String id, int sequence) {
		this.id = id;
		this.sequence = sequence;
	}
}
