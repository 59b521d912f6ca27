/*
 * Read-only description of a provider catalog: its URI, text fields, domains, provider resources,
 * linked catalogs and OAuth configurations.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import java.net.URI;
import java.util.Collection;

public interface IServiceProviderCatalog {

	URI getCatalogURI();

	String getTitle();

	String getDescription();

	String getPublisher();

	Collection<URI> getDomains();

	Collection<ServiceProviderResource> getServiceProviders();

	Collection<URI> getOtherServiceProviderCatalogs();

	Collection<String> getOauthConfigurations();

}
