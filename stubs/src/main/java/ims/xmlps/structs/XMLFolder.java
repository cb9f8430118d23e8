// Stand-in for the survey engine that compiled scripts run in: a folder and the items in it.
package ims.xmlps.structs;

import java.util.ArrayList;
import java.util.List;

public class XMLFolder extends XMLItem {
	public final List<XMLItem> screens = new ArrayList<>();

	public XMLFolder(char type, String id, String innerId, String parentId) {
		super(type, id, innerId, parentId);
	}

	public int getScreenLength() { return screens.size(); }

	public XMLItem getScreen(int i) { return screens.get(i); }
}
