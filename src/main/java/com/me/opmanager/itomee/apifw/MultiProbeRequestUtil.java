/*
 * Groups comma-separated or JSON parameter values from one API request by the probe that owns each
 * value, then builds per-probe copies of the request. parseCommonParams reads moduleType and
 * moduleIdentifier and resolves a request-type string. getProbeIDWithParams and setParam both
 * switch on that string: the first maps each value to its owning probe through the alarm and
 * device caches, the probe-name lookup or database queries; the second rewrites the matching
 * parameters of a wrapped request with one probe's joined values. processMultiProbeRequest copies
 * the request's URI, headers, parameters, whitelisted session attributes and uploaded files into a
 * plain map, tagged with a sequence number.
 */
package com.me.opmanager.itomee.apifw;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.sm.ProblemHandler;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiProbeRequestUtil {

	/**
	 * Shared by all threads; incrementAndGet gives each processMultiProbeRequest call a distinct
	 * regReqID even when requests run concurrently, starting from 1.
	 */
	public static AtomicLong reqCounter = new AtomicLong(0);

	/**
	 * Parsed common parameters from the HTTP request.
	 */
	public static final class RequestContext {
		public String requestType;
		public String moduleIdentifier;
		/**
		 * Holds the value of the request parameter whose name is moduleIdentifier, e.g.
		 * moduleIdentifier "deviceName" yields the deviceName parameter's value; stays null when
		 * moduleIdentifier is absent.
		 */
		public String uniqueParameterValues;
		public String moduleType;
	}

	/**
	 * Parses common request parameters and resolves the request type.
	 *
	 * @param request incoming HTTP request
	 * @return parsed request context
	 */
	public static RequestContext parseCommonParams(HttpServletRequest request) {
		RequestContext ctx = new RequestContext();
		ctx.moduleType = request.getParameter("moduleType");
		ctx.moduleIdentifier = request.getParameter("moduleIdentifier");
		if (ctx.moduleIdentifier != null) {
			// The identifier is itself a parameter name, so this is a two-step lookup: first the
			// name, then the value stored under it.
			ctx.uniqueParameterValues = request.getParameter(ctx.moduleIdentifier);
		}
		// The returned string selects the branch in both getProbeIDWithParams and setParam, so the
		// two switches must stay in step.
		ctx.requestType = resolveRequestType(ctx.moduleType, ctx.moduleIdentifier, request);
		return ctx;
	}

	/**
	 * Resolves the request type for the given module type, using the request for sub-type
	 * disambiguation. Unknown module types resolve to "probesList".
	 *
	 * @param moduleType       module type string (e.g. "ManageDevice")
	 * @param moduleIdentifier the module identifier parameter name (may be null)
	 * @param request          the incoming HTTP request
	 * @return the resolved request type string
	 */
	private static String resolveRequestType(String moduleType, String moduleIdentifier, HttpServletRequest request) {
		// A null moduleType yields "unknown", which matches no branch in getProbeIDWithParams or
		// setParam, so those produce an empty map and an unchanged wrapper.
		if (moduleType == null) {
			return "unknown";
		}
		switch (moduleType) {
			case "DeleteInterfaces": {
				return "interfacesuppression";
			}
			case "SaveInterfaceProps": {
				return "interfacesuppression";
			}
			case "ManageInterface": {
				return "interfacesuppression";
			}
			case "CustomFieldsInterface": {
				return "interfacesuppression";
			}
			case "saveInterfaceThreshold": {
				return "sendInterfacesAPIRequestToAllProbes";
			}
			case "ManageDevice": {
				return "sendDevicesAPIRequestToAllProbes";
			}
			case "DeleteDevice": {
				return "sendDevicesAPIRequestToAllProbes";
			}
			case "AssociateCredentials": {
				return "sendDevicesAPIRequestToAllProbesInJSON";
			}
			case "ConfigureAvailabilityProtocol": {
				return "sendDevicesAPIRequestToAllProbes";
			}
			case "ParentDeviceAssociation": {
				return "sendDevicesAPIRequestToAllProbes";
			}
			case "LiteDevice": {
				return "sendDevicesAPIRequestToAllProbesInJSONusingMOID";
			}
			// Only this module type and "Threshold Settings" consult extra parameters; any other
			// value of "type" falls back to device suppression.
			case "Alarm Suppression": {
				String type = request.getParameter("type");
				if ("Category".equals(type)) {
					return "categorysuppression";
				} else if ("Interfaces".equals(type)) {
					return "interfacesuppression";
				} else {
					return "devicesuppression";
				}
			}
			case "CustomFields": {
				return "sendDevicesAPIRequestToAllProbes";
			}

			case "MonitoringIntervals": {
				return "sendDevicesAPIRequestToAllProbes";
			}

			case "DeviceCategories": {
				return "sendDevicesAPIRequestToAllProbes";
			}

			// "interface" and "pollid" select interface-name and poll-id routing; a missing or
			// other value routes by device name.
			case "Threshold Settings": {
				String type = request.getParameter("uniqueparametertype");
				if ("interface".equals(type)) {
					return "sendInterfacesAPIRequestToAllProbes";
				} else if ("pollid".equals(type)) {
					return "sendPollIdAPIRequestToAllProbes";
				} else {
					return "sendDevicesAPIRequestToAllProbes";
				}
			}
			// Only URIs containing "alarm" are routed; any other URI gives "unknown" and no
			// per-probe split.
			case "Alarm Operations": {
				String uri = request.getRequestURI();
				if (uri != null && uri.contains("alarm")) {
					return "alarm";
				}
				return "unknown";
			}
			// Any unlisted module type is treated as a list of probe names, or "All Probes" / "-1"
			// for every probe.
			default: {
				return "probesList";
			}
		}
	}

	/**
	 * Computes a probeId-to-parameter-values map from the raw parameter string and request type.
	 *
	 * @param paramValue   comma-separated or JSON parameter value from the original request
	 * @param requestType  the resolved request type string
	 * @return map of probeId to the parameter values for that probe
	 * @throws Exception if parsing the parameter value or a cache lookup fails
	 */
	public static Map<String, String> getProbeIDWithParams(String paramValue, String requestType) throws Exception {
		// probeId starts at -1 and keeps its last assigned value across loop iterations, so it is
		// not reset per value.
		String probeId = "-1";
		String value ="";
		Map<String, String> probeIdWithParams = new HashMap<String, String>();
		
		switch(requestType) {
		case "alarm":{
			for(String param_name: paramValue.split(",")){
				// The id is resolved to an entity first and the alarm cache is keyed by that
				// entity; the entity, not the id, is what gets grouped.
				value = AlarmCacheHandler.getInstance().getEntityById(param_name);
				AlarmCache alarmCache = AlarmCacheHandler.getInstance().getAlarmCache(value);
				if(alarmCache != null){
					String eventType = alarmCache.getEventType();
					// For "Probe Communication" alarms probeId is left as it stands, which before
					// any other alarm is -1.
					if(!"Probe Communication".equals(eventType)){
						probeId=Long.toString(alarmCache.getProbeID());
					}
					constructProbeIdParamMap(probeIdWithParams, probeId, value);
				}
			}
			break;
		}
		case "devicesuppression":{
			for(String param_name: paramValue.split(",")){
				// Unlike the sendDevices cases, the value is added to the map even when the device
				// is not cached, under the current probeId.
				DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(param_name);
				if (deviceCache != null) {
					probeId=Long.toString(deviceCache.getProbeID());
				}
				constructProbeIdParamMap(probeIdWithParams, probeId, param_name);
			}
			break;
		}
		case "categorysuppression":{
			// The whole category string goes to every probe, e.g. "Servers" with probes 1 and 2
			// gives {1: "Servers", 2: "Servers"}.
			List<String> probeNames = OpmeeHandler.getInstance().getAllProbeNames();
			for (String probeName : probeNames) {
				probeId=String.valueOf(OpmeeHandler.getInstance().getProbeIDForProbeName(probeName));
				constructProbeIdParamMap(probeIdWithParams, probeId, paramValue);
			}
			break;
		}
		case "interfacesuppression":{
			for(String param_name: paramValue.split(",")){
				// Interfaces are routed via the probe of their parent device, found by name in the
				// device cache.
				String parentDeviceName = ProblemHandler.getInstance().getParentNodeForInterface(param_name);
				DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(parentDeviceName);
				if (deviceCache != null) {
					probeId=Long.toString(deviceCache.getProbeID());
				}
				constructProbeIdParamMap(probeIdWithParams, probeId, param_name);
			}
			break;
		}
		case "sendDevicesAPIRequestToAllProbes":{
			HashSet<String> devSet = new HashSet<String>();
			for(String param_name: paramValue.split(",")){
				// The set skips repeats, so "d1,d1,d2" looks up d1 once; devices absent from the
				// cache are dropped entirely.
				if(devSet.add(param_name)){
					DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(param_name);
					if (deviceCache != null) {
						probeId=Long.toString(deviceCache.getProbeID());
						constructProbeIdParamMap(probeIdWithParams, probeId, param_name);
					}
				}
			}
			break;
		}
		case "sendDevicesAPIRequestToAllProbesInJSON":{
			
			
			// Flattens a JSON array to a comma string, e.g. ["a","b"] becomes "a,b"; an element
			// that itself contains a comma is split into several names below.
			JSONArray jsonArray = new JSONArray(paramValue);
			StringBuilder stringBuilder = new StringBuilder();
		  
			for (int i = 0; i < jsonArray.length(); i++) {
				stringBuilder.append(jsonArray.get(i));
				// Append a comma if it's not the last element
				if (i < jsonArray.length() - 1) {
					stringBuilder.append(",");
				}
			}

			// Create a comma-separated string
			paramValue = stringBuilder.toString();
			
			HashSet<String> devSetValues = new HashSet<String>();
			for(String param_name: paramValue.split(",")){
				if(devSetValues.add(param_name)){
					DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(param_name);
					if (deviceCache != null) {
						probeId=Long.toString(deviceCache.getProbeID());
						// Values are regrouped as JSON arrays per probe, since setParam passes
						// them back as the JSON-valued parameter.
						constructProbeIdParamMapWithJSON(probeIdWithParams, probeId, param_name);
					}
				}
			}
			break;
		}
		case "sendDevicesAPIRequestToAllProbesInJSONusingMOID":{
			
			JSONArray jsonValues = new JSONArray(paramValue);
			StringBuilder deviceMoList = new StringBuilder();
		  
			for (int i = 0; i < jsonValues.length(); i++) {
				deviceMoList.append(jsonValues.get(i));
				// Append a comma if it's not the last element
				if (i < jsonValues.length() - 1) {
					deviceMoList.append(",");
				}
			}

			// Create a comma-separated string
			paramValue = deviceMoList.toString();
			
			HashSet<String> deviceSetValues = new HashSet<String>();
			for(String param_name: paramValue.split(",")){
				if(deviceSetValues.add(param_name)){
					// Same flattening as above, but each element must parse as a long because
					// devices are looked up by numeric id; a non-numeric element throws
					// NumberFormatException out of this method.
					DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(param_name));
					if (deviceCache != null) {
						probeId=Long.toString(deviceCache.getProbeID());
						constructProbeIdParamMapWithJSON(probeIdWithParams, probeId, param_name);
					}
				}
			}
			break;
		}
		case "sendInterfacesAPIRequestToAllProbes":{
			// Interface probes come from one database query instead of the cache; see
			// getProbeIDInterfaceMoNames.
			getProbeIDInterfaceMoNames(Arrays.asList(paramValue.split(",")),probeIdWithParams);
			break;
		}
		case "sendPollIdAPIRequestToAllProbes":{
			try{
			    JSONArray jsonArr = new JSONArray(paramValue);
			    StringBuffer sb = new StringBuffer();

			    for (int j = 0; j < jsonArr.length(); j++) {
                JSONObject jObj = (JSONObject) jsonArr.get(j);
                Iterator keys = jObj.keys();
                if (keys.hasNext()) {
                    String keyStr = (String) keys.next();
                    // Takes only the first key of each object, so [{"pollID":12},{"pollID":15}]
                    // becomes "12,15"; parseLong keeps the string numeric before it reaches the
                    // SQL text.
                    long pollValue = Long.parseLong("" + jObj.get(keyStr));

                    if (j == 0){
                        sb.append(pollValue);
                    } else {
                        sb.append(",").append(pollValue);
                    }
                }
			    }
			    // Any parse or query failure here is logged and leaves the map as far as it was
			    // filled, rather than throwing.
			    getProbeIDForPollId(sb.toString(), probeIdWithParams);
			} catch(Exception ex){
				OpManagerLogger.EE_APIERR.fail("EERequestUtil :: getProbeIDWithParams - Exception in the case sendPollIdAPIRequestToAllProbes", ex);
			}
			break;
		}


		case "probesList":{
			// "-1" is an alias for every probe.
			if("-1".equals(paramValue)){
				paramValue = "All Probes";
			}
			List<String> probeList;
			if("All Probes".equals(paramValue)){
				probeList = OpmeeHandler.getInstance().getAllProbeNames();
			}else{
				probeList = new ArrayList<String>();
				// Names are trimmed, so "P1, P2" resolves "P1" and "P2".
				for (String probeName : paramValue.split(",")) {
					probeList.add(probeName.trim());
				}
			}
			for (String probeName : probeList) {
				// The probe name itself is the grouped value, so each probe id maps to its own
				// name.
				probeId=String.valueOf(OpmeeHandler.getInstance().getProbeIDForProbeName(probeName));
				constructProbeIdParamMap(probeIdWithParams, probeId, probeName);
			}
			break;
		}
		default:{
			break;
		}
	}
		return probeIdWithParams;
	}
	
	/**
	 * Appends to an existing comma list or starts one, e.g. ("5","a") then ("5","b") leaves {"5":
	 * "a,b"}; the caller's map is modified in place and also returned.
	 */
	private static Map<String, String> constructProbeIdParamMap(Map<String, String> probeIdWithParams,String probeId, String value) {
		//frame probeid as per the probename selection  probeIdWithParams stores probeId with requested values
		if(probeIdWithParams.containsKey(probeId)){
			probeIdWithParams.put(probeId, probeIdWithParams.get(probeId) + "," + value);
		}else{
			probeIdWithParams.put(probeId, value);
		}
		return probeIdWithParams;
	}
	
	private static Map<String, String> constructProbeIdParamMapWithJSON(Map<String, String> probeIdWithParams,String probeId, String value) {
		//frame probeid as per the probename selection  probeIdWithParams stores probeId with requested values
		JSONArray jsonArray;

		// Builds a JSON array per probe, e.g. "d1" then "d2" under one id gives ["d1","d2"]; a
		// stored value that is not a JSON array, such as "x", becomes the first element:
		// ["x","d2"].
		if (probeIdWithParams.containsKey(probeId)) {
			// Existing key found
			String existingValue = probeIdWithParams.get(probeId);

			// Try to parse existingValue as JSONArray
			try {
				jsonArray = new JSONArray(existingValue);
			} catch (JSONException e) {
				// If parsing fails, create a new JSONArray
				jsonArray = new JSONArray();
				jsonArray.put(existingValue); // Put the existing string as the first element
			}

			// Add new value to the JSONArray
			jsonArray.put(value);
		} else {
			// No existing key found
			jsonArray = new JSONArray();
			jsonArray.put(value); // Add value as a single-item array
		}

		// Update map with the new JSONArray as a string
		probeIdWithParams.put(probeId, jsonArray.toString());
		return probeIdWithParams;
	}

	private static void getProbeIDInterfaceMoNames(List<String> nameList, Map<String,String> probeIdWithParams){
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				// One ? placeholder per name; the trailing comma is then cut before closing the IN
				// list.
				int size = nameList.size();
				StringBuffer sb = new StringBuffer(
					"SELECT MANAGEDOBJECT.NAME, PROBEID FROM SnmpInterface INNER JOIN " +
					"ManagedObject ON SnmpInterface.NAME=ManagedObject.NAME WHERE " +
					"ManagedObject.NAME IN (");
				for (int i = 0; i < size; i++) {
					sb.append("?,");
				}
				sb.setLength(sb.length() - 1);
				sb.append(")");
				// Called for its side effect before ConnectionPool.getInstance() is used; the
				// returned pool is not kept.
				NmsUtil.relapi.getConnectionPool();
				ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sb.toString());
				for (int i = 0; i < size; i++){
					ps.setString(i + 1, nameList.get(i));
				}
				OpManagerLogger.printLog(4, 
						"Query executed for the getProbeIDInterfaceMoNames method query:"+
						sb.toString()+"\nps:"+ps.toString());
				rs = NmsUtil.relapi.executeQuery(ps);
				while (rs.next()) {
					
					// Rows are grouped by the PROBEID column, so names with no matching row are
					// silently absent from the map.
					String probeId=""+rs.getLong("PROBEID");
					String value = rs.getString("NAME");
					constructProbeIdParamMap(probeIdWithParams, probeId, value);
				}
			} catch (Exception ex) {
				// Errors are logged, not rethrown; the caller continues with whatever rows were
				// already added.
				OpManagerLogger.printErr(1, 
						"EERequestUtil :: getProbeIDInterfaceMoNames - Exception while getting ProbeId for the Interface MOs", 
						ex);
			} finally {
				// Runs on success and failure so the statement and result set are released.
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			}
	}
	private static void getProbeIDForPollId(String pollids, Map<String,String> probeIdWithParams){
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// pollids is placed directly in the IN list, so it must be the comma-separated longs
			// built by getProbeIDWithParams.
			StringBuffer sb = new StringBuffer("SELECT ID, PROBEID from ManagedObject mo inner join PolledData pd on mo.name=pd.AGENT where ID in ("+pollids+")");
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sb.toString());

			OpManagerLogger.EE_APILOG.log("Query executed for the getProbeIDForPollId method query:"+
				sb.toString()+"\nps:"+ps.toString(), 4);
			rs = NmsUtil.relapi.executeQuery(ps);
			while (rs.next()) {
				
				String probeId=""+rs.getLong("PROBEID");
				// Poll ids come back as numbers converted to strings, so they group as e.g. {"3":
				// "12,15"}.
				String value = ""+rs.getLong("ID");
				constructProbeIdParamMap(probeIdWithParams, probeId, value);

			}
		} catch (Exception ex) {
			OpManagerLogger.EE_APIERR.fail("EERequestUtil :: getProbeIDForPollId - Exception while getting Probeid for the Pollid ", ex);
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
	}
	
	/**
	 * Builds a new wrapper around the original request per call, so each probe's copy can carry
	 * different values while the original is untouched.
	 */
	public static APIServletRequestWrapper setParam(HttpServletRequest request, String allValues, String requestType,String moduleIdentifier) throws Exception {
		APIServletRequestWrapper wrappedRequest =new APIServletRequestWrapper(request);
		//do the needed for different cases and modulename
		switch(requestType) {
			case "alarm":{
				wrappedRequest.removeParameter("alarmId");
				wrappedRequest.setParameter("entity", allValues);
				break;
			}
			// Both suppression types carry their values in the fixed "name" parameter, removed
			// first so the new value replaces any old one.
			case "devicesuppression":
			case "categorysuppression":{
				wrappedRequest.removeParameter("name");
				wrappedRequest.setParameter("name", allValues);
				break;
			}
			
			case "interfacesuppression":{
				wrappedRequest.removeParameter(moduleIdentifier);
				wrappedRequest.setParameter(moduleIdentifier, allValues);
				break;
			}
			// These types also strip the routing flags sendToALLProbes and uniqueparametertype,
			// and put the probe's values under the module-identifier parameter.
			case "sendDevicesAPIRequestToAllProbes":
			case "sendDevicesAPIRequestToAllProbesInJSONusingMOID":
			case "sendInterfacesAPIRequestToAllProbes":{
				wrappedRequest.removeParameter(moduleIdentifier);
				wrappedRequest.removeParameter("sendToALLProbes");
				wrappedRequest.removeParameter("uniqueparametertype");
				wrappedRequest.setParameter(moduleIdentifier, allValues);	
				break;
			}
			case "sendDevicesAPIRequestToAllProbesInJSON":{
				wrappedRequest.removeParameter(moduleIdentifier);
				wrappedRequest.removeParameter("sendToALLProbes");
				wrappedRequest.removeParameter("uniqueparametertype");
				wrappedRequest.setParameter(moduleIdentifier, allValues);
				// Appends the "_noc" suffix to whatever selectedKey the request carried before
				// writing it back.
				String selectedKey  = wrappedRequest.getParameter("selectedKey")+"_noc" ;
				wrappedRequest.removeParameter("selectedKey");
				wrappedRequest.setParameter("selectedKey",selectedKey);
				break;
			}
			case "sendPollIdAPIRequestToAllProbes":{
				wrappedRequest.removeParameter(moduleIdentifier);
				wrappedRequest.removeParameter("sendToALLProbes");
				wrappedRequest.removeParameter("uniqueparametertype");
				try {
					ArrayList valuesList = new ArrayList();
					// Reverses the poll-id flattening: "12,15" becomes a list of maps each holding
					// one pollID, turned into a JSON array for the module-identifier parameter.
					StringTokenizer valueTokenizer = new StringTokenizer(allValues, ",");

					while (valueTokenizer.hasMoreTokens()) {
						HashMap hMap = new HashMap();
						hMap.put("pollID", Long.parseLong(valueTokenizer.nextToken()));
						valuesList.add(hMap);
					}

					JSONArray jsonArr = APIUtil.getInstance().listToJSONArray(valuesList);

					wrappedRequest.setParameter(moduleIdentifier, jsonArr.toString());
				}catch(Exception ex){
					OpManagerLogger.EE_APIERR.fail("EERequestUtil :: getProbeIDWithParams - Exception in the case sendPollIdAPIRequestToAllProbes", ex);
				}
				break;
			}
			default:{
				break;
			}
		}
		
		return wrappedRequest;
	}
	/**
	 * Extracts and serializes selected request fields (URI, headers, params, session, multipart)
	 * into a map suitable for forwarding to another probe.
	 *
	 * @param request incoming HTTP request
	 * @return map of serializable request attributes
	 * @throws Exception if reading multipart file content fails
	 */
	public static Map processMultiProbeRequest(HttpServletRequest request) throws Exception {
		SecurityRequestWrapper secureReq = SecurityRequestWrapper.getInstance(request);
		String requestURL = secureReq.getRequestURI();
		Map reqMap = new HashMap();
		boolean isMultipart = secureReq.isMultipartRequest();
		List multiPart = new ArrayList();
		
		// Each uploaded file is read fully into memory as bytes along with its name, size, field
		// name, content types and header fields.
		if(isMultipart) {
			List<UploadedFileItem> fileItems = secureReq.getMultipartFiles();
			for(UploadedFileItem item : fileItems) {
				Map files = new HashMap();
				File file = item.getUploadedFile();
				byte[] fileContent = Files.readAllBytes(file.toPath());
				files.put("uploadedFile",fileContent);
				files.put("fileName",item.getFileName());
				files.put("fileSize",item.getFileSize());
				files.put("fieldName",item.getFieldName());
				files.put("requestContentType",item.getRequestContentType());
				files.put("detectedContentType",item.getDetectedContentType());
				files.put("headerFields",item.getHeaderFields());
				multiPart.add(files);
			}
		}
		// Always present, as an empty list for non-multipart requests.
		reqMap.put("multiPart", multiPart);
		
		Map parameterMap = request.getParameterMap();
		reqMap.put("parameterMap", parameterMap);
		
		reqMap.put("url", requestURL);
		// Defaults to an empty string when the attribute is missing, so the key is never null.
		Object contextPath = secureReq.getAttribute("ZSEC_API_CONTEXT_PATH") == null ? "" : secureReq.getAttribute("ZSEC_API_CONTEXT_PATH");
		reqMap.put("contextPath", contextPath);
		
		reqMap.put("requestMethod", secureReq.getMethod());
		reqMap.put("characterEncoding", secureReq.getCharacterEncoding());
		reqMap.put("contentType", secureReq.getContentType());
		reqMap.put("remoteHost", secureReq.getRemoteHost());
		
		Enumeration<String> headerNames = secureReq.getHeaderNames();
		Map<String,String> headerMap = new HashMap<String,String>();
		// getHeader returns only the first value, so repeated headers keep just one value in the
		// map.
		while(headerNames.hasMoreElements()) {
			String nextElement = headerNames.nextElement();
			headerMap.put(nextElement, secureReq.getHeader(nextElement));
		}
		APIUtil util = APIUtil.getInstance();
		// Added after the copied headers, so these override any incoming header with the same
		// name.
		headerMap.put("userId", util.getUserId()+"");
		headerMap.put("loginId", util.getLoginId()+"");
		reqMap.put("headerMap", headerMap);
		
		HttpSession session = secureReq.getSession();
		Enumeration<String> attributes = session.getAttributeNames();
		Map<String,Object> sessionMap = new HashMap<String, Object>();
		// Only these five session attributes are copied; all others are left out of the map.
		ArrayList<String> sessionAttributesList = new ArrayList<String>(Arrays.asList("isAPIClient","domainName","userName","userId","userType"));
		while(attributes.hasMoreElements()) {
			String nextElement = attributes.nextElement();
			if(sessionAttributesList.contains(nextElement)) {
				sessionMap.put(nextElement, session.getAttribute(nextElement));
			}
		}
		// These two entries are always set, whatever the session held.
		sessionMap.put("isMSPCentralRequest", "true");
		sessionMap.put("session_id", session.getId());
		reqMap.put("sessionMap", sessionMap);
		
		// A fresh, strictly increasing number per call, drawn from the shared counter.
		reqMap.put("regReqID", reqCounter.incrementAndGet());
		
		return reqMap;
	}

}
