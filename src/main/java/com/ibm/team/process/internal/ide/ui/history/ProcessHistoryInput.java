/*
 * Pairs a process container with a content key, supplied by each subclass, that names the process
 * data entry whose history is shown.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.common.IProcessContainer;

public abstract class ProcessHistoryInput {

	private IProcessContainer fProcessContainer;
	
	public ProcessHistoryInput(IProcessContainer processContainer) {
		super();
		fProcessContainer = processContainer;
	}
	
	public IProcessContainer getProcessContainer() {
		return fProcessContainer;
	}
	
	public abstract String getContentKey();
	
}
