package com.ibm.team.jfs.app.memcached;

/**
 * The host and port of a memcached server.
 */
public class ServerAddress {

	private final String address;
	private final int port;

	/**
	 * @param address the server's host name or address
	 * @param port its port
	 */
	public ServerAddress(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServerAddress)) {
			return false;
		}
		ServerAddress other = (ServerAddress) obj;
		return port == other.port && (address == null ? other.address == null : address.equals(other.address));
	}

	@Override
	public int hashCode() {
		return (address == null ? 0 : address.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return address + ":" + port; //$NON-NLS-1$
	}
}
