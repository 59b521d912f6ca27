/*
 * Wraps a selection part set up to list streams for a repository, a target connection and a list
 * of components, and tracks what the user has selected in it. Each selection change copies the
 * part's items into selectedItems and marks the page complete when at least one item is selected.
 * setRepository switches the part to another repository once it exists, and isPageComplete also
 * requires the page to be the one being shown.
 */
package com.ibm.team.internal.filesystem.ui.wizards.switchcollaboration;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

public class WorkspaceAndStreamSelectionPage extends BaseWizardPage {

    private WorkspaceAndStreamSelectionPart selectionPart;
    private ITeamRepository repo;
    private IWorkspaceConnection target;
    private IPartResult<AbstractPlaceWrapper[]> partResult;
    /**
     * An empty array, so getSelection returns a zero-length array before anything is selected
     * rather than null.
     */
    private AbstractPlaceWrapper[] selectedItems = new AbstractPlaceWrapper[0];
    private List<IComponentHandle> components;

    public WorkspaceAndStreamSelectionPage(ITeamRepository repo, IWorkspaceConnection target,
            List<IComponentHandle> components, IPartResult<AbstractPlaceWrapper[]> partResult) {
        super("workspaceAndStreamSelectionPage", Messages.WorkspaceAndStreamSelectionPage_0, null); //$NON-NLS-1$
        this.repo = repo;
        this.target = target;
        this.partResult = partResult;
        this.components = components;
    }

    protected void createBody(Composite parent) {
        // The part receives partResult, so it can report a result to the wizard, which then
        // advances.
        selectionPart = new WorkspaceAndStreamSelectionPart(parent, repo, target, false, components,
                WORKSPACES_OR_STREAMS.STREAMS, true, null, null, null, partResult, true);

        selectionPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Reads the items from the part itself rather than from the event's selection.
                selectedItems = selectionPart.getItems();
                setPageComplete(selectedItems.length > 0);
            }
        });

        GridLayoutFactory.fillDefaults().applyTo(parent);
    }

    public void setRepository(ITeamRepository repo) {
        // selectionPart is null until createBody runs, so a repository change made before that is
        // skipped and the part is built with the constructor's repository.
        if (selectionPart != null) {
            selectionPart.changeRepository(repo);
        }
    }

    public AbstractPlaceWrapper[] getSelection() {
        return this.selectedItems;
    }

    @Override
    public boolean isPageComplete() {
        // Completeness also needs this page to be showing: after choosing a non-default option
        // without opening this page, canFinish stays false even if items were selected earlier.
        if (isCurrentPage() && getSelection().length > 0) {
            return true;
        }
        return false;
    }
}
