/*
 * Holds the result of probing one host and port for a Health Center agent: the MBean proxy if one
 * was found, plus caller-set flags for security, SSL and credential problems and a free-form
 * failure message. The constructor asks the proxy once whether clients are already connected. A
 * null proxy, or an UndeclaredThrowableException from that remote call, counts as not in use. The
 * session id stays -1 until startSession succeeds on a non-null proxy. isAbleToConnect only
 * reports whether a proxy exists.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;

public class AgentConnection {

	private static final String HOST_COLON_PORT = Messages.getString("AgentConnection.host.colon.port"); //$NON-NLS-1$

	/**
	 * Session id used before any session has started.
	 */
	private static final int UNSET = -1;

	private final HealthCenterMBean healthCenterMbean;
	private final int port;
	private Object hostName;
	private String connectionMessage = null;
	private boolean isSecurityEnabled;
	private boolean isSSLProbablyUsed;
	private boolean isAgentAlreadyInUse;
	private int sessionId = UNSET;
	/**
	 * Starts as true; only an explicit setter call marks the credentials as rejected.
	 */
	private boolean isCredentialsCorrect = true;

	public AgentConnection(String hostName, int port, HealthCenterMBean healthCenterMbean) {
		this.hostName = hostName;
		this.port = port;
		this.healthCenterMbean = healthCenterMbean;
		if (this.healthCenterMbean != null) {
			try {
				// This is a remote call made only at construction, so the flag is never refreshed
				// afterwards.
				this.isAgentAlreadyInUse = this.healthCenterMbean.isClientsConnected();
			} catch (UndeclaredThrowableException e) {
				this.isAgentAlreadyInUse = false;
			}
		} else {
			this.isAgentAlreadyInUse = false;
		}
	}

	public int getPortNumber() {
		return port;
	}

	public void setConnectionMessage(String message) {
		//to be able to retrieve the reason for possible failure
		this.connectionMessage = message;
	}

	public String getConnectionMessage() {
		return connectionMessage;
	}

	public void setSecurityEnabled(boolean isSecurityEnabled) {
		this.isSecurityEnabled = isSecurityEnabled;
	}

	public boolean isSecurityEnabled() {
		return isSecurityEnabled;
	}

	public void setSSLProbablyUsed(boolean isSSLProbablyUsed) {
		this.isSSLProbablyUsed = isSSLProbablyUsed;
	}

	public boolean isSSLProbablyUsed() {
		return isSSLProbablyUsed;
	}

	public boolean isAgentAlreadyInUse() {
		return isAgentAlreadyInUse;
	}

	public Object getHostname() {
		return hostName;
	}

	public HealthCenterMBean getProxy() {
		return healthCenterMbean;
	}

	public String getDescription() {
		// The port is passed as a string, so MessageFormat does not add grouping separators; 12345
		// stays 12345 instead of 12,345.
		return MessageFormat.format(HOST_COLON_PORT, hostName, Integer.toString(port));
	}

	/**
	 * Starts a session with the agent.
	 * @return true if the session was started
	 */
	public boolean startSession() {

		boolean isSuccessful = false;

		HealthCenterMBean proxy = getProxy();
		if (proxy != null) {
			try {
				// sessionId is only assigned when the call returns normally.
				sessionId = proxy.startSession();
				isSuccessful = true;
			} catch (Exception problem) {
				// Any exception leaves sessionId unchanged, so it stays -1 unless an earlier call
				// succeeded.
				isSuccessful = false;
			}
		} else {
			Messages.getString("AgentConnection.null.proxy"); //$NON-NLS-1$
		}

		return isSuccessful;
	}

	public int getSessionId() {
		return sessionId;
	}

	/**
	 * @return true if able to connect
	 */
	public boolean isAbleToConnect() {
		// True only when a proxy was found at construction; it makes no remote call.
		return getProxy() != null;
	}

	/**
	 * @return the isCredentialsCorrect
	 */
	public boolean isCredentialsCorrect() {
		return isCredentialsCorrect;
	}

	/**
	 * @param isCredentialsCorrect
	 *            the isCredentialsCorrect to set
	 */
	public void setIsCredentialsCorrect(boolean isCredentialsCorrect) {
		this.isCredentialsCorrect = isCredentialsCorrect;
	}
}
