package com.ibm.team.process.ide.help.common;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to help servers through the proxy the platform has set: the connection is
 * opened with the JVM's proxy selector, which the workbench's network settings install.
 */
public final class ProxyUtil {

	private ProxyUtil() {
		// static methods only
	}

	/**
	 * @return a connection to the URL, not yet connected
	 * @throws IOException if the connection cannot be opened
	 */
	public static URLConnection getConnection(URL url) throws IOException {
		return url.openConnection();
	}
}
