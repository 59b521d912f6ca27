package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implements the IImportAcceptHelper for the sync importer.
 * This class adds the changesets from the accept to the set
 * of changes that are in the real sync_state file in the
 * sandbox, and calls acceptedChangeSets() on the import
 * participant.
 * 
 */
public abstract class ImportAcceptHelper
implements IImportAcceptHelper {
    private SyncImportParticipant participant;
    private Set committedChangeSets;
    private Map committedStateRevisionMap;

    /**
     * Works on copies of the participant's committed set and base map. The participant's own
     * collections are untouched; the updated map is handed over in acceptedChangeSets.
     */
    public ImportAcceptHelper(SyncImportParticipant participant) {
        this.participant = participant;
        this.committedChangeSets = new HashSet(participant.getCommittedChangeSets());
        this.committedStateRevisionMap = new CachedDiskBackedHashMap(participant.getBaseStateRevisionMap());
    }

    public void postAccept(List acceptedChangeSetHandles, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Add to the existing accumulation of changesets that are actually in
        // the .CVS/.Sync_State file in the sandbox.
        for (Iterator i = acceptedChangeSetHandles.iterator(); i.hasNext(); )
        {
            IChangeSetHandle cs = (IChangeSetHandle) i.next();
            // Ids are recorded before the change sets are fetched, so if the fetch throws they
            // stay in the set.
            committedChangeSets.add(cs.getItemId().getUuidValue());
        }

        List changeSets = getChangeSets(acceptedChangeSetHandles, monitor);
        for(Iterator changeSetIterator = changeSets.iterator(); changeSetIterator.hasNext(); )
        {
            final IChangeSet cs = (IChangeSet)changeSetIterator.next();
            for (Iterator changeIterator = cs.changes().iterator(); changeIterator.hasNext(); )
            {
                IChange change = (IChange)changeIterator.next();
                // For after, before and merge states, a revision is taken only from the
                // participant's incoming map. States missing there keep their base revision. Null
                // merge entries are skipped.
                if (change.afterState() != null) {
                    String state = change.afterState().getStateId().getUuidValue();
                    // update the revision with the incoming revision contained in the importer's incoming mapping
                    String revision = (String)participant.getStateRevisionMap().get(state);
                    if (revision != null) committedStateRevisionMap.put(state, revision);
                }
                if (change.beforeState() != null) {
                    String state = change.beforeState().getStateId().getUuidValue();
                    // update the revision with the incoming revision contained in the importer's incoming mapping
                    String revision = (String)participant.getStateRevisionMap().get(state);
                    if (revision != null) committedStateRevisionMap.put(state, revision);
                }
                for (Iterator i = change.mergeStates().iterator(); i.hasNext();) {
                    IVersionableHandle item = (IVersionableHandle)i.next();
                    if (item != null) {
                        String state = item.getStateId().getUuidValue();
                        // update the revision with the incoming revision contained in the importer's incoming mapping
                        String revision = (String)participant.getStateRevisionMap().get(state);
                        if (revision != null) committedStateRevisionMap.put(state, revision);
                    }
                }
            }
        }
        // The same map instance is passed on every call, so accepted revisions accumulate across
        // calls.
        participant.acceptedChangeSets(acceptedChangeSetHandles, committedStateRevisionMap);
    }

    protected List getChangeSets(List changeSetHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkspace().teamRepository().itemManager().fetchCompleteItems(changeSetHandles,
                0, monitor);
    }

    protected IWorkspaceConnection getWorkspace() {
        return participant.getWorkspace();
    }

    protected IComponent getComponent() {
        return participant.getComponent();
    }

    protected Set getCommittedChangeSets()
    {
        return committedChangeSets;
    }

    protected Map getStateRevisionMap()
    {
        return committedStateRevisionMap;
    }

    protected SyncImportParticipant getParticipant() {
        return participant;
    }
}
