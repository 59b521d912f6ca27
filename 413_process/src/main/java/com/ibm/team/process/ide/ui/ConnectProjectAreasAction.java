/*
 * Opens the project-area connection wizard in a modal dialog, both as a JFace action and as a view
 * action delegate. selectionChanged keeps the latest structured selection, and connectProjectAreas
 * hands it to the wizard. run() passes a null action to run(IAction), so both entry points reach
 * the same wizard launch.
 */
package com.ibm.team.process.ide.ui;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.wizards.ProjectAreaConnectionWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to launch the connect project areas page as a modal dialog.
 *
 */
public class ConnectProjectAreasAction extends Action implements IViewActionDelegate {
	
	/**
	 * Null until a selection arrives, and reset to null whenever the last selection was not
	 * structured.
	 */
	private IStructuredSelection fSelection;

	public ConnectProjectAreasAction() {  
		setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/connect_pa_co.gif")); //$NON-NLS-1$
		setToolTipText(Messages.ConnectProjectAreasAction_0);
	}
	
	public ConnectProjectAreasAction(String text) {
		super(text);
	}
	
	@Override
	public void run() {
		run(null);
	}
	
	public void init(IViewPart view) {
		
	}

	public void run(IAction action) {
		connectProjectAreas();
	}
	
	/**
	 * Launches the connection wizard
	 */
	protected int connectProjectAreas() {
		ProjectAreaConnectionWizard wizard = new ProjectAreaConnectionWizard();
		wizard.init(PlatformUI.getWorkbench(), fSelection);
		
		WizardDialog dialog = new WizardDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.getShell().pack();
		// After packing, the shell is grown to at least 550 by 500 pixels, so a packed 400 by 620
		// shell becomes 550 by 620.
		dialog.getShell().setSize(Math.max(550, dialog.getShell().getSize().x), Math.max(500, dialog.getShell().getSize().y));	
		return dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		} else {
			fSelection = null;
		}
	}
}
