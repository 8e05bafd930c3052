/*
 * Keeps a process-wide cache of name/value settings rows from the EESettings table. The cache is
 * loaded once when the singleton is first built, and defaults are added for two keys. An update
 * writes each property to the table and to the cache, copies four flags onto static fields of
 * EEFrameworkUtil, audits the change and, on central servers, sends the properties on. Alarm
 * suppression is stored as a start/end time pair derived from a suppressInterval in milliseconds,
 * and read back as an interval and a message. The file also builds a centralized-configuration
 * view grouped by category, and at start decides whether to push probe-modified modules (probe) or
 * enable all module sync (central) after an upgrade.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.UserApiUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SystemSettingsUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.itomee.cc.CCHandler;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EESettingsHandler {

    /**
     * Created lazily inside the synchronized getInstance, so the table is loaded only once per
     * process.
     */
    private static EESettingsHandler eeSettingsHandler = null;
    /**
     * Shared cache of PROPNAME to PROPVAL strings for all callers, filled by the constructor and
     * changed by addProperty, updateProperty, deleteProperty and getSettingsProps.
     */
    private static final HashMap EE_SETTINGS_MAPS = new HashMap();
    private static String tableName = "EESettings";
    /**
     * Start-up sync steps run only when the previous build number is below this value.
     */
    private static final int BASE_BUILD_FOR_CENTRALIZED_CONFIG = 128659;
    /**
     * getSettingsProps adds hideUnifiedConsole when the installed base build is at least this
     * value.
     */
    private final int baseBuildForUnifiedConsole = 126322;

    /**
     * Loading must come first so that addMissingValues sees the stored rows and inserts only the
     * keys that are absent.
     */
    private EESettingsHandler() {
        loadEESettingsProps();
        addMissingValues();
    }

    public static synchronized EESettingsHandler getInstance() {
        if (eeSettingsHandler == null) {
            eeSettingsHandler = new EESettingsHandler();
        }
        return eeSettingsHandler;
    }

    /**
     * Copies every row into the cache; a later row with the same PROPNAME overwrites an earlier
     * one. The map is copied into a Properties so that setStaticProps can set the four static
     * flags from the stored values. Any exception is printed and leaves the cache holding whatever
     * was read before it.
     */
    private void loadEESettingsProps() {
        try {

            SelectQuery sq = new SelectQueryImpl(new Table(tableName));
            sq.addSelectColumn(new Column(tableName, "*"));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty()) {
                Iterator itr = dObj.getRows(tableName);
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    EE_SETTINGS_MAPS.put((String) row.get("PROPNAME"), (String) row.get("PROPVAL"));
                }
            }
            Properties tempProp = new Properties();
            tempProp.putAll(EE_SETTINGS_MAPS);
            setStaticProps(tempProp);
            OpManagerLogger.DISTOUT.log("Loaded ::  eeSettingsProps = " + EE_SETTINGS_MAPS, 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs only on a fresh start of a central server. It goes through updateSettingsProps, so the
     * values are also stored, audited and copied to the static flags; liteMode is added only for
     * the OPMPlus central variant.
     */
    public void setStartUpProps() {
        if (NmsUtil.isOPMCentral_OR_OPMPlusCentral && NmsUtil.isFreshStart()) {
            Properties props = new Properties();
            props.setProperty("unifiedConsoleView","true");
            props.setProperty("syncBasicSettings","true");
            if(NmsUtil.isOPMPlusCentral) {
                props.setProperty("liteMode","true");
            }
            updateSettingsProps(props);
        }
    }

    /**
     * Stores defaults only for keys not already loaded; 15 * 60 * 1000 is 900000 ms, fifteen
     * minutes.
     */
    private void addMissingValues() {
        if (EE_SETTINGS_MAPS.get("EE_INSTALLATION_KEY_TIMER") == null) {
            addProperty("EE_INSTALLATION_KEY_TIMER", "" + (15 * 60 * 1000));
        }
        if (EE_SETTINGS_MAPS.get("TRANSFER_FILE_MAX_SIZE") == null) {
            addProperty("TRANSFER_FILE_MAX_SIZE", "200");
        }
    }

    /**
     * Inserts a new row and updates the cache only after the insert succeeds; on failure the
     * exception is printed and the cache is left unchanged.
     */
    private void addProperty(String propKey, String propVal) {
        try {
            DataObject dObj = new WritableDataObject();
            Row row = new Row(tableName);
            row.set("PROPNAME", propKey);
            row.set("PROPVAL", propVal);
            dObj.addRow(row);
            DataAccess.add(dObj);
            EE_SETTINGS_MAPS.put(propKey, propVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a change from "true" to "false"; a null newProp gives false, while oldProp
     * must not be null.
     */
    private boolean checkIfPropReverted(String oldProp,String newProp){
        if(oldProp.equals("true") && "false".equals(newProp)){
            return true;
        }
        return false;
    }

    /**
     * Turning scalabilityMode off is refused: if it is stored as true and the request says false,
     * both scalabilityMode and liteMode are forced to true. For example, stored
     * scalabilityMode=true with a request of scalabilityMode=false stores scalabilityMode=true and
     * liteMode=true. Otherwise a liteMode change from true to false is forced back to true.
     */
    public synchronized void updateSettingsProps(Properties props) {
        if(checkIfPropReverted(EE_SETTINGS_MAPS.get("scalabilityMode").toString(),props.getProperty("scalabilityMode"))) {
            props.setProperty("scalabilityMode", "true");
            props.setProperty("liteMode","true");
        }
        else if(checkIfPropReverted(EE_SETTINGS_MAPS.get("liteMode").toString(),props.getProperty("liteMode"))) {
            props.setProperty("liteMode","true");
        }
        // Must run before the loop, so that suppressInterval is taken out and the derived start
        // and end times are stored in its place.
        handleEECommunicationAlarmSuppression(props);
        String properties = "";
        // stringPropertyNames has no defined order, so the order of lines in the audit text can
        // vary between calls.
        Set<String> keys = props.stringPropertyNames();
        for (String propertyName : keys) {
            String val = props.getProperty(propertyName);
            // In the audit text only, syncBasicSettings is shown under the name
            // centralizedConfiguration; it is still stored under its own name.
            if (propertyName.equals("syncBasicSettings")) {
                properties = properties + "\ncentralizedConfiguration=" + val;
            } else {
                properties = properties + "\n" + propertyName + "=" + val;
            }
            updateProperty(propertyName, val);
        }
        setStaticProps(props);
        // The two suppression time keys are removed after they are stored and the audit text is
        // built, so they are left out of the data sent to other servers below and out of the final
        // log line.
        removeEEUnwantedProps(props);
        try {
            AuditUtil.getInstance().doAudit(Long.parseLong(OpManagerServerUtil.auditOperations.get("webclient.audit.updateEESettings.success").toString()), NmsUtil.GetString("webclient.audit.updateEESettings") + properties, 3, null);
        } catch (Exception ex) {
            OpManagerLogger.DISTOUT.logException(ex, 3);
        }

        if(NmsUtil.isCentral) {
            try {
                // Sends the edited props as a data object; the 218 argument is passed as it
                // stands.
                ITOMEEDataTransfer.getInstance().sendData("update", DataObjectUtil.getDataObject(props), 218, null);
            } catch (Exception e) {
                OpManagerLogger.DISTOUT.logException(e, 3);
            }
        }
        // Reloads user and system-settings data when either mode is true in this request,
        // including when it was forced to true above.
        if (NmsUtil.isOPMCentral_OR_OPMPlusCentral && ("true".equalsIgnoreCase(props.getProperty("scalabilityMode"))||"true".equalsIgnoreCase(props.getProperty("liteMode"))) ) {
            UserApiUtil.getInstance().reloadInstanceData();
            SystemSettingsUtil.getInstance().reloadInstanceData();
        }
        OpManagerLogger.DISTOUT.log("Update ::  eeSettingsProps has been updated in DB with following details... " + props, 3);
     }

    private void removeEEUnwantedProps(Properties props) {
        props.remove("EE_COMM_AS_START_TIME");
        props.remove("EE_COMM_AS_END_TIME");
    }

    /**
     * A suppressInterval of "0" deletes the stored times if an end time exists. "-1" gives an end
     * time of -1, meaning no end. Any other value is taken as milliseconds from now: at
     * currentTime 1000 with an interval of 3600000, the end is 3601000. A value that is not a
     * number throws inside the try and is printed. The key has already been removed by then, so no
     * times are set.
     */
    private void handleEECommunicationAlarmSuppression(Properties props) {

        try {
            if (!props.containsKey("suppressInterval")) {
                return;
            }

            // Removing the key means suppressInterval itself is never stored; only the derived
            // times are.
            String suppressinterval = (String) props.remove("suppressInterval");
            if (suppressinterval.equals("0")) {
                if (EE_SETTINGS_MAPS.containsKey("EE_COMM_AS_END_TIME")) {
                    deleteProperty("EE_COMM_AS_START_TIME");
                    deleteProperty("EE_COMM_AS_END_TIME");
                    OpManagerLogger.DISTOUT.log("EESettingsHandler ::  Alarm Suppression for EE communication & Notications disabled ", 3);
                }
                return;
            }

            long currentTime = System.currentTimeMillis();
            long endtime = 0l;
            if (suppressinterval.equals("-1")) {
                endtime = -1;
                // for forever
            } else {
                // for the given interval in milliseconds
                endtime = currentTime + Long.parseLong(suppressinterval);
            }
            props.setProperty("EE_COMM_AS_START_TIME", "" + currentTime);
            props.setProperty("EE_COMM_AS_END_TIME", "" + endtime);
            // For the forever case, the formatted end time is that of new Date(-1), not a real
            // deadline.
            OpManagerLogger.DISTOUT.log("EESettingsHandler ::  Alarm Suppression for EE communication & Notications Enabled. Start Time : " + ReportUtil.getInstance().formatDefaultTime(new Date(currentTime)) + " End Time : " + ReportUtil.getInstance().formatDefaultTime(new Date(endtime)), 3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the first row matching PROPNAME, or inserts one if there is none; the cache is
     * updated in either case once no exception has occurred.
     */
    private void updateProperty(String propKey, String propVal) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table(tableName));
            sq.addSelectColumn(new Column(tableName, "*"));
            sq.setCriteria(new Criteria(new Column(tableName, "PROPNAME"), propKey, 0));
            DataObject dObj = DataAccess.get(sq);
            if (!dObj.isEmpty()) {
                Row eeSettingsRow = dObj.getRow(tableName);
                eeSettingsRow.set("PROPVAL", propVal);
                dObj.updateRow(eeSettingsRow);
                DataAccess.update(dObj);
            } else {
                addProperty(propKey, propVal);
            }
            EE_SETTINGS_MAPS.put(propKey, propVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows matching the key, then drops it from the cache; if the delete throws, the
     * cache keeps the key.
     */
    private void deleteProperty(String propKey) {
        try {
            Criteria crit = new Criteria(new Column(tableName, "PROPNAME"), propKey, 0);
            DataAccess.delete(crit);
            EE_SETTINGS_MAPS.remove(propKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes a flag only when its key is present; Boolean.valueOf gives true only for "true" in
     * any case, so any other value turns the flag off.
     */
    public void setStaticProps(Properties props) {

        if (props.containsKey("liteMode")) {
            EEFrameworkUtil.isOPMEELiteMode = Boolean.valueOf(props.getProperty("liteMode"));
        }
        if (props.containsKey("scalabilityMode")) {
            EEFrameworkUtil.isOPMEEScalabilityMode = Boolean.valueOf(props.getProperty("scalabilityMode"));
        }
        if (props.containsKey("unifiedConsoleView")) {
            EEFrameworkUtil.isOPMEEUnifiedConsoleView = Boolean.valueOf(props.getProperty("unifiedConsoleView"));
        }
        if (props.containsKey("syncBasicSettings")) {
            EEFrameworkUtil.isOPMEEBasicSyncEnabled = Boolean.valueOf(props.getProperty("syncBasicSettings"));
        }
        OpManagerLogger.DISTOUT.log("Update ::  eeSettings has been updated globally ", 3);
    }
    
    /**
     * Reads the cache only, with no database access; returns null for a key that is absent.
     */
    public String getPropertyVal(String propkey) {
        return (String)EE_SETTINGS_MAPS.get(propkey);
    }

    /**
     * Writes hideUnifiedConsole and centralizedConfigSettings into the shared cache, so later
     * getPropertyVal calls see them too. hideUnifiedConsole is never removed here. The suppression
     * fields go only into the returned copy. The copy is shallow, so the nested configuration map
     * is shared.
     */
    public synchronized HashMap getSettingsProps() {
        int installedOPMBaseBuild  = APIUtil.getInstance().getBaseBuildNo();
        if(installedOPMBaseBuild >= baseBuildForUnifiedConsole){
            EE_SETTINGS_MAPS.put("hideUnifiedConsole","true");
        }
        CCHandler.getInstance().reInitializeCCHandler();
        Map ccSettingsMap = CCHandler.getInstance().getDefaultSyncConfigMap();
        Map isProbeModifiedMap = CCHandler.getInstance().getIsProbeModifiedMap();
        Map isBannerHideMap = CCHandler.getInstance().getIsBannerHideMap();
        EE_SETTINGS_MAPS.put("centralizedConfigSettings", convertCentralizedConfig(ccSettingsMap, isProbeModifiedMap, isBannerHideMap));
        HashMap settingsProps = new HashMap(EE_SETTINGS_MAPS);
        addSuppressInterval(settingsProps);
        return settingsProps;
    }

    /**
     * Probes push their modified modules to central; every other server type goes through the
     * central enable check, which does nothing unless NmsUtil.isCentral.
     */
    public void checkAndSetCentralizedConfigForPPM() {
        if(NmsUtil.isProbe) {
            updateCentralWithModifiedModules();
        } else {
           checkAndEnableCentralizedConfigForPPM();
        }
    }

    /**
     * Skips the GROUPS category and the MonitoringIntervals module. A module's status is true only
     * when its value's text is "true". Missing probe-modified and banner flags default to false.
     * Categories keep the input map's iteration order in the LinkedHashMap.
     */
    public Map<String, Object> convertCentralizedConfig(Map<String, Object> centralizedConfig, Map<String, Boolean> isProbeModifiedMap, Map<String, Boolean> isBannerHideMap) {
        Map<String, Object> finalConfig = new LinkedHashMap<>();
        for (Map.Entry<String, Object> categoryEntry : centralizedConfig.entrySet()) {
            String categoryKey = categoryEntry.getKey();
            if ("GROUPS".equals(categoryKey)) {
                continue;
            }
            Map<String, Object> categoryValue = (Map<String, Object>) categoryEntry.getValue();
            List<Map<String, Object>> modulesList = new ArrayList<>();
            for (Map.Entry<String, Object> moduleEntry : categoryValue.entrySet()) {
                String moduleName = moduleEntry.getKey();
                boolean status = Boolean.parseBoolean(moduleEntry.getValue().toString());
                Map<String, Object> moduleMap = new LinkedHashMap<>();
                if (moduleName.equals("MonitoringIntervals")) {
                    continue;
                }
                moduleMap.put("moduleName", moduleName);
                moduleMap.put("moduleDisplayName", getModuleDisplayName(moduleName));
                moduleMap.put("status", status);
                moduleMap.put("isProbeModified", isProbeModifiedMap.getOrDefault(moduleName, false));
                moduleMap.put("isBannerHide", isBannerHideMap.getOrDefault(moduleName, false));
                modulesList.add(moduleMap);
            }
            modulesList = reorderModules(modulesList);
            // A category name is capitalised with the rest in lower case, so DEVICES becomes
            // Devices. CREDENTIALS and CONFIGURATIONS are merged under Configurations, each sorted
            // on its own and appended in the order they are met.
            if (!"CREDENTIALS".equals(categoryKey) && !"CONFIGURATIONS".equals(categoryKey)) {
                finalConfig.put(categoryKey.substring(0, 1).toUpperCase() + categoryKey.substring(1).toLowerCase(), modulesList);
            } else {
                finalConfig.computeIfAbsent("Configurations", k -> new ArrayList<>());
                ((List<Map<String, Object>>) finalConfig.get("Configurations")).addAll(modulesList);
            }
        }
        return finalConfig;
    }

    /**
     * Looks up a localized label for known module names; any other name is returned unchanged.
     */
    private String getModuleDisplayName(String module) {
        switch (module) {
            case "MailServerSettings":
                return NmsUtil.GetString("webclient.module.pii.mailServerSettings");
            case "SMSServerSettings":
                return NmsUtil.GetString("webclient.admin.smsserver.settings");
            case "OAuthProvider":
                return NmsUtil.GetString("webclient.audit.oauthprovider");
            case "ProxyServerSettings":
                return NmsUtil.GetString("webclient.admin.proxy.title");
            case "Rebranding":
                return NmsUtil.GetString("webclient.audit.rebranding");
            case "GraphDisplaySettings":
                return NmsUtil.GetString("webclient.audit.graphdisplaystats");
            case "DBMaintenance":
                return NmsUtil.GetString("webclient.DatabaseMaintenance");
            case "DiscoverySettings":
                return NmsUtil.GetString("webclient.topo.details.tabs.discoverySettings");
            case "CREDENTIALS":
                return NmsUtil.GetString("webclient.topo.bulkedit.changecredential");
            case  "MonitoringIntervals":
                return NmsUtil.GetString("webclient.admin.StatusPoll.MonitoringInterval");
            case  "DeviceDownSettings":
                return NmsUtil.GetString("webclient.settings.device.downtime");
            case "InterfaceSeveritySettings":
                return NmsUtil.GetString("webclient.settings.interface.severity.settings");
            default:
                return module;
        }
    }

    /**
     * Sorts in place and returns the same list. The five listed names come first in that order,
     * and the rest follow by name. For example, [Rebranding, Alpha, MailServerSettings] gets keys
     * 4, 5 and 0 and becomes MailServerSettings, Rebranding, Alpha.
     */
    private List<Map<String, Object>> reorderModules(List<Map<String, Object>> modulesList) {
        List<String> priorityOrder = Arrays.asList("MailServerSettings", "SMSServerSettings", "OAuthProvider", "ProxyServerSettings", "Rebranding");
        modulesList.sort(Comparator.<Map<String, Object>>comparingInt(m -> {
            String name = (String) m.get("moduleName");
            int idx = priorityOrder.indexOf(name);
            return (idx == -1) ? priorityOrder.size() : idx;
        }).thenComparing(m -> (String) m.get("moduleName")));
        return modulesList;
    }

    /**
     * Reports -1 for a permanent suppression, the stored length for one still running, and "0"
     * otherwise, which includes an expired or not-yet-started window. Any parse error is printed
     * and may leave the copy without suppressInterval.
     */
    private void addSuppressInterval(HashMap settingsProps) {
        try {
            if (EE_SETTINGS_MAPS.containsKey("EE_COMM_AS_END_TIME") && EE_SETTINGS_MAPS.get("EE_COMM_AS_END_TIME").equals("-1")) {
                settingsProps.put("suppressInterval", "-1");
                settingsProps.put("suppressMessage", NmsUtil.GetString("webclient.communication.suppressalarms.forever.msg"));
            } else if (EE_SETTINGS_MAPS.containsKey("EE_COMM_AS_END_TIME") && isEECommunicationAlarmInSuppression()) {
                long endtime = Long.parseLong((String) EE_SETTINGS_MAPS.get("EE_COMM_AS_END_TIME"));
                long startTime = Long.parseLong((String) EE_SETTINGS_MAPS.get("EE_COMM_AS_START_TIME"));
                // This is the full original length, end minus start, not the time left. For
                // example, start 1000 and end 3601000 give 3600000 whatever the current time is.
                long suppressinterval = endtime - startTime;
                settingsProps.put("suppressInterval", "" + suppressinterval);
                settingsProps.put("suppressMessage", MessageFormat.format(NmsUtil.GetString("webclient.communication.suppressalarms.msg"), ReportUtil.getInstance().formatDefaultTime(new Date(endtime))));
            } else {
                settingsProps.put("suppressInterval", "0");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * EE_COMM_AS_END_TIME must be present. Without it Long.parseLong is given null and
     * throws NumberFormatException.
     */
    public String getSuppressionIntervalMessage() {
        // The message is built from fixed English text rather than a localized resource; only an
        // end time of exactly -1 counts as permanent.
        String message = "";
        long endtime = Long.parseLong((String) EE_SETTINGS_MAPS.get("EE_COMM_AS_END_TIME"));
        if (endtime != -1l) {
            message = "Probe Down Alarms are suppressed till : " + ReportUtil.getInstance().formatDefaultTime(new Date(endtime)) + ".";
        } else {
            message = "Probe Down Alarm Notifications are Disabled Permanently.";
        }
        return message;
    }

    /**
     * False when there is no end time, when the end time is past and is not -1, or when the start
     * time is in the future. For example, start 1000 and end 3601000 give true at time 5000 and
     * false at 4000000. An end of -1 stays true as long as the start is not in the future.
     */
    public boolean isEECommunicationAlarmInSuppression() {
        if (EE_SETTINGS_MAPS.containsKey("EE_COMM_AS_END_TIME")) {
            long endtime = Long.parseLong((String) EE_SETTINGS_MAPS.get("EE_COMM_AS_END_TIME"));
            long startTime = Long.parseLong((String) EE_SETTINGS_MAPS.get("EE_COMM_AS_START_TIME"));
            if ((endtime < System.currentTimeMillis() && endtime != -1l) || startTime > System.currentTimeMillis()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the stored value is "true" in any case; a missing key gives false.
     */
    public boolean isCentralizedConfigSyncEnabled() {
        if (EE_SETTINGS_MAPS.containsKey("syncBasicSettings")) {
            return Boolean.parseBoolean((String)EE_SETTINGS_MAPS.get("syncBasicSettings"));
        }
        return false;
    }

    /**
     * All three conditions must hold. The logged isPPMFirstStart value comes from a JVM system
     * property, not from the file check used in the condition.
     */
    private void updateCentralWithModifiedModules() {
        if (isPPMFirstStart() && isCentralizedConfigSyncEnabled() && getPreviousBuildNumber() < BASE_BUILD_FOR_CENTRALIZED_CONFIG) {
            OpManagerLogger.DISTOUT.log("isPPMFirstStart: " + Boolean.getBoolean("isPPMFirstStart") + ", isCentralizedConfigSyncEnabled: " + isCentralizedConfigSyncEnabled() + ", previousBuildNumber: " + getPreviousBuildNumber(), 3);
        try {
            CCHandler.getInstance().updateCentralWithModifiedModules();
        } catch (Exception exception) {
            OpManagerLogger.DISTERR.fail("EESettingsHandler: Exception while disabling the centralized configuration for probe modified modules", exception);
        }
     }
    }

    /**
     * Same gate as the probe path, plus NmsUtil.isCentral.
     */
    private void checkAndEnableCentralizedConfigForPPM() {
        if (NmsUtil.isCentral && isPPMFirstStart() && isCentralizedConfigSyncEnabled() && getPreviousBuildNumber() < BASE_BUILD_FOR_CENTRALIZED_CONFIG) {
            OpManagerLogger.DISTOUT.log("isCentral: " + NmsUtil.isCentral + ", isPPMFirstStart: " + Boolean.getBoolean("isPPMFirstStart") + ", isCentralizedConfigSyncEnabled: " + isCentralizedConfigSyncEnabled() + ", previousBuildNumber: " + getPreviousBuildNumber(), 3);
            try {
                CCHandler.getInstance().enableAllModuleSyncForPPM();
            }catch (Exception exception) {
                OpManagerLogger.DISTERR.fail("EESettingsHandler: Exception while enabling centralized configuration for all modules", exception);
            }
        }
    }

    /**
     * Uses BUILD_NUMBER from the first InstalledPatchDetails row. When there is no row, or on any
     * error, it falls back to the current build, so the comparison with
     * BASE_BUILD_FOR_CENTRALIZED_CONFIG uses the current build instead.
     */
    private int getPreviousBuildNumber() {
        try {
            DataObject dataObject = ExePpmCommonUtil.getInstance().getInstalledPatchDetailsDO(null, false, false);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("InstalledPatchDetails");
                return ((Long) row.get("BUILD_NUMBER")).intValue();
            }
        } catch (Exception e) {
            OpManagerLogger.DISTERR.fail("EESettingsHandler: Exception while fetching previous build number", e);
        }
        return PostInvocationUtil.getInstance().getCurrentBuildNumber();
    }
    /**
     * True only when ppm-applied.txt exists; the path is rootDir with the file name appended
     * directly, with no separator inserted. Any exception counts as false.
     */
    private boolean isPPMFirstStart() {
        try {
            File ppmApplied = new File(PureUtils.rootDir + "ppm-applied.txt");
            if (!ppmApplied.exists()) {
               return false;
            }
        } catch (Exception e) {
            OpManagerLogger.DISTERR.fail("EESettingsHandler: Exception while fetching previous build number", e);
           return false;
        }   
        return true;
     }
}
