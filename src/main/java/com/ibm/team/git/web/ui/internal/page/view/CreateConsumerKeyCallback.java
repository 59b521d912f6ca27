package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;

/**
 * Admin branch of the role check after a 401. Setup still waits for a Yes in the dialog.
 */
class CreateConsumerKeyCallback implements IServiceResponseCallback<Object>{
	
	final GrantFailureCallback owner;
	
	CreateConsumerKeyCallback(GrantFailureCallback owner){
		this.owner = owner;
	}

	@Override
	public void invoke(Object result) {
		//if admin then ask whether to go ahead with consumer key creation  
		WelcomeView.createConsumerKey();
	}			
	
}
