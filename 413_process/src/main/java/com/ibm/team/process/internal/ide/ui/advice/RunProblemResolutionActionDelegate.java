/*
 * Supplies a context-menu action whose drop-down lists the resolutions for one selected advisor
 * problem and runs the chosen one in a background job. init registers this object as menu creator,
 * selectionChanged records the problem and enables or disables the action, and getMenu(Menu)
 * builds a menu that is emptied and refilled by fillMenu each time it is shown. fProblem is shared
 * state: the menu reads it when shown, and each scheduled job reads it when the job runs.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IAdvisorProblemResolution;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.internal.client.AdvisorProblemResolutionManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Menu action to run a problem resolution.
 */
public class RunProblemResolutionActionDelegate extends ActionDelegate implements IObjectActionDelegate, IMenuCreator {

	/**
	 * The single selected advisor problem, or null when the selection is not exactly one
	 * IAdvisorInfo.
	 */
	private IAdvisorInfo fProblem;
	/**
	 * Menu from the last getMenu(Menu) call; it is disposed when replaced and in dispose.
	 */
	private Menu fMenu;

	/**
	 * Does nothing itself; picking an item from the drop-down runs a resolution instead.
	 */
	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection sel) {
		// The selection must be an IStructuredSelection, otherwise this cast throws
		// ClassCastException.
		IStructuredSelection selection= (IStructuredSelection) sel;
		// Reset first so a multi-selection or a non-problem element leaves the action disabled.
		fProblem= null;
		if (selection.size() == 1) {
			Object element= selection.getFirstElement();
			if (element instanceof IAdvisorInfo)
				fProblem= (IAdvisorInfo)element;
		}
		
		action.setEnabled(fProblem != null);
	}

	public void init(IAction action) {
		// Makes the workbench show this action as a cascading submenu built by getMenu(Menu).
		action.setMenuCreator(this);
	}

	public Menu getMenu(Menu parent) {
		if (fMenu != null) 
			fMenu.dispose();
		fMenu= new Menu(parent);	

		// Refilling on each show makes the items match the problem selected at that moment, not
		// when the menu was created.
		fMenu.addMenuListener (new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				//Empty the menu
				Menu m= (Menu)e.widget;
                MenuItem[] items= m.getItems();
				for (int i = 0; i < items.length; i++)
                    items[i].dispose();
				fillMenu(fMenu);
			}
		});
		return fMenu;
	}
	
	public void dispose() {
		super.dispose();
		if (fMenu != null)
			fMenu.dispose();
	}
	
	private void fillMenu(Menu menu) {
		// With no problem selected the menu stays empty.
		if (fProblem == null)
			return;
		
		AdvisorProblemResolutionManager manager= AdvisorProblemResolutionManager.getDefault();
		final IAdvisorProblemResolution[] resolutions= manager.getResolutions(fProblem);
		for (int i= 0; i < resolutions.length; i++) {
			final IAdvisorProblemResolution resolution= resolutions[i];
			
			// Label with mnemonic: index 0 gives "&1 Label", index 8 "&9 Label", index 9 "1&0
			// Label" so 0 is the mnemonic, and index 10 on gives plain "11 Label" without one.
			StringBuffer buffer= new StringBuffer();
			if (i == 9)
				buffer.append("1&0 "); //$NON-NLS-1$
			else {
				if (i < 9)
					buffer.append('&');
				buffer.append(i + 1).append(' ');
			}
			buffer.append(resolution.getLabel());
			IAction action= new Action(buffer.toString(), null) {
				public void run() {
					// Runs the resolution off the UI thread in a Job named after its label; the
					// job returns OK whenever run returns normally.
					Job job= new Job(resolution.getLabel()) {
						protected IStatus run(IProgressMonitor monitor) {
							// fProblem is read here when the job runs, so it is the problem
							// selected at that time.
							resolution.run(fProblem, monitor);
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			};
			ActionContributionItem item= new ActionContributionItem(action);
			// Index -1 appends the item at the end of the menu.
			item.fill(menu, -1);
		}
	}
	
	/**
	 * Only the cascading form is supplied; this control variant gives no menu.
	 */
	public Menu getMenu(Control parent) {
		return null;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
