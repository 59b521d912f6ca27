package com.ibm.team.repository.common.transport;

/**
 * The configuration of one installed component: its id, its version and the oldest client
 * version it works with. Ids and versions hold no ',' or '='.
 */
public class ComponentConfiguration {

	private final String id;
	private final String version;
	private final String clientCompatibilityVersion;

	public ComponentConfiguration(String id, String version, String clientCompatibilityVersion) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		this.id = id;
		this.version = version;
		this.clientCompatibilityVersion = clientCompatibilityVersion;
	}

	/**
	 * @return the component's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the component's version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the oldest client version the component works with, or <code>null</code>
	 */
	public String getClientCompatibilityVersion() {
		return clientCompatibilityVersion;
	}

	@Override
	public String toString() {
		return id + '=' + version;
	}
}
