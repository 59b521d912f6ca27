/*
 * Single-page wizard that asks the user to pick a stream and, on finish, turns that choice into a
 * WorkspaceNamespace for a fixed component within the chosen stream. The constructor rejects a
 * null picker input, workspace or filter component; the repository is not checked here. addPages
 * creates a WorkspacePickerPage limited to streams and tells it which component is wanted.
 * performFinish reads the page's chosen place and its replace-subcomponents flag into fields that
 * callers read through getResult and isReplaceWithHierarchy after the dialog closes.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.ui.PlatformUI;

public class SelectComponentWizard extends AdvanceableWizard {

    private final ComponentConfigurationPickerWizard.ConfigurationPickerInput fConfigurationPickerInput;
    private final ITeamRepository fRepository;
    private final IWorkspaceHandle fWorkspace;
    private final ComponentWrapper fFilterComponent;
    private final String fDescription;
    /**
     * Set in addPages; performFinish reads from it, so it must not run before pages exist.
     */
    private WorkspacePickerPage fWorkspacePickerPage;

    /**
     * Stays null until performFinish runs with a chosen place, so getResult returns null after
     * cancel or when no place was picked.
     */
    private WorkspaceNamespace fWorkspaceNamespace;
    private boolean fIsReplaceWithHierarchy = false;

    public SelectComponentWizard(final ComponentConfigurationPickerWizard.ConfigurationPickerInput configurationPickerInput, final ITeamRepository repository, final IWorkspaceHandle workspace, final ComponentWrapper filterComponent,
            String title, String description) {
        if (configurationPickerInput == null) {
            throw new IllegalArgumentException("'configurationPickerInput' must not be null"); //$NON-NLS-1$
        }
        if (workspace == null) {
            throw new IllegalArgumentException("'workspace' must not be null"); //$NON-NLS-1$
        }
        if (filterComponent == null) {
            throw new IllegalArgumentException("'filterComponent' must not be null"); //$NON-NLS-1$
        }

        this.fConfigurationPickerInput = configurationPickerInput;
        this.fRepository = repository;
        this.fWorkspace = workspace;
        this.fFilterComponent = filterComponent;

        setWindowTitle(title);
        this.fDescription = description;
    }

    public void addPages() {
        fWorkspacePickerPage = new WorkspacePickerPage(this.fConfigurationPickerInput, this.fRepository, this.fWorkspace, WORKSPACES_OR_STREAMS.STREAMS);
        fWorkspacePickerPage.setDescription(fDescription);
        addPage(fWorkspacePickerPage);
        // The wanted component is the filter component passed to the constructor, given to the
        // page as an ItemId.
        fWorkspacePickerPage.setDesiredComponent(new ItemId(this.fFilterComponent.getComponent()));

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_selectcomponentfromworkspaceorstream"); //$NON-NLS-1$
    }

    public boolean performFinish() {
        AbstractPlaceWrapper workspaceWrapper = fWorkspacePickerPage.getWorkspace();
        // With no place chosen, finish still succeeds but leaves the namespace unset. The replace
        // flag is read either way.
        if (workspaceWrapper != null) {
            ITeamRepository repo = workspaceWrapper.getRepository();
            IWorkspace workspace = workspaceWrapper.getWorkspace();
            IComponent component = fFilterComponent.getComponent();

            // The namespace uses the chosen place's repository, not fRepository, combined with the
            // item ids of that workspace and the filter component.
            fWorkspaceNamespace = WorkspaceNamespace.create(repo, workspace.getItemId(), component.getItemId());
        }
        fIsReplaceWithHierarchy = fWorkspacePickerPage.replaceSubcomponents();
        // Always returns true, so the dialog closes on finish.
        return true;
    }

    public WorkspaceNamespace getResult() {
        return fWorkspaceNamespace;
    }

    public boolean isReplaceWithHierarchy() {
        return fIsReplaceWithHierarchy;
    }

}
