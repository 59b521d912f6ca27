/*
 * Shows the standard work item selection dialog and collects the handles the user picks. Callers
 * call open() and then read getChosenWorkItems().
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class PromotionWorkItemChooser extends AbstractWorkItemChooser {

    private Shell shell;
    private ITeamRepository repo;
    private List<IWorkItemHandle> selectedWorkItems;

    public PromotionWorkItemChooser(Shell shell) {
        super(shell);

        this.shell = shell;
        // The list is created once, so the picks from repeated open() calls accumulate in it.
        selectedWorkItems = new ArrayList<IWorkItemHandle>();
    }
    public PromotionWorkItemChooser(Shell shell, ITeamRepository repo) {
        this(shell);
        // With the one-argument constructor, repo stays null and is passed to the dialog as null.
        this.repo = repo;
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.automation.internal.ui.wizards.
     * AbstractWorkItemChooser#getChosenWorkItems()
     */
    @Override
    public List<IWorkItemHandle> getChosenWorkItems() {
        // Returns the live list, not a copy.
        return selectedWorkItems;
    }

    // call open to popup dialog
    @Override
    public int open() {
        IWorkItemHandle[] handles = null;
        handles = WorkItemSelectionDialog.getWorkItems(this.shell, this.repo);
        if (handles != null) {
            selectedWorkItems.addAll(Arrays.asList(handles));
        }
        // Returns OK even when the dialog gave no handles, so only the chosen list shows whether
        // anything was picked.
        return Window.OK;
    }

}
