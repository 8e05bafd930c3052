// Stand-in for the server's utility class: the server's role, each flag from the system property of its own name, the
// fresh start, the strings resource, and the relational API.
package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NmsUtil {

	public static boolean isCentral = Boolean.getBoolean("isCentral");
	public static boolean isProbe = Boolean.getBoolean("isProbe");
	public static boolean isOPMCentral_OR_OPMPlusCentral = Boolean.getBoolean("isOPMCentral_OR_OPMPlusCentral");
	public static boolean isOPMPlusCentral = Boolean.getBoolean("isOPMPlusCentral");
	public static RelationalAPI relapi = new RelationalAPI();
	private static final Properties STRINGS = new Properties();

	static {
		try (InputStream in = NmsUtil.class.getResourceAsStream("/conf/strings.properties")) {
			STRINGS.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** True when this start installed the database schema. */
	public static boolean isFreshStart() {
		return ConnectionPool.getInstance().isSchemaInstalled();
	}

	/** The text of the key, or the key itself where the strings resource has none. */
	public static String GetString(String key) {
		return STRINGS.getProperty(key, key);
	}
}
