/*
 * Work item chooser that opens the work item selection dialog against a repository and collects
 * the handles the user picks. Call open before getChosenWorkItems, since the list stays empty
 * until the dialog has returned.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class PackagingWorkItemChooser extends AbstractWorkItemChooser {

	private Shell shell;
	private ITeamRepository repo;
	private List<IWorkItemHandle> selectedWorkItems;

	public PackagingWorkItemChooser(Shell shell) {
		super(shell);
		this.shell = shell;
		selectedWorkItems = new ArrayList<IWorkItemHandle>();
	}

	public PackagingWorkItemChooser(Shell shell, ITeamRepository repository) {
		this(shell);
		// With the one-argument constructor repo stays null and is passed to the dialog as null.
		this.repo = repository;
	}

	@Override
	public List<IWorkItemHandle> getChosenWorkItems() {
		// Returns the internal list itself, so changes made by a caller show up in later calls.
		return selectedWorkItems;
	}

	@Override
	public int open() {
		IWorkItemHandle[] handles = WorkItemSelectionDialog.getWorkItems(shell, repo);
		if (handles != null) {
			// Picks are appended, so opening the dialog twice keeps earlier choices and can repeat
			// a handle.
			selectedWorkItems.addAll(Arrays.asList(handles));
		}
		// Returns 0 whether or not the dialog produced any handles.
		return 0;
	}

}
