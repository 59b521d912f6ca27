/*
 * Exposes an IServiceProvider as a resource of the service provider type by registering one
 * property evaluator for each provider attribute. Each evaluator calls the provider at evaluation
 * time, so changes made through the provider's setters show up later. Services, prefix definitions
 * and OAuth configurations are inlined, while detail URIs are references.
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

public final class ServiceProviderResource extends AbstractResource {

	private final IServiceProvider provider;
	
	public ServiceProviderResource(final URI uri, final IServiceProvider provider) {
		super(uri, ResourceTypes.SERVICE_PROVIDER_TYPE);
		this.provider = provider;
		addEvaluators();
	}

	@Override
	protected String getETag() {
		return null;
	}

	private void addEvaluators() {
		getPropertyEvaluators().put(Properties.TITLE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// For ServiceProvider, the title falls back to the provider name.
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, provider.getTitle());
			}
		});
		getPropertyEvaluators().put(Properties.DESCRIPTION, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, provider.getDescription());
			}
		});
		getPropertyEvaluators().put(Properties.PUBLISHER, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, provider.getPublisher());
			}
		});
		getPropertyEvaluators().put(Properties.SERVICE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Passes the provider's service resources as one collection; for ServiceProvider
				// this is a read-only view of the registry result gathered at construction.
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, provider.getServices());
			}
		});
		getPropertyEvaluators().put(Properties.DETAILS, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// Null for a ServiceProvider whose details were never set; the default factory
				// sets one web URI.
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, provider.getDetails());
			}
		});
		getPropertyEvaluators().put(Properties.PREFIX_DEFINITION, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				// ServiceProvider always returns an empty set here and for OAuth configurations.
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, provider.getPrefixDefinitions());
			}
		});
		getPropertyEvaluators().put(Properties.OAUTH_CONFIGURATION, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create(ValueTypes.LOCAL_RESOURCE, Representation.Inline, provider.getOauthConfigurations());
			}
		});
	}

}
