/*
 * Success callback for the component fetch: when the service returns a ComponentListDTO, it passes
 * it unchanged to the owning model's _onComponentsFetchSuccess, which does all of the handling.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.dtos.ComponentListDTO;

class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemModel$1
implements ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> {
	/**
	 * The model that started the fetch, set once by the constructor.
	 */
	final PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel model;

	PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemModel$1(PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel target) {
		   super();
		   model = target;
	}
	
	/**
	 * Callback executed when the components have been fetched.
	 * 
	 * @param result
	 */
	 @Override
	 public void invoke(ComponentListDTO result) {
		 // No checks happen here, so any null handling is up to the model's method.
		 model._onComponentsFetchSuccess(result);
	   }
}
