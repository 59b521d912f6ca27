/*
 * History input whose content key selects the settings.xml entry of a container's process data.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.common.IProcessContainer;

public class ProcessCustomizationHistoryInput extends ProcessHistoryInput {

	public ProcessCustomizationHistoryInput(IProcessContainer container) {
		super(container);
	}

	@Override
	public String getContentKey() {
		return "com.ibm.team.internal.process.settings.xml"; //$NON-NLS-1$
	}	
	
}
