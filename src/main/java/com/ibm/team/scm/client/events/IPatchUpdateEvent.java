package com.ibm.team.scm.client.events;

import com.ibm.team.repository.common.UUID;

import java.util.Set;

/**
 * This event is fired when the applied patches and/or the accept queue are change for some
 * components
 */
public interface IPatchUpdateEvent {
	/**
	 * This event is fired when the applied patches and/or the accept queue are change for some
	 * components
	 */
	public static final String PATCH_UPDATE_EVENT = "com.ibm.team.scm.PatchUpdate"; //$NON-NLS-1$

	/**
	 * Gets a set containing the components which have a changed list of current patches
	 * @return Possibly empty but never null
	 */
	public Set<UUID> getComponentsWithCurrentPatchChanges();

	/**
	 * Gets a set containing the components which have a changed list of accept queue patches
	 * @return Possibly empty but never null
	 */
	public Set<UUID> getComponentsWithAcceptQueueChanges();
}
