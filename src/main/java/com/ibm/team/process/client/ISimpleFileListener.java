package com.ibm.team.process.client;

import com.ibm.team.process.common.ISimpleFile;

/**
 * Listener to changes in {@link ISimpleFile} instances.
 * 
 * A listener is registered with an {@link ISimpleFileManager} by calling
 * {@link ISimpleFileManager#addSimpleFileListener(ISimpleFileListener)}. It
 * will remain registered until explicitly unregistered with
 * {@link ISimpleFileManager#removeSimpleFileListener(ISimpleFileListener)}.
 * <p>
 * A listener will receive notification when a {@link ISimpleFile} is created,
 * changed or deleted.
 * 
 * @see ISimpleFileManager
 * @see ISimpleFile
 */
public interface ISimpleFileListener {

	/**
	 * A file has been added.
	 * 
	 * @param file
	 *            The simple file that has been added to the repository
	 */
	public void handleFileAdded(ISimpleFile file);
	
	/**
	 * A file has been removed.
	 * 
	 * @param file
	 *            the simple file that has been removed from the repository
	 */
	public void handleFileDeleted(ISimpleFile file);

	/**
	 * A file has been changed.
	 * 
	 * @param file
	 *            The simple file that has been changed.
	 */
	public void handleFileChanged(ISimpleFile file);
}
