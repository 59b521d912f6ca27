/*
 * Tree node built from a process definition, so getProcessDefinition casts the stored container
 * back; the explorer opens it in the state editor.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessDefinition;

public class ProcessStateItem extends AbstractProcessContainerDerivedItem {

	public ProcessStateItem(IProcessDefinition definition) {
		super(definition);
	}

	public IProcessDefinition getProcessDefinition() {
		return (IProcessDefinition)getProcessContainer();
	}
	
}
