package com.mobvista.msdk.videofeeds.store;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the video feeds keep between requests: the ad server's session id, each unit's next
 * offset and its limit, the campaign ids each unit displayed, and request timestamps.
 */
public class VfCacheStore {

	public static String sessionId;

	/**
	 * These maps are static, so all units and threads share them. ConcurrentHashMap makes single
	 * gets and puts safe, but not the lists stored inside.
	 */
	public static Map<String, Integer> offsetLimits = new ConcurrentHashMap<String, Integer>();

	public static Map<String, List<String>> displayCids = new ConcurrentHashMap<String, List<String>>();

	public static Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();

	private static final Map<String, Integer> offsets = new ConcurrentHashMap<String, Integer>();

	public static void setOffset(String unitId, int offset) {
		offsets.put(unitId, offset);
	}

	public static int getOffset(String unitId) {
		Integer offset = offsets.get(unitId);
		// A unit with no stored offset starts at 0.
		return offset == null ? 0 : offset;
	}
}
