package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.internal.client.workingcopies.IPropertyWorkingCopy;
import com.ibm.team.repository.common.IContent;

import java.io.File;

/**
 * A working copy for process attachments. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProcessAttachmentsWorkingCopy extends IPropertyWorkingCopy {
	
	/**
	 * the event property prefix.
	 */
	static final String EVENT_PROPERTY_PREFIX = "processAttachments"; //$NON-NLS-1$
	/**
	 * The change event property.
	 */
	static final String CHANGE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".change"; //$NON-NLS-1$
	/**
	 * The add event property.
	 */
	static final String ADD_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".add"; //$NON-NLS-1$
	/**
	 * The delete event property.
	 */
	static final String DELETE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".delete"; //$NON-NLS-1$
	/**
	 * The update event property.
	 */
	static final String UPDATE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".update"; //$NON-NLS-1$
	
	/**
	 * Returns an array of all process attachments of this working copy.
	 */
	public IProcessAttachmentHandle[] getAttachments();

	/**
	 * Returns an array of all local process attachments associated with this process attachments working
	 * copy.
	 */
	public IProcessAttachmentHandle[] getLocalAttachments();
	
	/**
	 * Returns whether the given process attachment can be modified.
	 */
	public boolean isModifiable(IProcessAttachmentHandle attachment);
	
	/**
	 * Returns the path of this attachment.
	 */
	public String getPath(IProcessAttachmentHandle attachment);

	/**
	 * Returns the size of this attachment.
	 */
	public long getSize(IProcessAttachmentHandle attachment);

	/**
	 * Returns the repository content of this attachment.
	 */
	public IContent getContent(IProcessAttachmentHandle attachment);

	/**
	 * Returns the local file of this attachment.
	 */
	public File getLocalFile(IProcessAttachmentHandle attachment);
	
	/**
	 * Creates a process attachment with the given path and file. 
	 */
	public void createAttachment(String name, File uploadFile);
	
	/**
	 * Creates a process attachment with the given path, file, type and description. 
	 */
	public void createAttachment(String name, File uploadFile, String type, String description);
	
	/**
	 * Updates a process attachment with the given file and name.
	 */
	public void updateAttachmentProperties(IProcessAttachmentHandle attachment, String name, File uploadFile);
	
	/**
	 * Deletes the given process attachment.
	 */
	public void deleteAttachment(IProcessAttachmentHandle attachment);
}
