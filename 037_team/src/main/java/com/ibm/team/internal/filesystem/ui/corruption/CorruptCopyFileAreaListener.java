/*
 * Reacts to corrupt copy file area events by collecting their sandbox roots and, after a delay,
 * asking the user in a non-blocking dialog whether to repair or migrate them. corrupt first turns
 * off automatic check-in and records in shouldTurnOnAutoCheckin that it did so. The delayed
 * PromptForRebuildJob shows one dialog at a time and gathers every root reported until that dialog
 * closes. The close handler hands those roots to dialogClosed, which either starts a RebuildCFAJob
 * that restores check-in on success, or drops the repair and warns the user. The roots set is
 * guarded by its own lock, and the check-in flag by the listener instance.
 */
package com.ibm.team.internal.filesystem.ui.corruption;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class CorruptCopyFileAreaListener implements ICorruptCopyFileAreaListener {
	/**
	 * Set only when corrupt found check-in enabled and turned it off. Repair success and
	 * delayRepair each read and clear it under this instance's lock, so check-in is restored at
	 * most once.
	 */
	boolean shouldTurnOnAutoCheckin = false;
	/**
	 * Created lazily by getPrompter; a single job is reused for every event so that roots
	 * accumulate in one set.
	 */
	private PromptForRebuildJob prompter;

	private static final CorruptCopyFileAreaListener instance = new CorruptCopyFileAreaListener();
	
	public static CorruptCopyFileAreaListener getInstance(){
		return instance;
	}
	
	/**
	 * Job to prompt the user to repair the workspace the first time an
	 * corrupt cfa event occurs
	 */
	static class PromptForRebuildJob extends UIJob  {
		/**
		 * Written by promptToRebuild and drained by the close handler, so both lock this set.
		 */
		Set<ILocation> paths = new HashSet<ILocation>();
		
		/**
		 * Non-null while a prompt is open; a later run then opens nothing, and roots added
		 * meanwhile are taken when this dialog closes.
		 */
		ModelessMessageDialog dialog;
		
		public PromptForRebuildJob() {
			super(Messages.CorruptCopyFileAreaListener_0);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			ILocation cfa;
			boolean multiple;
			synchronized(paths){
				if (paths.isEmpty()){
					return Status.OK_STATUS;
				}
				
				// Only the first root decides between migration and repair wording, and it is
				// named in the message when it is the only one.
				cfa = paths.iterator().next();
				multiple = paths.size() > 1;
			}
			String title;
			String message;
			String okButton;
			String cancelButton;
			
			if (RebuildCFAJob.requiresMigration(cfa)){
				title = Messages.CorruptCopyFileAreaListener_MigrationTitle;
				message = Messages.CorruptCopyFileAreaListener_MigrationMessage;
				okButton = Messages.CorruptCopyFileAreaListener_MigrateNow;
				cancelButton = Messages.CorruptCopyFileAreaListener_MigrateLater;
			} else {
				title = Messages.CorruptCopyFileAreaListener_RepairTitle;
				if (multiple){
					int size;
					synchronized(paths){
						size = paths.size();
					}
					message = NLS.bind(Messages.CorruptCopyFileAreaListener_RepairMessageMultiple, size);
				} else {
					message = NLS.bind(Messages.CorruptCopyFileAreaListener_RepairMessage, cfa.toOSString());
				}
				okButton = Messages.CorruptCopyFileAreaListener_RepairNow;
				cancelButton = Messages.CorruptCopyFileAreaListener_RepairLater;
			}
			if (dialog == null){
				dialog = new ModelessMessageDialog(Display.getDefault().getActiveShell(), 
						title, 
						null, // accept the default window icon 
						message, 
						MessageDialog.QUESTION, 
						new String[] { okButton, cancelButton }, 
						-1,
						new ModelessMessageDialog.ICloseHandler(){

					// Called from ModelessMessageDialog.close. Because dialog is cleared and paths
					// drained under one lock, a root reported after this point schedules a fresh
					// prompt instead of being lost.
					public void closed(int returnCode) {
						Set<ILocation> toRepair = new HashSet<ILocation>();
						synchronized(paths){
							dialog = null;
							toRepair.addAll(paths);
							paths.clear();
						}
						getInstance().dialogClosed(returnCode, toRepair, getWin());
					}});
				// The dialog does not block, so the shell is created, shown and activated here,
				// and runInUIThread returns at once.
				dialog.create();
				dialog.getShell().setVisible(true);
				dialog.getShell().setActive();
			}
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}

		/**
		 * Post an update to the list of sandbox paths to ask the user to repair
		 * @param root
		 */
		public void promptToRebuild(ILocation root) {
			synchronized (paths) {
				paths.add(root);
			}
			// The prompt runs 10 seconds (10000 ms) after the report, so roots reported within
			// that delay appear in one prompt.
			schedule(10000);
		}
		
		/**
		 * Lets the job framework skip a run when no roots are pending.
		 */
		public boolean shouldRun() {
			return !paths.isEmpty();
		}
	}

	public void corrupt(ICorruptCopyFileAreaEvent event) {
		if (! event.isCorrupt()){
			// Only prompt for the corruption wizard when the copy file area is actually corrupt.
			return;
		}
		// The flag is set only when check-in was on, so a later repair re-enables only what this
		// listener turned off.
		if (isAutoCheckinEnabled()){
			disableAutoCheckIn();
			synchronized(this){
				shouldTurnOnAutoCheckin = true;
			}
		}
		getPrompter().promptToRebuild(event.getRoot());
	}


	private synchronized PromptForRebuildJob getPrompter() {
		if (prompter == null)
			prompter = new PromptForRebuildJob();
		return prompter;
	}

	static class ModelessMessageDialog extends MessageDialog {
		boolean inShellCloseEvent= false;
		ICloseHandler handler;
		public ModelessMessageDialog(Shell parentShell, String dialogTitle,
				Image dialogTitleImage, String dialogMessage,
				int dialogImageType, String[] dialogButtonLabels,
				int defaultIndex, ICloseHandler handler) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
					dialogImageType, dialogButtonLabels, defaultIndex);
			// Clearing APPLICATION_MODAL and not blocking on open keep the workbench usable while
			// the prompt stays up.
			this.setShellStyle(this.getShellStyle() & ~SWT.APPLICATION_MODAL);
			setBlockOnOpen(false);
			this.handler = handler;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.MessageDialog#close()
		 */
		@Override
		public boolean close() {
			// A close through the window's own close control reports -1, which dialogClosed treats
			// as cancel.
			if (inShellCloseEvent){
				setReturnCode(-1);
			}
			boolean result = super.close();
			if (handler != null){
				handler.closed(getReturnCode());
			}
			return result;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#handleShellCloseEvent()
		 */
		@Override
		protected void handleShellCloseEvent() {
			inShellCloseEvent = true;
			try {
				super.handleShellCloseEvent();
			} finally {
				inShellCloseEvent = false;
			}
		}
		
		interface ICloseHandler {
			void closed(int returnCode);
		}
	}

	final void dialogClosed(int returnCode, Set<ILocation> sandboxPaths, Shell shell) {
		
		// Button 0 is the repair or migrate button and button 1 the later button; -1 falls through
		// to the cancel case.
		switch (returnCode) {
		case -1:
			// Escape
			// Treat this the same as cancel;
		case 1:
			//Cancel;
			delayRepair();
			break;
		case 0:
			//Ok
			repair(shell, sandboxPaths);
			break;
		default:
			StatusUtil.log("com.ibm.team.filesystem.ide.ui", "Unknown result " + returnCode); //$NON-NLS-1$ //$NON-NLS-2$
			delayRepair();
			break;
		}

	}
	private void repair(Shell shell, Set<ILocation> sandboxPaths) {
		List<ISandbox> sandboxes = new ArrayList<ISandbox>();
		// Every gathered root becomes a sandbox, and one RebuildCFAJob covers all of them.
		for(ILocation sandboxPath : sandboxPaths){
			ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(sandboxPath, true);
			sandboxes.add(sandbox);
		}
		new RebuildCFAJob(sandboxes){

			@Override
			public void success(IStatus status) {
				boolean enable;
				synchronized(CorruptCopyFileAreaListener.this){
					enable = shouldTurnOnAutoCheckin;
					shouldTurnOnAutoCheckin = false;
				}
				if (enable){
					enableAutoCheckIn();
				}
			}
			
		}.schedule(shell);
	}

	private boolean disableAutoCheckIn(){
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean oldValue = store.getBoolean("auto commit"); //$NON-NLS-1$
		store.setValue("auto commit", false); //$NON-NLS-1$
        // The "auto commit" preference and the sync manager's auto-save are switched together;
        // enableAutoCheckIn switches the same pair back.
        ILocalSynchronizationManager syncManager = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        syncManager.setAutoSave(false);
		return oldValue;
	}
	
	private boolean isAutoCheckinEnabled(){
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		return store.getBoolean("auto commit"); //$NON-NLS-1$
	}
	
	private void enableAutoCheckIn(){
		IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		store.setValue("auto commit", true); //$NON-NLS-1$
        ILocalSynchronizationManager syncManager = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        syncManager.setAutoSave(true);
	}

	private void delayRepair() {
		boolean enabled;
		synchronized(this){
			enabled = shouldTurnOnAutoCheckin;
			shouldTurnOnAutoCheckin = false;
		}
		
		// After a declined repair the flag is already cleared, so a later successful repair leaves
		// check-in off; the user gets a non-blocking warning with a single OK button instead.
		if (enabled){
			new ModelessMessageDialog(getWin(), 
				Messages.CorruptCopyFileAreaListener_TurnOffAutoCheckin, 
				null, // accept the default window icon
				Messages.CorruptCopyFileAreaListener_AutoCheckinTurnedOff, 
				MessageDialog.WARNING, 
				new String[] { IDialogConstants.OK_LABEL }, 0, null).open();
		}
	}

	/**
	 * Returns null when there is no active workbench window; callers pass that result on as the
	 * dialog's parent shell.
	 */
	static Shell getWin() {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (win == null) return null;
		return win.getShell();
	}
}
