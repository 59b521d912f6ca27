/*
 * Read-only description of a service provider: its text fields, services, detail URIs, prefix
 * definitions and OAuth configurations.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import com.ibm.team.rtc.service.oslc.IOslcResource;

import java.net.URI;
import java.util.Collection;

public interface IServiceProvider {

	String getName();
	String getTitle();
	String getDescription();
	String getPublisher();

	Collection<IOslcResource> getServices();
	Collection<URI> getDetails();
	Collection<String> getPrefixDefinitions();
	Collection<String> getOauthConfigurations();
	
	/**
	 * Redeclared so that implementations define identity; ServiceProvider compares by name.
	 */
	boolean equals(Object obj);
	int hashCode();
}
