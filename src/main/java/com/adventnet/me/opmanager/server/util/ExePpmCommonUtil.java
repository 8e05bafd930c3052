package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

public class ExePpmCommonUtil {

	private static ExePpmCommonUtil exePpmCommonUtil = null;

	public static synchronized ExePpmCommonUtil getInstance() {
		if (exePpmCommonUtil == null) {
			exePpmCommonUtil = new ExePpmCommonUtil();
		}
		return exePpmCommonUtil;
	}

	/**
	 * The InstalledPatchDetails rows that match the criteria, or all of them for a null criteria. The two flags are
	 * not used.
	 */
	public DataObject getInstalledPatchDetailsDO(Criteria criteria, boolean firstFlag, boolean secondFlag) throws Exception {
		return OpManagerDBUtil.getInstance().getDataObject("InstalledPatchDetails", criteria);
	}
}
