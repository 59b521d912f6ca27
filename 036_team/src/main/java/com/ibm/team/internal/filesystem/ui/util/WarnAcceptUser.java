/*
 * Records accept failures on AcceptEvent objects the caller supplied earlier. It sends out-of-sync
 * and collision questions to a WarnOutOfSync built from the same shell and title. Call
 * setEventsForFailures before an accept runs. When accepting change sets, or a combined accept,
 * fails, the handler looks for type-2 events whose outgoing connection is the same object as the
 * failing one. It stores the exception on the events that match. Both problem methods return 0 if
 * at least one event was marked and 2 otherwise.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.AcceptEvent;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWarnAcceptUser;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class WarnAcceptUser extends AcceptDilemmaHandler implements IWarnAcceptUser {
    
	/**
	 * Grows with each setEventsForFailures call and is never cleared. Events passed twice appear
	 * twice.
	 */
	private Collection<AcceptEvent> acceptEvents;
	private WarnOutOfSync warnOutOfSync;

	public WarnAcceptUser(Shell shell, String title) {
		warnOutOfSync= new WarnOutOfSync(shell, title);
		acceptEvents= new ArrayList<AcceptEvent>();
	}

	/**
	 * Appends rather than replaces. ArrayList.addAll throws NullPointerException for a null
	 * collection.
	 */
	public void setEventsForFailures(Collection<AcceptEvent> acceptEvents) {
		this.acceptEvents.addAll(acceptEvents);
	}
	
	/**
	 * Marks only the first matching event. With no events, or none that match, it returns 2.
	 */
	public int acceptChangeSetsProblem(IWorkspaceConnection workspaceConnection, List<? extends IChangeSetHandle> changeSets, TeamRepositoryException exception) {
		boolean foundEvent= false;
		HashSet<UUID> changeSetIds= getIds(changeSets);
		for (AcceptEvent acceptEvent : acceptEvents) {
			if(acceptEvent.type == 2) {
				// A reference comparison, so an equal but distinct connection object does not
				// match.
				if(workspaceConnection == acceptEvent.context.getOutgoingConnection()) {
					if(sameActivities(acceptEvent, changeSetIds)) {
						acceptEvent.exception= exception;
						foundEvent= true;
						break;
					}
				}
			}
		}
		if(foundEvent) {
			return 0;
		}
		return 2;
	}

    /**
     * Events that already hold an exception are skipped, so an earlier failure is never
     * overwritten. Every combined event on the connection is marked. A matching non-combined event
     * is marked and ends the loop. Example: events [combined E1, plain E2 matching, combined E3]
     * mark E1 and E2, but E3 stays unmarked because of the break.
     */
    public int acceptCombinedProblem(IWorkspaceConnection workspaceConnection, IChangeHistorySyncReport syncReport, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> changeSets, TeamRepositoryException exception) {
        boolean foundEvent= false;
        HashSet<UUID> changeSetIds= getIds(changeSets);
        for (AcceptEvent acceptEvent : acceptEvents) {
            if(acceptEvent.type == 2) {
                if(workspaceConnection == acceptEvent.context.getOutgoingConnection()) {
                	if (acceptEvent.exception != null)
                		continue;
                    if(acceptEvent.combined) {
                        acceptEvent.exception= exception;
                        foundEvent= true;
                    } else {
	                    if(sameActivities(acceptEvent, changeSetIds)) {
	                        acceptEvent.exception= exception;
	                        foundEvent= true;
	                        break;
	                    }
                    }
                }
            }
        }
        if(foundEvent) {
            return 0;
        }
        return 2;
    }
	
	public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
		return warnOutOfSync.outOfSync(sharesOutOfSync);
	}

	public boolean willIgnoreAllSharesOutOfSync() {
		return warnOutOfSync.willIgnoreAllSharesOutOfSync();
	}

	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
		return warnOutOfSync.collision(collisions, removedShares, sharesOutOfSync);
	}
	
	/**
	 * A subset test. An event with null or empty activities matches only an empty id set.
	 * Otherwise every activity's change-set id must be in the set, and extra ids are allowed. With
	 * ids {A,B,C}, activities {A,B} match but {A,D} do not.
	 */
	private boolean sameActivities(AcceptEvent acceptEvent, HashSet<UUID> changeSetIds) {
		if(acceptEvent.activities == null || acceptEvent.activities.isEmpty()) {
			if(changeSetIds.isEmpty()) {
				return true;
			}
		} else {
			boolean found= true;
			for (IIncomingRemoteActivity activity : acceptEvent.activities) {
				if(!changeSetIds.contains(activity.getChangeSetHandle().getItemId())) {
					found= false;
					break;
				}
			}
			return found;
		}
		return false;
	}
	
	/**
	 * Collects item ids into a set, so duplicate handles collapse to one entry. An empty list
	 * yields an empty set.
	 */
	private HashSet<UUID> getIds(List<? extends IAuditableHandle> handles) {
		HashSet<UUID> result= new HashSet<UUID>();
		for (IAuditableHandle handle : handles) {
			result.add(handle.getItemId());
		}
		return result;
	}
}
