package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/**
 * Holds the host, port, scan flag, authentication and SSL settings for one JMX connection. The
 * no-argument constructor starts from the stored preferences.
 */
public class JMXConnectionProperties {

	/**
	 * Fixed count of ports to scan, returned unchanged by getNumPortsToScan.
	 */
	private static final int NUMBER_PORTS_TO_SCAN = 101;
	private static final String EMPTY_STRING = "";
	private static final String LOCALHOST = "localhost";

	/**
	 * Error message
	 */
	private static final String INVALID_HOSTNAME_OR_PORT = Messages
			.getString("NewConnectionModel.invalid.hostname.or.port");

	private String hostname;
	private String displayableHostname;
	private boolean isLocalhost = false;
	private int port;

	/**
	 * -1 means no port has been selected yet. This matches the -1 that convertStringPortToInt
	 * returns for text it cannot parse.
	 */
	private int selectedPort = -1;
	private boolean scan;

	private boolean retry = false;
	
	/** Authentication values */
	private boolean authenticate = false;
	private String username;
	private String password;

	/** Truststore values */
	private boolean useSSL = false;
	private String sslTruststoreLocation;
	private String sslTruststorePassword;
	private String sslTruststoreCertificatePassword;

	private static final NewConnectionPreferenceHelper preferenceHelper = new NewConnectionPreferenceHelper();
	
	/**
	 * Constructs a JMXConnectionProperties instance using the stored preference
	 * values
	 */
	public JMXConnectionProperties() throws HealthCenterConnectionException {
		// The host and port come from system properties when those are set, otherwise from the
		// stored preferences.
		this(preferenceHelper.getHostName(), preferenceHelper.getPort(), preferenceHelper.getDoAutoScan());
	}
	
	/**
	 * Constructor
	 * @param host
	 * @param port
	 */
	public JMXConnectionProperties(String host, int port, boolean scan)
	throws HealthCenterConnectionException {
		// The host must be non-null and not blank, and the port must be in 0..65535. Otherwise the
		// constructor throws, so every instance starts with a usable host and port.
		if (isHostValid(host) && isPortValid(port)) {
			setHostname(host);
			this.port = port;		
			this.scan = scan;
			this.retry = false;
		} else {
			throw new HealthCenterConnectionException(MessageFormat.format(
					INVALID_HOSTNAME_OR_PORT, host, port));
		}
	}

	/**
	 * Method to set username and password.
	 */
	public void setAuthentication(String user, String pass) {
		// Authentication is switched on even if both arguments are null. A null argument keeps the
		// earlier value.
		this.authenticate = true;
		if (user != null) {
			username = user;
		}
		if (pass != null) {
			password = pass;
		}
	}

	/**
	 * Method to set SSL truststore values
	 * @param location
	 * @param password
	 */
	public void setSSLvalues(String location, String password, String certificate) {
		if (location != null) {
			sslTruststoreLocation = location;
		}

		if (password != null) {
			sslTruststorePassword = password;
		}

		if (certificate != null) {
			sslTruststoreCertificatePassword = certificate;
		}

		// SSL is switched on whatever the arguments are. Null arguments keep the earlier values.
		useSSL = true;
	}

	/** Method to retrieves current settings */
	public String getSSLTruststoreLocation() {
		return sslTruststoreLocation;
	}

	/** Method to get SSL truststore password */
	public String getSSLTruststorePassword() {
		return sslTruststorePassword;
	}

	/** Method to get SSL truststore certificate password */
	public String getSSLTruststoreCertificatePassword() {
		return sslTruststoreCertificatePassword;
	}

	/**
	 * Returns -1 for null or non-numeric text. The range is not checked, so "70000" gives 70000.
	 */
	public static int convertStringPortToInt(String port) {
		int selectedPort = -1;
		try {
			selectedPort = Integer.parseInt(port);
		} catch (Exception e2) {
		}
		return selectedPort;
	}
	
	/** Method to set the password */
	public void setPassword(String pas) {
		password = pas;
	}

	/** Method to set the username */
	public void setUsername(String user) {
		username = user;
	}

	/** Method to retrieve current settings */
	public String getPassword() {
		return password;
	}

	/** Method to retrieve current settings */
	public String getUserName() {
		return username;
	}

	/** Method to return current settings.
	 * If the password has been set but is then blanked, this command is still true
	 */
	public boolean isAuthenticationEnabled() {
		return authenticate;
	}

