/*
 * Reads the build.properties classpath resource once, when the shared instance is first requested.
 * It then parses build.number to an int on every call to getCurrentBuildNumber.
 */
package com.adventnet.me.opmanager.operations.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PostInvocationUtil {

	private static PostInvocationUtil postInvocationUtil = null;
	private final Properties buildProps = new Properties();

	private PostInvocationUtil() {
		try (InputStream in = PostInvocationUtil.class.getResourceAsStream("/conf/build.properties")) {
			buildProps.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the build number", e);
		}
	}

	public static synchronized PostInvocationUtil getInstance() {
		if (postInvocationUtil == null) {
			postInvocationUtil = new PostInvocationUtil();
		}
		return postInvocationUtil;
	}

	public int getCurrentBuildNumber() {
		// Throws NumberFormatException when build.number is absent or not an integer, because
		// parseInt then gets null or the raw text.
		return Integer.parseInt(buildProps.getProperty("build.number"));
	}
}
