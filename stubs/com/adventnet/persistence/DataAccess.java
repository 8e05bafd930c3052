// Stand-in for the persistence framework's data access: SQL with parameters over the JDBC connection of ConnectionPool.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DataAccess {

	public static DataObject get(SelectQuery query) throws SQLException {
		SelectQueryImpl select = (SelectQueryImpl) query;
		String tableName = select.getTable().getTableName();
		String columns = select.getSelectColumns().stream().map(Column::getColumnName).collect(Collectors.joining(", "));
		Criteria criteria = select.getCriteria();
		List<Object> values = new ArrayList<>();
		String sql = "SELECT " + columns + " FROM " + tableName;
		if (criteria != null) {
			sql += " WHERE " + criteria.getColumn().getColumnName() + " = ?";
			values.add(criteria.getValue());
		}
		WritableDataObject dObj = new WritableDataObject();
		try (PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Row row = new Row(tableName);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.set(meta.getColumnLabel(i), rs.getObject(i));
				}
				dObj.addRow(row);
			}
		}
		return dObj;
	}

	public static void add(DataObject dObj) throws SQLException {
		for (Row row : ((WritableDataObject) dObj).rows) {
			String marks = row.values.keySet().stream().map(c -> "?").collect(Collectors.joining(", "));
			execute("INSERT INTO " + row.tableName + " (" + String.join(", ", row.values.keySet()) + ") VALUES (" + marks + ")", new ArrayList<>(row.values.values()));
		}
	}

	/** Each row is written to the stored row with the same primary key. */
	public static void update(DataObject dObj) throws SQLException {
		for (Row row : ((WritableDataObject) dObj).rows) {
			List<String> keys = new ArrayList<>();
			try (ResultSet rs = connection().getMetaData().getPrimaryKeys(null, null, row.tableName.toUpperCase())) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			List<String> sets = new ArrayList<>();
			List<String> wheres = new ArrayList<>();
			List<Object> setValues = new ArrayList<>();
			List<Object> whereValues = new ArrayList<>();
			row.values.forEach((column, value) -> {
				(keys.contains(column) ? wheres : sets).add(column + " = ?");
				(keys.contains(column) ? whereValues : setValues).add(value);
			});
			setValues.addAll(whereValues);
			execute("UPDATE " + row.tableName + " SET " + String.join(", ", sets) + " WHERE " + String.join(" AND ", wheres), setValues);
		}
	}

	public static void delete(Criteria criteria) throws SQLException {
		Column column = criteria.getColumn();
		List<Object> values = new ArrayList<>();
		values.add(criteria.getValue());
		execute("DELETE FROM " + column.getTableName() + " WHERE " + column.getColumnName() + " = ?", values);
	}

	private static void execute(String sql, List<Object> values) throws SQLException {
		try (PreparedStatement ps = prepare(sql, values)) {
			ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	private static Connection connection() {
		return ConnectionPool.getInstance().getRestAPIConnection();
	}
}
