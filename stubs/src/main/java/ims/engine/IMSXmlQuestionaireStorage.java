// Stand-in for the survey engine that compiled scripts run in: a questionnaire held in memory, read as XML items.
package ims.engine;

import java.util.ArrayList;

import cms.server.objects.WebHashtable;
import ims.xmlps.structs.XMLItem;

public class IMSXmlQuestionaireStorage extends IMSQuestionaireStorage {
	public IMSXmlQuestionaireStorage(ims.objects.WebProject project) {
		super(project);
	}

	public IMSXmlQuestionaireStorage getPxs() { return this; }

	/** The screen's place (from 1) among the screens in the respondent's order. */
	public int getSequence(XMLItem item, WebHashtable order) {
		return inOrder(null, order, new ArrayList<>()).stream().filter(i -> i.type == 'S').toList().indexOf(item) + 1;
	}

	public XMLItem getXMLScreen(String id) { return (XMLItem) getItemForId(id); }
}
