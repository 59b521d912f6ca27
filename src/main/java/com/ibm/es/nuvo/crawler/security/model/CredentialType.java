package com.ibm.es.nuvo.crawler.security.model;

/**
 * Represents the credential type of the user 
 * attempting to authenticate.
 * <ul> 
 * <li><b>USER_PASSWORD</b> indicates username/password credentials
 * <li><b>LTPA_TOKEN</b> indicates a Lightweight Third Party Authentication token.
 */
public enum CredentialType {
	/**
	 * The Javadoc above lists each constant; keep it in step when adding one.
	 */
	USER_PASSWORD,
	LTPA_TOKEN
}
