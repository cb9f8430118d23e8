package ims.script;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts a String[] by value or a String[][] by each row's first value: numbers as numbers (before
 * text), other values as text. Returns a new array.
 */
public class ArrSortImpl {
	private static String key(Object o) {
		if (o instanceof String[]) return ((String[]) o).length > 0 ? ((String[]) o)[0] : "";
		return (String) o;
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static int compare(Object a, Object b) {
		Double x = number(key(a)), y = number(key(b));
		if (x != null && y != null) return Double.compare(x, y);
		if (x != null || y != null) return x != null ? -1 : 1;
		return key(a).compareTo(key(b));
	}

	public Object sort(Object array, boolean ascending) {
		Object[] ret = ((Object[]) array).clone();
		Comparator<Object> c = ArrSortImpl::compare;
		Arrays.sort(ret, ascending ? c : c.reversed());
		return ret;
	}
}
