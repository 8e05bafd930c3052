// Stand-in for the link to the other servers (the central and its probes), which are not here: each transfer is logged.
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;

public class ITOMEEDataTransfer {

	private static ITOMEEDataTransfer dataTransfer = null;

	public static synchronized ITOMEEDataTransfer getInstance() {
		if (dataTransfer == null) {
			dataTransfer = new ITOMEEDataTransfer();
		}
		return dataTransfer;
	}

	/** A null target stands for every server at the other end of the link. */
	public void sendData(String operation, DataObject dObj, int dataType, Object target) {
		OpManagerLogger.DISTOUT.log("ITOMEEDataTransfer :: " + operation + " of type " + dataType + " to " + (target == null ? "all" : target) + " : " + dObj, 3);
	}
}
