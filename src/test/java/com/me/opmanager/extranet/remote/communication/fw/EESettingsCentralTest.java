/*
 * Runs one central server through startup and settings updates as a single ordered scenario. Setup
 * marks the process as a plus central, points the home at a temp directory holding
 * ppm-applied.txt, records an installed patch build, and starts ExampleServer, which performs the
 * startup work. The tests then run in @Order sequence and share the database and the handler's
 * static state, so later tests see the rows and flags that earlier ones left. The sql helper runs
 * one statement and returns the first column of the first row, or null.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.me.opmanager.example.ExampleServer;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A fresh start of a plus central server after a patch from a build before centralized configuration. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EESettingsCentralTest {

	static Server server;
	static EESettingsHandler handler;

	@BeforeAll
	static void startCentral(@org.junit.jupiter.api.io.TempDir Path home) throws Exception {
		// The chained assignment marks the process as central, as central-or-plus-central and as
		// plus central at once.
		NmsUtil.isCentral = NmsUtil.isOPMCentral_OR_OPMPlusCentral = NmsUtil.isOPMPlusCentral = true;
		PureUtils.rootDir = home + "/";
		// The empty marker file makes startup treat this start as one that follows a patch; the
		// probe test shows that without it nothing changes.
		Files.createFile(home.resolve("ppm-applied.txt"));
		// This is the installed patch build that startup reads, which the class comment describes
		// as a build from before centralized configuration.
		sql("INSERT INTO InstalledPatchDetails VALUES (128000)");
		// start runs the settings startup and the centralized-configuration check before it
		// returns, so the tests below see their effects.
		server = ExampleServer.start(0);
		handler = EESettingsHandler.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static String sql(String sql) throws Exception {
		// The statement is closed after each call, and its result set closes with it.
		try (Statement st = ConnectionPool.getInstance().getRestAPIConnection().createStatement()) {
			// execute returns false for inserts and updates, which therefore yield null.
			if (!st.execute(sql)) {
				return null;
			}
			ResultSet rs = st.getResultSet();
			// An empty result also gives null, and the first column is read as text.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	@Order(1)
	void startUpLoadsStoredRowsAndStoresMissingDefaults() throws Exception {
		// Stored values are read through the handler, while TRANSFER_FILE_MAX_SIZE is checked in
		// the table itself to show that startup wrote the missing default.
		assertEquals("900000", handler.getPropertyVal("EE_INSTALLATION_KEY_TIMER"));
		assertEquals("200", sql("SELECT PROPVAL FROM EESettings WHERE PROPNAME = 'TRANSFER_FILE_MAX_SIZE'"));
		assertEquals("false", handler.getPropertyVal("scalabilityMode"));
	}

	@Test
	@Order(2)
	void freshCentralStartStoresAndAuditsDefaults() throws Exception {
		assertTrue(EEFrameworkUtil.isOPMEEUnifiedConsoleView && EEFrameworkUtil.isOPMEEBasicSyncEnabled && EEFrameworkUtil.isOPMEELiteMode);
		assertTrue(handler.isCentralizedConfigSyncEnabled());
		assertEquals("true", sql("SELECT PROPVAL FROM EESettings WHERE PROPNAME = 'liteMode'"));
		// The audit row written at startup is looked up by its operation id. The leading newline
		// checks that centralizedConfiguration=true starts a line after the first one, and
		// syncBasicSettings must be absent from the audited text.
		String audit = sql("SELECT DETAILS FROM AuditRecord WHERE OPERATIONID = 2101");
		assertTrue(audit.contains("\ncentralizedConfiguration=true") && !audit.contains("syncBasicSettings"), audit);
	}

	@Test
	@Order(3)
	void centralEnablesEveryModuleSyncAfterPatch() throws Exception {
		// Counts modules whose sync is off; zero means the patched start turned sync on for every
		// module.
		assertEquals("0", sql("SELECT COUNT(*) FROM CentralizedConfig WHERE NOT STATUS"));
	}

	@Test
	@Order(4)
	void settingsViewMergesCategoriesAndOrdersModules() throws Exception {
		// Adds a module under a new category with sync off and both flags on, to see how a
		// category and module unknown to the view are shown.
		sql("INSERT INTO CentralizedConfig VALUES ('Alpha', 'NOTIFICATION', FALSE, TRUE, TRUE)");
		Map<String, Object> settings = handler.getSettingsProps();
		assertEquals("true", settings.get("hideUnifiedConsole"));
		assertEquals("0", settings.get("suppressInterval"));
		Map<String, List<Map<String, Object>>> config = (Map) settings.get("centralizedConfigSettings");
		// The keys are display names, so the inserted NOTIFICATION rows are listed under
		// Notification, after Configurations.
		assertEquals(List.of("Configurations", "Notification"), List.copyOf(config.keySet()));
		List<Object> names = config.get("Configurations").stream().map(m -> m.get("moduleName")).toList();
		// The expected order is not alphabetical, unlike the name-sorted maps that CCHandler
		// loads, so the settings view reorders the modules itself.
		assertEquals(List.of("MailServerSettings", "SMSServerSettings", "OAuthProvider", "ProxyServerSettings", "Rebranding",
				"DBMaintenance", "DeviceDownSettings", "DiscoverySettings", "GraphDisplaySettings", "InterfaceSeveritySettings", "CREDENTIALS"), names);
		// Index 10 is CREDENTIALS, the last of the eleven, which is shown with a different display
		// name.
		assertEquals("Credentials", config.get("Configurations").get(10).get("moduleDisplayName"));
		// Map.of equality means the entry has exactly these five keys, with the unknown module's
		// name reused as its display name.
		assertEquals(Map.of("moduleName", "Alpha", "moduleDisplayName", "Alpha", "status", false, "isProbeModified", true, "isBannerHide", true),
				config.get("Notification").get(0));
	}

	@Test
	@Order(5)
	void updateStoresAppliesAndKeepsModesOn() throws Exception {
		Properties props = new Properties();
		props.setProperty("scalabilityMode", "true");
		handler.updateSettingsProps(props);
		assertTrue(EEFrameworkUtil.isOPMEEScalabilityMode);
		props.setProperty("scalabilityMode", "false");
		props.setProperty("unifiedConsoleView", "false");
		// Sending false for scalabilityMode turns neither scalability nor lite mode off, and the
		// table keeps true, while unifiedConsoleView false does take effect.
		handler.updateSettingsProps(props);
		assertTrue(EEFrameworkUtil.isOPMEEScalabilityMode && EEFrameworkUtil.isOPMEELiteMode);
		assertFalse(EEFrameworkUtil.isOPMEEUnifiedConsoleView);
		assertEquals("true", sql("SELECT PROPVAL FROM EESettings WHERE PROPNAME = 'scalabilityMode'"));
		assertEquals("false", sql("SELECT PROPVAL FROM EESettings WHERE PROPNAME = 'unifiedConsoleView'"));
	}

	@Test
	@Order(6)
	void suppressionForAnIntervalForEverAndOff() throws Exception {
		Properties props = new Properties();
		props.setProperty("suppressInterval", "3600000");
		handler.updateSettingsProps(props);
		assertTrue(handler.isEECommunicationAlarmInSuppression());
		Map<String, Object> settings = handler.getSettingsProps();
		assertEquals("3600000", settings.get("suppressInterval"));
		// Only the fixed opening of each message is checked, because the rest depends on the time
		// of the update.
		assertTrue(settings.get("suppressMessage").toString().startsWith("Probe communication alarms are suppressed until 20"));
		assertTrue(handler.getSuppressionIntervalMessage().startsWith("Probe Down Alarms are suppressed till : 20"));
		// suppressInterval is not a stored property; the view derives it from the stored start and
		// end times, as the next test shows.
		assertNull(handler.getPropertyVal("suppressInterval"));

		// -1 suppresses with no end, and the view reports it back as -1.
		props.setProperty("suppressInterval", "-1");
		handler.updateSettingsProps(props);
		assertTrue(handler.isEECommunicationAlarmInSuppression());
		assertEquals("-1", handler.getSettingsProps().get("suppressInterval"));
		assertEquals("Probe Down Alarm Notifications are Disabled Permanently.", handler.getSuppressionIntervalMessage());

		props.setProperty("suppressInterval", "0");
		handler.updateSettingsProps(props);
		assertFalse(handler.isEECommunicationAlarmInSuppression());
		assertEquals("0", handler.getSettingsProps().get("suppressInterval"));
		// An interval of 0 ends suppression and removes the stored end time.
		assertNull(sql("SELECT PROPVAL FROM EESettings WHERE PROPNAME = 'EE_COMM_AS_END_TIME'"));
	}

	@Test
	@Order(7)
	void suppressionEndedOrNotYetStarted() throws Exception {
		long now = System.currentTimeMillis();
		Properties props = new Properties();
		// A window that began 2000 ms ago and ended 1000 ms ago is no longer active, so the view
		// reports an interval of 0.
		props.setProperty("EE_COMM_AS_START_TIME", "" + (now - 2000));
		props.setProperty("EE_COMM_AS_END_TIME", "" + (now - 1000));
		handler.updateSettingsProps(props);
		assertFalse(handler.isEECommunicationAlarmInSuppression());
		assertEquals("0", handler.getSettingsProps().get("suppressInterval"));
		// A start 60000 ms ahead with an endless end of -1 is not active yet, because suppression
		// counts only once the start time has passed.
		props.setProperty("EE_COMM_AS_START_TIME", "" + (now + 60000));
		props.setProperty("EE_COMM_AS_END_TIME", "-1");
		handler.updateSettingsProps(props);
		assertFalse(handler.isEECommunicationAlarmInSuppression());
	}
}
