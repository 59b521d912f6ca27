/*
 * Asks the user, through a status dialog, what to do when shares are out of sync, and turns the
 * answer into an integer code for the filesystem client. Collision and deleted-content dilemmas
 * are handed to a WarnLoadUser, which is built with the same shell, title and backup handler. That
 * backup handler is also what getBackupDilemmaHandler returns. Each non-empty outOfSync call
 * records that out-of-sync shares were seen, so wasOutOfSync can report it afterwards.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A warning dilemma handler that will prompt the user when shares are out of sync.
 */
public class WarnOutOfSync extends OutOfSyncDilemmaHandler {

	/**
	 * Handles the collision and deleted-content dilemmas for this handler, using the same backup
	 * handler as this class.
	 */
	private final WarnLoadUser warnLoadUser;
	private final BackupDilemmaHandler backupHandler;
	/**
	 * Becomes true on the first non-empty outOfSync call, and nothing in this class sets it back
	 * to false.
	 */
	private boolean outOfSyncSharesDetected;
	private final Shell shell;
	private final String dialogTitle;
	
	public WarnOutOfSync(Shell shell, String title) {
		// Uses a WarnBackupUser with the same shell and title as the default backup handler.
		this(shell, title, new WarnBackupUser(shell, title));
	}
	
	public WarnOutOfSync(Shell shell, String title, BackupDilemmaHandler warnBackupHandler) {
		this.shell = shell;
		dialogTitle = title;
		this.backupHandler = warnBackupHandler;
		this.warnLoadUser = new WarnLoadUser(shell, title, backupHandler);
		outOfSyncSharesDetected = false;
	}

	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
		return warnLoadUser.collision(collisions, removedShares, sharesOutOfSync);
	}

	public int outOfSync(final Collection<IShareOutOfSync> sharesOutOfSync) {
		// An empty collection returns 0 at once: no dialog is shown and the detected flag is left
		// unchanged.
		if(sharesOutOfSync.isEmpty()) {
			return 0;
		}
		outOfSyncSharesDetected = true;
		// The anonymous Runnable cannot assign a local variable, so the answer goes into a
		// one-element array. It stays 1 when no workbench is running or the dialog is not
		// confirmed.
		final int[] result = new int[] { 1 };
		final String direction;

		// Collects the shares into an array because getPendingChanges takes an array.
		IShare[] shares = new IShare[sharesOutOfSync.size()];
		int i = 0;
		for (Iterator iterator = sharesOutOfSync.iterator(); iterator.hasNext();) {
			IShareOutOfSync shareOutOfSync = (IShareOutOfSync) iterator.next();
			shares[i] = shareOutOfSync.getShare();
			i++;
		}

		ILocalChange[] changes = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(shares);
		// A single pending change in any of the shares selects the first message for the whole
		// dialog.
		if(changes.length > 0) {
			// has pending local changes
			direction = Messages.WarnOutOfSync_0; 
		} else {
			// has no pending local changes
			direction =Messages.WarnOutOfSync_1; 
		}
		
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// syncExec blocks until run finishes on the UI thread, so result[0] already holds the
			// user's choice when it is returned.
			display.syncExec(new Runnable() {
				public void run() {
					IStatus[] statuses = new IStatus[sharesOutOfSync.size()];
					int i = 0;
					for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
						statuses[i] = FileSystemStatusUtil.getStatusFor(IStatus.INFO, NLS.bind(Messages.WarnOutOfSync_2, shareOutOfSync.getShare().getPath()));
						i++;
					}
					// Sorts case-insensitively by message, and each message is built from a share
					// path, so the entries appear in path order.
					Arrays.sort(statuses, new Comparator<IStatus>() {
						public int compare(IStatus o1, IStatus o2) {
							String msg1 = o1.getMessage();
							String msg2 = o2.getMessage();
							return msg1.compareToIgnoreCase(msg2);
						}
					});
					final IStatus status;
					
					// With two or more shares, the statuses are wrapped in a MultiStatus that
					// carries their count. With exactly one, that status is shown as is, and
					// statuses is never empty because empty input returned earlier.
					if (statuses.length > 1) {
						status = new MultiStatus("com.ibm.team.filesystem.client", IStatus.ERROR, statuses,  NLS.bind(Messages.WarnOutOfSync_3, statuses.length), null); //$NON-NLS-1$
					} else {
						status = statuses[0];
					}
					
					StatusDialog dialog = new StatusDialog(DialogUtil.checkShell(shell), dialogTitle, direction, "" ,status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR); //$NON-NLS-1$

					if (dialog.open() == Status.OK) {
						// Confirming the dialog returns 100, and any other close returns 1.
						result[0] = 100;
					}
				}
			});
		}
		return result[0];
	}

	public boolean willIgnoreAllSharesOutOfSync() {
		return false;
	}

	public boolean isPreserveLocalChangesOnLoadOutOfSync() {
		return true;
	}
	
	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return backupHandler;
	}
	
	public boolean wasOutOfSync() {
		return outOfSyncSharesDetected;
	}
	
	public int deletedContent(Collection<IShareable> contentDeleted) {
		return warnLoadUser.deletedContent(contentDeleted);
	}
	
	
}
