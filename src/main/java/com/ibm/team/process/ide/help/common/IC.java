package com.ibm.team.process.ide.help.common;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A help information center: its name, its address (protocol, host, port and path) and whether it
 * is enabled.
 */
public class IC {

	private final String name;
	private final String href;
	private final URL url;
	private final boolean enabled;

	/**
	 * @param name the name of the information center
	 * @param href its address, e.g. "https://host:9443/help"
	 * @param enabled whether it is used
	 * @throws MalformedURLException if the address is no URL
	 */
	public IC(String name, String href, boolean enabled) throws MalformedURLException {
		this.name = name;
		this.href = href;
		this.url = new URL(href);
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public String getHref() {
		return href;
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public String getHost() {
		return url.getHost();
	}

	/**
	 * @return the port of the address, or the protocol's default port when the address has none
	 */
	public int getPort() {
		int port = url.getPort();
		return port != -1 ? port : url.getDefaultPort();
	}

	public String getPath() {
		return url.getPath();
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return name + " (" + href + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
