/*
 * Keeps, in one shared instance, the probe names that reloadInstanceData fetches through
 * OpmeeHandler from the ProbeDetails table.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.ArrayList;
import java.util.List;

public class UserApiUtil {

	private static UserApiUtil userApiUtil = null;
	/**
	 * The probe instances whose users this class serves.
	 */
	private List<String> probeInstances = new ArrayList<>();

	public static synchronized UserApiUtil getInstance() {
		if (userApiUtil == null) {
			userApiUtil = new UserApiUtil();
		}
		return userApiUtil;
	}

	public void reloadInstanceData() {
		try {
			probeInstances = OpmeeHandler.getInstance().getAllProbeNames();
			OpManagerLogger.DISTOUT.log("UserApiUtil :: probe instances reloaded : " + probeInstances, 3);
		} catch (Exception ex) {
			OpManagerLogger.DISTERR.fail("UserApiUtil :: Exception while reloading the probe instances", ex);
		}
	}
}
