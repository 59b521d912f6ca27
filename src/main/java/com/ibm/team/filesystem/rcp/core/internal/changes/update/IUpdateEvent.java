package com.ibm.team.filesystem.rcp.core.internal.changes.update;

import com.ibm.team.repository.client.util.IEvent;

import java.util.Collection;

/**
 * An event indicating the status of a queued update request.
 * 
 * @see {@link IUpdateManager#requestUpdate(IMutate)}.
 */
public interface IUpdateEvent extends IEvent {
		
	/**
	 * @return the operation queued for this event.
	 * 	
	 *  @see IUpdateManager#requestUpdate(IMutate)
	 *  @see IUpdateManager#requestModelUpdate(Object)
	 */
	public Object getOperation();

	/**
	 * @return the elements queued for update for this event.
	 * 	
	 *  @see IUpdateManager#requestUpdate(IMutate)
	 *  @see IUpdateManager#requestUpdate(Set, Object)
	 *  @see IUpdateManager#requestModelUpdate(Object)
	 */
	public Collection getWrappers();


}
