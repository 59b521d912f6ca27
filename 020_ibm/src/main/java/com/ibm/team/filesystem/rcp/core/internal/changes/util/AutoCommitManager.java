/*
 * Decides whether a local change source is checked in immediately or held in a queue until an
 * installed participant triggers a commit. With no participant, check-in is immediate. With one,
 * each source needs an explicit allow; otherwise it is queued while auto-save is on. autoCommit
 * drains the queue and gathers failures. The singleton's participant is read and replaced under
 * participantLock.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.IAutoCommitParticipant;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class AutoCommitManager {
	/**
	 * UNSET remains when a participant calls neither allow nor deny, and it is handled the same as
	 * DENY.
	 */
	enum RequestResult {
		UNSET,
		ALLOW,
		DENY
	}
	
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
	
	
	private static AutoCommitManager instance = null;
	
	IAutoCommitParticipant participant = null;
	private final Object participantLock = new Object();
	
	/**
	 * The lazy creation is guarded by the class lock, so concurrent first callers get one shared
	 * instance.
	 */
	public static synchronized AutoCommitManager getInstance() {
		if (instance == null)
			instance = new AutoCommitManager();
		return instance;
	}
	
	
	
	private IAutoCommitParticipant getParticipant() {
		synchronized (participantLock) {
			return participant;
		}
	}
	
	public void enqueueSource(LocalChangeSource source, CommitDilemmaHandler handler, IProgressMonitor progress) {
		IAutoCommitParticipant participant = getParticipant();
		if (participant == null) {
			source.autoCheckin(handler, progress);
			return;
		}
		
		AutoCommitRequest req = new AutoCommitRequest();
		try {
			participant.autocommitRequested(req);
		} catch (Exception e) {
			// A participant that throws is logged, and its source is queued rather than checked
			// in.
			StatusUtil.log(FileSystemStatusUtil.getStatusFor(e));
			enqueueSource(handler, source);
			return;
		}
		
		if (req.getResult() == RequestResult.ALLOW) {
			source.autoCheckin(handler, progress);
		} else {
			enqueueSource(handler, source);
		}
	}
	
	private static class  QueueRecord {
		final LocalChangeSource source;
		final CommitDilemmaHandler handler;
		
		public QueueRecord(LocalChangeSource s, CommitDilemmaHandler h) {
			source = s;
			handler = h;
		}
	}
	
	private LinkedList<QueueRecord> queue = new LinkedList<QueueRecord>();
	/**
	 * The auto-save setting is checked at enqueue time, so sources are silently dropped when
	 * auto-save is off.
	 */
	private void enqueueSource(CommitDilemmaHandler handler, LocalChangeSource source) {
		ILocalSynchronizationManager syncMgr = source.getModel().getComponentSyncModel().getLocalSynchronizationManager();
		if (!syncMgr.getAutoSave())
			return;
		
		synchronized (queue) {
			queue.add(new QueueRecord(source, handler));
		}
	}
	
	public IStatus autoCommit(IProgressMonitor m) {
		SubMonitor monitor = SubMonitor.convert(m);
		
		int sourcesToProcess = 1;
		int sourcesProcessed = 0;
		MultiStatus errors = new MultiStatus("com.ibm.team.filesystem.rcp.core", -1, Messages.AutoCommitManager_ProgressMessage, null);
		// The loop ends only when remove() finds the queue empty. Records added while draining are
		// picked up in the same call.
		while(true) {
			
			QueueRecord qr = null;
			try {
				synchronized (queue) {
					// The size is read before the remove, so it counts the record being processed.
					// It is used as the remaining work for the progress bar.
					sourcesToProcess = queue.size();
					qr = queue.remove();
				}
			} catch (NoSuchElementException e) {
				break;
			}

			ILocalSynchronizationManager syncMgr = qr.source.getModel().getComponentSyncModel().getLocalSynchronizationManager();
			// Auto-save is checked again because it may have been turned off since the record was
			// queued; such records are discarded.
			if (!syncMgr.getAutoSave())
				continue;
				
			monitor.setWorkRemaining(sourcesToProcess);
			monitor.setTaskName(NLS.bind(Messages.AutoCommitManager_Errors, sourcesProcessed++, sourcesToProcess));
			
			IStatus result = qr.source.autoCheckin(qr.handler, monitor.newChild(1));
			
			if(result != null && !result.isOK()) {
				errors.add(result);
			}
		}
		
		if (errors.getChildren().length > 0)
			return errors;
		return Status.OK_STATUS;
	}
	
	public void setParticipant(IAutoCommitParticipant part) {
		synchronized (participantLock) {
			IAutoCommitParticipant oldPart = participant;
			participant = part;
			
			if (part != null) {
				// The new participant is installed before the old one is uninstalled, with both
				// steps under the lock. Commits it triggers run autoCommit, and the resulting
				// status is discarded.
				part.install(new IAutoCommitParticipant.IAutoCommitController() {
					public void commit(IProgressMonitor m) {
						autoCommit(m);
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
		if (participant != null)
			participant.userCommitted();
	}
}
