package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;

/**
 * <code>IIterationStructureWorkingCopyProvider</code> is used to pass an instance of the 
 * iteration working copy to the label provider without having it contextualized with the 
 * iteration structure editor which is needed if more than one editor instance is shown.
 */
public interface IIterationStructureWorkingCopyProvider {
	
	/**
	 * May return null. IterationsLabelProvider then draws every element as neither current nor
	 * completed.
	 */
	IIterationStructureWorkingCopy getWorkingCopy();

}
