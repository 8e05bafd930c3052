package com.me.opmanager.itomee;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The probes of this central server, from the ProbeDetails table.
 */
public class OpmeeHandler {

	private static OpmeeHandler opmeeHandler = null;

	public static synchronized OpmeeHandler getInstance() {
		if (opmeeHandler == null) {
			opmeeHandler = new OpmeeHandler();
		}
		return opmeeHandler;
	}

	public List<String> getAllProbeNames() throws Exception {
		List<String> probeNames = new ArrayList<>();
		Iterator itr = OpManagerDBUtil.getInstance().getDataObject("ProbeDetails", null).getRows("ProbeDetails");
		while (itr.hasNext()) {
			probeNames.add((String) ((Row) itr.next()).get("NAME"));
		}
		return probeNames;
	}

	/**
	 * The id of the probe of that name, or -1 where there is none.
	 */
	public long getProbeIDForProbeName(String probeName) throws Exception {
		Row row = OpManagerDBUtil.getInstance().getRow("ProbeDetails", "NAME", probeName);
		return row == null ? -1 : (Long) row.get("ID");
	}
}
