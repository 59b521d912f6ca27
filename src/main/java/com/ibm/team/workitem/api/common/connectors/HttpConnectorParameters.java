/*
 * Mutable bundle of settings for one HTTP connector request. It holds the URL, the XPath
 * expressions that select rows and columns, the authentication choices and credentials,
 * certificate handling, a cap on the number of entries, and a log.
 */
package com.ibm.team.workitem.api.common.connectors;

import com.ibm.jdojo.lang.DojoObject;

public class HttpConnectorParameters extends DojoObject {
	public String url;
	public String xpath;
	public String[] columnXpaths;
	public String[] columnIds;
	public String formBasedAuthenticationLoginURL;
	public String formBasedAuthenticationUsernameInputName;
	public String formBasedAuthenticationPasswordInputName;
	public String credentialsId;
	public boolean useBasicAuthentication;
	public boolean useFormAuthentication;
	public boolean useOAuth;
	public String userName;
	public String password;
	public boolean ignoreInvalidCertificates;
	public int maxNumberOfEntries;
	public ILog log;
}
