package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.IApplication;
import com.ibm.team.lpa.resources.IComponent;
import com.ibm.team.lpa.resources.IUser;

/**
 * An interface that indicates the originator of an {@link IEvent} instance.
 */
public interface IEventSource {
	/**
	 * EventSource guarantees this is non-null. The component and user may be null.
	 */
	IApplication getApplication();
	IComponent getComponent();
	IUser getUser();
}
