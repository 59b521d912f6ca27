package com.ibm.team.process.client.workingcopies;

/**
 * A working copy for project areas. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProjectAreaWorkingCopy extends IProcessAreaWorkingCopy, IProcessContainerWorkingCopy {
	/**
	 * The iteration structure property id.
	 */
	static final String ITERATION_STRUCTURE_PROPERTY_ID = "iterationStructure"; //$NON-NLS-1$
	
	/**
	 * Returns the iteration structure working copy.
	 */
	public IIterationStructureWorkingCopy getIterationStructure();
	
	/**
	 * Returns the working copy representing the links of this project area.
	 */
	public IProjectLinkListWorkingCopy getLinks();
}
