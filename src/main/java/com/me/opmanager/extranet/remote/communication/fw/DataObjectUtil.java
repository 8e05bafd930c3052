/*
 * Turns a Properties object into a DataObject holding one new EESettings row per property, with
 * the name in PROPNAME and the value in PROPVAL.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Properties;

public class DataObjectUtil {

	/**
	 * One EESettings row for each property.
	 */
	public static DataObject getDataObject(Properties props) {
		DataObject dObj = new WritableDataObject();
		// stringPropertyNames includes default properties and skips any key or value that is not a
		// String.
		for (String propertyName : props.stringPropertyNames()) {
			Row row = new Row("EESettings");
			row.set("PROPNAME", propertyName);
			row.set("PROPVAL", props.getProperty(propertyName));
			dObj.addRow(row);
		}
		return dObj;
	}
}
