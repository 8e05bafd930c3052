// Stand-in for the persistence framework's row: the column values of one table row, column names ignoring case.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

	final String tableName;
	final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public Object get(String columnName) {
		return values.get(columnName.toUpperCase());
	}

	public void set(String columnName, Object value) {
		values.put(columnName.toUpperCase(), value);
	}

	public String toString() {
		return tableName + values;
	}
}