	/** Method to return current settings */
	public boolean isSSLEnabled() {
		return useSSL;
	}

	public boolean setHostname(String hostname) {
		if (!isHostValid(hostname))
			return false;

		// Keeps only the text before the first whitespace. A displayable name such as "localhost
		// (box1)" passed back in becomes "localhost".
		String[] oldHostname = hostname.split("\\s"); //$NON-NLS-1$
		hostname = oldHostname[0];
		
		// "localhost" in any case is replaced by the resolved local host name, and the display
		// form becomes "localhost (name)". If resolution fails, the given text is used for both.
		if (LOCALHOST.equalsIgnoreCase(hostname)) {
			isLocalhost = true;
			try {
				this.hostname = InetAddress.getLocalHost().getHostName();
				StringBuffer displayableHostnameBuffer = new StringBuffer(LOCALHOST);
				displayableHostnameBuffer.append(" ("); //$NON-NLS-1$
				displayableHostnameBuffer.append(this.hostname);
				displayableHostnameBuffer.append(")"); //$NON-NLS-1$
				
				displayableHostname = displayableHostnameBuffer.toString();
			} catch (UnknownHostException exception) {
				// Ignore error case - default to the given name
				displayableHostname = this.hostname = hostname;
			}
		} else {
			isLocalhost = false;
			this.hostname = hostname;
			this.displayableHostname = hostname;
		}

		return true;
	}

	public boolean setPort(int port) {
		boolean isPortValid = isPortValid(port);
		if (isPortValid)
			this.port = port;
		return isPortValid;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

	/**
	 * Method to return the hostname without the " (name)" suffix.
	 * For localhost this is the resolved local host name.
	 */
	public String getHostName() {
		return hostname;
	}

	/**
	 * Method to return the hostname for display, e.g.
	 * "localhost (hostname)"
	 */
	public String getDisplayableHostName() {
		return displayableHostname;
	}

	public boolean isLocalhost() {
		return isLocalhost;
	}

	public int getPort() {
		return port;
	}

	public boolean shouldAutoScan() {
		return scan;
	}
	
	/**
	 * Saving the host also moves it to the top of the recent-hosts list.
	 */
	public void writePreferences() {
		preferenceHelper.setHostName(hostname);
		preferenceHelper.setPort(port);
		preferenceHelper.setDoAutoScan(scan);
	}

	private boolean isPortValid(int port) {
		// Port 0 is accepted.
		if (port < 0 || port > 65535) {
			return false;
		}

		return true;
	}

	private boolean isHostValid(String hostname) {
		if (hostname == null) {
			return false;
		}

		// Trimming makes a host of only whitespace invalid.
		hostname = hostname.trim();

		if (hostname.equals(EMPTY_STRING)) {
			return false;
		}
		return true;
	}

	/**
	 * @param hostName
	 * @return false if cannot find IP address corresponding to host name
	 */
	public boolean validateHostName(String hostName) {
		boolean result = false;
		try {
			// Needs a name lookup, so this can block. Returns true only if the name resolves.
			InetAddress.getByName(hostName);
			result = true;
		} catch (UnknownHostException e) {
		}
		return result;
	}

	/**
	 * @param selectedPort the selectedPort to set
	 */
	public void setSelectedPort(int selectedPort) {
		this.selectedPort  = selectedPort;
	}

	/**
	 * @return the selectedPort
	 */
	public int getSelectedPort() {
		return selectedPort;
	}
	
	/**
	 * Flag to specify that the bootstrap has tried to connect previously and
	 * failed
	 * 
	 * @param isRetry
	 */
	public void setRetry(boolean isRetry) {
		retry = isRetry;
	}
	
	/**
	 * Does the agent bootstrap wish to retry a connection
	 * to the target using the same properties
	 * @return retry
	 */
	public boolean shouldRetry() {
		return retry;
	}

	/**
	 * @param enabled the authentication enabled flag to set
	 */
	public void setAuthenticationEnabled(boolean enabled) {
		this.authenticate = enabled;
	}

	/**
	 * @param enabled the SSL enabled flag to set
	 */
	public void setSSLEnabled(boolean enabled) {
		this.useSSL = enabled;
	}
	
	public String[] getRecentHosts(){
		return preferenceHelper.getRecentHosts();
	}
	
	
	public int getNumPortsToScan(){
		return NUMBER_PORTS_TO_SCAN;
	}
	
}
