/*
 * Runs a version-ID command against a team repository: execute checks Jazz admin permission, lifts
 * the connection timeout, opens a console log, then hands off to the subclass's internalExecute.
 * Subclasses call createProgressMonitor before a long service call; it returns a repository-side
 * monitor item and schedules a job that periodically fetches that item and prints its message.
 * execute's finally block cancels the job, so polling stops once internalExecute returns or
 * throws.
 */
package com.ibm.team.scm.repotools.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.ILog;
import com.ibm.team.repotools.commands.remote.RemoteRepositoryCommand;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

abstract class AbstractVersionIDsCommand extends RemoteRepositoryCommand {
    static final String ARG_INPUT_FILE = "existingVersionsInputFile"; //$NON-NLS-1$
    static final String ARG_OUTPUT_FILE = "consolidatedVersionsOutputFile"; //$NON-NLS-1$
    static final String ARG_REPLACE = "replace"; //$NON-NLS-1$
    /**
     * Subclasses compare file arguments against this literal and pass null instead of a path when
     * it matches.
     */
    static final String ARG_NONE_VALUE = "<none>"; //$NON-NLS-1$
    /**
     * Assigned in execute before internalExecute runs; print and the polling job dereference it.
     */
    private ILog consoleLog;
    private Job progressMonitoringJob;
    /**
     * Returns 1 without doing any work when the user lacks admin permission; otherwise returns the
     * subclass's exit code.
     */
    protected final int execute() throws Exception {
        final boolean isAdmin = assertJazzAdminsPermission();
        if (!isAdmin) {
            return 1;
        }
        ITeamRepository repository = teamRepository();
        repository.setConnectionTimeout(0);     // no timeout
        consoleLog = createConsoleLog();
        try {
            return internalExecute();
        } finally {
            if (progressMonitoringJob != null) {
                progressMonitoringJob.cancel();
            }
        }
    }
    abstract int internalExecute() throws Exception;
    private void print(String msg) {
        consoleLog.logInfo(msg);
        getLog().logDebug(msg);
    }
    IRepositoryProgressMonitorHandle createProgressMonitor() {
        final IRepositoryProgressMonitor repositoryMonitor = IRepositoryProgressMonitor.ITEM_FACTORY.createItem(new NullProgressMonitor());
        // Sleeps in 100 ms ticks; after 100 ticks (about 10 s) it fetches the monitor item once
        // and resets the count. tries is never reset, so failures add up over the job's life and
        // the eleventh TeamRepositoryException logs an error and ends polling.
        progressMonitoringJob = new Job("") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                int tries = 0;
                int time = 0;
                while (true) {
                    time += 1;
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                        return Status.CANCEL_STATUS;
                    }
                    if (time == 100) {
                        try {
                            IRepositoryProgressMonitor current = (IRepositoryProgressMonitor) teamRepository().itemManager().fetchCompleteItem(repositoryMonitor, 1, null);
                            print(current.getMessage());
                        } catch (ItemNotFoundException e) {
                            // ignored; fetched again on the next round
                        } catch (TeamRepositoryException e) {
                            if (++tries > 10) {
                                consoleLog.logError(Messages.AbstractVersionIDsCommand_ProgressReportingFailure, e);
                                getLog().logError(Messages.AbstractVersionIDsCommand_ProgressReportingFailure, e);
                                return Status.CANCEL_STATUS;
                            }
                        }
                        time = 0;
                    }
                }
            }
        };
        // The first poll starts 10 s after scheduling, so a command that finishes sooner prints no
        // progress.
        progressMonitoringJob.schedule(10000);
        return repositoryMonitor;
    }
    protected String getJazzPermissionsRequiredErrorMessage(String userId, String repositoryURL) {
        return NLS.bind(Messages.CreateVersionIDsCommand_JazzPermissionsRequired, (userId), repositoryURL);
    }

}
