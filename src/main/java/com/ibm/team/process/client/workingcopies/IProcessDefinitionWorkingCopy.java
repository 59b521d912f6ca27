package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessDefinition;

import org.eclipse.jface.text.IDocument;

/**
 * A working copy for process definitions. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProcessDefinitionWorkingCopy extends IProcessContainerWorkingCopy {
	/**
	 * The process id property id.
	 */
	static final String PROCESS_ID_PROPERTY_ID = "processId"; //$NON-NLS-1$
	/**
	 * The process content property id.
	 */
	static final String PROCESS_CONTENT_PROPERTY_ID = "processContent"; //$NON-NLS-1$
	/**
	 * The process state property id.
	 */
	static final String PROCESS_STATE_PROPERTY_ID = "processState"; //$NON-NLS-1$
	
	/**
	 * Returns the underlying process definition.
	 */
	public IProcessDefinition getUnderlyingProcessDefinition();

	/**
	 * Returns the process-id of the underlying process.
	 */
	public IDocument getProcessId();

	/**
	 * Returns the process content path of the underlying process. 
	 */
	public IDocument getProcessContentPath();
	
	/**
	 * Returns the state of the underlying process.
	 */
	public IDocument getProcessState();
	
	/**
	 * Resets the state of the underlying process definition.
	 */
	public void resetProcessState();
	
	/**
	 * Returns a handle to the process state model of this working copy.
	 */
	public IProcessStateModelHandle getProcessStateModel();
}
