package com.adventnet.me.opmanager.server.sm;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.Row;

public class ProblemHandler {

	private static ProblemHandler problemHandler = null;

	public static synchronized ProblemHandler getInstance() {
		if (problemHandler == null) {
			problemHandler = new ProblemHandler();
		}
		return problemHandler;
	}

	/**
	 * The name of the device that holds the interface, or null for an unknown interface.
	 */
	public String getParentNodeForInterface(String interfaceName) throws Exception {
		Row row = OpManagerDBUtil.getInstance().getRow("SnmpInterface", "NAME", interfaceName);
		return row == null ? null : (String) row.get("PARENTNODE");
	}
}
