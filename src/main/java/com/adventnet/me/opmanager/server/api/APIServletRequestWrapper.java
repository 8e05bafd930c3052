/*
 * Lets API code rewrite request parameters. The constructor copies the wrapped request's parameter
 * map into an insertion-ordered map, and setParameter and removeParameter edit only that copy. All
 * four parameter getters read the copy, so edits are never written into the wrapped request's own
 * map.
 */
package com.adventnet.me.opmanager.server.api;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters are a copy of the wrapped request's, changed by setParameter and removeParameter.
 */
public class APIServletRequestWrapper extends HttpServletRequestWrapper {

	private final Map<String, String[]> parameters;

	public APIServletRequestWrapper(HttpServletRequest request) {
		super(request);
		parameters = new LinkedHashMap<>(request.getParameterMap());
	}

	public void setParameter(String name, String value) {
		// Replaces any earlier values of the name, so getParameterValues then returns a
		// one-element array.
		parameters.put(name, new String[] {value});
	}

	public void removeParameter(String name) {
		parameters.remove(name);
	}

	@Override
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		return values == null ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// A read-only view rather than a copy, so later setParameter and removeParameter calls
		// show through it.
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}
}
