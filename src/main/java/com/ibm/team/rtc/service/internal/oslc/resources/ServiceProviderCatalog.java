/*
 * Keeps the service providers for one catalog URI. registerProvider wraps each provider in a
 * ServiceProviderResource whose URI is derived from the catalog URI, and the catalog reports those
 * resources as its providers. The caller sets the title, description and publisher. Domains are
 * fixed to the OSLC core namespace, and other catalogs and OAuth configurations are always empty.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcInternalException;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ServiceProviderCatalog implements IServiceProviderCatalog {

	public static ServiceProviderCatalog create(URI uri) {
		return new ServiceProviderCatalog(uri);
	}

	private final URI uri;

	private String title;
	private String description;
	private String publisher;
	
	/**
	 * Keyed by provider resource. Each registration builds a new resource, and getServiceProviders
	 * returns the keys.
	 */
	private final Map<ServiceProviderResource, IServiceProvider> providers = Factories.hashMap();

	private ServiceProviderCatalog(URI uri) {
		super();
		this.uri = uri;
	}


	public void registerProvider(IServiceProvider provider) throws OslcException {
		providers.put(getProviderResource(provider), provider);
	}


	private ServiceProviderResource getProviderResource(IServiceProvider provider) throws OslcException {
		return new ServiceProviderResource(
				getProviderURI(provider),
				provider);
	}
	
	/**
	 * Replaces the last path segment of the catalog URI with provider/<name> and keeps the scheme,
	 * user info, host, port, query and fragment. For example, path /ccm/oslc/catalog with provider
	 * name pa becomes /ccm/oslc/provider/pa. A URISyntaxException from rebuilding the URI is
	 * rethrown as OslcInternalException.
	 */
	private URI getProviderURI(IServiceProvider provider) throws OslcException {
		URI catalogUri = getCatalogURI();
		IPath path = new Path(catalogUri.getPath());
		path = path.removeLastSegments(1); // TODO: Assumes catalog is a URI ending in catalog
		path = path.append("provider"); //$NON-NLS-1$
		path = path.append(provider.getName());
		try {
			URI providerUri = new URI(
					catalogUri.getScheme(), 
					catalogUri.getUserInfo(), 
					catalogUri.getHost(), 
					catalogUri.getPort(), 
					path.toString(), 
					catalogUri.getQuery(), 
					catalogUri.getFragment());
			return providerUri;
		} catch (URISyntaxException e) {
			throw new OslcInternalException(e);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}


	public URI getCatalogURI() {
		return uri;
	}

	
	public String getTitle() {
		return title;
	}

	
	public String getDescription() {
		return description;
	}

	
	public String getPublisher() {
		return publisher;
	}

	
	public Collection<URI> getDomains() {
		return Collections.singleton(Namespaces.OSLC_CORE.getNamespaceUri());
	}

	
	public Collection<ServiceProviderResource> getServiceProviders() {
		// Read-only view over the map's keys, so providers registered later also appear in it.
		return Collections.unmodifiableCollection(providers.keySet());
	}

	
	public Collection<URI> getOtherServiceProviderCatalogs() {
		return Collections.emptySet();
	}

	
	public Collection<String> getOauthConfigurations() {
		return Collections.emptySet();
	}
	

}
