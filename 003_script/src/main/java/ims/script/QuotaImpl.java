package ims.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ims.engine.IMSEngine;

/**
 * The quotas that the engine holds for questions: for each, the ids (a&lt;code&gt; / s&lt;code&gt;)
 * whose count reached the limit.
 */
public class QuotaImpl {
	public QuotaImpl(ScriptJavaCall sjc) {
	}

	/**
	 * @param questIds dotted question inner ids
	 * @param filterId the filter whose counts are read, null for all
	 * @return a row per quota, or one null row when the questions have no quota
	 */
	public String[][] quota(String questIds, String filterId, ScriptJavaCall sjc) {
		List<String[]> ret = new ArrayList<>();
		for (String q : questIds.split("\\."))
			for (IMSEngine.Quota quota : sjc.getEngine().quotas.getOrDefault(q, List.of())) {
				Map<Integer, Integer> counts = quota.counts.getOrDefault(filterId == null ? "" : filterId, Map.of());
				List<String> over = new ArrayList<>();
				for (Map.Entry<Integer, Integer> limit : new TreeMap<>(quota.limits).entrySet())
					if (counts.getOrDefault(limit.getKey(), 0) >= limit.getValue()) over.add(quota.kind + "" + limit.getKey());
				ret.add(over.toArray(new String[0]));
			}
		return ret.isEmpty() ? new String[][] {null} : ret.toArray(new String[0][]);
	}
}
