/*
 * Failure callback for the component fetch: when the service reports an error as
 * TeamRepositoryExceptionData, it passes the data unchanged to the owning model's
 * _onComponentsFetchFailed, which does all of the error handling.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;

class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemModel$2
implements ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> {
/**
 * The model that started the fetch, set once by the constructor.
 */
final PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel model;

PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemModel$2(PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel target) {
	   super();
	   model = target;
}

/**
 * Callback executed when fetching the components fails.
 * 
 * @param result
 */
 @Override
 public void invoke(TeamRepositoryExceptionData result) {
	 // Errors go to a separate handler from results, so the failure path never reaches
	 // _onComponentsFetchSuccess.
	 model._onComponentsFetchFailed(result);
   }
}
