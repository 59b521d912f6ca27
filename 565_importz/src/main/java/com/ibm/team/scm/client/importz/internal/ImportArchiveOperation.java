/*
 * Imports a change set archive into a component of a given workspace connection, with a migration
 * factory supplying the progress name and an optional import participant. performImport simply
 * calls run. run opens the archive through the import data, runs doImport, and closes the archive
 * afterwards only if openArchive said to. doImport builds a ChangeSetArchiveImporter, attaches the
 * participant when the factory supplies one, imports into the user's workspace, and keeps the
 * importer's statistics for getStats. A static helper returns the single change set of a
 * component's initial baseline, and a nested filter always keeps that change set on top of a user
 * filter.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.IChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Operation used for importing an external change set archive. This is an
 * implementation of {@link IChangeSetArchiveImporter}.
 * </p>
 */
public class ImportArchiveOperation extends AbstractImportOperation implements IChangeSetArchiveImporter {

    /**
     * Target of the import; it is also handed to the factory when it creates the import
     * participant.
     */
    private IWorkspaceConnection userWorkspace;
    private IComponent component;
    /**
     * Kept here as well as passed to the superclass, because doImport uses it for the progress
     * title, the participant and the importer.
     */
    private IMigrationFactory factory;
    /**
     * Stays null until a doImport call returns normally; it is then replaced by the importer's
     * statistics.
     */
    private IChangeArchiveStatistics stats;

    /**
     * userWorkspace and component must be non-null, or Assert throws; factory is not checked here.
     */
    public ImportArchiveOperation(IImportData importData, IWorkspaceConnection userWorkspace, IComponent component, IMigrationFactory factory) {
        super(factory, importData);
        Assert.isNotNull(userWorkspace);
        Assert.isNotNull(component);
        this.userWorkspace = userWorkspace;
        this.component = component;
        this.factory = factory;
    }

    /**
     * The close sits in finally, so the archive is closed even when the import throws; when
     * openArchive returns false, the archive is left as it was.
     */
    @Override
    public void run(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException{
        // Open archive
        boolean closeArchive = false;
        try {
            // If openArchive itself throws, closeArchive is still false and no close is attempted.
            closeArchive = getImportData().openArchive(monitor);
            doImport(getImportData(), monitor);
        } finally {
            if (closeArchive) {
                getImportData().closeArchive();
            }
        }
    }



        /**
         * Do the import.
         *
         * @param monitor progress monitor
         * @throws FileSystemException
         */
        private void doImport(IImportData importData, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

            // The factory's name fills the single placeholder of ImportArchiveOperation_0 to form
            // the progress title.
            String message = NLS.bind(SCMImportMessages.ImportArchiveOperation_0, factory.getName());
            // The total is 100 units. Only 80 are handed to the import below; monitor.done at the
            // end completes the other 20.
            SubMonitor progress = SubMonitor.convert(monitor, message, 100);
            progress.setTaskName(message);

            // Cancellation is checked only once here, before any work; after that it is left to
            // the importer's child monitor.
            if (progress.isCanceled()) {
                throw new OperationCanceledException();
            }
            IChangeSetHandle initial = null;
            ImportChangeSetFilter filter = null;

            IWorkspaceConnection importWorkspace = userWorkspace;
            ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(factory, importData);

            // The factory may return null, and the importer then runs without a participant.
            IImportParticipant importParticipant = factory.createImportParticipant(userWorkspace, component, importData);
            if (importParticipant != null) {
                importer.addImportParticipant(importParticipant);
            }

            importer.importChangeSetArchive(importWorkspace, component, false,
                                            progress.newChild(80));

            // This runs only if the import returns normally, so after a failure getStats still
            // returns the previous value, which is null on the first run.
            stats = importer.getStats();
            monitor.done();
        }


        /**
         * Return the change set of the component's initial baseline.
         *
         * @param component
         * @param repository
         * @param monitor
         * @return  initial change set
         * @throws TeamRepositoryException
         * @throws IllegalStateException if the initial baseline does not have exactly one change set
         */
        /*package*/static IChangeSetHandle getInitialCS(IComponent component, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
            // The 100 units are split 50/50 between opening the baseline connection and reading
            // its recent history.
            SubMonitor sm = SubMonitor.convert(monitor, 100);
            IBaselineHandle initial = component.getInitialBaseline();
            IBaselineConnection bc = SCMPlatform.getWorkspaceManager(repository).getBaselineConnection(initial, sm.newChild(50));
            IChangeHistory hist = bc.changeHistory();
            List<IChangeHistoryEntryChange> recent = hist.recent(sm.newChild(50));
            // Exactly one history entry is required: both zero entries and two or more throw
            // IllegalStateException with ImportArchiveOperation_2.
            if (recent.size() != 1) {
                throw new IllegalStateException(SCMImportMessages.ImportArchiveOperation_2);
            }
            // Cancellation is seen only after both remote calls have finished, and it then
            // discards their result.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            monitor.done();
            return recent.get(0).changeSet();
        }

        /**
         * Restrict the filter to the initial change set in case
         * it wasn't included in the user filter.
         */
        /*package*/static class ImportChangeSetFilter implements IChangeSetFilter {
            /**
             * May be null, in which case only the first change set passes.
             */
            private IChangeSetFilter userFilter;
            private IChangeSetHandle firstChangeSet;

            /**
             * @param userFilter  the user-chosen filter, or null
             * @param firstChangeSet  the change set that is always included
             */
            public ImportChangeSetFilter(IChangeSetFilter userFilter, IChangeSetHandle firstChangeSet) {
                this.userFilter = userFilter;
                this.firstChangeSet = firstChangeSet;
            }

            /* (non-Javadoc)
             * @see com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter#excludeChangeSet(com.ibm.team.scm.common.IChangeSet)
             */
            @Override
            public boolean excludeChangeSet(IChangeSet changeSet) {
                // always unconditionally include the first one
                if (firstChangeSet.sameItemId(changeSet)) {
                    // Matched by item id, so the first change set is kept in whatever state the
                    // caller's object holds.
                    return false;
                }
                // A change set is kept if the user filter does not exclude it. With no user
                // filter, every change set except the first one is excluded.
                if (userFilter != null && !userFilter.excludeChangeSet(changeSet)) {
                    return false;
                }
                return true;
            }

            /* (non-Javadoc)
             * @see com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter#allDiscarded()
             */
            @Override
            public boolean allDiscarded() {
                // Answers for the user filter alone, even though the first change set still passes
                // excludeChangeSet; with no user filter it returns false.
                if (userFilter != null && userFilter.allDiscarded()) {
                    return true;
                }
                return false;
            }

            public IChangeSetFilter getUserFilter() {
                return userFilter;
            }
        }

        /**
         * Null before the first import that completes.
         */
        public IChangeArchiveStatistics  getStats() {
            return this.stats;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.scm.client.importz.IChangeSetArchiveImporter#performImport(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        public void performImport(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
            // Behaves exactly like run, and its exceptions propagate unchanged.
            run(monitor);
        }
}
