/*
 * Fetches the process-area hierarchy of the current project area through ProcessClient and returns
 * it as a promise. A workbench message is shown while the request runs and is cleared on both
 * success and failure. On failure, the wrapped error is also shown as an error status message
 * before the promise is rejected with it.
 */
package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class ProcessModel
	extends DojoObject
{
	public static Promise<ProcessClient.ProcessAreaDTO> getCurrentProjectAreaHierarchy() {

		final Deferred<ProcessClient.ProcessAreaDTO> d = new Deferred<ProcessClient.ProcessAreaDTO>();
			
		ProcessClient.ProcessAreaDTO currentPaDto = Utils.getCurrentProjectArea();

		GitPageModel.setWorkbenchMessage("Computing process hierarchy...");
		
		ProcessClient.ParmsUUID projectAreaId = new ProcessClient.ParmsUUID();
		// The request is keyed by the item id of the project area returned by
		// Utils.getCurrentProjectArea.
		projectAreaId.uuid = currentPaDto.itemId;
		
		ServiceResponseHandler.IServiceResponseCallback<ProcessClient.ProcessAreaDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProcessClient.ProcessAreaDTO>()
		{
			public void invoke(ProcessClient.ProcessAreaDTO data) {

				GitPageModel.setWorkbenchMessage(null);
				d.resolve(data);

				return;				
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData data) {

				JSError error = com.ibm.team.git.web.model.internal.Utils.wrapTREInJSError(data, 2);

				GitPageModel.setWorkbenchMessage(null);
				// Shows the wrapped error's message text whether or not any caller handles the
				// rejection.
				com.ibm.team.git.web.model.internal.GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
				d.reject(error);

				return;				
			}
		};
		ServiceResponseHandler<ProcessClient.ProcessAreaDTO> handler = new ServiceResponseHandler<ProcessClient.ProcessAreaDTO>(onSuccess, onFailure); 
		ProcessClient.getProjectHierarchy(handler, projectAreaId);
			
		return d;		
	}
}
