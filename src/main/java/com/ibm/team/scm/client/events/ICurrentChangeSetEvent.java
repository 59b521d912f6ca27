package com.ibm.team.scm.client.events;

import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * Fired with type SET_CURRENT_CHANGESET when the current change set of one component is switched.
 * Listeners get both the previous and the new change set, and neither is null.
 */
public interface ICurrentChangeSetEvent extends IWorkspaceEvent {

	/**
	 * This event is fired when the user directly switches the current change set for a component of an existing change set using {@link IWorkspaceConnection.setInitialComponentChangeSets(List changeSet, boolean ignoreChecksum, IProgressMonitor monitor)}.
	 * Or in a NON-flowing stream the user sets the current change set using setCurrentChangeSet(ContextHandle).
	 */
	public static final String SET_CURRENT_CHANGESET = "com.ibm.team.scm.CurrentChangeSet"; //$NON-NLS-1$
	
	/**
	 * The previously active change set. Never null
	 */
	public IChangeSetHandle previouslyCurrentChangeSet();

	/**
	 * The newly active change set. Never null
	 */
	public IChangeSetHandle newlyCurrentChangeSet();

	/**
	 * The component affected.
	 */
	public IComponentHandle getComponent();
}
