/*
 * Revokes permissions for the selected process aspect and the aspects below it, as a background
 * job the user can see. run first asks for an explanation through getExplanation, then sorts what
 * to revoke into two lists according to the kind of aspect selected. The job revokes the first
 * list with the explanation and the second with none, and each pass gets half of the progress.
 * When both passes finish, it clears and restores the viewer selection on the UI thread.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class RevokeAllAction extends AbstractPermissionAction {
	public RevokeAllAction(ISelectionProvider selectionProvider, Shell shell) {
		super(Messages.RevokeAllAction_0, selectionProvider, shell);
	}

	public void run() {
		final String explanation = getExplanation();
		// The explanation is "" when the dialog was cancelled or nothing was typed, and in that
		// case nothing is revoked.
		if ("".equals(explanation)) { //$NON-NLS-1$
			return;
		}
		
		// Entries in aspects are revoked with a null explanation, and entries in
		// permissionsAspects with the user's explanation. Both lists are final because the job
		// reads them later.
		final List aspects = new ArrayList();
		final List permissionsAspects = new ArrayList();
		
		// Collect the selected children
		IStructuredSelection selection = (IStructuredSelection) fSelectionProvider.getSelection();
		// Only the first selected element is used, and it must be an AbstractProcessAspect.
		final AbstractProcessAspect selectedAspect = (AbstractProcessAspect)selection.getFirstElement();
		// When a permissions node is selected, that node is revoked directly and each of its
		// siblings that is not a permissions node is walked for the second list.
		if (selectedAspect.isPermissionsAspect()) {
			permissionsAspects.add(selectedAspect);
			final AbstractProcessAspect parent = selectedAspect.getParent();
			final AbstractProcessAspect[] children = parent.getChildren();
			for (int i = 0; i < children.length; i++) {
				final AbstractProcessAspect aspect = children[i];
				if (!aspect.isPermissionsAspect()) {
					collectPermissionAspects(aspect, aspects);
				}
			}
		} else if (selectedAspect instanceof TeamConfigurationAspect) {
			// For a team configuration, its own permissions aspect is explained, and only its
			// iteration-types and development-lines children are walked.
			permissionsAspects.add(((TeamConfigurationAspect)selectedAspect).getPermissionsAspect());
			final AbstractProcessAspect[] children = selectedAspect.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof IterationTypesAspect) {
					collectPermissionAspects(children[i], aspects);
				} else if (children[i] instanceof DevelopmentLinesAspect) {
					collectPermissionAspects(children[i], aspects);
				}
			}
		} else if (selectedAspect instanceof IterationTypesAspect || selectedAspect instanceof IterationTypeAspect || selectedAspect instanceof ProjectConfigurationAspect) {
			// These kinds add what they collect straight into the explained list.
			collectPermissionAspects(selectedAspect, permissionsAspects);
		} else if (selectedAspect instanceof DevelopmentLinesAspect) {
			final AbstractProcessAspect[] children = selectedAspect.getChildren();
			for (int i = 0; i < children.length; i++) {
				final AbstractProcessAspect aspect = children[i];
				// Every child here must be a DevelopmentLineAspect, or the cast throws.
				permissionsAspects.add(((DevelopmentLineAspect)aspect).getPermissionsAspect());
			}
			collectPermissionAspects(selectedAspect, aspects);
		} else if (selectedAspect instanceof DevelopmentLineAspect || selectedAspect instanceof IterationAspect) {
			if (selectedAspect instanceof IterationAspect) {
				permissionsAspects.add(((IterationAspect)selectedAspect).getPermissionsAspect());
			} else {
				permissionsAspects.add(((DevelopmentLineAspect)selectedAspect).getPermissionsAspect());
			}
			// If the selection matches none of these branches, both lists stay empty and the job
			// runs without revoking anything.
			collectPermissionAspects(selectedAspect, aspects);
		}
			
		// Start a job to revoke all permissions in the table
		Job job = new Job(Messages.RevokeAllAction_3) {
			protected IStatus run(IProgressMonitor monitor) {
				// The 1000 ticks are split 500 and 500 between the two revoke passes.
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					// First, revoke the permissions of the collected permission aspects
					revokeAllPermissions(permissionsAspects, explanation, new SubProgressMonitor(monitor, 500)); 
					// Then revoke all permissions of the aspects underneath them
					revokeAllPermissions(aspects, null, new SubProgressMonitor(monitor, 500)); 
					// The job runs off the UI thread, so the widget work is posted to the display.
					fShell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// Reset the selection so the view shows the updated state
							if (fShell.isDisposed()) return;
							// Setting an empty selection first makes the reselection of the same
							// aspect a real change that listeners react to.
							fSelectionProvider.setSelection(StructuredSelection.EMPTY);
							fSelectionProvider.setSelection(new StructuredSelection(selectedAspect));
						}
					});
					return Status.OK_STATUS;
				} finally {
					monitor.done();
				}
			}	
		};
		// Marking the job as a user job shows its progress to the user.
		job.setUser(true);
		job.schedule();
		
	}
	
	/**
	 * Get an explanation from the user
	 * @return the explanation to use
	 */
	protected String getExplanation() {
		// Returns the dialog value on OK, and "" otherwise, which run treats as an abort.
		ExplanationInputDialog input = new ExplanationInputDialog(fShell, Messages.RevokeAllAction_1, Messages.RevokeAllAction_2); 
		if (input.open() == Window.OK) {
			return input.getValue();
		}
		else return ""; //$NON-NLS-1$
	}
}
