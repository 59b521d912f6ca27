/*
 * Service callback that hands a returned versionable DTO to the model's updateVersionable, passing
 * null as the second argument.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel;

class ProtectVersionableModelUpdateVersionable implements
ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO> {
	
	final ProtectVersionableModel model;

	ProtectVersionableModelUpdateVersionable(ProtectVersionableModel model) {
		super();
		this.model = model;
	}
	
	public void invoke(VersionablePlusDTO result) {
		// No deferred is settled here, so callers wanting completion notice must get it some other
		// way than through this callback.
		this.model.updateVersionable(result, null);
	}

}
