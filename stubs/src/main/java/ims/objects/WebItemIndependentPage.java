// Stand-in for the survey engine that compiled scripts run in: a screen.
package ims.objects;

import ims.xmlps.structs.XMLItem;

public class WebItemIndependentPage extends WebItem {
	public WebItemIndependentPage() { super(new XMLItem('S', null, null, null)); }

	public WebItemIndependentPage(XMLItem screen) { super(screen); }

	public XMLItem getXMLScreen() { return (XMLItem) item; }
}
