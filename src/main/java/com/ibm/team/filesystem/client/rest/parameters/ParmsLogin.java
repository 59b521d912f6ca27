/*
 * Carries the login settings for a repository: user and password, a certificate file, three
 * authentication flags, a timeout in seconds and proxy details; numbers and flags default to zero
 * and false.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLogin implements IParameterWrapper {

	public String certificateFile;
	public int connectionTimeoutInSeconds;
	public boolean integratedWindows;
	public boolean kerberos;
	public String password;
	public String proxyHost;
	public String proxyPassword;
	public int proxyPort;
	public String proxyUserName;
	public String repositoryUrl;
	public boolean smartCard;
	public String userId;

	public ParmsLogin() {
	}
}
