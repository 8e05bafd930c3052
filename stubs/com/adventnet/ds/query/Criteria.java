// Stand-in for the persistence framework's query criteria: a column compared with a value (0 = equal, the only comparator used).
package com.adventnet.ds.query;

public class Criteria {

	private final Column column;
	private final Object value;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
	}

	public Column getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}
}
