/*
 * Holds the immutable event type and probe id of one alarm, created only within this package.
 */
package com.me.opmanager.server.cache;

public class AlarmCache {

	private final String eventType;
	private final long probeID;

	AlarmCache(String eventType, long probeID) {
		this.eventType = eventType;
		this.probeID = probeID;
	}

	public String getEventType() {
		return eventType;
	}

	public long getProbeID() {
		return probeID;
	}
}
