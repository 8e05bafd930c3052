/*
 * Holds the immutable probe id of one device, created only within this package.
 */
package com.me.opmanager.server.cache;

public class DeviceCache {

	private final long probeID;

	DeviceCache(long probeID) {
		this.probeID = probeID;
	}

	public long getProbeID() {
		return probeID;
	}
}
