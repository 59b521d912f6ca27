/*
 * Tracks contributors added to a process area during an edit and, after a successful save, offers
 * to invite them. Before saving, editorAboutToBeSaved compares the working copy's team
 * contributors with the saved members and stores the difference in fInvitationData. The logged-in
 * contributor is left out of that difference. After saving, editorSaved posts
 * handleTeamMembersAdded to the UI thread, but only if the save status is not an error or cancel.
 * That method shows the new members sorted by name and all preselected, and opens a team
 * invitation wizard for whichever ones the user keeps checked.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.ide.ui.views.GenerateTeamInvitationWizard;
import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public abstract class AbstractProcessAreaEditor extends AbstractProcessItemEditor {

	public static final String PROCESS_AREA_OVERVIEW_ID = "processAreaOverview"; //$NON-NLS-1$
	
	private InvitationData fInvitationData;

	protected static class InvitationData {
		public IContributor[] invitees;
		public IProcessArea processArea;
	}
	
	@Override
	protected void editorAboutToBeSaved() {
		super.editorAboutToBeSaved();
		// Reset first, so that a save with no new members, or with a different kind of input,
		// never reuses invitees from an earlier save.
		fInvitationData = null;
		IEditorInput input = getEditorInput();
		if (! (input instanceof ProcessAreaEditorInput))
			return;
		
		ProcessAreaEditorInput processAreaInput = (ProcessAreaEditorInput) input;
		// Start from every contributor in the working copy and drop each saved member, so only
		// contributors added since the last save remain.
		Set members = getWorkingCopyProcessAreaMembers(processAreaInput);
		IContributorHandle[] originalMembers = getOriginalProcessAreaMembers(processAreaInput);
		for (int i = 0; i < originalMembers.length; i++) {
			members.remove(originalMembers[i]);
		}
		IProcessArea original = getOriginalProcessArea(processAreaInput);
		ITeamRepository repo= (ITeamRepository) original.getOrigin();
		// Someone who adds themselves to the team is not offered an invitation.
		members.remove(repo.loggedInContributor());
		
		if (! members.isEmpty()) {
			fInvitationData = new InvitationData();
			// The typed array makes toArray throw ArrayStoreException if any remaining element is
			// not an IContributor.
			fInvitationData.invitees = (IContributor[]) members
			.toArray(new IContributor[members.size()]);
			fInvitationData.processArea = original;
		}
	}

	protected IProcessArea getOriginalProcessArea(
			ProcessAreaEditorInput input) {
		return input.getProcessAreaWorkingCopy().getUnderlyingProcessArea();
	}

	protected Set getWorkingCopyProcessAreaMembers(
			ProcessAreaEditorInput input) {
		IProcessAreaWorkingCopy workingCopy = (IProcessAreaWorkingCopy)
			input.getProcessAreaWorkingCopy();
		return new ItemHandleAwareHashSet(workingCopy.getTeam().getContributors());
	}
	
	protected IContributorHandle[] getOriginalProcessAreaMembers(
			ProcessAreaEditorInput input) {
		return getOriginalProcessArea(input).getMembers();
	}
	
	protected InvitationData getInvitationData() {
		return fInvitationData;
	}

	protected InvitationData createInvitationData() {
		return new InvitationData();
	}
	
	protected Shell getShell() {
		return getEditorSite().getShell();
	}
	
	protected void editorSaved(IStatus saveStatus) {
		// A null status counts as success, and so do INFO and WARNING. Only ERROR or CANCEL
		// severities skip the invitation prompt.
		if(saveStatus == null || saveStatus.isOK() || saveStatus.matches(IStatus.INFO | IStatus.WARNING)) {
			if (getInvitationData() != null) {
				Shell shell = getShell();
				if (shell != null && !shell.isDisposed()) {
					// Captured in a final local because the runnable runs later, and the field may
					// have been replaced by another save by then.
					final InvitationData invitationData = getInvitationData();
					// Deferred, so the dialog appears after doSave has fully returned rather than
					// in the middle of it.
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							handleTeamMembersAdded(invitationData);
						}
	
					});
				}
			}
		}
	}
	
	protected void handleTeamMembersAdded(InvitationData invitationData) {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			IContributor[] contributors = invitationData.invitees;
			// The array is sorted in place and then passed as both the input and the initial
			// selection, so every invitee starts checked.
			sortContributorsByName(contributors);
			ListSelectionDialog dialog = new ListSelectionDialog(shell, (Object) contributors,
					new ArrayContentProvider(), new UserLabelProvider(), Messages.AbstractProcessAreaEditor_0);
			dialog.setInitialSelections(contributors);
			dialog.setTitle(Messages.AbstractProcessAreaEditor_1);
			if (dialog.open() == Window.OK) {
				Object[] invitees = dialog.getResult();
				if (invitees != null && invitees.length > 0) {
					GenerateTeamInvitationWizard wizard = new GenerateTeamInvitationWizard(invitationData.processArea, new StructuredSelection(invitees));
					WizardDialog wizardDialog = new WizardDialog(shell, wizard);
					wizardDialog.setBlockOnOpen(true);
					wizardDialog.create();
					wizardDialog.getShell().pack();
					// The width is at least 500 pixels and the height is fixed at 500. For
					// example, a packed width of 420 gives 500x500, and a packed width of 640
					// gives 640x500.
					wizardDialog.getShell().setSize(Math.max(500, wizardDialog.getShell().getSize().x), 500);
					wizardDialog.open();
				}
			}		
		}
	}

	protected void sortContributorsByName(IContributor[] contributors) {
		// Arrays.asList is a view backed by the array, so sorting the list reorders the caller's
		// array itself. Names are compared with a cached collator rather than by plain String
		// order.
		Collections.sort(Arrays.asList(contributors), new Comparator<IContributor>() {
			public int compare(IContributor contrib1, IContributor contrib2) {
				return CollatorCache.getInstance().compare(contrib1.getName(), contrib2.getName());
			}
		});
	}
}
