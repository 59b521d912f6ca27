package com.ibm.team.process.client.workingcopies;

import org.eclipse.jface.text.IDocument;

/**
 * A working copy for process containers.
 * 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProcessContainerWorkingCopy extends IProcessItemWorkingCopy {
	/**
	 * The process specification ID.
	 */
	static final String PROCESS_SPECIFICATION_PROPERTY_ID = "processSpecification"; //$NON-NLS-1$
	/**
	 * The process attachments ID.
	 */
	static final String PROCESS_ATTACHMENTS_PROPERTY_ID = "processAttachments"; //$NON-NLS-1$
	
	/**
	 * Returns the process specification of the underlying process container item.
	 */
	public IDocument getProcessSpecification();

	/**
	 * Resets the process specification of the underlying process container.
	 */
	public void resetProcessSpecification();
	
	/**
	 * Returns a <code>{@link IProcessAttachmentsWorkingCopy}</code> for this process container.
	 */
	public IProcessAttachmentsWorkingCopy getProcessAttachments();
}
