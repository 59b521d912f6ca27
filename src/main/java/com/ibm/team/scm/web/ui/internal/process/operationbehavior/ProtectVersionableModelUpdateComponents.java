/*
 * Service callback for a component list response: it passes the returned items to the model's
 * component map update and then resolves the deferred with null, so handlers chained on the
 * deferred run only after the map holds the new components.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel;

class ProtectVersionableModelUpdateComponents implements
ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> {
	
	final ProtectVersionableModel model;
	
	private final Deferred deferred;

	ProtectVersionableModelUpdateComponents(ProtectVersionableModel model,
		final Deferred deferred) {
		super();
		this.model = model;
		this.deferred = deferred;
	}
	
	public void invoke(ComponentListDTO result) {
		model._updateComponentsMap(result.items);
		// Resolving after the map update matters; with the two lines swapped, waiting handlers
		// could read the old map.
		deferred.resolve(null);
	}

}
