/*
 * Gives an editor aspect access to the process model handle, the extension registry, the iteration
 * structure and the project area working copy, plus configuration data looked up by id.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;

public interface IProcessModelHandleProvider {
	public ProcessModelHandle getProcessModelHandle();
	public ProcessExtensionRegistry getProcessExtensionRegistry();
	public IIterationStructureProxy getIterationStructure();
	public IProjectAreaWorkingCopy getProjectAreaWorkingCopy();
	/**
	 * Looks up a configuration model element by its string id.
	 */
	public ModelElement getConfigurationData(String id);	
}
