package ims.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ims.objects.WebQuestion;
import ims.structs.IMSAnswer;

/**
 * Reads the given values of questions. A question id may name a subquestion ("q3s2"), whose
 * values are stored as "2s…".
 */
public class IsAnswerImpl {
	private static final Pattern ID = Pattern.compile("^((L\\d+)?q\\d+)(s(\\d+))?", Pattern.CASE_INSENSITIVE);

	private final ScriptJavaCall sjc;

	public IsAnswerImpl(ScriptJavaCall sjc) {
		this.sjc = sjc;
	}

	private Matcher id(String q) throws ScriptRunException {
		Matcher m = ID.matcher(q);
		if (!m.find()) throw new ScriptRunException(sjc, sjc.getRq().RES.get("ims.script.ScriptJavaCall.invalidparam", q));
		return m;
	}

	/** The question's given values; a subquestion's without their prefix and quotes. */
	public String[] f_getAns(String q) throws ScriptRunException {
		Matcher m = id(q);
		List<String> ret = new ArrayList<>();
		for (String v : sjc.getWebQuestionForInner(m.group(1)).values) {
			if (m.group(4) == null) ret.add(v);
			else if (v.startsWith(m.group(4) + "s")) ret.add(v.substring(m.group(4).length() + 1).replaceAll("^\"(.*)\"$", "$1"));
		}
		return ret.toArray(new String[0]);
	}

	public String[] f_getAnsSort(String q) throws ScriptRunException {
		return (String[]) new ArrSortImpl().sort(f_getAns(q), true);
	}

	/** Texts of the answers whose codes were given; other values as they are. */
	private String[] texts(String q, String[] values) throws ScriptRunException {
		WebQuestion quest = sjc.getWebQuestionForInner(id(q).group(1));
		String[] ret = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			IMSAnswer a = values[i].matches("\\d+") ? quest.getAnswerForCode(Integer.parseInt(values[i])) : null;
			ret[i] = a == null ? values[i] : a.text;
		}
		return ret;
	}

	public String[] f_getTxt(String q) throws ScriptRunException {
		return texts(q, f_getAns(q));
	}

	public String[] f_getTxtSort(String q) throws ScriptRunException {
		return texts(q, f_getAnsSort(q));
	}

	public String getTxtForAns(String q, String code) throws ScriptRunException {
		IMSAnswer a = sjc.getWebQuestionForInner(id(q).group(1)).getAnswerForCode(Integer.parseInt(code));
		return a == null ? "" : a.text;
	}

	public boolean f_getAW(String q) throws ScriptRunException {
		return f_getAns(q).length > 0;
	}

	public boolean f_getNW(String q) throws ScriptRunException {
		return sjc.getWebQuestionForInner(id(q).group(1)).dontKnow;
	}

	public boolean f_getNK(String q) throws ScriptRunException {
		return sjc.getWebQuestionForInner(id(q).group(1)).refused;
	}

	/**
	 * True when any of the dotted questions meets the condition: cond is a "|" list of codes ("!"
	 * in front negates); op "=" (a given value is among them), "!=", or "<", ">", "<=", ">=" (the
	 * first given value compared as a number with a code).
	 */
	public boolean f_isAnsForQuestions(String cond, String questIds, String op) throws ScriptRunException {
		boolean not = cond.startsWith("!");
		List<String> codes = new ArrayList<>();
		for (String c : (not ? cond.substring(1) : cond).split("\\|")) codes.add(c.trim().replaceFirst("^[aAiI](?=\\d)", ""));
		for (String q : questIds.split("\\.")) {
			String[] given = f_getAns(q);
			boolean met = false;
			if (op.equals("=") || op.equals("!=")) {
				met = !Collections.disjoint(codes, Arrays.asList(given)) == op.equals("=");
			} else if (given.length > 0) {
				for (String c : codes) {
					int cmp = Double.compare(sjc.nd(given[0]), sjc.nd(c));
					met |= op.equals("<") ? cmp < 0 : op.equals(">") ? cmp > 0 : op.equals("<=") ? cmp <= 0 : op.equals(">=") && cmp >= 0;
				}
			}
			if (met != not) return true;
		}
		return false;
	}

	/** A loop prefix of zeros ("L0", "L000") becomes the current question's loop prefix. */
	public static String currentLoopFix(String current, String target) {
		Matcher loop = Pattern.compile("^L\\d+(?=q)", Pattern.CASE_INSENSITIVE).matcher(current);
		if (!loop.find()) return target;
		return target.replaceAll("(?i)(^|\\.)L0+(?=q)", "$1" + loop.group());
	}
}
