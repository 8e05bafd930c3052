package com.adventnet.me.opmanager.server.audit;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class AuditUtil {

	private static AuditUtil auditUtil = null;

	public static synchronized AuditUtil getInstance() {
		if (auditUtil == null) {
			auditUtil = new AuditUtil();
		}
		return auditUtil;
	}

	/**
	 * Stores one audit record of the operation with its details. The last two arguments are not used.
	 */
	public void doAudit(long operationId, String details, int level, Object additionalInfo) throws Exception {
		Row row = new Row("AuditRecord");
		row.set("OPERATIONID", operationId);
		row.set("DETAILS", details);
		row.set("AUDITTIME", System.currentTimeMillis());
		DataObject dObj = new WritableDataObject();
		dObj.addRow(row);
		DataAccess.add(dObj);
	}
}
