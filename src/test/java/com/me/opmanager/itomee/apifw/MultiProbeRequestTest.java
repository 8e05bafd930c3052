/*
 * Drives the example central server over HTTP and checks how it splits one API request into a
 * packaged request per probe, which comes back as a JSON object keyed by probe id. startCentral
 * marks the JVM as a central server, seeds probes, devices, interfaces, polls and alarms into the
 * database, then starts the server, and every test relies on that seed. fanOut and send issue a
 * request and require status 200, and param reads each probe's rewritten parameter from the
 * answer. The single client keeps cookies, so a session cookie set by the server goes back on
 * later requests.
 */
package com.me.opmanager.itomee.apifw;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.example.ExampleServer;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** API requests fanned out by probe through the example central server. */
class MultiProbeRequestTest {

	static Server server;
	static HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeAll
	static void startCentral() throws Exception {
		// Both role flags are set before the server starts so that every request below is handled
		// as on a central server.
		NmsUtil.isCentral = NmsUtil.isOPMCentral_OR_OPMPlusCentral = true;
		// Only the statement is closed here; the connection stays with ConnectionPool for the
		// server to use.
		try (Statement st = ConnectionPool.getInstance().getRestAPIConnection().createStatement()) {
			// Seed: probe 1 is east and probe 2 is west; r1 and r1-if1 sit on probe 1, s1 and
			// s1-if1 on probe 2; poll 7 belongs to r1 and poll 9 to s1; alarm 101 is a Probe
			// Communication alarm raised on probe 2.
			st.execute("INSERT INTO ProbeDetails VALUES (1, 'east'), (2, 'west');"
					+ "INSERT INTO ManagedObject VALUES (10, 'r1', 1), (11, 's1', 2), (12, 'r1-if1', 1), (13, 's1-if1', 2);"
					+ "INSERT INTO SnmpInterface VALUES ('r1-if1', 'r1'), ('s1-if1', 's1');"
					+ "INSERT INTO PolledData VALUES (7, 'r1'), (9, 's1');"
					+ "INSERT INTO Alarm VALUES (100, 'r1_cpu', 'Threshold', 1), (101, 'west_comm', 'Probe Communication', 2), (102, 's1_mem', 'Threshold', 2)");
		}
		// Port 0 lets the system choose a free port, which uri reads back from the first
		// connector.
		server = ExampleServer.start(0);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** The packaged request for each probe, for a GET of the path with these parameters (name, value, ...). */
	static JSONObject fanOut(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Params come in name, value pairs, and only values are URL-encoded: fanOut("/api/x", "a",
		// "b c") requests "/api/x?a=b+c". An odd count fails on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return send(HttpRequest.newBuilder(uri(path + query)).build());
	}

	static URI uri(String path) {
		return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
	}

	static JSONObject send(HttpRequest request) throws Exception {
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		// The body is the failure message, so a wrong status shows the server's error text.
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	/** Each probe's value of the rewritten parameter. */
	static Map<String, Object> param(JSONObject answer, String name) {
		JSONObject values = new JSONObject();
		// Only the first value of each probe's parameter array is kept, e.g.
		// {"1":{"parameterMap":{"entity":["r1_cpu,west_comm"]}}} gives {"1": "r1_cpu,west_comm"}.
		for (String probe : answer.keySet()) {
			values.put(probe, answer.getJSONObject(probe).getJSONObject("parameterMap").getJSONArray(name).get(0));
		}
		return values.toMap();
	}

	@Test
	void alarmsGoToTheirProbesAndProbeCommunicationAlarmsStayWithThePrevious() throws Exception {
		// Alarm 100 goes to probe 1, and 101 joins it because it follows 100. Unknown 999 is
		// dropped and 102 goes to probe 2. The ids come back as alarm names under entity.
		JSONObject answer = fanOut("/api/json/alarm/clear", "moduleType", "Alarm Operations", "moduleIdentifier", "alarmId", "alarmId", "100,101,999,102");
		assertEquals(Map.of("1", "r1_cpu,west_comm", "2", "s1_mem"), param(answer, "entity"));
		assertFalse(answer.getJSONObject("1").getJSONObject("parameterMap").has("alarmId"));
		// The same parameters on another path are expected to give an empty answer with no probes
		// at all.
		assertTrue(fanOut("/api/json/other", "moduleType", "Alarm Operations", "moduleIdentifier", "alarmId", "alarmId", "100").isEmpty());
	}

	@Test
	void suppressionKeepsUnknownValuesUnderTheLastProbe() throws Exception {
		// An unknown name before any known one goes under -1 (ghost), and an unknown name after a
		// known one stays with that probe (ghost2 with s1).
		assertEquals(Map.of("-1", "ghost", "1", "r1", "2", "s1,ghost2"),
				param(fanOut("/api/x", "moduleType", "Alarm Suppression", "moduleIdentifier", "devices", "devices", "ghost,r1,s1,ghost2"), "name"));
		// With type Category the name belongs to no device, so each probe gets it unchanged.
		assertEquals(Map.of("1", "Router", "2", "Router"),
				param(fanOut("/api/x", "moduleType", "Alarm Suppression", "type", "Category", "moduleIdentifier", "name", "name", "Router"), "name"));
		// Interface names map through their device: r1-if1 to probe 1, s1-if1 to probe 2, and the
		// unknown nowhere stays with the last probe.
		assertEquals(Map.of("1", "r1-if1", "2", "s1-if1,nowhere"),
				param(fanOut("/api/x", "moduleType", "Alarm Suppression", "type", "Interfaces", "moduleIdentifier", "intf", "intf", "r1-if1,s1-if1,nowhere"), "intf"));
	}

	@Test
	void devicesToAllProbesDropUnknownAndRepeatedNames() throws Exception {
		// With sendToALLProbes, ghost and the second r1 are dropped and the flag itself is removed
		// from the packaged parameters.
		JSONObject answer = fanOut("/api/x", "moduleType", "ManageDevice", "moduleIdentifier", "name", "name", "r1,ghost,r1,s1", "sendToALLProbes", "true");
		assertEquals(Map.of("1", "r1", "2", "s1"), param(answer, "name"));
		assertFalse(answer.getJSONObject("1").getJSONObject("parameterMap").has("sendToALLProbes"));
	}

	@Test
	void devicesInJsonAreGroupedAsJsonArrays() throws Exception {
		JSONObject answer = fanOut("/api/x", "moduleType", "AssociateCredentials", "moduleIdentifier", "devices", "devices", "[\"r1\",\"s1\",\"r1-if1\",\"ghost\"]", "selectedKey", "snmp");
		// Each probe gets a JSON array of its own names, and ghost is dropped; r1-if1 counts as a
		// device on probe 1.
		assertEquals(Map.of("1", "[\"r1\",\"r1-if1\"]", "2", "[\"s1\"]"), param(answer, "devices"));
		assertEquals(Map.of("1", "snmp_noc", "2", "snmp_noc"), param(answer, "selectedKey"));
		// Numeric moids come back as strings, and 99, which has no managed object, is dropped.
		assertEquals(Map.of("1", "[\"10\",\"12\"]", "2", "[\"11\"]"),
				param(fanOut("/api/x", "moduleType", "LiteDevice", "moduleIdentifier", "moids", "moids", "[10,11,12,99]"), "moids"));
	}

	@Test
	void interfacesAndPollIdsGoThroughTheirQueries() throws Exception {
		// Unlike suppression, the interface query drops the unknown nowhere.
		assertEquals(Map.of("1", "r1-if1", "2", "s1-if1"),
				param(fanOut("/api/x", "moduleType", "Threshold Settings", "uniqueparametertype", "interface", "moduleIdentifier", "intf", "intf", "r1-if1,s1-if1,nowhere"), "intf"));
		JSONObject answer = fanOut("/api/x", "moduleType", "Threshold Settings", "uniqueparametertype", "pollid", "moduleIdentifier", "polls", "polls", "[{\"pollID\":7},{\"id\":9},{\"pollID\":8}]");
		// The entry {"id":9} is rewritten as {"pollID":9}, and poll 8 is dropped because it has no
		// PolledData row.
		assertEquals(Map.of("1", "[{\"pollID\":7}]", "2", "[{\"pollID\":9}]"), param(answer, "polls"));
		assertFalse(answer.getJSONObject("1").getJSONObject("parameterMap").has("uniqueparametertype"));
	}

	@Test
	void probeNamesAndAllProbes() throws Exception {
		// -1 stands for every probe and is passed on unchanged to each one.
		assertEquals(Map.of("1", "-1", "2", "-1"), param(fanOut("/api/x", "moduleType", "Probes", "moduleIdentifier", "probes", "probes", "-1"), "probes"));
		// The name is trimmed before lookup, and a name with no probe is kept under -1.
		assertEquals(Map.of("2", "west", "-1", "nowhere"),
				MultiProbeRequestUtil.getProbeIDWithParams("west, nowhere", "probesList"));
	}

	@Test
	void packagedRequestCarriesUserSessionFilesAndRisingId() throws Exception {
		// The file part carries 15 bytes, which is the fileSize expected below.
		String body = "--b\r\nContent-Disposition: form-data; name=\"moduleType\"\r\n\r\nProbes\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"moduleIdentifier\"\r\n\r\nprobes\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"probes\"\r\n\r\neast\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"report\"; filename=\"r.html\"\r\nContent-Type: text/plain\r\n\r\n<html>hi</html>\r\n--b--\r\n";
		HttpRequest upload = HttpRequest.newBuilder(uri("/api/json/report/upload")).header("Content-Type", "multipart/form-data; boundary=b")
				.header("userId", "99").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		JSONObject first = send(upload).getJSONObject("1");
		JSONObject second = send(upload).getJSONObject("1");
		// Two sends of the same request must get consecutive registration ids.
		assertEquals(first.getLong("regReqID") + 1, second.getLong("regReqID"));
		assertEquals("/api/json/report/upload", first.getString("url"));
		assertEquals("POST", first.getString("requestMethod"));
		assertEquals("", first.getString("contextPath"));
		JSONObject headers = second.getJSONObject("headerMap");
		// The userId header sent as 99 is replaced by the session user's id, 1.
		assertEquals("1", headers.getString("userId"));
		JSONObject session = second.getJSONObject("sessionMap");
		// Both requests carry the same loginId, since the cookie handler keeps them in one
		// session.
		assertEquals(headers.getString("loginId"), first.getJSONObject("headerMap").getString("loginId"));
		assertEquals(Map.of("userName", "user", "userId", 1, "userType", "Operator", "isMSPCentralRequest", "true", "session_id", session.getString("session_id")), session.toMap());
		JSONObject file = first.getJSONArray("multiPart").getJSONObject(0);
		assertEquals("<html>hi</html>", bytes(file));
		assertEquals("r.html", file.getString("fileName"));
		assertEquals("report", file.getString("fieldName"));
		assertEquals(15, file.getLong("fileSize"));
		assertEquals("text/plain", file.getString("requestContentType"));
		// The declared type text/plain is kept apart from text/html, which is detected from the
		// bytes.
		assertEquals("text/html", file.getString("detectedContentType"));
	}

	static String bytes(JSONObject file) {
		StringBuilder text = new StringBuilder();
		// Each byte number is cast to a char, so the result equals the text only for single-byte
		// ASCII content like this file.
		file.getJSONArray("uploadedFile").forEach(b -> text.append((char) ((Number) b).intValue()));
		return text.toString();
	}
}
