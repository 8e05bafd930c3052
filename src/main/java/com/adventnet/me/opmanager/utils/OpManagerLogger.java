/*
 * Wraps four named java.util.logging loggers. log writes at INFO, logException writes at WARNING
 * with the exception's text as the message, and fail writes at SEVERE with the given message. The
 * static printLog and printErr send their messages to the API logs.
 */
package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's named logs, over java.util.logging, shown on the console. The number that the callers pass with a
 * message is not used.
 */
public class OpManagerLogger {

	/**
	 * Each name is also the java.util.logging logger name, so a handler added to
	 * Logger.getLogger("DISTOUT") receives these messages, as the probe test relies on.
	 */
	public static final OpManagerLogger DISTOUT = new OpManagerLogger("DISTOUT");
	public static final OpManagerLogger DISTERR = new OpManagerLogger("DISTERR");
	public static final OpManagerLogger EE_APILOG = new OpManagerLogger("EE_APILOG");
	public static final OpManagerLogger EE_APIERR = new OpManagerLogger("EE_APIERR");

	private final Logger logger;

	private OpManagerLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void log(String message, int level) {
		logger.info(message);
	}

	public void logException(Exception exception, int level) {
		logger.log(Level.WARNING, exception.toString(), exception);
	}

	public void fail(String message, Exception exception) {
		logger.log(Level.SEVERE, message, exception);
	}

	public static void printLog(int level, String message) {
		EE_APILOG.log(message, level);
	}

	public static void printErr(int level, String message, Exception exception) {
		EE_APIERR.fail(message, exception);
	}
}
