package com.ibm.team.repository.provision.model;

import java.io.Serializable;

/**
 * A feature of an update site: an id and version, its label and category, and the plug-ins it
 * installs. A patch feature mends a feature that is already installed.
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String version;
	private final String label;
	private final String categoryName;
	private final boolean patch;
	private final Descriptor[] plugins;

	public Feature(String id, String version, String label, String categoryName, boolean patch, Descriptor[] plugins) {
		this.id = id;
		this.version = version;
		this.label = label;
		this.categoryName = categoryName;
		this.patch = patch;
		this.plugins = plugins == null ? new Descriptor[0] : plugins.clone();
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the feature's label, or its id where the feature names none
	 */
	public String getLabel() {
		return label == null ? id : label;
	}

	/**
	 * @return the name of the update site category the feature is listed in, or <code>null</code>
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public boolean isPatch() {
		return patch;
	}

	public Descriptor[] getPlugins() {
		return plugins.clone();
	}

	@Override
	public String toString() {
		return id + '_' + version;
	}
}
