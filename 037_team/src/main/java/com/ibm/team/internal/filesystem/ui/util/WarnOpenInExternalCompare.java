/*
 * Handles dilemmas from opening a comparison in an external compare tool. Property differences
 * fall back to the internal compare editor, while the other cases show a blocking message and
 * return a fixed code. Before any editor opens, doOpenInternalCompare consults the
 * compare_properties preference or asks the user, and the editor is then opened later through the
 * UI context. Each handler echoes its error message when tracing is on.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenInExternalCompareDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.compare.ShareableComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class WarnOpenInExternalCompare extends OpenInExternalCompareDilemmaHandler {

	/**
	 * Read once per instance from the jazz.scm.externalCompare.trace system property; any value
	 * other than true, ignoring case, leaves tracing off.
	 */
	private final boolean TRACE = Boolean.parseBoolean(System.getProperty("jazz.scm.externalCompare.trace", Boolean.toString(false)));
	private UIContext context;

	public WarnOpenInExternalCompare(UIContext context) {
		this.context = context;
	}

	protected UIContext getContext(){
		return context;
	}
	
	@Override
	public int differentProperties(ComparePropertiesState comparison, String errorMessage) throws TeamRepositoryException {
				
		// A shareable comparison compares the local file with a remote state, while any other
		// comparison compares two file states using their own labels.
		if (comparison instanceof ShareableComparePropertiesState) {
			ShareableComparePropertiesState scps = (ShareableComparePropertiesState) comparison;
			openFilteredLocalFileCompareEditor(scps.getShareable(), scps.getRight());
		} else {
			openFilteredFileChangeCompareEditor(comparison.getLeft(), comparison.getLeftLabel(), comparison.getRight(), comparison.getRightLabel());
		}
		TRACE(errorMessage);
		return 0;
	}

	@Override
	public int filesMovedButDidNotChangeStatesInRemoteCompare(FileState leftState, FileState rightState, String errorMessage) {
		JFaceUtils.showMessageBlocking(
				Messages.WarnOpenInExternalCompare_8,
				NLS.bind(Messages.WarnOpenInExternalCompare_9, rightState.getPath(), new Object[]{leftState.getPath()}),
				new String[] { IDialogConstants.OK_LABEL }, 
				4);
		TRACE(errorMessage);
		return 1;
	}

	@Override
	public int mergeHasUnloadedComponent(IComponentSyncContext context, String errorMessage) {
		JFaceUtils.showMessageBlocking(
				Messages.WarnOpenInExternalCompare_4,
				NLS.bind(Messages.WarnOpenInExternalCompare_5, context.getComponent().getName()),
				new String[] { IDialogConstants.OK_LABEL }, 
				4);
		TRACE(errorMessage);
		return 0;
	}

	@Override
	public int mergeIsDeleteToDeleteConflict(IAbstractConflictItem conflict, String errorMessage) {
		JFaceUtils.showMessageBlocking(
				Messages.WarnOpenInExternalCompare_6,
				Messages.WarnOpenInExternalCompare_7,
				new String[] { IDialogConstants.OK_LABEL }, 
				4);
		TRACE(errorMessage);
		return 1;
	}

	private void openFilteredLocalFileCompareEditor(final IShareable shareable, final FileState remoteFileState) {
		// A deleted remote state counts as added or removed, which lets the user's answer be
		// remembered.
		if (doOpenInternalCompare(remoteFileState.isDeleted())) {
			context.asyncExec(new Runnable() {
				public void run() {
					OpenInCompareAction.openCompareEditor(
							DelegatingSaveableCompareEditorInput.createInput(context.getPage(), shareable, remoteFileState, (String) null, true),
							context.getPage());
				}
			});
		}		
	}
	
	private void openFilteredFileChangeCompareEditor(final FileState leftFileState, final String givenLeftLabel, final FileState rightFileState, final String givenRightLabel) {
		if (doOpenInternalCompare(leftFileState.isDeleted() || rightFileState.isDeleted())) {
			context.asyncExec(new Runnable() {
				public void run() {
					// The editor input is built when the runnable runs, not when this method is
					// called.
					FileChangeEditorInput editorInput =	FileChangeEditorInput.createFrom(leftFileState, rightFileState, true);
					editorInput.setLabels(givenLeftLabel, givenRightLabel);
					OpenInCompareAction.openCompareEditor(editorInput, context.getPage());
				}
			});
		}		
	}

	protected boolean doOpenInternalCompare(final boolean addedOrRemoved) {
		// Held in an array so the dialog runnable can set the answer; it stays true when no
		// workbench page is available, so nothing is asked.
		final boolean[] result = {true};
		
        IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
        if (page != null) {
        	final Shell shell = page.getWorkbenchWindow().getShell();
        	final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        	
        	final String[] pref = new String[]{store.getString("compare_properties")}; //$NON-NLS-1$
			
        	// A stored always or never decides without asking; any other value leads to a
        	// question.
        	if (pref[0].equals("always")) { //$NON-NLS-1$
        		result[0] = true;
        	} else if (pref[0].equals("never")) { //$NON-NLS-1$
        		result[0]  = false;
			} else {
				// syncExec blocks until the runnable has finished on the display thread, so result
				// holds the answer before it is returned.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						if (addedOrRemoved) {
							// The toggle dialog is bound to the compare_properties key, so
							// checking the remember box and answering Yes or No stores always or
							// never, which the checks above read next time.
							MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(shell, 
			   					 Messages.WarnOpenInExternalCompare_0,
			   					 Messages.WarnOpenInExternalCompare_1,
			   					 Messages.WarnOpenInExternalCompare_1_REMEMBER,
			   					 false, store, "compare_properties"); //$NON-NLS-1$
			   					 result[0] = (dialog.getReturnCode() == IDialogConstants.YES_ID);
						} else {
							// Without added or removed content the question has no remember option
							// and leaves the preference unchanged.
							result[0] = MessageDialog.openQuestion(shell, Messages.WarnOpenInExternalCompare_0, Messages.WarnOpenInExternalCompare_1);
						}
					}
				});
			}			
        }
        
        return result[0];
    }

	private void TRACE(String message){
		
		// Printed to standard output with a fixed prefix only when tracing is enabled.
		if (TRACE) {
			System.out.println("WarnOpenInExternalCompare dilemma message: " + message); //$NON-NLS-1$
		}
	}
}
