package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.IResourceHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * An interface describing the significant nuggets of data of an event sent from an {@link IEventSource}.
 */
public interface IEvent {
	/**
	 * Returns the event dispatcher instance that triggered this event.
	 * @return
	 */
	IEventDispatcher getDispatcher();

	IEventSource getSource();
	
	IVerb getVerb();

	/**
	 * Any secondary objects acted upon by the {@link IVerb}
	 * @return
	 */
	List<IResourceHandle> getTargets();
	/**
	 * Matches with the stored handles' equals. hasTargetType matches any handle that is an
	 * instance of the type, including subtypes.
	 */
	boolean hasTarget(Object obj);
	boolean hasTargetType(Class<?> type);
		
	/**
	 * The primary document affected
	 * @return
	 */
	List<IResourceHandle> getObjects();
	boolean hasObject(Object obj);
	boolean hasObjectType(Class<?> type);

	Timestamp getTimestamp();
}
