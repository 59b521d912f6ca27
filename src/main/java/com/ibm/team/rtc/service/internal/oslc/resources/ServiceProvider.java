/*
 * Describes a service provider and pulls its services from ServiceExtensionRegistry when it is
 * built. Instances are shared: getProvider(String) keeps one per name in a static map, and
 * getProvider(Factory) keeps a single default built by the first factory it receives. Both caches
 * are guarded by the class lock. Identity is the name alone, so a provider equals any
 * IServiceProvider with the same name.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.rtc.service.internal.oslc.extension.ServiceExtensionRegistry;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class ServiceProvider implements IServiceProvider {

	public interface Factory {
		IServiceProvider create();
	}

	private static class DefaultFactory implements Factory {
		private final String repositoryUri;

		public DefaultFactory(String repositoryUri) {
			this.repositoryUri = repositoryUri;
		}

		/**
		 * Builds the default provider with an empty name, the localized title and a single detail
		 * URI made by resolving "web" against the repository URI. For example, the path /ccm/
		 * gives /ccm/web, while /ccm without a trailing slash gives /web.
		 */
		public IServiceProvider create() {
			ServiceProvider provider = new ServiceProvider(""); //$NON-NLS-1$
			provider.setTitle(Messages.ServiceProvider_ProviderTitle);
			provider.setDetails(Collections.singleton(URI.create(repositoryUri).resolve("web"))); //$NON-NLS-1$
			return provider;
		}
	}

	public static Factory getFactory(String repositoryUri) {
		return new DefaultFactory(repositoryUri);
	}

	private static final Map<String, IServiceProvider> providersByName = Factories
			.hashMap();
	private static IServiceProvider defaultProvider;

	public static IServiceProvider getProvider(String name) {
		synchronized (ServiceProvider.class) {
			IServiceProvider providerFactory = providersByName.get(name);
			if (providerFactory == null) {
				providerFactory = new ServiceProvider(name);
				providersByName.put(name, providerFactory);
			}
			return providerFactory;
		}
	}

	/**
	 * Only the factory from the first call is used; every later call returns that same provider
	 * and ignores its argument.
	 */
	public static IServiceProvider getProvider(Factory providerFactory) {
		synchronized (ServiceProvider.class) {
			if (defaultProvider == null) {
				defaultProvider = providerFactory.create();
			}
			return defaultProvider;
		}
	}

	private final String name;

	private String title;
	private String description;
	private String publisher;
	private final Collection<IOslcResource> services = Factories.arrayList();;
	/**
	 * Null until setDetails is called.
	 */
	private Collection<URI> details;

	private ServiceProvider(String name) {
		super();
		this.name = name;
		try {
			// If the registry throws, the stack trace is printed and the provider keeps an empty
			// service list.
			setServices(ServiceExtensionRegistry.getInstance().getServices());
		} catch (TeamServiceRegistryException e) {
			e.printStackTrace();
		}
	}

	void setTitle(String title) {
		this.title = title;
	}
	
	void setDescription(String description) {
		this.description = description;
	}

	public void setDetails(Collection<URI> details) {
		this.details = Collections.unmodifiableCollection(Factories.arrayList(details));
	}

	void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	void setServices(Collection<IOslcResource> services) {
		// Replaces the list rather than adding to it, so the list holds only the latest registry
		// result.
		this.services.clear();
		this.services.addAll(services);
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		// Falls back to the name when no title has been set.
		return (title == null) ? getName() : title;
	}

	public String getDescription() {
		return description;
	}

	public String getPublisher() {
		return publisher;
	}

	public Collection<IOslcResource> getServices() {
		return Collections.unmodifiableCollection(services);
	}

	public Collection<URI> getDetails() {
		return details;
	}

	public Collection<String> getPrefixDefinitions() {
		return Collections.<String>emptySet();
	}

	public Collection<String> getOauthConfigurations() {
		return Collections.<String>emptySet();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IServiceProvider)) {
			return false;
		}
		IServiceProvider other = (IServiceProvider)obj;
		return getName().equals(other.getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}
