package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.promise.Promise;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel;

/**
 * Handler that reloads the versionables of the model once the deferred resolves.
 */
class ProtectVersionableModelReloadOnResolve implements Promise.IDeferredHandler<Void> {

	final ProtectVersionableModel model;
	
	ProtectVersionableModelReloadOnResolve(ProtectVersionableModel model) {
		super();
		this.model = model;
	}

	/**
	 * Runs when the deferred resolves. The resolved value is ignored, and a fresh load of the
	 * versionables is always started.
	 */
	public Void handle(Void object) {
		// Re-issue a load of the versionables.
		this.model._loadVersionables();
		return null;
	}

}
