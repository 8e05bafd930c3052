/*
 * Keeps, in one shared instance, the probe names that reloadInstanceData fetches through
 * OpmeeHandler from the ProbeDetails table, for use by system settings.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingsUtil {

	private static SystemSettingsUtil systemSettingsUtil = null;
	/**
	 * The probe instances whose system settings this class serves.
	 */
	private List<String> probeInstances = new ArrayList<>();

	public static synchronized SystemSettingsUtil getInstance() {
		if (systemSettingsUtil == null) {
			systemSettingsUtil = new SystemSettingsUtil();
		}
		return systemSettingsUtil;
	}

	public void reloadInstanceData() {
		try {
			probeInstances = OpmeeHandler.getInstance().getAllProbeNames();
			OpManagerLogger.DISTOUT.log("SystemSettingsUtil :: probe instances reloaded : " + probeInstances, 3);
		} catch (Exception ex) {
			OpManagerLogger.DISTERR.fail("SystemSettingsUtil :: Exception while reloading the probe instances", ex);
		}
	}
}
