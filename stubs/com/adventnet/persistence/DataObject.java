// Stand-in for the persistence framework's data object: rows of one or more tables.
package com.adventnet.persistence;

import java.util.Iterator;

public interface DataObject {

	boolean isEmpty();

	Iterator getRows(String tableName);

	Row getRow(String tableName);

	void addRow(Row row);

	void updateRow(Row row);
}
