package com.ibm.team.process.internal.ide.ui.settings.model;

import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;

/**
 * An interface for adapters that can provide a ProcessModelHandle associated with an underlying resource
 */
public interface IProcessModelHandleProvider {

	/**
	 * Returns the model handle associated with the adapted resource.
	 */
	ProcessModelHandle _getModelHandle();

}
