package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpManagerDBUtil {

	private static OpManagerDBUtil opManagerDBUtil = null;

	public static synchronized OpManagerDBUtil getInstance() {
		if (opManagerDBUtil == null) {
			opManagerDBUtil = new OpManagerDBUtil();
		}
		return opManagerDBUtil;
	}

	public void closeResultSetAndPreparedStmt(ResultSet rs, PreparedStatement ps) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException ex) {
			OpManagerLogger.DISTERR.fail("OpManagerDBUtil :: Exception while closing the result set and statement", ex);
		}
	}

	/**
	 * Every column of the table's rows that match the criteria; a null criteria matches every row.
	 */
	public DataObject getDataObject(String tableName, Criteria criteria) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName, "*"));
		sq.setCriteria(criteria);
		return DataAccess.get(sq);
	}

	/**
	 * The first row of the table whose column equals the value, or null where there is none.
	 */
	public Row getRow(String tableName, String columnName, Object value) throws Exception {
		return getDataObject(tableName, new Criteria(new Column(tableName, columnName), value, 0)).getRow(tableName);
	}
}
