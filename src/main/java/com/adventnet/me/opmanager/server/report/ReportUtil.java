/*
 * Formats dates through one shared instance as year-month-day and 24-hour time, in the default
 * time zone.
 */
package com.adventnet.me.opmanager.server.report;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportUtil {

	private static ReportUtil reportUtil = null;

	public static synchronized ReportUtil getInstance() {
		if (reportUtil == null) {
			reportUtil = new ReportUtil();
		}
		return reportUtil;
	}

	public String formatDefaultTime(Date date) {
		// Builds a new formatter on each call, since SimpleDateFormat keeps mutable state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
