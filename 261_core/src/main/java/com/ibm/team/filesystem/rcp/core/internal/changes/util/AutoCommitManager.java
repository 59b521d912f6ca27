package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.IAutoCommitParticipant;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Decides whether a change source is checked in now or queued until the participant calls
 * autoCommit. Without a participant, every source is checked in at once.
 */
public class AutoCommitManager {

    enum RequestResult {
        UNSET,
        ALLOW,
        DENY
    }
    
    /**
     * Starts as UNSET. Only ALLOW leads to an immediate check-in, so a participant that neither
     * allows nor denies causes the source to be queued.
     */
    private static class AutoCommitRequest implements IAutoCommitParticipant.IAutoCommitRequest {
        RequestResult result = RequestResult.UNSET;

        public void allow() {
            result = RequestResult.ALLOW;
        }

        public void deny() {
            result = RequestResult.DENY;
        }

        RequestResult getResult() {
            return result;
        }
    }

    /**
     * Instance: use getInstance to retrieve it.
     */
    private static AutoCommitManager instance = null;   

    IAutoCommitParticipant participant = null;
    private final Object participantLock = new Object();

    
    public static synchronized AutoCommitManager getInstance() {
        if (instance == null) {
            instance = new AutoCommitManager();
        }
        return instance;
    }

    private IAutoCommitParticipant getParticipant() {
        synchronized(participantLock) {
            return participant;
        }
    }
    
    /**
     * Schedule a change source for auto commit
     * @param source
     * @param handler
     * @param progress
     */
    public void enqueueSource(LocalChangeSource source, CommitDilemmaHandler handler, IProgressMonitor progress) {
        // The participant is read once. Replacing it after this point does not affect this call.
        IAutoCommitParticipant participant = getParticipant();

        if (participant == null) {
            // If there isn't an autocommit participant present, just go ahead and autocommit it
            source.autoCheckin(handler,progress);
            return;
        }

        AutoCommitRequest req = new AutoCommitRequest();
        
        // A participant that throws is logged, and the source is queued as if it had been denied.
        try {
            participant.autocommitRequested(req);
        } catch (Exception e) {
            LoggingHelper.log(FileSystemStatus.getStatusFor(e));
            enqueueSource(handler, source);
            return;
        }

        if (req.getResult() == RequestResult.ALLOW) {
            source.autoCheckin(handler,progress);
        } else {
            enqueueSource(handler, source);
        }

    }

    private static class QueueRecord {
        final LocalChangeSource source;
        final CommitDilemmaHandler handler;
        
        public QueueRecord(LocalChangeSource s, CommitDilemmaHandler h) {
            source = s;
            handler = h;
        }
    }
    
    private LinkedList<QueueRecord> queue = new LinkedList<QueueRecord>();
    
    /**
     * Schedule the source for a later check in, unless auto save has been turned off.
     * 
     * @param handler
     * @param source
     */
    private void enqueueSource(CommitDilemmaHandler handler, LocalChangeSource source) {
        // Drops the source if auto save is already off. autoCommit checks the flag again when the
        // source is taken off the queue.
        ILocalSynchronizationManager syncMgr = source.getModel().getComponentSyncModel().getLocalSynchronizationManager();
        if (!syncMgr.getAutoSave()) {
            return;    // we have been turned off before we got called
        }
        
        synchronized(queue) {
            queue.add(new QueueRecord(source, handler));
        }
    }

    /**
     * Called by a participant to allow the queued up sources to be auto committed.
     * Everything is taken off the queue and run; failures are collected in the returned status.
     * 
     * @param progress
     * @return
     */
    public IStatus autoCommit(IProgressMonitor progress) {
        SubMonitor monitor = SubMonitor.convert(progress);
        
        int sourcesToProcess = 1;
        int sourcesProcessed = 0;
        
        MultiStatus errors = new MultiStatus("com.ibm.team.filesystem.rcp.core", -1, Messages.AutoCommitManager_ProgressMessage, null); //$NON-NLS-1$
        
        for (;;) {
            
            QueueRecord qr = null;
            
            try {
                // Since we are going to be updating status for the benefit of the user,
                // poll each queue record as we pop it off of the queue so that the status
                // we display is accurate. 
                synchronized (queue) {
                    // Size is read before remove, so it includes the record being taken. For 3
                    // queued records, the first pass sees 3. remove on an empty queue throws
                    // NoSuchElementException, which ends the loop.
                    sourcesToProcess = queue.size();
                    qr = queue.remove();
                }
            } catch (NoSuchElementException e) {
                break;
            }
            
            ILocalSynchronizationManager syncMgr = qr.source.getModel().getComponentSyncModel().getLocalSynchronizationManager();

            if (! syncMgr.getAutoSave()) {
                continue;  // auto save has been turned off - skip it
            }

            
            // Work remaining is reset on every pass because sources can be queued while earlier
            // ones are being checked in. Those sources are handled in this same call.
            monitor.setWorkRemaining(sourcesToProcess);
            monitor.setTaskName(NLS.bind(Messages.AutoCommitManager_Errors, sourcesProcessed++, sourcesToProcess));
            // Check-in runs outside the queue lock, so enqueueing is not blocked while it runs.
            IStatus result = qr.source.autoCheckin(qr.handler, monitor.newChild(1));
            
            
            // A null result counts as success. Only results that are not OK are collected.
            if (result != null && ! result.isOK()) {
                errors.add(result);
            }
            
        }
        
        
        // An empty MultiStatus is never returned. Without failures the result is OK_STATUS.
        if (errors.getChildren().length > 0) {
            return errors;
        } else {
            return Status.OK_STATUS;
        }
    }
    
    /**
     * The new participant is installed before the old one is uninstalled, both under the lock.
     * Passing null only uninstalls the current participant. The controller's commit discards the
     * status from autoCommit.
     */
    public void setParticipant(IAutoCommitParticipant part) {
        synchronized(participantLock) {
            IAutoCommitParticipant oldPart = participant;
            participant = part;
            if (part != null) {
                part.install(new IAutoCommitParticipant.IAutoCommitController() {

                    public void commit(IProgressMonitor progress) {
                        autoCommit(progress);
                    }
                });
            }
            if (oldPart != null) {
                oldPart.uninstall();
            }
        }
    }
    
    public void userCommitted() {
        IAutoCommitParticipant participant = getParticipant();
        if (participant != null) {
            participant.userCommitted();
        }
    }
}
