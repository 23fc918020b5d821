/*
 * Holds a token map, device and configuration, with accessors that treat a missing map or device
 * as absent.
 */
package com.torravio.f24.data.model;

import com.torravio.f24.data.model.JsonResponse.F24Configuration;
import com.torravio.f24.data.model.JsonResponse.F24Device;

import java.util.HashMap;

public class Session {
	public HashMap<String, String> token;
	public F24Device device;
	public F24Configuration configure;
	
	public String getToken() {
		// Reads the "token" key; null when the map itself is missing.
		if (token!=null)
			return token.get("token");
		return null;
	}
	
	public boolean notificationStatus() {
		return device!=null && device.notifications_enabled;
	}
}
