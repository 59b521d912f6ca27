package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A place on disk (or another storage) that shares are loaded into.
 */
public interface ISandbox {

	/**
	 * @return the location of the sandbox root
	 */
	ILocation getRoot();

	boolean isCaseSensitive();

	/**
	 * @return whether the sandbox has been set up on disk (holds its metadata)
	 */
	boolean isExistingSandbox();

	/**
	 * @return the shares loaded into the sandbox
	 */
	IShare[] allShares(IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return the shareable at the path in the sandbox, of the given kind
	 */
	IShareable findShareable(IRelativeLocation path, ResourceType type);

	/**
	 * @return the shareable the versionable of the component is loaded as, or null when it is not
	 *         loaded in the sandbox
	 */
	IShareable findShareable(IContextHandle connection, IComponentHandle component, IVersionableHandle versionable, IProgressMonitor monitor) throws FileSystemException;

	/**
	 * @return whether the metadata of the sandbox is corrupt
	 */
	boolean isCorrupted(IProgressMonitor monitor) throws FileSystemException;
}
