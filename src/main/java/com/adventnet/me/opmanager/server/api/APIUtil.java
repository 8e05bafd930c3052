package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;

import java.util.List;

import org.json.JSONArray;

public class APIUtil {

	private static APIUtil apiUtil = null;
	/**
	 * The user id and login id of the request that the current thread serves.
	 */
	private static final ThreadLocal<Long[]> REQUEST_USER = new ThreadLocal<>();

	public static synchronized APIUtil getInstance() {
		if (apiUtil == null) {
			apiUtil = new APIUtil();
		}
		return apiUtil;
	}

	/**
	 * Called for each request, by what signs requests in, before the request is served.
	 */
	public void setRequestUser(Long userId, Long loginId) {
		REQUEST_USER.set(new Long[] {userId, loginId});
	}

	public Long getUserId() {
		Long[] user = REQUEST_USER.get();
		return user == null ? null : user[0];
	}

	public Long getLoginId() {
		Long[] user = REQUEST_USER.get();
		return user == null ? null : user[1];
	}

	public int getBaseBuildNo() {
		return PostInvocationUtil.getInstance().getCurrentBuildNumber();
	}

	public JSONArray listToJSONArray(List list) {
		return new JSONArray(list);
	}
}
