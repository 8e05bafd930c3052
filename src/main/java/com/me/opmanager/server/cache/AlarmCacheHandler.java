package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.Row;

/**
 * The alarms of the Alarm table.
 */
public class AlarmCacheHandler {

	private static AlarmCacheHandler alarmCacheHandler = null;

	public static synchronized AlarmCacheHandler getInstance() {
		if (alarmCacheHandler == null) {
			alarmCacheHandler = new AlarmCacheHandler();
		}
		return alarmCacheHandler;
	}

	/**
	 * The entity of the alarm with that id, or null where there is none.
	 */
	public String getEntityById(String alarmId) throws Exception {
		Row row = OpManagerDBUtil.getInstance().getRow("Alarm", "ID", alarmId);
		return row == null ? null : (String) row.get("ENTITY");
	}

	/**
	 * The alarm of that entity, or null where there is none.
	 */
	public AlarmCache getAlarmCache(String entity) throws Exception {
		Row row = OpManagerDBUtil.getInstance().getRow("Alarm", "ENTITY", entity);
		return row == null ? null : new AlarmCache((String) row.get("EVENTTYPE"), (Long) row.get("PROBEID"));
	}
}
