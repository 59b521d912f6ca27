package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessItem;

/**
 * The working copy manager is responsible for managing the working copies of process items. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IWorkingCopyManager {
	/**
	 * Connects a working copy for the given process item.
	 * 
	 * @param resource The process item to be managed by the working copy
	 * @throws IllegalArgumentException If no working copy can be opened for the given process item
	 */
	public void connect (IProcessItem resource) throws IllegalArgumentException;
	
	/**
	 * Disconnects the given process item's working copy.
	 * 
	 * @param resource The process item to be disconnected
	 */
	public void disconnect(IProcessItem resource);
	
	/**
	 * Returns the working copy for the given process item. 
	 * 
	 * @param resource The process item
	 * @see IWorkingCopyManager#connect(IProcessItem)
	 * @see IWorkingCopyManager#disconnect(IProcessItem)
	 * @return The working copy for the process item argument
	 */
	public IProcessItemWorkingCopy getWorkingCopy(IProcessItem resource);
	
	/**
	 * Creates a private working copy for the given process item.
	 * @param container The process item
	 * @return The working copy for the process item argument
	 */
	public IProcessItemWorkingCopy createPrivateWorkingCopy(IProcessItem container) throws IllegalArgumentException;
	
	/**
	 * Sets the update context for the working copy implementation.
	 * @param updateContext the update context to use
	 */
	public void setUpdateContext(IUpdateContext updateContext);
	
	/**
	 * Returns the update context.
	 */
	public IUpdateContext getUpdateContext();
}
