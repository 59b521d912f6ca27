package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter;
import com.ibm.team.filesystem.ide.ui.internal.logical.PartialFileSystemView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.common.IChangeHistoryEntry;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Performs the operations for change set synchronization. To use, do the following:
 * <ol>
 * <li>Create an SyncOperation.</li>
 * <li>Call {@link #init(IProgressMonitor)}.
 * <li>Call {@link #deliver(List, IProgressMonitor)} and/or {@link #markDelivered(List,
 * IProgressMonitor)} to deliver change sets to the other user.</li>
 * <li>Call {@link #postAccept(List, IProgressMonitor)} with the list of change sets you want to
 * accept.</li>
 * <li>Call {@link #init(IProgressMonitor)} again to re-initialize the sync for the remaining change
 * sets.</li>
 * <li>Call {@link #getIncoming()} to get the list of incoming change sets.</li>
 * <li>Call {@link #getOutgoing()} to get the updated outgoing list.</li>
 * </ol>
 */
public class SyncOperation {

    // Instance Variables

    private Object lock;
    /**
     * outgoing and incoming are swapped under lock rather than the object monitor. This lets
     * getIncoming and getOutgoing return without waiting for a long synchronized init or refresh.
     * Both are null until init has run.
     */
    private List outgoing;
    private List incoming;
    private IWorkspaceConnection userWorkspace;
    private IComponent component;
    private ISyncMigrationFactory factory;
    private IWorkspaceConnection importWorkspace;
    private ISyncImportParticipant importParticipant;

    // (Visible) Methods

    /**
     * Creates an object to perform synchronization operations.
     * 
     * @param userWorkspace The source (sync user's) workspace.
     * @param importWorkspace The temporary import workspace.
     * @param component The component for which to synchronize.
     * @param factory The factory that provides the objects for the import archive operations.
     * @throws NullPointerException if the source workspace, the component or the factory is null.
     */
    public SyncOperation(IWorkspaceConnection userWorkspace, IWorkspaceConnection importWorkspace,
            IComponent component, ISyncMigrationFactory factory) {
        if (userWorkspace == null || component == null | factory == null) {
            throw new NullPointerException();
        }
        this.userWorkspace = userWorkspace;
        this.importWorkspace = importWorkspace;
        this.component = component;
        this.factory = factory;
        lock = new Object();
    }

    /**
     * Gets the list of incoming change sets.
     * 
     * @return The list of incoming change set handles.
     */
    public List getIncoming() {
        // Returns the list itself, not a copy. Updates replace the list rather than change it, so
        // a list already returned stays as it was.
        synchronized (lock) {
            return incoming;
        }
    }

    /**
     * Gets the list of outgoing change sets.
     * 
     * @return The list of outgoing change set handles.
     */
    public List getOutgoing() {
        synchronized (lock) {
            return outgoing;
        }
    }

    /**
     * This refreshes the synchronization status. If the sync file has not changed, the new change
     * sets are imported into the import workspace and the incoming and outgoing lists are updated.
     * Otherwise, this works like {@link #init(IProgressMonitor)}.
     * 
     * @param pm The progress monitor.
     * @throws CoreException Thrown if there was a problem with platform I/O while refreshing.
     * @throws TeamRepositoryException Thrown if there was a problem with network I/O while
     *             refreshing.
     * @throws InterruptedException Thrown if the operation was cancelled.
     * @throws IOException Thrown if there was a problem with file system I/O while refreshing.
     * @see #init(IProgressMonitor)
     */
    public synchronized void refresh(IProgressMonitor pm) throws CoreException, InterruptedException,
            TeamRepositoryException, IOException {
        // Ticks: 1 for the first check, then either 99 for a full init, or 80 + 8 + 1 for the
        // refresh, 1 for the second check and 9 for a possible init, giving 100.
        SubMonitor progress = SubMonitor.convert(pm, SCMImportMessages.SyncOperation_0 + factory.getName(), 100);
        // init must have run first, because importParticipant is only set there.
        if (importParticipant.needsReinit(progress.newChild(1))) {
            // Full reinit
            init(progress.newChild(99));
        } else {
            // Standard refresh
            File archiveFile = DebugUtils.createTempFile("importArchive"); //$NON-NLS-1$
            ImportData data = new ImportData();
            data.setArchiveFile(archiveFile);
            // The archive is closed only if openArchive reported that it opened it. The temp file
            // is deleted even when the import fails.
            boolean closeArchive = false;
            try {
                // Create changeset archive
                IChangeSetArchiveCreator scmImproter = factory.createChangeSetArchiveCreator();
                ((IImporter) scmImproter).createChangeSetArchive(importParticipant,
                        archiveFile.getAbsolutePath(), progress.newChild(80));

                // Import changeset archive
                closeArchive = data.openArchive(progress);
                ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(factory, data);
                importer.addImportParticipant(importParticipant);
                importer.importChangeSetArchive(importWorkspace, component, false,
                        progress.newChild(8));

                // Look for outgoing
                computeOutgoingChangeSets(progress.newChild(1));
                // The participant accumulates incoming change sets across commits, so this list
                // already includes those found by earlier imports.
                List incoming = importParticipant.getIncomingChangeSets();
                synchronized (lock) {
                    this.incoming = incoming;
                }
            } finally {
                // Clean up
                if (closeArchive) {
                    data.closeArchive();
                }
                DebugUtils.deleteTempFile(archiveFile);
            }
            // The sync file may have changed while this refresh ran. In that case init rebuilds
            // the view and overwrites both lists.
            if (importParticipant.needsReinit(progress.newChild(1))) {
                // Reinitialize if the sync file changed in the meantime
                init(progress.newChild(9));
            }
        }

        pm.done();
    }

    /**
     * Initializes the synchronization operation. This performs the following:
     * <ol>
     * <li>Reads the sync file and exports the changes as a change set archive.</li>
     * <li>Creates a temporary import workspace, and excludes from it any unacceptable change
     * sets</li>
     * <li>Imports the archive into the temporary import workspace.</li>
     * <li>Takes the change sets created by the import as incoming and the excluded change sets as
     * outgoing.</li>
     * </ol>
     * 
     * @param pm The progress monitor.
     * @throws CoreException Thrown if there was a problem with platform I/O while re-initializing.
     * @throws TeamRepositoryException Thrown if there was a problem with network I/O while
     *             re-initializing.
     * @throws InterruptedException Thrown if the operation was cancelled.
     * @throws IOException Thrown if there was a problem with file system I/O while re-initializing.
     */
    public synchronized void init(IProgressMonitor pm) throws CoreException,
            InterruptedException, TeamRepositoryException, IOException {
        // Ticks: 3 for reading, 2 for the initial change set, 40 for the archive, 5 for
        // discarding, 5 for the view and 45 for the import, giving 100.
        SubMonitor progress = SubMonitor.convert(pm, SCMImportMessages.SyncOperation_2 + factory.getName(), 100);
        File archiveFile = DebugUtils.createTempFile("importArchive"); //$NON-NLS-1$
        ImportData data = new ImportData();
        data.setArchiveFile(archiveFile);
        boolean closeArchive = false;
        try {
            ISyncFileReader syncReader = factory.createSyncFileReader();
            syncReader.read(userWorkspace, component, progress.newChild(3));
            IChangeSetHandle initial =
                    ImportArchiveOperation.getInitialCS(component,
                            userWorkspace.teamRepository(), progress.newChild(2));

            // Create changeset archive
            IChangeSetArchiveCreator scmImproter = factory.createChangeSetArchiveCreator();
            ((IImporter) scmImproter).createChangeSetArchive(syncReader,
                    archiveFile.getAbsolutePath(), progress.newChild(40));

            // Create discardedChangeSets list
            importParticipant = factory.createImportParticipant(syncReader);
            // importParticipant is created just before this from the same reader, because the
            // filter below is built from it.
            PartialFileSystemView view = new PartialFileSystemView(userWorkspace, component);
            ImportArchiveOperation.ImportChangeSetFilter importFilter =
                    new ImportArchiveOperation.ImportChangeSetFilter(factory
                            .createChangeSetFilter(importParticipant), initial);
            SyncChangeSetFilterWrapper filter =
                    new SyncChangeSetFilterWrapper(importFilter);
            // Change sets must be discarded before createView, so that the import workspace is
            // built without them.
            view.discardChangeSets(filter, progress.newChild(5));
            // Replaces the import workspace, so getTo, getDeliverHelper and later refreshes use
            // the new view.
            importWorkspace = view.createView(factory.getName(), importWorkspace, progress.newChild(5));

            // Import changeset archive
            closeArchive = data.openArchive(progress);
            ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(factory, data);
            importer.addImportParticipant(importParticipant);
            importer.importChangeSetArchive(importWorkspace, component, false,
                    progress.newChild(45));

            // All discarded = outgoing
            List outgoing = filter.getDiscardedChangeSets();
            // Whatever the filter discarded becomes outgoing. The participant's commits become
            // incoming.
            List incoming = importParticipant.getIncomingChangeSets();
            synchronized (lock) {
                this.outgoing = outgoing;
                this.incoming = incoming;
            }
        } finally {
            // Clean up
            if (closeArchive) {
                data.closeArchive();
            }
            DebugUtils.deleteTempFile(archiveFile);
        }

        pm.done();
    }

    /**
     * Gets the source workspace.
     * 
     * @return The source workspace.
     */
    public IWorkspaceConnection getFrom() {
        return userWorkspace;
    }

    /**
     * Gets the staging/target workspace.
     * 
     * @return The staging/target workspace.
     */
    public IWorkspaceConnection getTo() {
        return importWorkspace;
    }

    /**
     * Delivers the given change sets using the deliver helper and removes them from the outgoing
     * list. The change sets must be a sub-list of the list returned by {@link #getOutgoing()}.
     * 
     * @param changeSetHandles The change sets to deliver.
     * @param monitor The progress monitor.
     * @throws IOException if there was a problem with file system I/O during delivery.
     * @throws CoreException Thrown if an error occurred while delivering.
     * @throws TeamRepositoryException if there was a problem with the delivery.
     * @throws IllegalArgumentException if one of the given changeSets is not in the result of the
     *             {@link #getOutgoing()} method.
     */
    public synchronized void deliver(List changeSetHandles, IProgressMonitor monitor)
            throws IOException, CoreException, TeamRepositoryException {
        // Validates the whole list before delivering anything, so an invalid entry causes no
        // partial delivery. Outgoing is pruned only after the helper returns without throwing.
        checkOutgoing(changeSetHandles);
        getDeliverHelper().deliver(changeSetHandles, monitor);
        synchronized (lock) {
            outgoing = removeChangeSets(outgoing, changeSetHandles);
        }
    }

    /**
     * Marks the given change sets as delivered using the deliver helper and removes them from the
     * outgoing list. The change sets must be a sub-list of the list returned by
     * {@link #getOutgoing()}.
     * 
     * @param changeSetHandles The change sets to mark as delivered.
     * @param monitor The progress monitor.
     * @throws IOException if there was a problem with file system I/O.
     * @throws FileSystemException Thrown if there was a file system problem.
     * @throws TeamRepositoryException if there was a problem with the repository.
     * @throws IllegalArgumentException if one of the given changeSets is not in the result of the
     *             {@link #getOutgoing()} method.
     */
    public synchronized void markDelivered(List changeSetHandles, IProgressMonitor monitor)
            throws FileSystemException, IOException, TeamRepositoryException {
        checkOutgoing(changeSetHandles);
        getDeliverHelper().markDelivered(changeSetHandles, monitor);
        synchronized (lock) {
            outgoing = removeChangeSets(outgoing, changeSetHandles);
        }
    }

    /**
     * Matches by item id, not by handle identity. An empty list always passes. This needs init to
     * have run, because outgoing is null until then.
     */
    private void checkOutgoing(List changeSets) {
        Set outgoingChangeSetIds = new HashSet();
        Iterator outgoingIterator = getOutgoing().iterator();
        while (outgoingIterator.hasNext()) {
            outgoingChangeSetIds.add(((IChangeSetHandle) outgoingIterator.next()).getItemId());
        }
        Iterator changeSetIterator = changeSets.iterator();
        while (changeSetIterator.hasNext()) {
            if (!outgoingChangeSetIds.contains(((IChangeSetHandle) changeSetIterator.next())
                    .getItemId())) {
                throw new IllegalArgumentException(SCMImportMessages.SyncOperation_4);
            }
        }
    }

    /**
     * Performs the following:
     * <ol>
     * <li>Calls {@link IImportAcceptHelper#postAccept(List, IProgressMonitor)}.</li>
     * <li>Removes the accepted change sets from the incoming list.</li>
     * <li>Recalculates the outgoing change sets. This calls
     * {@link IChangeHistory#recent(IProgressMonitor)} an undetermined number of times.</li>
     * </ol>
     * 
     * @param acceptedChangeSetHandles The accepted change sets, taken from the list in
     *            <code>getIncoming</code>.
     * @param monitor The progress monitor.
     * @throws IOException if there was a problem with file system I/O during accepting.
     * @throws TeamRepositoryException if there was a problem with the repository.
     * @see IImportAcceptHelper#postAccept(List, IProgressMonitor)
     * @see IChangeHistory#recent(IProgressMonitor)
     */
    public synchronized void postAccept(List acceptedChangeSetHandles, IProgressMonitor monitor)
            throws IOException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // If the helper throws, incoming and outgoing stay unchanged.
        getAcceptHelper().postAccept(acceptedChangeSetHandles, progress.newChild(99));
        synchronized (lock) {
            incoming = removeChangeSets(incoming, acceptedChangeSetHandles);
        }
        // The accept can change which change sets the filter excludes, so outgoing is rebuilt from
        // history and not just pruned.
        computeOutgoingChangeSets(progress.newChild(1));
        monitor.done();
    }

    /**
     * Returns a new list that keeps the order of current and drops entries whose item id appears
     * in toRemove. The set is sized so that it fits under the default 0.75 load factor; for
     * example, 3 entries give a capacity of 4. Duplicates in toRemove are harmless.
     */
    private List removeChangeSets(List current, List toRemove) {
        // Convert toRemove to a set
        Set removed = new HashSet((int) (toRemove.size() / 0.75));
        Iterator toRemoveIterator = toRemove.iterator();
        while (toRemoveIterator.hasNext()) {
            IChangeSetHandle cs = (IChangeSetHandle) toRemoveIterator.next();
            removed.add(cs.getItemId());
        }
        // This is only a capacity hint. It is clamped at 0 because toRemove may hold entries that
        // are not in current, or duplicates.
        List newList = new ArrayList(Math.max(current.size() - toRemove.size(), 0));
        Iterator currentIterator = current.iterator();
        while (currentIterator.hasNext()) {
            IChangeSetHandle cs = (IChangeSetHandle) currentIterator.next();
            if (!removed.contains(cs.getItemId())) {
                newList.add(cs);
            }
        }
        return newList;
    }

    /**
     * Tells whether the deliver helper allows delivering change sets.
     * 
     * @return True if delivering is allowed, false otherwise.
     * @see #deliver(List, IProgressMonitor)
     */
    public boolean allowsDeliver() {
        return getDeliverHelper().allowsDeliver();
    }

    // Helper Methods

    /**
     * Constructs an import accept helper.
     * 
     * @return an accept helper.
     */
    protected IImportAcceptHelper getAcceptHelper() {
        // The factory is asked on each call, so the helper always uses the participant that init
        // most recently created.
        return factory.createAcceptHelper(importParticipant);
    }

    /**
     * Constructs an import deliver helper.
     * 
     * @return a deliver helper.
     */
    protected IImportDeliverHelper getDeliverHelper() {
        // Likewise uses the current participant and the import workspace as last replaced by init.
        return factory.createDeliverHelper(importParticipant, importWorkspace);
    }

    private void computeOutgoingChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        SyncChangeSetFilterWrapper filter = new SyncChangeSetFilterWrapper(factory.createChangeSetFilter(importParticipant));
        ITeamRepository repo = userWorkspace.teamRepository();

        // Logic -- we just need to go far enough back to determine which
        // change sets were excluded, then we stop looking at more change sets.
        int ticksRemaining = 1000;
        SubMonitor progress = SubMonitor.convert(monitor, ticksRemaining);
        IChangeHistory history = userWorkspace.changeHistory(component);
        // Stops once the filter reports that all its exclusions were found, or when history runs
        // out because previousHistory returned null.
        while (!filter.allDiscarded() && history != null) {
            // Fetch some change set history without the change sets themselves
            int ticks = ticksRemaining / 2;
            // Each batch takes half of the remaining ticks: 500, 250, 125 and so on. Any number of
            // batches therefore fits within the 1000 ticks.
            ticksRemaining -= ticks;
            SubMonitor subProgress = progress.newChild(ticks);
            List recentHist = history.recent(subProgress.newChild(30));
            // Every history entry is expected to be an IChangeHistoryEntryChange, and the cast
            // fails otherwise.
            List recent = new ArrayList(recentHist.size());
            Iterator historyIterator = recentHist.iterator();
            while (historyIterator.hasNext()) {
                IChangeHistoryEntry historyEntry = (IChangeHistoryEntry) historyIterator.next();
                recent.add(((IChangeHistoryEntryChange) historyEntry).changeSet());
            }

            // Fetch the actual change sets
            if (!recent.isEmpty()) {
                // The filter needs full IChangeSet objects, not handles, so the handles are
                // replaced by fetched items.
                recent =
                        repo.itemManager()
                                .fetchCompleteItems(recent,
                                        0,
                                        subProgress.newChild(60));
            }
            // Walks the batch backwards, and each discarded change set is added at the front.
            // Within a batch the discarded list therefore keeps the order of recent, while batches
            // from previousHistory end up before those fetched earlier.
            ListIterator recentIterator = recent.listIterator(recent.size());
            while (recentIterator.hasPrevious()) {
                IChangeSet cs = (IChangeSet) recentIterator.previous();
                filter.excludeChangeSet(cs);
            }

            // Move to next history item
            history = history.previousHistory(subProgress.newChild(recent.isEmpty() ? 70 : 10));
            subProgress.done();
        }

        List outgoing = filter.getDiscardedChangeSets();
        synchronized (lock) {
            this.outgoing = outgoing;
        }
        monitor.done();
    }

    // Inner Classes

    /**
     * This wraps an IChangeSetFilter such that the objects that have been discarded can be
     * retrieved.
     */
    protected static class SyncChangeSetFilterWrapper implements IChangeSetFilter {

        // Instance Variables

        protected IChangeSetFilter filter;
        protected List discardedChangeSets;

        // Constructors

        /**
         * 
         * @param filter The filter to wrap.
         */
        public SyncChangeSetFilterWrapper(IChangeSetFilter filter) {
            this.filter = filter;
            this.discardedChangeSets = new LinkedList();
        }

        // Wrapping Methods

        public boolean allDiscarded() {
            return filter.allDiscarded();
        }

        public boolean excludeChangeSet(IChangeSet changeSet) {
            // Discarded change sets are added to the start of the list; see the ordering note in
            // computeOutgoingChangeSets.
            if (filter.excludeChangeSet(changeSet)) {
                // Add to start of list
                discardedChangeSets.add(0, changeSet);
                return true;
            }
            return false;
        }

        public List getDiscardedChangeSets() {
            return discardedChangeSets;
        }
    }
}
