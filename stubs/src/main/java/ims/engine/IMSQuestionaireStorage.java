// Stand-in for the survey engine that compiled scripts run in: one questionnaire held in memory, built by its
// caller from items (screens, folders, loops and the loops' virtual screens, in order, with parent
// ids) and questions. It expands nothing itself.
package ims.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import cms.server.objects.WebHashtable;
import cms.server.objects.WebUserAdmin;
import ims.objects.WebItem;
import ims.objects.WebItemIndependentPage;
import ims.objects.WebProject;
import ims.objects.WebQuestion;
import ims.script.CSVDbImpl;
import ims.structs.IMSItem;
import ims.structs.IMSQuestion;
import ims.xmlps.structs.XMLFolder;
import ims.xmlps.structs.XMLItem;
import ims.xmlps.structs.XMLScreenQuestion;
import ims.xmlps.structs.XMLVirtItem;

public class IMSQuestionaireStorage {
	private final WebProject project;
	protected final List<XMLItem> items = new ArrayList<>();
	private final List<WebQuestion> questions = new ArrayList<>();

	public IMSQuestionaireStorage(WebProject project) {
		this.project = project;
	}

	/** Adds an item after the ones added before; an item in a folder joins the folder's screens. */
	public <T extends XMLItem> T add(T item) {
		item.projectId = project.getProject().id;
		item.sequence = items.size() + 1;
		items.add(item);
		IMSItem parent = getItemForId(item.parentId);
		if (parent instanceof XMLFolder) ((XMLFolder) parent).screens.add(item);
		return item;
	}

	/** Adds a question to a screen. */
	public <T extends WebQuestion> T add(XMLItem screen, T question) {
		screen.questions.add(new XMLScreenQuestion(question.question));
		questions.add(question);
		return question;
	}

	public WebProject getProject() { return project; }

	public WebItem getScreen(String siteLaunch, WebUserAdmin user, Locale lang) {
		for (XMLItem i : items)
			if ((i.site + i.launch).equals(siteLaunch)) return new WebItemIndependentPage(i);
		throw new IllegalArgumentException("no screen " + siteLaunch);
	}

	public XMLItem[] getScreens() {
		return items.stream().filter(i -> i.type == 'S').toArray(XMLItem[]::new);
	}

	public WebQuestion getQuestionForId(String questId, WebUserAdmin user, Locale lang) {
		for (WebQuestion q : questions) if (q.question.quest_id.equals(questId)) return q;
		throw new IllegalArgumentException("no question " + questId);
	}

	public WebQuestion getQuestion(Object object, WebUserAdmin user, Locale lang) {
		for (WebQuestion q : questions) if (q.question.object.equals(object)) return q;
		throw new IllegalArgumentException("no question " + object);
	}

	public IMSQuestion getQuestionForInnerId(String innerId) {
		for (WebQuestion q : questions) if (q.question.innerId.equalsIgnoreCase(innerId)) return q.question;
		return null;
	}

	public IMSItem getItemForInnerId(String innerId) {
		for (XMLItem i : items) if (innerId.equalsIgnoreCase(i.innerId)) return i;
		return null;
	}

	public IMSItem getItemForId(String id) {
		for (XMLItem i : items) if (i.id.equals(id)) return i;
		return null;
	}

	/**
	 * All items depth first, each folder's children in the order that its SCREEN_ entry sets, and a
	 * loop's virtual screens in the order that its ELEM_ entry sets for their loop elements.
	 */
	protected List<XMLItem> inOrder(String parentId, WebHashtable order, List<XMLItem> out) {
		List<XMLItem> children = new ArrayList<>();
		for (XMLItem i : items) if (Objects.equals(i.parentId, parentId)) children.add(i);
		if (parentId != null) {
			sort(children, order.get("SCREEN_" + parentId), i -> i.id);
			sort(children, order.get("ELEM_" + parentId), i -> i instanceof XMLVirtItem ? ((XMLVirtItem) i).getLoopElem().id : null);
		}
		for (XMLItem c : children) {
			out.add(c);
			inOrder(c.id, order, out);
		}
		return out;
	}

	/** A stable sort by the place of each item's key among the listed ids; unlisted ones go last. */
	private static void sort(List<XMLItem> items, Object listed, Function<XMLItem, String> key) {
		if (listed == null) return;
		List<String> ids = Arrays.asList(((String) listed).split(";"));
		items.sort(Comparator.comparingInt(i -> ids.contains(key.apply(i)) ? ids.indexOf(key.apply(i)) : ids.size()));
	}

	/** The next (or previous) screen outside the item and its children, null at the end. */
	public IMSItem getPrevNextItem(IMSItem item, boolean next, WebHashtable order) {
		List<XMLItem> all = inOrder(null, order, new ArrayList<>());
		int step = next ? 1 : -1;
		for (int i = all.indexOf(getItemForId(item.id)) + step; i >= 0 && i < all.size(); i += step) {
			IMSItem up = all.get(i);
			while (up != null && up != item) up = getItemForId(up.parentId);
			if (up == null && all.get(i).type == 'S') return all.get(i);
		}
		return null;
	}

	public CSVDbImpl getCSVDbImpl(IMSEngine engine, String db) {
		return new CSVDbImpl(new File(engine.getEngine().getRealPath(project.getProject().getStoreFolder(true))), db);
	}
}
