/*
 * Two-page wizard: the first page picks a workspace or stream, and the second lists snapshots of
 * that place for the user to pick one or, if allowed, several. getNextPage passes the first page's
 * choice to the second when the wizard asks what follows the first page. performFinish copies the
 * chosen snapshots into a list that getSnapshot and getSnapshots expose after the dialog closes.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

public class SelectSnapshotWizard extends Wizard {

    private WorkspacePickerPage fromSnapshotPage1;
    private SnapshotPickerPage fromSnapshotPage2;
    private final ITeamRepository repository;
    /**
     * Starts as an empty list and is replaced by the snapshot page's result in performFinish.
     */
    private List<SnapshotWrapper> snapshots;
    /**
     * A single JobRunner created with the wizard and passed to the snapshot page.
     */
    private final JobRunner rq = new JobRunner(false);
    private List<? extends IBaselineSetHandle> toIgnore;
    private String snapshotSelectionPageDescription;
    private boolean allowMultiSelect;

    /**
     * Defaults to no ignored snapshots, the default snapshot page description and single
     * selection.
     */
    public SelectSnapshotWizard(ITeamRepository repo) {
        this(repo, null, null, false);
    }

    public SelectSnapshotWizard(ITeamRepository repo, List<? extends IBaselineSetHandle> toIgnore, String snapshotSelectionPageDescription, boolean allowMultiSelect) {
        this.snapshots = new ArrayList<SnapshotWrapper>();
        this.repository = repo;
        this.toIgnore = toIgnore;
        this.snapshotSelectionPageDescription = snapshotSelectionPageDescription;
        this.allowMultiSelect = allowMultiSelect;
        String windowTitle;
        // The window title differs depending on whether several snapshots may be chosen.
        if (allowMultiSelect) {
            windowTitle = Messages.SelectSnapshotWizard_WizardTitleWithMultiSelect;
        } else {
            windowTitle = Messages.SelectSnapshotWizard_WizardTitle;
        }
        setWindowTitle(windowTitle);
    }

    public void addPages() {
        fromSnapshotPage1 = new WorkspacePickerPage(this.repository, null, WORKSPACES_OR_STREAMS.BOTH);
        fromSnapshotPage1.setDescription(Messages.SelectSnapshotWizard_selectWorkspacePageDescription);
        addPage(fromSnapshotPage1);
        fromSnapshotPage2 = new SnapshotPickerPage(rq, allowMultiSelect);
        // A null description falls back to the default message.
        fromSnapshotPage2.setDescription(snapshotSelectionPageDescription != null ? snapshotSelectionPageDescription : Messages.SelectSnapshotWizard_selectSnapshotPageDescription);
        // Snapshots to leave out are passed on only when a list was given.
        if (toIgnore != null) {
            fromSnapshotPage2.setToIgnore(toIgnore);
        }
        addPage(fromSnapshotPage2);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_selectsnapshot"); //$NON-NLS-1$
    }

    public IWizardPage getNextPage(IWizardPage page) {
        // The handoff happens here because the chosen place is known only after the first page.
        // JFace can call getNextPage more than once, for example to update buttons, so
        // setWorkspace may run repeatedly with the page's current choice.
        if (page == fromSnapshotPage1) {
            fromSnapshotPage2.setWorkspace(fromSnapshotPage1.getWorkspace());
            return fromSnapshotPage2;
        }
        return super.getNextPage(page);
    }

    public boolean performFinish() {
        snapshots = fromSnapshotPage2.getSnapshots();
        return true;
    }

    /**
     * Returns the first chosen snapshot, or null when the list is null or empty.
     */
    public SnapshotWrapper getSnapshot() {
        return snapshots != null && !snapshots.isEmpty() ? snapshots.get(0) : null;
    }

    public List<SnapshotWrapper> getSnapshots() {
        return snapshots;
    }
}
