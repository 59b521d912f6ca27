/*
 * Resolves mark-as-merged dilemmas by prompting on the UI thread and turning each dialog result
 * into an integer code. Out-of-sync, backup and deleted-content questions go to an internal
 * WarnOutOfSync created with the same shell and title. Two flags change behaviour without a
 * prompt: confirmCheckin (false by default) and allowUnmerged (true by default). Each dialog runs
 * through Display.syncExec, so the calling thread waits for the user's answer. The answer is
 * passed back through a one-element array.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class WarnResolveAsMergedUser extends MarkAsMergedDilemmaHandler {

	/**
	 * While false, uncheckedInChanges returns 0 without showing a dialog.
	 */
	private boolean confirmCheckin;
	/**
	 * When false, unmergedChanges warns the user and returns 1 instead of 0.
	 */
	private boolean allowUnmerged = true;
	private final WarnOutOfSync warnOutOfSync;
	private final Shell shell;
	private final String title;
	
	public WarnResolveAsMergedUser(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
		warnOutOfSync = new WarnOutOfSync(shell, title);
	}
	
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return warnOutOfSync;
	}
	
	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return warnOutOfSync.getBackupDilemmaHandler();
	}
	
	public int uncheckedInChanges(Collection<ILocalChange> changes) {
		// Starts from 1 and changes it to 0 only when the user presses OK. Without a running
		// workbench the method returns 1.
		if (confirmCheckin) {
			final int[] result = new int[] { 1 };

			if (PlatformUI.isWorkbenchRunning()) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				
				display.syncExec(new Runnable() {
					public void run() {
						MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
						dialog.setText(Messages.WarnResolveAsMergedUser_0);
						dialog.setMessage(Messages.WarnResolveAsMergedUser_1);
						if (dialog.open() == SWT.OK)
							result[0] = 0;
					}
				});
			}
			
			return result[0];
		}
		
		return 0;
	}

	public int unmergedChanges(Collection<ILogicalChange> changes) {
		// The default returns 0 without looking at the changes.
		if (allowUnmerged) {
			return 0;
		}

		if (PlatformUI.isWorkbenchRunning()) {
			// More than one change selects the plural message. One change, or an empty collection,
			// selects the other message.
			String message = (changes.size() > 1) ? Messages.WarnResolveAsMergedUser_2 : Messages.WarnResolveAsMergedUser_6;
			JFaceUtils.showMessageBlocking(Messages.WarnResolveAsMergedUser_3, message, MessageDialog.WARNING);
		}
		
		// Returns 1 whatever the user clicks in the warning, and also when no workbench is
		// running.
		return 1;
	}

	public int missingRequiredChanges(final Collection<ILogicalChange> requiredChanges) {
		// Returns 1 unless the conflict dialog is shown and confirmed, in which case it returns 0.
		final int[] result = new int[] { 1 };
		
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			
			display.syncExec(new Runnable() {
				public void run() {
					ListDialog dialog = DialogUtil.createConflictDialog(shell, requiredChanges, Messages.WarnResolveAsMergedUser_4, Messages.WarnResolveAsMergedUser_5);
					
					if (dialog.open() == Status.OK) {
						result[0] = 0;
					}
				}
			});
		}
		
		return result[0];
	}

	public int deletedContent(Collection<IShareable> contentDeleted) {
		return warnOutOfSync.deletedContent(contentDeleted);
	}
	
	public Shell getShell() {
		return shell;
	}
	
	/**
	 * Returns <code>true</code> if the user will be prompted before checking in active changes
	 * and <code>false</code> otherwise.
	 */
	public boolean isConfirmCheckin() {
		return confirmCheckin;
	}

	/**
	 * Sets if the user will be prompted before checking in active changes.
	 */
	public void setConfirmCheckin(boolean confirmCheckin) {
		this.confirmCheckin = confirmCheckin;
	}
	
	/**
	 * Returns <code>true</code> if the marking of parents as merged is allowed when 
	 * the associated changes of a parent weren't merged, else <code>false</code>.
	 */
	public boolean isAllowUnmerged() {
		return allowUnmerged;
	}

	/**
	 * Sets if the marking of parents as merged is allowed when the associated changes
	 * of a parent weren't merged.
	 */
	public void setAllowUnmerged(boolean allowUnmerged) {
		this.allowUnmerged = allowUnmerged;
	}

	@Override
	public int predecessorContentDeletedErrors(Collection<IShareable> failedUploads) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		final Collection<IRelativeLocation> input = new ArrayList<IRelativeLocation>();
		final int[] result = new int[]{1};
		
		// Each shareable is shown by its local path, and LabelProvider renders each path as text.
		for(IShareable share: failedUploads) {
			input.add(share.getLocalPath());
		} 
		
		display.syncExec(new Runnable() {
			public void run() {
				// Button ids 2 and 3 are custom, and the skip button (3) is the default.
				// buttonPressed stores the pressed id as the return code and closes the dialog, so
				// open() returns that id.
				ListDialog dialog= new ListDialog(shell) {
					@Override
					protected void createButtonsForButtonBar(Composite parent) {
						createButton(parent, 2, Messages.WarnResolveAsMergedUser_checkinButton, false);
						createButton(parent, 3, Messages.WarnResolveAsMergedUser_skipButton, true);
						createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
					}
					
					@Override
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
						setReturnCode(buttonId);
						close();
					}
				};
			
				dialog.setInput(input);
				dialog.setTitle(title);
				dialog.setMessage(Messages.WarnResolveAsMergedUser_contentDeletedMessage);
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider());

				result[0] = dialog.open();
			}

		});
		
		// Maps button 2 to 0 and button 3 to 3. Cancel, or any other way of closing the dialog,
		// gives 1.
		if (result[0] == 2) {
			return 0;
		} else if (result[0] == 3) {
			return 3;
		} 
		return 1;
	}

	@Override
	public int inaccessibleForUpdate(final Collection<IShareable> shareables) {
		final int[] result = new int[] {1};
		
		final Collection<IRelativeLocation> input = new ArrayList<IRelativeLocation>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		for(IShareable share: shareables) {
			input.add(share.getLocalPath());
		} 
		
		display.syncExec(new Runnable() {
			public void run() {
				// Offers only OK and Cancel, with Cancel as the default button. The return code is
				// the id of the pressed button.
				ListDialog dialog= new ListDialog(shell) {
					@Override
					protected void createButtonsForButtonBar(Composite parent) {
						createButton(parent, OK, IDialogConstants.OK_LABEL, false);
						createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, true);
					}
					
					@Override
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
						setReturnCode(buttonId);
						close();
					}
				};
			
				dialog.setInput(input);
				dialog.setTitle(title);
				dialog.setMessage(Messages.WarnResolveAsMergedUser_inaccessibleForUpdateMsg);
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider());
				
				result[0] = dialog.open();
			}
		});
		
		// Returns the dialog code unchanged, which is the OK id or the Cancel id.
		return result[0];
	}

	@Override
	public int siblingSharesToAdd(final Collection<IShareable> shareables) {
		final int[] result = new int[] {1};
		
		final Collection<IRelativeLocation> input = new ArrayList<IRelativeLocation>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		for(IShareable share: shareables) {
			input.add(share.getLocalPath());
		} 
		
		display.syncExec(new Runnable() {
			public void run() {
				// Uses the same OK/Cancel list dialog as inaccessibleForUpdate, differing only in
				// its message. The dialog code is returned unchanged.
				ListDialog dialog= new ListDialog(shell) {
					@Override
					protected void createButtonsForButtonBar(Composite parent) {
						createButton(parent, OK, IDialogConstants.OK_LABEL, false);
						createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, true);
					}
					
					@Override
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
						setReturnCode(buttonId);
						close();
					}
				};
			
				dialog.setInput(input);
				dialog.setTitle(title);
				dialog.setMessage(Messages.WarnResolveAsMergedUser_siblingSharesAddedMsg);
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider());
				
				result[0] = dialog.open();
			}
		});
		
		return result[0];
	}
}
