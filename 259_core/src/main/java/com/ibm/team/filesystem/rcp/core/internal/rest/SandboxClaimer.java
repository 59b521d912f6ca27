/*
 * Keeps the daemon registry's list of sandboxes in step with the SharingManager's registered
 * sandboxes. storeKnownSandboxes writes the full list once in a background job, and change
 * rewrites it on the notifying thread when a batch contains an event with one of the listed
 * reasons. Both paths write the complete current list through the daemon's registry.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SandboxClaimer implements ICopyFileAreaListener {

    private static final Log log = LogFactory.getLog(SandboxClaimer.class.getName());

    private final FSDaemon daemon;

    public SandboxClaimer(FSDaemon fsDaemon) {
        this.daemon = fsDaemon;
    }

    @Override
    public void change(ICopyFileAreaEvent[] copyOfEvents) {
        for (ICopyFileAreaEvent event : copyOfEvents) {
            switch (event.getReason()) {
            // Only these event reasons trigger a rewrite of the sandbox list
            case 9:
            case 10:
                try {
                    // Runs with no progress monitor; a failure is logged and not rethrown to the
                    // event source.
                    daemon.getDaemonRegistry().writeSandboxes(daemon, SharingManager.getInstance().getRegisteredSandboxes(), null);
                } catch (FileSystemClientException e) {
                    log.error(Messages.SandboxClaimer_COULD_NOT_UPDATE_DIRECTORY_LIST, e);
                }
                // Stops at the first matching event, because one write of the complete list covers
                // the whole batch.
                return;
            }
        }
    }
    
    /**
     * A single reusable job; a failed write is returned as an ERROR status rather than thrown.
     */
    private final Job initialStorageJob = new Job(Messages.SandboxClaimer_START_STORING_DIRECTORY_PATHS) {
        @Override
        protected IStatus run(IProgressMonitor progress) {
            try {
                daemon.getDaemonRegistry().writeSandboxes(daemon, SharingManager.getInstance().getRegisteredSandboxes(), progress);
            } catch (FileSystemClientException e) {
                return new Status(IStatus.ERROR, "com.ibm.team.filesystem.client.daemon", Messages.SandboxClaimer_COULD_NOT_UPDATE_DIRECTORY_LIST, e);
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Do this potentially slow thing as a job.
     */
    public void storeKnownSandboxes() {
        // Returns at once, and the write happens later on a job thread.
        initialStorageJob .schedule();
    }
}
