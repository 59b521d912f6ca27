package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The root of a versionable loaded into a sandbox, with what it is shared from.
 */
public interface IShare {

	/**
	 * @return where the share is loaded from
	 */
	ISharingDescriptor getSharingDescriptor();

	/**
	 * @return the path of the share root in its sandbox
	 */
	IRelativeLocation getPath();

	/**
	 * @return the shareable at the root of the share
	 */
	IShareable getShareable();

	ISandbox getSandbox();

	/**
	 * @return whether the root of the share is loaded under a name other than that of its
	 *         versionable
	 */
	boolean isLoadedWithAnotherName(IProgressMonitor monitor) throws FileSystemException;
}
