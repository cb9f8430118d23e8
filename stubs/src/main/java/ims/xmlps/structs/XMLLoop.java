// Stand-in for the survey engine that compiled scripts run in: a loop: a folder repeated for each of its elements.
package ims.xmlps.structs;

public class XMLLoop extends XMLFolder {
	private final XMLLoopElem[] elements;

	public XMLLoop(String id, String innerId, String parentId, XMLLoopElem... elements) {
		super('L', id, innerId, parentId);
		this.elements = elements;
	}

	public int getLoopCount() { return elements.length; }

	public XMLLoopElem[] getLoopElements() { return elements; }

	public XMLLoopElem getLoop(String id) {
		for (XMLLoopElem e : elements) if (e.id.equals(id)) return e;
		return null;
	}
}
