/*
 * Declares an event source holding ComponentSyncInfo entries, changed through shared, unshared,
 * add and remove, and read back as an array through getComponentSyncs.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.repository.client.util.IEventSource;

public interface IComponentShareManager extends IEventSource {
	
	public static final String COMPONENT_SYNCS = "componentSyncs";
	
	public void shared(ComponentSyncInfo info);
	public void unshared(ComponentSyncInfo info);
	
	public void add(ComponentSyncInfo info);
	
	public void remove(ComponentSyncInfo info);
	
	public ComponentSyncInfo[] getComponentSyncs();
	
}
