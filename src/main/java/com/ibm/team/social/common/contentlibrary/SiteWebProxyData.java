package com.ibm.team.social.common.contentlibrary;

/**
 * The SiteWebProxyData interface represents the user agent used to connect to
 * the Socialsite. It may contain all the required data for the user to run a
 * Content library on different proxy-based servers by passing various proxy
 * information. The proxy class provides all required parameters for a proxy web
 * connection: address, username and password. If a null address is used, proxy
 * is not supported. Required parameters are as follows:
 * <ul>
 * <li>proxyinfo - A <code>SiteWebProxyData</code> interface that contains
 * the required identication of the proxy and its destination pool.</li>
 * </ul>
 * Required properties are as follows:
 * <ul>
 * <li>credentials - The <code>SiteNetworkCredential</code> used to verify DESKTOP user access to the
 * network server destination.</li>
 * <li>address - an address of the proxy allow supporting multiple proxies</li>
 * <li>host: The host address of the proxy</li>
 * <li>port: The port of the proxy.</li>
 * </ul>
 */

public interface SiteWebProxyData {
	// Properties
	/** The credentials used to access the proxy **/
	SiteCredentials getCredentials();

	/** The http proxy host address - null if proxy isn't used */
	String getAddress();

	/**
	 * A complete proxy host address - is sometimes used instead of proxy
	 * address
	 */
	String getHost();

	/** The proxy http port of the host address */
	int getPort();
}
