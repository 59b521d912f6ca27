/*
 * Abstract model of a configuration whose URI, name, description, status and dependency URIs are
 * tied to RDF properties through annotations. An object is built either from explicit values or by
 * loading those fields from an RDF stream; the getters just return the public fields.
 */
package com.ibm.team.rmm.client.common;

import com.ibm.team.rmm.client.common.rdf.serialization.RdfPersistent;
import com.ibm.team.rmm.client.common.rdf.serialization.RdfPersistentUriCollection;
import com.ibm.team.rmm.client.common.rdf.serialization.RdfResourceId;
import com.ibm.team.rmm.client.common.rdf.serialization.RdfSerializer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public abstract class Configuration {
	public enum ConfigurationStatus {
		PENDING, IN_PROGRESS, COMPLETED, ERROR
	}

	@RdfResourceId
	public String uri;
	
	@RdfPersistent(IConfigurationConstants.NAME_PROPERTY)
	public String name;
	
	@RdfPersistent(IConfigurationConstants.DESCRIPTION_PROPERTY)
	public String description;
	
	@RdfPersistent(IConfigurationConstants.STATUS_PROPERTY)
	public ConfigurationStatus status;
	
	/**
	 * URIs of the configurations this one requires, stored under DEPENDENCY_PROPERTY; it can be
	 * null when the value constructor is given null.
	 */
	@RdfPersistentUriCollection(IConfigurationConstants.DEPENDENCY_PROPERTY)
	public Collection<String> dependencies;	
	
	public Configuration(String _uri, String _name, String _description,
			ConfigurationStatus _status, Collection<String> _dependencies) {
		
		this.name = _name;
		this.uri = _uri;
		this.description = _description;
		this.status = _status;
		// The caller's collection is stored as given, not copied, so later changes to it show
		// through here.
		this.dependencies = _dependencies;
	}
	
	public Configuration(InputStream is) {
		// The fields are filled by RdfSerializer.load from the stream before the null check below
		// runs.
		RdfSerializer.load(this, is);
		
		// If the stream held no dependencies, an empty list with initial capacity 4 replaces null.
		if (this.dependencies == null)
			this.dependencies = new ArrayList<String>(4);
	}
	
	/**
	 * Leaves every field null for subclasses to set.
	 */
	protected Configuration() {
		
	}

	/**
	 * @return Configuration name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Uri of configuration
	 */
	public String getUri() {
		return this.uri;
	}
	
	/**
	 * @return Configuration description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return ConfigurationStatus of configuration
	 */
	public ConfigurationStatus getStatus() {
		return status;
	}
}
