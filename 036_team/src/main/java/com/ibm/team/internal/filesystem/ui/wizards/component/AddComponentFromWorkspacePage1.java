/*
 * Wizard page that lets the user choose a workspace or stream as the source, optionally checking
 * in the background that it contains a wanted component. Selection changes flow from the picker
 * through updateSelection to processSelection. With no wanted component the choice is accepted at
 * once; otherwise it becomes pendingSelection, and statusJob checks it off the UI thread and posts
 * the outcome back through the captured Display. pendingSelection is shared between the UI thread
 * and the job and is accessed under the page's monitor. getWorkspace returns only a selection that
 * passed any required check.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.StatusCollectorAdapter;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * First page in the wizard that adds a component with files and history. It allows users to select
 * the workspace to use as the source.
 */
public class AddComponentFromWorkspacePage1 extends BaseWizardPage {

    private final ITeamRepository repository;

    /**
     * When this is non-null, places whose workspace has this item ID are hidden from the picker.
     */
    private final IWorkspaceHandle toIgnore;
    private WORKSPACES_OR_STREAMS showWorkpaces;

    private WorkspaceAndStreamSelectionPart selectionPart;

    /**
     * pendingSelection is the choice awaiting validation, actualSelection is the validated choice,
     * and defaultSelection is the last double-clicked item.
     */
    private AbstractPlaceWrapper pendingSelection;
    private AbstractPlaceWrapper actualSelection = null;
    private AbstractPlaceWrapper defaultSelection;

    /**
     * The null item ID means no component is required, which turns validation off.
     */
    private ItemId<IComponent> desiredComponent = ItemId.getNullItem(IComponent.ITEM_TYPE);
    private Display display;

    /**
     * Set while the picker reports an error, so that selection messages do not overwrite the
     * picker's error text.
     */
    boolean errorInPicker = false;

    public AddComponentFromWorkspacePage1(ITeamRepository repository, IWorkspaceHandle toIgnore, WORKSPACES_OR_STREAMS showWorkpaces) {
        super("fromWorkspace1", Messages.AddComponentFromWorkspacePage1_title, null); //$NON-NLS-1$
        this.toIgnore = toIgnore;
        this.showWorkpaces = showWorkpaces;
        this.repository = repository;
        setDescription(Messages.AddComponentFromWorkspacePage1_description);
        // Display.getCurrent() is null off the UI thread, so the page must be constructed on the
        // UI thread for the job's asyncExec to work.
        display = Display.getCurrent();
    }

    public void setDesiredComponent(ItemId<IComponent> component) {
        this.desiredComponent = component;
    }

    @Override
    protected void createBody(Composite composite) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        IStatusCollector statusCollector = new StatusCollectorAdapter() {
            @Override
            public void reportProblem(IStatus status) {
                // WARNING and INFO clear the error flag without touching the message. OK clears
                // the message but leaves the flag as it was.
                switch (status.getSeverity()) {
                case IStatus.OK:
                    setMessage(null);
                    break;
                case IStatus.WARNING:
                    errorInPicker = false;
                    break;
                case IStatus.INFO:
                    errorInPicker = false;
                    break;
                case IStatus.ERROR:
                    errorInPicker = true;
                    setMessage(status.getMessage(), ERROR);
                    break;
                }
            }
        };

        IPartResult<AbstractPlaceWrapper[]> doubleClickHandler = new IPartResult<AbstractPlaceWrapper[]>() {
            public void setResult(AbstractPlaceWrapper[] result) {
                if (result.length > 0) {
                    defaultSelection = result[0];
                    processDoubleClick();
                }

            }
        };

