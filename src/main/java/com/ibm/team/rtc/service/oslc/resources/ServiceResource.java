/*
 * Exposes an IService as an OSLC Service resource at a given URI. One anonymous evaluator per
 * property calls the service getter each time it is evaluated, so output reflects the service as
 * it stands at that moment. The domain and usage URIs are emitted as references, and the four
 * capability and dialog collections are inlined as local resources.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;

import java.net.URI;

public final class ServiceResource extends AbstractResource {

	private final IService service;

	public ServiceResource(URI resourceUri, IService service) {
		// Every instance is typed as the shared OSLC Service type from ResourceTypes.
		super( resourceUri, ResourceTypes.SERVICE_TYPE );
		this.service = service;
		addEvaluators();
	}
	
	@Override
	protected String getETag() {
		return null;
	}

	private void addEvaluators() {
		// The domain URI is emitted by reference, not inlined.
		getPropertyEvaluators().put(Properties.DOMAIN, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.RESOURCE, Representation.Reference, service.getDomain() );
			}
		});
		// The whole collection is passed as the value, so each creation factory becomes its own
		// inlined local resource; query capabilities and both dialog kinds below work the same
		// way.
		getPropertyEvaluators().put(Properties.CREATION_FACTORY, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, service.getCreationFactories() );
			}
		});
		getPropertyEvaluators().put(Properties.QUERY_CAPABILITY, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, service.getQueryCapabilities() );
			}
		});
		getPropertyEvaluators().put(Properties.SELECTION_DIALOG, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, service.getSelectionDialogs() );
			}
		});
		getPropertyEvaluators().put(Properties.CREATION_DIALOG, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.LOCAL_RESOURCE, Representation.Inline, service.getCreationDialogs() );
			}
		});
		// Usage values are plain URIs, so they are emitted as references; with Service an unset
		// list yields an empty set rather than null.
		getPropertyEvaluators().put(Properties.USAGE, new SimplePropertyEvaluator() {
			public IEvaluatedProperty getPropertyValue() {
				return EvaluatedProperty.create( ValueTypes.RESOURCE, Representation.Reference, service.getUsageURIs() );
			}
		});
	}

}
