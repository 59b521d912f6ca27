/*
 * Handles a failed grant request by status: 200 is ignored, 401 starts a JazzAdmin check that
 * either offers consumer key setup or shows an error, and any other status shows the server's
 * message as an error status.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.jazz.ui.MessageBox.Type;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.team.git.web.model.internal.GitPageModel;

class GrantFailureCallback implements IServiceResponseCallback<TeamRepositoryExceptionData>{

	@Override
	public void invoke(TeamRepositoryExceptionData result) {

		if(result.status == 200) {
			return;
		}

		if(result.status == 401) {
			// Both callbacks get this instance as owner; the admin branch opens the consumer key
			// dialog and the other branch posts a status message.
			final IServiceResponseCallback<Object> createCK = new CreateConsumerKeyCallback(this);						
			final IServiceResponseCallback<Object> handleNonAdmin = new NonAdminFailureCallback(this);

			//Check whether the logged in user is a JazzAdmin	
			WelcomeView.isJazzAdmin(createCK, handleNonAdmin);
			return;

		}
		
		GitPageModel.setStatusMessage(Type.Error, result.message);
		

	}


}
