// Stand-in for the server's relational API: runs prepared queries on the connection of ConnectionPool.
package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RelationalAPI {

	public ConnectionPool getConnectionPool() {
		return ConnectionPool.getInstance();
	}

	public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		return ps.executeQuery();
	}
}
