/*
 * Holds public static final string constants: header names, a cookie name, form field names, two
 * message values, the relative URIs built from those values, regex patterns that match URIs within
 * longer strings, auth type labels and a form content type. Every value is a compile-time constant
 * expression, including those built by concatenation. Referencing classes therefore inline the
 * values, and they must be recompiled after any value here changes.
 */
package com.ibm.team.lpa.common.auth;

public class JazzAuthConstants {
  public static final String X_NO_RETRY_HEADER = "X-com-ibm-team-repository.common.remoteaccess.noRetry";

	public static final String FORM_AUTH_COOKIE_NAME = "JazzFormAuth";
	/**
	 * The two message values that follow are also the last path segment of FORM_AUTH_FAILED_URI
	 * and FORM_AUTH_REQUESTED_URI, so changing either one changes those URIs and
	 * FORM_AUTH_REQUESTED_URI_PATTERN.
	 */
	public static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
	public static final String FORM_AUTH_REQUIRED_MSG = "authrequired";
	public static final String FORM_AUTH_FAILED_MSG = "authfailed";
	
	/**
	 * Unlike the other URIs in this class, it has no leading slash.
	 */
	public static final String FORM_AUTH_URI = "j_security_check";
	public static final String FORM_AUTH_USER_FIELD = "j_username";
	public static final String FORM_AUTH_PASSWORD_FIELD = "j_password";
	
	public static final String FORM_LOGOUT_URI = "/auth/logout";
	/**
	 * Evaluates to "/auth/authfailed", and the next constant evaluates to "/auth/authrequired".
	 */
	public static final String FORM_AUTH_FAILED_URI = "/auth/" + FORM_AUTH_FAILED_MSG;
	public static final String FORM_AUTH_REQUESTED_URI = "/auth/" + FORM_AUTH_REQUIRED_MSG;
	
	public static final String FORM_AUTH_REQUESTED_URI_PATTERN = "^.*/auth/" + FORM_AUTH_REQUIRED_MSG + ".*$";
	
	public static final String AUTH_IDENT_URI = "/authenticated/identity";
	/**
	 * Matches any string containing /authenticated/identity, such as
	 * "/jts/authenticated/identity?x=1". It is written out literally rather than built from
	 * AUTH_IDENT_URI, so the two constants must be edited together.
	 */
	public static final String AUTH_IDENT_REQUESTED_URI_PATTERN = "^.*/authenticated/identity.*$";
	
	public static final String FORM_AUTH = "FORM";
	
	public static final String BASIC_AUTH = "BASIC";
	
	/**
	 * HTTP header names. HTTP treats header names case-insensitively, so these spellings matter
	 * only where they are compared as plain strings.
	 */
	public  static final String LOCATION = "Location";
	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	/**
	 * Form-encoded body type that states its charset, so a receiver decodes the percent-escaped
	 * bytes of the body as UTF-8.
	 */
	public static final String CONTENT_TYPE_FORM_URLENCODED = 
			"application/x-www-form-urlencoded; charset=utf-8";
}
