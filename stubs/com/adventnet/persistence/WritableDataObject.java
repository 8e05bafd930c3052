// Stand-in for the persistence framework's writable data object: the rows in the order they were added.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WritableDataObject implements DataObject {

	final List<Row> rows = new ArrayList<>();

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public Iterator getRows(String tableName) {
		return rows.stream().filter(row -> row.tableName.equalsIgnoreCase(tableName)).iterator();
	}

	public Row getRow(String tableName) {
		Iterator itr = getRows(tableName);
		return itr.hasNext() ? (Row) itr.next() : null;
	}

	public void addRow(Row row) {
		rows.add(row);
	}

	public void updateRow(Row row) {
		if (!rows.contains(row)) {
			rows.add(row);
		}
	}

	public String toString() {
		return rows.toString();
	}
}
