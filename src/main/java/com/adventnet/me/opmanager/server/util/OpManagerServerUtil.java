/*
 * Loads the audit-operations.properties resource once, at class initialization, into a public map
 * from operation keys to audit operation ids. A read failure makes class initialization itself
 * fail.
 */
package com.adventnet.me.opmanager.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OpManagerServerUtil {

	/**
	 * The audit operation ids, by operation key.
	 */
	public static final Properties auditOperations = new Properties();

	static {
		try (InputStream in = OpManagerServerUtil.class.getResourceAsStream("/conf/audit-operations.properties")) {
			auditOperations.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