        //
        // Filter out the workspace to ignore
        //
        IFilter filter = null;
        if (toIgnore != null) {
            filter = new IFilter() {
                public boolean select(Object toTest) {
                    if (toTest instanceof AbstractPlaceWrapper) {
                        AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) toTest;
                        return !toIgnore.sameItemId(wrapper.getWorkspace());
                    }
                    return true;
                }
            };
        }


        selectionPart = new WorkspaceAndStreamSelectionPart(composite, repository, null, false, null, showWorkpaces, true, null, filter, statusCollector, doubleClickHandler, false);

        selectionPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelection();
            }
        });
        setPageComplete(false);
    }

    protected void processDoubleClick() {
        // Uses an identity comparison: a double-click advances only on the item already validated,
        // so double-clicking while validation is pending does nothing.
        if (defaultSelection == actualSelection && actualSelection != null) {
            AdvanceableWizard.advance(getWizard());
        }
    }

    protected void processSelection(final AbstractPlaceWrapper sel) {
        //
        // We don't need to do any validation if the user didn't specify a
        // component.
        //
        if (desiredComponent.isNull()) {
            setActualSelection(sel);
            return;
        }

        // Reselecting the pending item returns early without restarting validation. A new item
        // replaces the pending one, drops any earlier validated choice and cancels a run in
        // progress.
        synchronized (this) {
            if (pendingSelection == sel) {
                return;
            }
            pendingSelection = sel;
            actualSelection = null;
            statusJob.cancel();
        }

        if (sel == null) {
            setSelectionMessage(null);
            setPageComplete(false);
        } else {
            setSelectionMessage(Messages.AddComponentFromWorkspacePage1_pending);
            setPageComplete(false);

            // The page stays incomplete until the job's UI callback accepts the selection.
            statusJob.schedule();
        }
    }

    private void setSelectionMessage(String message) {
        if (!errorInPicker) {
            setMessage(message);
        }
    }

    private void setActualSelection(AbstractPlaceWrapper toValidate) {
        // Skips the page-complete update when the selection object is unchanged.
        if (actualSelection == toValidate) {
            return;
        }
        actualSelection = toValidate;
        setPageComplete(actualSelection != null);
    }

    public AbstractPlaceWrapper getWorkspace() {
        return actualSelection;
    }

    private Job statusJob = new Job(Messages.AddComponentFromWorkspacePage1_validatingJobName) {

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            AbstractPlaceWrapper toValidate;
            // Takes a snapshot of the pending choice under the lock; later changes are caught by
            // the recheck in the UI callback.
            synchronized (AddComponentFromWorkspacePage1.this) {
                toValidate = pendingSelection;
            }

            boolean isValid = false;
            String message = ""; //$NON-NLS-1$
            if (toValidate != null) {
                try {
                    IWorkspaceConnection connection = toValidate.getWorkspaceConnection(progress.newChild(100));

                    List<ItemId<IComponent>> components = ItemLists.handlesToIds(connection.getComponents());
                    // Membership is tested by item ID equality against the wanted component's ID.
                    isValid = components.contains(desiredComponent);
                    if (!isValid) {
                        message = Messages.AddComponentFromWorkspacePage1_errMissingComponent;
                    }
                } catch (TeamRepositoryException e) {
                    // A repository failure is logged and reported as a fetch error, which leaves
                    // the selection invalid.
                    StatusUtil.log(this, e);
                    message = Messages.AddComponentFromWorkspacePage1_errFetchingWorkspace;
                }
            }

            // A cancelled run posts nothing, since processSelection cancels it when a newer choice
            // has replaced this one.
            if (progress.isCanceled()) {
                return Status.OK_STATUS;
            }

            final String finalMessage = message;
            final boolean finalIsValid = isValid;
            display.asyncExec(new Runnable() {
                public void run() {
                    synchronized (AddComponentFromWorkspacePage1.this) {
                        // Drops stale results. For example, if the user picked A and then B while
                        // A was being checked, A's callback finds that pendingSelection is B and
                        // returns, leaving B's run to decide.
                        if (toValidate != pendingSelection) {
                            return;
                        }
                    }

                    if (finalIsValid) {
                        setActualSelection(toValidate);
                        setSelectionMessage(""); //$NON-NLS-1$
                    } else {
                        setActualSelection(null);
                        if (toValidate != null) {
                            // Errors use setMessage directly, so they show even when the picker
                            // has flagged its own error.
                            setMessage(finalMessage, ERROR);
                        } else {
                            setSelectionMessage(null);
                        }
                    }
                }
            });

            return Status.OK_STATUS;
        }
    };

    private void updateSelection() {
        // Only the first selected item is considered. An empty selection passes null, which clears
        // the message and, when a component is wanted, leaves the page incomplete.
        AbstractPlaceWrapper[] selection = selectionPart.getItems();
        AbstractPlaceWrapper sel = null;
        if (selection.length > 0) {
            sel = selection[0];
        }
        processSelection(sel);
    }
}
