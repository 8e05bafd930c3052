package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.Row;

/**
 * The devices of the ManagedObject table, by name or by MOID.
 */
public class DeviceCacheHandler {

	private static DeviceCacheHandler deviceCacheHandler = null;

	public static synchronized DeviceCacheHandler getInstance() {
		if (deviceCacheHandler == null) {
			deviceCacheHandler = new DeviceCacheHandler();
		}
		return deviceCacheHandler;
	}

	/**
	 * The device of that name, or null where there is none.
	 */
	public DeviceCache getDevice(String name) throws Exception {
		return toDeviceCache(OpManagerDBUtil.getInstance().getRow("ManagedObject", "NAME", name));
	}

	/**
	 * The device of that MOID, or null where there is none.
	 */
	public DeviceCache getDevice(Long moid) throws Exception {
		return toDeviceCache(OpManagerDBUtil.getInstance().getRow("ManagedObject", "MOID", moid));
	}

	private DeviceCache toDeviceCache(Row row) {
		return row == null ? null : new DeviceCache((Long) row.get("PROBEID"));
	}
}
