package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A file, folder or symbolic link in a sandbox, shared or not.
 */
public interface IShareable extends IAdaptable {

	/**
	 * @return the path of the shareable in its sandbox
	 */
	IRelativeLocation getLocalPath();

	/**
	 * @return the absolute location of the shareable
	 */
	ILocation getFullPath();

	/**
	 * @return the sandbox the shareable lies in
	 */
	ISandbox getSandbox();

	/**
	 * @return the folder shareable that holds this one, or null at the root of the sandbox
	 */
	IShareable getParent();

	/**
	 * @return the share the shareable lies in, or null when it is not shared
	 */
	IShare getShare(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return whether the shareable is the root of a share
	 */
	boolean isShare(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return a bit mask: 8 when the shareable exists, 1 when it lies in a share, 2 when its
	 *         versionable has a state in the repository
	 */
	int getState(IProgressMonitor monitor) throws FileSystemException;

	boolean exists(IProgressMonitor monitor) throws FileSystemException;

	ResourceType getResourceType(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the versionable the shareable was loaded from, or null when it has no state in the
	 *         repository
	 */
	IVersionableHandle getRemote(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the versionable the shareable stands for, with or without a state, or null when it
	 *         stands for none
	 */
	IVersionableHandle getVersionable(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the pending local change of the shareable, or null
	 */
	ILocalChange getChange(IProgressMonitor monitor) throws FileSystemException;

	boolean shouldBeIgnored(IProgressMonitor monitor) throws FileSystemException;

	FileLineDelimiter getLineDelimiter(IProgressMonitor monitor) throws FileSystemException;

	String getContentType(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the line delimiter the file had when it was loaded
	 */
	FileLineDelimiter getOriginalLineDelimiter(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the content type the file had when it was loaded
	 */
	String getOriginalContentType(IProgressMonitor monitor) throws FileSystemException;

	boolean isExecutable(IProgressMonitor monitor) throws FileSystemException;

	IMetadataProperties getMetadataProperties(IProgressMonitor monitor) throws FileSystemException;
}
