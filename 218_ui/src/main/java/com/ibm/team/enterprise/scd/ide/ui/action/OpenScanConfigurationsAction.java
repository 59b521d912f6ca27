/*
 * Opens the scan configurations editor for a fixed project area, in the page of the workbench part
 * last given to setActivePart. It works both as a plain JFace action, whose run() delegates to
 * run(IAction), and as an object contribution.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.editor.ScanConfigurationsEditor;
import com.ibm.team.enterprise.scd.ide.ui.editor.ScanConfigurationsEditorInput;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenScanConfigurationsAction extends Action implements
		IObjectActionDelegate {
	private IProjectAreaHandle projectArea;
	private IWorkbenchPart part;

	public OpenScanConfigurationsAction(IProjectAreaHandle projectArea) {
		this.projectArea = projectArea;
		this.setText(Messages.OpenScanConfigurationsAction_LABEL);
	}

	@Override
	public void run() {
		run(null);
	}

	/**
	 * part must have been set by setActivePart before this runs; an editor that fails to open is
	 * logged through the activator rather than shown to the user.
	 */
	public void run(IAction action) {
		try {
			IWorkbenchPage page = part.getSite().getPage();
			page.openEditor(new ScanConfigurationsEditorInput(projectArea),
					ScanConfigurationsEditor.class.getName());
		} catch (PartInitException e) {
			Activator.log(e);
		}
	}

	/**
	 * The selection is ignored; the target is always the project area passed to the constructor.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

}
