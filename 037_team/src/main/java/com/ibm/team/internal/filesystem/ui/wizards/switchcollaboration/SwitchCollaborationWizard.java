/*
 * Drives a two-page wizard that switches where a workspace connection accepts changes from: the
 * option page decides between the default flow target and a chosen stream, and the selection page
 * lists streams for the repository the option page passes in through setRepository. canFinish and
 * performFinish both depend on the option page's useDefault flag and on whether the selection page
 * is complete, and performFinish keeps the chosen target for getTarget.
 */
package com.ibm.team.internal.filesystem.ui.wizards.switchcollaboration;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

public class SwitchCollaborationWizard extends AdvanceableWizard {

    private SwitchCollaborationOptionPage optionPage;
    private WorkspaceAndStreamSelectionPage selectionPage;
    private IWorkspaceConnection wc;
    private AbstractPlaceWrapper newTarget;
    private List<IComponentHandle> components;

    public SwitchCollaborationWizard(IWorkspaceConnection wc, List<IComponentHandle> components) {
        this.wc = wc;
        this.components = components;
    }

    @Override
    public void addPages() {
        super.addPages();
        optionPage = new SwitchCollaborationOptionPage(this, wc);
        addPage(optionPage);

        // When the selection part delivers a result, the wizard advances instead of reading the
        // result; the chosen items are read later from the page's selection.
        IPartResult<AbstractPlaceWrapper[]> partResult = new IPartResult<AbstractPlaceWrapper[]>() {
            public void setResult(AbstractPlaceWrapper[] result) {
                SwitchCollaborationWizard.advance(SwitchCollaborationWizard.this);
            }
        };
        // The selection page starts on the connection's own repository until the option page
        // supplies another one.
        selectionPage = new WorkspaceAndStreamSelectionPage(wc.teamRepository(), wc, components, partResult);
        addPage(selectionPage);
    }

    public boolean canFinish() {
        // Finishing is possible at once for the default option; otherwise only once the selection
        // page reports itself complete.
        if (optionPage.useDefault() || (!optionPage.useDefault() && selectionPage.isPageComplete())) {
            return true;
        }
        return false;
    }

    public boolean performFinish() {
        if (optionPage.useDefault()) {
            newTarget = AbstractPlaceWrapper.newWrapper(optionPage.getDefaultTarget());
        } else {
            // Only the first selected item becomes the new target.
            newTarget = selectionPage.getSelection()[0];
        }
        if (optionPage.useDefault() || (!optionPage.useDefault() && selectionPage.isPageComplete())) {
            return true;
        }
        return false;
    }

    public AbstractPlaceWrapper getTarget() {
        return this.newTarget;
    }

    public void setRepository(ITeamRepository repo) {
        // Has no effect until the selection page's body has been created.
        selectionPage.setRepository(repo);
    }

}
