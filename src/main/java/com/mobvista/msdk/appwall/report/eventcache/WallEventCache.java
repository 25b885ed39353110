package com.mobvista.msdk.appwall.report.eventcache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the wall's events (clicks, impressions) until they are reported.
 */
public class WallEventCache {

	/**
	 * Copy-on-write, so the events can be walked while more are collected.
	 */
	private final List<Object> events = new CopyOnWriteArrayList<Object>();

	public void collect(Object event) {
		events.add(event);
	}

	public List<Object> getEvents() {
		// The live list, not a copy.
		return events;
	}
}
