package com.me.opmanager.itomee.cc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The centralized configuration: for each module, whether the central syncs its settings to the probes, whether a
 * probe modified it itself, and whether its banner is hidden.
 */
public class CCHandler {

	private static final String TABLE_NAME = "CentralizedConfig";
	/**
	 * The data type of centralized configuration rows sent to the central.
	 */
	private static final int CC_SYNC_DATA_TYPE = 219;
	private static CCHandler ccHandler = null;
	private Map<String, Object> defaultSyncConfigMap = new TreeMap<>();
	private Map<String, Boolean> isProbeModifiedMap = new HashMap<>();
	private Map<String, Boolean> isBannerHideMap = new HashMap<>();

	public static synchronized CCHandler getInstance() {
		if (ccHandler == null) {
			ccHandler = new CCHandler();
		}
		return ccHandler;
	}

	/**
	 * Loads the maps from the table; callers reload before they read the maps, and every sync change reloads after it. The sync map is category -> module -> status, both sorted by name.
	 */
	public synchronized void reInitializeCCHandler() {
		try {
			Map<String, Object> syncConfigMap = new TreeMap<>();
			Map<String, Boolean> probeModifiedMap = new HashMap<>();
			Map<String, Boolean> bannerHideMap = new HashMap<>();
			Iterator itr = OpManagerDBUtil.getInstance().getDataObject(TABLE_NAME, null).getRows(TABLE_NAME);
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String module = (String) row.get("MODULE");
				((Map<String, Object>) syncConfigMap.computeIfAbsent((String) row.get("CATEGORY"), k -> new TreeMap<>())).put(module, row.get("STATUS"));
				probeModifiedMap.put(module, (Boolean) row.get("ISPROBEMODIFIED"));
				bannerHideMap.put(module, (Boolean) row.get("ISBANNERHIDE"));
			}
			defaultSyncConfigMap = syncConfigMap;
			isProbeModifiedMap = probeModifiedMap;
			isBannerHideMap = bannerHideMap;
		} catch (Exception ex) {
			OpManagerLogger.DISTERR.fail("CCHandler :: Exception while loading the centralized configuration", ex);
		}
	}

	public synchronized Map<String, Object> getDefaultSyncConfigMap() {
		return defaultSyncConfigMap;
	}

	public synchronized Map<String, Boolean> getIsProbeModifiedMap() {
		return isProbeModifiedMap;
	}

	public synchronized Map<String, Boolean> getIsBannerHideMap() {
		return isBannerHideMap;
	}

	public void enableAllModuleSyncForPPM() throws Exception {
		setSyncStatus(null, true);
	}

	/**
	 * Turns sync off for the modules that this probe modified itself, and sends those rows to the central.
	 */
	public void updateCentralWithModifiedModules() throws Exception {
		DataObject modified = setSyncStatus(new Criteria(new Column(TABLE_NAME, "ISPROBEMODIFIED"), true, 0), false);
		if (!modified.isEmpty()) {
			ITOMEEDataTransfer.getInstance().sendData("update", modified, CC_SYNC_DATA_TYPE, null);
		}
	}

	private DataObject setSyncStatus(Criteria criteria, boolean status) throws Exception {
		DataObject dObj = OpManagerDBUtil.getInstance().getDataObject(TABLE_NAME, criteria);
		Iterator itr = dObj.getRows(TABLE_NAME);
		while (itr.hasNext()) {
			Row row = (Row) itr.next();
			row.set("STATUS", status);
			dObj.updateRow(row);
		}
		DataAccess.update(dObj);
		reInitializeCCHandler();
		OpManagerLogger.DISTOUT.log("CCHandler :: centralized configuration sync set to " + status + " for " + dObj, 3);
		return dObj;
	}
}
