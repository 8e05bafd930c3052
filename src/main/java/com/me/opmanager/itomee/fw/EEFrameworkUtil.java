package com.me.opmanager.itomee.fw;

/**
 * The modes of the link between the central server and its probes, as the stored settings set them.
 */
public class EEFrameworkUtil {

	public static boolean isOPMEELiteMode = false;
	public static boolean isOPMEEScalabilityMode = false;
	public static boolean isOPMEEUnifiedConsoleView = false;
	public static boolean isOPMEEBasicSyncEnabled = false;
}
