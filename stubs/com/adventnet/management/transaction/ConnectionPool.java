// Stand-in for the server's connection pool: one connection to the one H2 database. Its JDBC URL is the system property
// opm.jdbc.url, by default an in-memory database that lives as long as the JVM. Where its tables are missing, the main
// code's schema and seed resource is installed, and that start counts as a fresh start.
package com.adventnet.management.transaction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionPool {

	private static ConnectionPool connectionPool = null;
	private final Connection connection;
	private final boolean schemaInstalled;

	private ConnectionPool() throws SQLException {
		connection = DriverManager.getConnection(System.getProperty("opm.jdbc.url", "jdbc:h2:mem:opm;DB_CLOSE_DELAY=-1"), "sa", "");
		try (ResultSet rs = connection.getMetaData().getTables(null, null, "EESETTINGS", null)) {
			schemaInstalled = !rs.next();
		}
		if (schemaInstalled) {
			try (Statement st = connection.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/conf/schema.sql'");
			}
		}
	}

	public static synchronized ConnectionPool getInstance() {
		if (connectionPool == null) {
			try {
				connectionPool = new ConnectionPool();
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot open the database", e);
			}
		}
		return connectionPool;
	}

	public Connection getRestAPIConnection() {
		return connection;
	}

	public boolean isSchemaInstalled() {
		return schemaInstalled;
	}
}
