// Stand-in for the survey engine that compiled scripts run in: an item as the interview shows it.
package ims.objects;

import ims.structs.IMSItem;

public class WebItem {
	protected IMSItem item;

	public WebItem(IMSItem item) { this.item = item; }

	public IMSItem getItem() { return item; }
}
