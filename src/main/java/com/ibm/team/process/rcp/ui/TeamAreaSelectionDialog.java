package com.ibm.team.process.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.rcp.ui.ProcessAreaContentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Like {@link ElementTreeSelectionDialog} but exposes only the team area hierarchy
 */
public class TeamAreaSelectionDialog extends ElementTreeSelectionDialog {
	
	private boolean fAllowArchived = false;
	
	public TeamAreaSelectionDialog(Shell parent) {
		super(parent, new StandardLabelProvider(new ElementRemovedNotifierImpl()), new ProcessAreaContentProvider());
		setTitle(Messages.TeamAreaSelectionDialog_0); 
		setMessage(Messages.TeamAreaSelectionDialog_1); 
		setAllowMultiple(false);
		setComparator(new ViewerComparator());
		// Only one selected team area is accepted. An empty selection or a pending-update
		// placeholder is rejected with an empty message, so no error text is shown; any other
		// selection gets the explanatory message.
		setValidator(new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				if (selection.length == 1) {
					if (selection[0] instanceof ITeamArea) {
						return new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (selection[0] instanceof PendingUpdateAdapter) {
						return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (selection.length == 0) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.TeamAreaSelectionDialog_5); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Returns the selected team area
	 */
	public ITeamArea getSelectedTeamArea() {
		// Null when the dialog produced no result.
		return (ITeamArea) getFirstResult();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The flag is read only here, so setAllowArchivedAreas must be called before the dialog
		// opens.
		if (fAllowArchived) {
			final Button showArchivedButton = new Button(composite, SWT.CHECK);
			showArchivedButton.setText(Messages.TeamAreaSelectionDialog_6); 
			showArchivedButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setShowArchived(showArchivedButton.getSelection());
				}
			});
			showArchivedButton.setFont(parent.getFont());
		}
		// Called even without the checkbox, so the provider starts out matching the allowed
		// setting.
		setShowArchived(fAllowArchived);
		
		// tells the tree viewer how to compare two elements
		getTreeViewer().setComparer(new ItemHandleComparer());
		
		return composite;
	}

	protected void setShowArchived(boolean show) {
		// The cast holds because the constructor installs a ProcessAreaContentProvider.
		ProcessAreaContentProvider provider = (ProcessAreaContentProvider) getTreeViewer().getContentProvider();
		provider.setIncludeArchived(show);
	}
	
	/**
	 * Set to <code>true</code> if you want to allow the user to select archived team area. The default
	 * value is false. If false, relevant UI elements are not shown at all and archived team areas are ignored.
	 * @param allowArchived
	 * @see TeamAreaSelectionDialog
	 */
	public void setAllowArchivedAreas(boolean allowArchived) {
		fAllowArchived = allowArchived;
	}
}
