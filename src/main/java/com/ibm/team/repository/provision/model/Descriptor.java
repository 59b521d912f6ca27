package com.ibm.team.repository.provision.model;

import java.io.Serializable;

/**
 * A plug-in (bundle) that a feature holds: its symbolic name and version.
 */
public class Descriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String version;

	public Descriptor(String id, String version) {
		this.id = id;
		this.version = version;
	}

	/**
	 * @return the bundle's symbolic name
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the bundle's version
	 */
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return id + '_' + version;
	}
}
