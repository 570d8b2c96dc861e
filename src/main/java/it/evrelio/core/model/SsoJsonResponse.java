/*
 * Carries the fields of a single sign-on reply and decides from them whether authentication
 * succeeded.
 */
package it.evrelio.core.model;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.mobile.core.service.Utils;

public class SsoJsonResponse
{
	private String accessToken;
	private String auth_result;
	private String message;
	private String SSOE;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAuthResult() {
		return auth_result;
	}
	public void setAuthResult(String auth_result) {
		this.auth_result = auth_result;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getSSOE() {
		return SSOE;
	}
	public void setSSOE(String SSOE) {
		this.SSOE = SSOE;
	}

	public boolean isOk() {
		// Success needs auth_result to be exactly "OK", case-sensitive, with no SSOE code; a
		// non-empty SSOE fails the check even with "OK".
		return Utils.isNotEmpty(auth_result) && auth_result.equals("OK") && Utils.isEmpty(SSOE);
	}
	
	public boolean hasAccessToken() {
		// A token counts only when the reply also passes isOk.
		return Utils.isNotEmpty(accessToken) && isOk();
	}

	public int getSSOEId() {
		// Turns the SSOE text into a number through DeviceHelper.
		return DeviceHelper.parseSsoOaCode(SSOE);
	}

}
