package com.ibm.team.integration.reporting.common.auth;

/**
 * What an authentication against a JLIP authorization server needs: the server's registry and
 * discovery URLs and the key and secret this application is known there by.
 */
public class AuthStateInfo {

	private String authRegistryURl;
	private String authKey;
	private String authSecret;
	private String discoveryURL;

	public void setAuthRegistryURl(String authRegistryURl) {
		this.authRegistryURl = authRegistryURl;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public void setAuthSecret(String authSecret) {
		this.authSecret = authSecret;
	}

	public void setDiscoveryURL(String discoveryURL) {
		this.discoveryURL = discoveryURL;
	}
}
