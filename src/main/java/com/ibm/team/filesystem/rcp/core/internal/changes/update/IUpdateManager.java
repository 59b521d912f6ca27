package com.ibm.team.filesystem.rcp.core.internal.changes.update;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Manager for handling async and decoupled update behavior on the workspace model. 
 * <p>
 * Update requests are handed to update jobs which update the workspace component 
 * sync model.
 */
public interface IUpdateManager extends IEventSource {
	
	/**
	 * Event indicator for the event indicating the update has been queued. The operation 
	 * could be the requested operation or it could be the generic update.
	 */
	public static final String UPDATE_STATUS_QUEUED = "Update Status Queued";
	/**
	 * Event indicator for the event the update has started.
	 */
	public static final String UPDATE_STATUS_STARTED = "Update Status Started";
	/**
	 * Event indicator for the event the update has completed successfully.
	 */
	public static final String UPDATE_STATUS_COMPLETED = "Update Status Completed";
	/** 
	 * No timeout; waits until the update is complete.
	 * 
	 * @see {@link IUpdateManager#block(int)}
	 */
	public static final int TIMEOUT_NONE = -1;
	/** 
	 * Timeout in seconds to wait until the update is complete when running in tests. 
	 * 
	 * @see {@link IUpdateManager#block(int)}
	 */
	public static final int TIMEOUT_JUNIT = 60 * 5; // 5 minutes
	
	
	/**
	 * Queue up a request to update the workspace sync model for the given operation.
	 * 
	 * @see IModelMutator
	 */
	public IUpdateManager requestModelUpdate(Object operation);
	
	/**
	 * Queue up a request to update the given element of the workspace sync model.
	 * 
	 * @see IUpdateChangesOperation
	 */
	public IUpdateManager requestUpdate(IMutate operation);

	/**
	 * Queue up a request to update the given elements for the given operation.
	 * 
	 * @see IUpdateChangesOperation
	 */
	public IUpdateManager requestUpdate(Set elements, Object operation);
	
	/**
	 * called by the job to update event notifiers.
	 * 
	 * @param operation
	 * @param wrappers
	 * @param concreteRepo
	 */
	public void update(Object operation, Collection wrappers, ITeamRepository concreteRepo);

	/**
	 * Blocks until all queued updates are complete.
	 * 
	 * @throws TimeoutException if the updates are not complete within the given number of seconds.
	 */
	public void block(int timeoutSeconds) throws TimeoutException;
}
