package ims.script;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cms.server.content.RequestContent;
import cms.server.objects.WebHashtable;
import ims.objects.WebItem;
import ims.objects.WebQuestion;
import ims.xmlps.structs.XMLScreenQuestion;

/**
 * The interview's skip and ask rules, kept in its session. A rule's target is a quest_id, a
 * quest_id with an answer (i) or subquestion (s) code, or a loop pass L&lt;n&gt;; "!" skips. The
 * latest rule for a target wins.
 */
public class SkipAskImpl {
	private static final Pattern LOOP = Pattern.compile("^L0*(\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CODE = Pattern.compile("([is])0*(\\d+)");

	private static WebHashtable rules(RequestContent rq) {
		return GlobalsImpl.session(rq, "_skipask");
	}

	public static void setAsk(RequestContent rq, WebItem item, String kind, String rule) {
		boolean skip = rule.startsWith("!");
		String target = skip ? rule.substring(1) : rule;
		Matcher loop = LOOP.matcher(target);
		if (loop.matches()) target = "L" + loop.group(1);
		rules(rq).put(target, Boolean.valueOf(!skip));
	}

	public static boolean askQuestion(RequestContent rq, WebQuestion quest) {
		return askQuestion(getSkipAskDataForId(rq, quest), quest.getXMLScreenQuestion());
	}

	/** The question's rules: "" for itself, "i&lt;code&gt;" / "s&lt;code&gt;" for its codes, "L" for its loop pass. */
	public static WebHashtable getSkipAskDataForId(RequestContent rq, WebQuestion quest) {
		WebHashtable ret = new WebHashtable();
		String id = quest.getQuestion().quest_id;
		for (Object o : rules(rq).entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String target = (String) e.getKey();
			Matcher code = CODE.matcher(target.substring(Math.min(id.length(), target.length())));
			if (target.equals(id)) ret.put("", e.getValue());
			else if (target.startsWith(id) && code.matches()) ret.put(code.group(1) + code.group(2), e.getValue());
		}
		Matcher loop = LOOP.matcher(quest.getQuestion().innerId);
		if (loop.find() && rules(rq).containsKey("L" + loop.group(1))) ret.put("L", rules(rq).get("L" + loop.group(1)));
		return ret;
	}

	public static boolean askQuestion(WebHashtable data, XMLScreenQuestion question) {
		return !Boolean.FALSE.equals(data.get("")) && !Boolean.FALSE.equals(data.get("L"));
	}

	public static boolean askAns(WebHashtable data, Integer code) {
		return !Boolean.FALSE.equals(data.get("i" + code));
	}

	public static boolean askSub(WebHashtable data, Integer code) {
		return !Boolean.FALSE.equals(data.get("s" + code));
	}
}
