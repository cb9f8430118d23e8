package ims.script;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ims.objects.WebQuestion;
import ims.structs.IMSAnswer;

/**
 * Orders of the current question's options: collected while the script runs, applied together by
 * finalizeOrder (the listed options first, in the given order, the others after them).
 */
public class OrderImpl {
	private static final Pattern CODE = Pattern.compile("([is]?)0*(\\d+)");
	private static final Pattern RANGE = Pattern.compile("([is]?)0*(\\d+)\\.\\.([is]?)0*(\\d+)");

	private final List<Object[]> orders = new ArrayList<>();

	public OrderImpl(ScriptJavaCall sjc) {
	}

	private static List<IMSAnswer> list(WebQuestion q, String kind) {
		return kind.equals("s") ? q.subquestions : q.answers;
	}

	/**
	 * The options that the codes name: i codes answers, s codes subquestions (plain codes answers);
	 * a code ("3", "i3"), a dotted list ("i1.i3") or a range ("i003..i006").
	 */
	static List<IMSAnswer> options(WebQuestion q, String what) {
		List<IMSAnswer> ret = new ArrayList<>();
		what = what.trim().toLowerCase();
		Matcher range = RANGE.matcher(what);
		if (range.matches()) {
			for (IMSAnswer a : list(q, range.group(1)))
				if (a.code >= Integer.parseInt(range.group(2)) && a.code <= Integer.parseInt(range.group(4))) ret.add(a);
			return ret;
		}
		for (String c : what.split("\\.")) {
			Matcher code = CODE.matcher(c);
			if (code.matches())
				for (IMSAnswer a : list(q, code.group(1))) if (a.code == Integer.parseInt(code.group(2))) ret.add(a);
		}
		return ret;
	}

	/** Puts the named options back into their own places, in the order that arrange gives them. */
	static void rearrange(WebQuestion q, String what, UnaryOperator<List<IMSAnswer>> arrange) {
		List<IMSAnswer> named = options(q, what);
		for (List<IMSAnswer> list : List.of(q.answers, q.subquestions)) {
			List<Integer> places = new ArrayList<>();
			List<IMSAnswer> chosen = new ArrayList<>();
			for (int i = 0; i < list.size(); i++)
				if (named.contains(list.get(i))) {
					places.add(i);
					chosen.add(list.get(i));
				}
			chosen = arrange.apply(chosen);
			for (int i = 0; i < places.size(); i++) list.set(places.get(i), chosen.get(i));
		}
	}

	public void setOrder(String[] what, String type, WebQuestion question) {
		orders.add(new Object[] {what, type, question});
	}

	public void finalizeOrder() {
		for (Object[] order : orders) {
			WebQuestion q = (WebQuestion) order[2];
			List<IMSAnswer> list = list(q, (String) order[1]);
			List<IMSAnswer> ordered = new ArrayList<>();
			for (String what : (String[]) order[0])
				for (String c : what.split("\\.")) {
					Matcher code = CODE.matcher(c.trim().toLowerCase());
					if (code.matches())
						for (IMSAnswer a : list) if (a.code == Integer.parseInt(code.group(2)) && !ordered.contains(a)) ordered.add(a);
				}
			for (IMSAnswer a : list) if (!ordered.contains(a)) ordered.add(a);
			list.clear();
			list.addAll(ordered);
		}
		orders.clear();
	}
}
