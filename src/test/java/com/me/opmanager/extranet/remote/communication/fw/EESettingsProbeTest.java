/*
 * Drives the probe side of the patch check three times on the same rows. It runs first with no
 * ppm-applied.txt, then after a patch from build 128659, then after one from build 128658. After
 * each run it checks which modules are left with sync off and what was sent to the central,
 * through the shared sql helper and a log handler.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static com.me.opmanager.extranet.remote.communication.fw.EESettingsCentralTest.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A probe's start after a patch: the modules it modified itself stop syncing, and the central is told. */
class EESettingsProbeTest {

	@Test
	void probeTurnsOffItsModifiedModulesAndTellsCentral(@TempDir Path home) throws Exception {
		NmsUtil.isProbe = true;
		PureUtils.rootDir = home + "/";
		// Turns basic sync on, turns sync on for every module, and marks exactly Rebranding and
		// DBMaintenance as probe-modified, so any later change comes from the check.
		sql("UPDATE EESettings SET PROPVAL = 'true' WHERE PROPNAME = 'syncBasicSettings'");
		sql("UPDATE CentralizedConfig SET STATUS = TRUE, ISPROBEMODIFIED = MODULE IN ('Rebranding', 'DBMaintenance')");
		sql("INSERT INTO InstalledPatchDetails VALUES (128000)");
		List<String> sent = new ArrayList<>();
		// Sending to the central is observed through DISTOUT log messages that begin with
		// ITOMEEDataTransfer.
		Logger.getLogger("DISTOUT").addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("ITOMEEDataTransfer")) {
					sent.add(record.getMessage());
				}
			}
			public void flush() {
			}
			public void close() {
			}
		});
		EESettingsHandler handler = EESettingsHandler.getInstance();

		handler.checkAndSetCentralizedConfigForPPM();
		assertEquals("0", sql("SELECT COUNT(*) FROM CentralizedConfig WHERE NOT STATUS"), "no ppm-applied.txt: no change");

		Files.createFile(home.resolve("ppm-applied.txt"));
		// As the message below states, a patch from 128659 counts as coming from a build that
		// already had centralized configuration, so nothing turns off and nothing is sent.
		sql("UPDATE InstalledPatchDetails SET BUILD_NUMBER = 128659");
		handler.checkAndSetCentralizedConfigForPPM();
		assertEquals("0", sql("SELECT COUNT(*) FROM CentralizedConfig WHERE NOT STATUS"), "patched from a build with centralized configuration");
		assertTrue(sent.isEmpty());

		sql("UPDATE InstalledPatchDetails SET BUILD_NUMBER = 128658");
		handler.checkAndSetCentralizedConfigForPPM();
		// From 128658 only the two modified modules turn off, listed in name order. Exactly one
		// message, carrying both rows, goes to the central.
		assertEquals("DBMaintenance,Rebranding", sql("SELECT LISTAGG(MODULE, ',') WITHIN GROUP (ORDER BY MODULE) FROM CentralizedConfig WHERE NOT STATUS"));
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).contains("MODULE=DBMaintenance") && sent.get(0).contains("MODULE=Rebranding"), sent.get(0));
	}
}
