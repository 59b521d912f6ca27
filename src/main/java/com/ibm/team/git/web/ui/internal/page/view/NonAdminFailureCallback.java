/*
 * Runs when the JazzAdmin check after a 401 grant failure finds a non-admin user, and posts an
 * error status saying that a JazzAdmin must set up the consumer key through 'Grant Access'.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.jazz.ui.MessageBox.Type;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.team.git.web.model.internal.GitPageModel;

class NonAdminFailureCallback implements IServiceResponseCallback<Object>{

	final GrantFailureCallback owner;

	NonAdminFailureCallback(GrantFailureCallback owner){
		this.owner = owner;
	}

	@Override
	public void invoke(Object result) {
		//if not admin set status message
		String message = "Consumer Key has not been setup yet. A JazzAdmin user should first setup the consumer key by clicking on 'Grant Access'.";			
		GitPageModel.setStatusMessage(Type.Error, message);
	}

}
