/*
 * Starts an embedded Jetty server whose one servlet answers every path. A request to /settings
 * returns the stored settings as JSON, after first storing the request's parameters when the
 * method is POST. Any other path is split by probe through MultiProbeRequestUtil, and each probe's
 * answer is collected under its key in one JSON object. Startup loads the settings and runs the
 * centralized-configuration check before the server starts, so both are done before any request
 * arrives.
 */
package com.me.opmanager.example;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.me.opmanager.extranet.remote.communication.fw.EESettingsHandler;
import com.me.opmanager.itomee.apifw.MultiProbeRequestUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;

/**
 * An example web server that hosts the settings of the central-probe link and fans API requests out by probe, as a
 * central server does. Its sign-in is a stand-in: each new session is signed in as one plain user.
 * Usage: ExampleServer PORT
 */
public class ExampleServer extends HttpServlet {

	private static final AtomicLong LOGIN_COUNTER = new AtomicLong(0);

	public static void main(String[] args) throws Exception {
		// join blocks the main thread until the server stops.
		start(Integer.parseInt(args[0])).join();
	}

	public static Server start(int port) throws Exception {
		EESettingsHandler settingsHandler = EESettingsHandler.getInstance();
		settingsHandler.setStartUpProps();
		settingsHandler.checkAndSetCentralizedConfigForPPM();
		// Port 0 lets the system choose a free port, which the tests use.
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = context.addServlet(ExampleServer.class, "/*");
		// Enables multipart request parsing, with uploaded parts held in the system temp
		// directory.
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		server.setHandler(context);
		server.start();
		return server;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// getSession(false) tells a new visitor from a returning one, so the attributes are set
		// once per session and the login id stays fixed within it.
		HttpSession session = request.getSession(false);
		if (session == null) {
			session = request.getSession();
			session.setAttribute("userName", "user");
			session.setAttribute("userId", 1L);
			session.setAttribute("userType", "Operator");
			// Each new session takes the next value, 1, 2, 3 and so on, from a counter shared by
			// all request threads.
			session.setAttribute("loginId", LOGIN_COUNTER.incrementAndGet());
		}
		// Must run before any handler code, because APIUtil reads these ids from a thread-local
		// that would otherwise still hold an earlier request's values on a reused thread.
		APIUtil.getInstance().setRequestUser((Long) session.getAttribute("userId"), (Long) session.getAttribute("loginId"));
		JSONObject answer;
		try {
			if ("/settings".equals(request.getPathInfo())) {
				if ("POST".equals(request.getMethod())) {
					Properties props = new Properties();
					// Only the first value of each parameter is stored.
					request.getParameterMap().forEach((name, values) -> props.setProperty(name, values[0]));
					EESettingsHandler.getInstance().updateSettingsProps(props);
				}
				// The answer is read after any update, so it shows the settings as they now stand.
				answer = new JSONObject(EESettingsHandler.getInstance().getSettingsProps());
			} else {
				MultiProbeRequestUtil.RequestContext ctx = MultiProbeRequestUtil.parseCommonParams(request);
				answer = new JSONObject();
				for (Map.Entry<String, String> probe : MultiProbeRequestUtil.getProbeIDWithParams(ctx.uniqueParameterValues, ctx.requestType).entrySet()) {
					answer.put(probe.getKey(), MultiProbeRequestUtil.processMultiProbeRequest(MultiProbeRequestUtil.setParam(request, probe.getValue(), ctx.requestType, ctx.moduleIdentifier)));
				}
			}
		} catch (Exception ex) {
			// Any failure is rethrown as ServletException, and no JSON body is written.
			throw new ServletException(ex);
		}
		response.setContentType("application/json");
		response.getWriter().write(answer.toString());
	}
}
