// Stand-in for the persistence framework's select query.
package com.adventnet.ds.query;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void setCriteria(Criteria criteria);
}
