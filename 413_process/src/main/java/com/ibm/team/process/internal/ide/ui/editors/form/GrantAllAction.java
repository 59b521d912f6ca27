/*
 * Acts on a selection in the process configuration tree and, in a background user job, grants
 * every permission on the permissions aspect tied to the selection, then passes the permission
 * aspects collected below it to revokeAllPermissions. Which aspects are involved depends on the
 * selected type: a permissions aspect uses its siblings, team and project configurations use their
 * own permissions aspect, and some types grant nothing. Results are applied on the UI thread,
 * after which the selection is reset.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.XMLMemento;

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
import org.eclipse.swt.widgets.Shell;

public class GrantAllAction extends AbstractPermissionAction {
	
	public GrantAllAction(ISelectionProvider selectionProvider, Shell shell) {
		super(Messages.GrantAllAction_0, selectionProvider, shell);
	}

	public void run() {
		IStructuredSelection selection = (IStructuredSelection) fSelectionProvider.getSelection();

		final AbstractPermissionsAspect permissionsAspect;
		final List aspects = new ArrayList();
		
		// Only the first selected element is used, and it must be a process aspect.
		AbstractProcessAspect selectedAspect = (AbstractProcessAspect) selection.getFirstElement();
		if (selectedAspect.isPermissionsAspect()) {
			permissionsAspect = (AbstractPermissionsAspect) selectedAspect;
			// For a selected permissions aspect, the aspects to collect come from its
			// non-permission siblings under the same parent.
			AbstractProcessAspect parent = selectedAspect.getParent();
			AbstractProcessAspect[] children = parent.getChildren();
			for (int i = 0; i < children.length; i++) {
				AbstractProcessAspect abstractProcessAspect = children[i];
				if (! abstractProcessAspect.isPermissionsAspect()) {
					collectPermissionAspects(abstractProcessAspect, aspects);
				}
			}
		} else if (selectedAspect instanceof TeamConfigurationAspect) {
			permissionsAspect = ((TeamConfigurationAspect) selectedAspect).getPermissionsAspect();
			AbstractProcessAspect[] children = selectedAspect.getChildren();
			for (int i = 0; i < children.length; i++) {
				// Of a team's children only iteration types and development lines are searched.
				if (children[i] instanceof IterationTypesAspect) {
					collectPermissionAspects(children[i], aspects);
				} else if (children[i] instanceof DevelopmentLinesAspect) {
					collectPermissionAspects(children[i], aspects);
				}
			}
		} else if (selectedAspect instanceof ProjectConfigurationAspect) {
			permissionsAspect = ((ProjectConfigurationAspect) selectedAspect).getPermissionsAspect();
		} else if (selectedAspect instanceof DevelopmentLinesAspect) {
			collectPermissionAspects(selectedAspect, aspects);
			// Here and in the branches below there is no permissions aspect, so the job grants
			// nothing.
			permissionsAspect = null;
		} else if (selectedAspect instanceof DevelopmentLineAspect) {
			permissionsAspect = null;
		} else if (selectedAspect instanceof IterationAspect) {
			permissionsAspect = null; 
		} else {
			// unknown selection
			permissionsAspect = null;
		}
		
		Job job = new Job(Messages.GrantAllAction_1) {

			protected IStatus run(IProgressMonitor monitor) {
				// Work is split into 1000 units, half for granting and half for the revoke step.
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					// there is nothing to grant when no permissions aspect was found
					if (permissionsAspect != null)
						grantAllPermissions(permissionsAspect, new SubProgressMonitor(monitor, 500));
					revokeAllPermissions(aspects, null, new SubProgressMonitor(monitor, 500));
					fShell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (fShell.isDisposed())
								return;
							// Clearing the selection before restoring it makes the reselection a
							// real change, so the provider's listeners are told about the same
							// element again.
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
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Builds a PermissionsModel, initializes it, grants all and serializes it with the aspect's
	 * line delimiter; the aspect itself is updated only on the UI thread, and not at all if the
	 * shell was disposed.
	 */
	private void grantAllPermissions(final AbstractPermissionsAspect permissionsAspect, IProgressMonitor monitor) {
		PermissionsModel model = new PermissionsModel(permissionsAspect);
		model.initialize(monitor);
		String lineDelimiter = getLineDelimiter(permissionsAspect);
		model.grantAllPermisions();
		String xmlTag = permissionsAspect.getXmlTag();
		XMLMemento memento = XMLMemento.createWriteRoot(xmlTag);
		model.saveState(memento);
		final String xmlString = XMLUtil.asXMLString(memento, lineDelimiter);
		fShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (fShell.isDisposed())
					return;
				permissionsAspect.update(xmlString, true);
			}
		});
		
	}
}
