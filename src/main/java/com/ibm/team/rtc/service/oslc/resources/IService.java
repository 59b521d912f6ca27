/*
 * Describes one OSLC service: its domain URI, its capability and dialog resources, and usage URIs,
 * which ServiceResource turns into properties.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.IOslcResource;

import java.net.URI;
import java.util.Collection;

public interface IService {

	public URI getDomain();

	public Collection<IOslcResource> getCreationFactories();

	public Collection<IOslcResource> getQueryCapabilities();

	public Collection<IOslcResource> getSelectionDialogs();

	public Collection<IOslcResource> getCreationDialogs();

	/**
	 * These are exposed by reference, while the four resource collections above are inlined.
	 */
	public Collection<URI> getUsageURIs();

}
