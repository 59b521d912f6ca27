/*
 * Service callback for a repository error response that rejects the given deferred with a new
 * JSError carrying only the response's message, so handlers chained on the deferred receive a
 * plain script error rather than the repository exception data.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel;

class ProtectVersionableModelRejectWithError implements
ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> {
	
	final ProtectVersionableModel model;
	
	/**
	 * Deferred supplied by the creator; invoke only ever rejects it and never resolves it.
	 */
	private final Deferred deferred;

	ProtectVersionableModelRejectWithError(ProtectVersionableModel model,
		 Deferred deferred) {
		super();
		this.model = model;
		this.deferred = deferred;
	}
	
	public void invoke(TeamRepositoryExceptionData result) {
		JSError error = new JSError();
		error.message = result.message;
		this.deferred.reject(error);
	}

}
