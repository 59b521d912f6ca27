package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.client.events.ICurrentChangeSetEvent;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * A workspace event that indicates when the current change set has changed 
 */
public class CurrentChangeSetEvent extends WorkspaceEvent implements ICurrentChangeSetEvent 
{
	private final IChangeSetHandle previousCurrentChangeSet;
	private final IChangeSetHandle newlyCurrentChangeSet;

    private final IComponentHandle component;
	
	private static final long serialVersionUID = 1L;

	/**
	 * @param connection the connection this is for
	 * @param cs the new current change set
	 * @param prevCs the previous current change set
	 * @param component the component that changed
	 */
	CurrentChangeSetEvent(WorkspaceConnection connection, IChangeSetHandle cs, IChangeSetHandle prevCs, IComponentHandle component)
	{
		// Event type identifier under which listeners receive this event.
		super(connection, "com.ibm.team.scm.CurrentChangeSet"); //$NON-NLS-1$
        // Component is required. Either change set may be null, as neither is checked.
        if (component == null) throw new IllegalArgumentException();
		this.previousCurrentChangeSet = prevCs;
		this.newlyCurrentChangeSet = cs;
        this.component = component;
	}

	public IChangeSetHandle newlyCurrentChangeSet() 
	{
		return newlyCurrentChangeSet;
	}

	public IChangeSetHandle previouslyCurrentChangeSet() 
	{
		return previousCurrentChangeSet;
	}

    /**
     * The component whose current change set changed; never null, since the constructor rejects
     * null.
     */
    public IComponentHandle getComponent() {
        return component;
    }

}
