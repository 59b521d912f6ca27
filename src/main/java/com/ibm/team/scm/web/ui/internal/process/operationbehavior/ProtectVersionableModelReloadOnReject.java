package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel;

/**
 * Handler that reloads the versionables of the model if the deferred is rejected.
 */
class ProtectVersionableModelReloadOnReject implements
		Promise.IDeferredHandler<JSError> {
	
	final ProtectVersionableModel model;

	ProtectVersionableModelReloadOnReject(ProtectVersionableModel model) {
		super();
		this.model = model;
	}

	/**
	 * Reloads on rejection as well, so the versionables are refreshed whether or not the request
	 * failed. The error itself is ignored.
	 */
	public JSError handle(JSError object) {
		// Re-issue a load of the versionables.
		this.model._loadVersionables();
		return null;
	}

}
