// Stand-in for the survey engine that compiled scripts run in: a loop's screen for one loop element.
package ims.xmlps.structs;

import java.util.HashMap;
import java.util.Locale;

public class XMLVirtItem extends XMLItem {
	private final XMLLoopElem loopElem;
	private final HashMap loopVars;

	public XMLVirtItem(String id, String innerId, String loopId, XMLLoopElem loopElem, HashMap loopVars) {
		super('S', id, innerId, loopId);
		this.loopElem = loopElem;
		this.loopVars = loopVars;
	}

	public XMLLoopElem getLoopElem() { return loopElem; }

	public HashMap getLoopVars(Locale lang) { return loopVars; }
}
