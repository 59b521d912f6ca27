/*
 * Exposes an IServiceProviderCatalog as a resource of the catalog type by registering one property
 * evaluator for each catalog attribute. The evaluators read the catalog each time they are
 * evaluated, so values set and providers registered after construction still appear. Service
 * providers are given inline, while domains and other catalogs are given as references.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.AbstractResource;
import com.ibm.team.rtc.service.oslc.resources.ResourceTypes;

import java.net.URI;

public final class ServiceProviderCatalogResource extends AbstractResource {

	private final IServiceProviderCatalog catalog;
	
	public ServiceProviderCatalogResource(final URI uri, final IServiceProviderCatalog catalog) {
		super(uri, ResourceTypes.SERVICE_PROVIDER_CATALOG_TYPE);
		this.catalog = catalog;
		addEvaluators();
	}

	/**
	 * No entity tag is offered, as with the dialog and service provider resources in this package.
	 */
	@Override
	protected String getETag() {
		return null;
	}

	private void addEvaluators() {
		// Title and description are typed as XML literals rather than plain strings.
		getPropertyEvaluators().put(Properties.TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, catalog.getTitle());
			}
		});
		getPropertyEvaluators().put(Properties.DESCRIPTION, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, catalog.getDescription());
			}
		});
		getPropertyEvaluators().put(Properties.PUBLISHER, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// The publisher is a String, yet it is typed as an inline local resource.
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, catalog.getPublisher());
			}
		});
		getPropertyEvaluators().put(Properties.DOMAIN, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, catalog.getDomains());
			}
		});
		getPropertyEvaluators().put(Properties.SERVICE_PROVIDER, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Passed with Representation.Inline, unlike domains and other catalogs, which are
				// passed as references.
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Inline, catalog.getServiceProviders());
			}
		});
		getPropertyEvaluators().put(Properties.SERVICE_PROVIDER_CATALOG, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, catalog.getOtherServiceProviderCatalogs());
			}
		});
		getPropertyEvaluators().put(Properties.OAUTH_CONFIGURATION, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Always empty for ServiceProviderCatalog, which returns an empty set.
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, catalog.getOauthConfigurations());
			}
		});
	}

}
