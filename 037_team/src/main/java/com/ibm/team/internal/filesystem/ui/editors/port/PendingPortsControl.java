/*
 * Builds an SWT panel that lists the pending ports queued for one component of a workspace. From
 * it the user can start processing the ports, remove them, reorder them by drag and drop, or open
 * their change sets. The constructor lays out a two-column composite, with the table and a button
 * bar in the first row and a full-width status line below, then calls requestRefresh.
 * requestRefresh fetches the component's PortsNode from the PortsCacheManager singleton, and that
 * cached node drives the table input, the status text and the Start porting enablement. Reordering
 * is enqueued as a RepositoryOperation on the IOperationRunner given at construction, and
 * processing and removal hand that runner to the port actions.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.actions.port.ProcessPendingPortsAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.port.RemovePendingPortAction;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.MenuManagerWithDefaultAdditions;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Besides the widgets, the only state kept is the cached fPortsNode. Callers call requestRefresh
 * whenever the cache may have changed, and dispose to release the info image and the composite.
 */
public class PendingPortsControl {
    /**
     * Id under which the table's context menu is registered with the part site, so menu
     * contributions can target this table.
     */
    public static final String PENDING_PORTS_CONTEXT_MENU_ID = "com.ibm.team.internal.filesystem.ui.editors.port.PendingPortsPage.PortsControl.PendingPorts";   //$NON-NLS-1$

    /**
     * Preferred table height in pixels; the width is left to the layout.
     */
    private final int PENDING_PORTS_TABLE_VIEWER_HEIGHT_HINT = 200;

    private FormToolkit fToolkit;
    private IWorkbenchPartSite fParentPartSite;
    private Composite fComposite;
    private IWorkspaceConnection fWorkspace;
    private IComponent fComponent;
    /**
     * Null when the cache has no node for the component, and every reader checks for that.
     */
    private PortsNode fPortsNode = null;
    private IOperationRunner fOpRunner;
    private TableViewer fTableViewer;
    private Button fStartPortingButton;
    private Button fRemoveButton;
    private Image fInfoImage;
    private Label fStatusLabel;

    /**
     * The toolkit may be null, and widgets then fall back to plain SWT; every other argument is
     * asserted non-null. The widgets must exist before requestRefresh runs, because
     * refreshTableViewer uses fTableViewer without a null check.
     */
    public PendingPortsControl(FormToolkit toolkit, IWorkbenchPartSite partSite, Composite parent, IWorkspaceConnection workspace, IComponent component, IOperationRunner opRunner) {
        Assert.isNotNull(partSite);
        Assert.isNotNull(parent);
        Assert.isNotNull(workspace);
        Assert.isNotNull(component);
        Assert.isNotNull(opRunner);

        this.fToolkit = toolkit;
        this.fParentPartSite = partSite;
        this.fWorkspace = workspace;
        this.fComponent = component;
        this.fOpRunner = opRunner;

        fComposite = createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
        // Two columns: the table composite and the button bar share the first row, and the status
        // composite spans both columns beneath them.
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fComposite);

        createPendingPortWidgets(fComposite);
        createStatusLabelWidgets(fComposite);
        requestRefresh();
    }

    public Composite getComposite() {
        return fComposite;
    }

    public void requestRefresh() {
        // The node is looked up by repository, resolved workspace and component, and replaces
        // whatever node was held before.
        PortsNode portNode = PortsCacheManager.getInstance().getPortNode(fWorkspace.teamRepository(), fWorkspace.getResolvedWorkspace(), fComponent);
        if (portNode != null) {
            fPortsNode = portNode;
        } else {
            fPortsNode = null;
        }
        // The order matters: the table input is set first, then the status text, and
        // updateEnablement reads both the new node and the table's current selection.
        refreshTableViewer();
        refreshStatusLabel();
        updateEnablement();
    }

    /**
     * Each widget is checked for null and disposal, so this may be called after dispose. Disabling
     * turns everything off, while enabling defers to updateEnablement so the buttons reflect the
     * real state instead of all being switched on.
     */
    public void setEnabled(boolean enabled) {
        if (fTableViewer != null && !fTableViewer.getTable().isDisposed()) {
            fTableViewer.getTable().setEnabled(enabled);
        }
        if (fStartPortingButton != null && !fStartPortingButton.isDisposed()) {
            fStartPortingButton.setEnabled(enabled);
        }
        if (fRemoveButton != null && !fRemoveButton.isDisposed()) {
            fRemoveButton.setEnabled(enabled);
        }
        if (enabled) {
            updateEnablement();
        }
    }

    /**
     * Sets the focus. Order of preference is to set the focus to the
     * start porting button (if it's enabled), to the table viewer,
     * or to give up.
     * 
     * @return boolean whether or not the focus was set
     */
    public boolean setInitialFocus() {
        // The button gets focus only when its own enablement condition holds, not merely when it
        // exists; the result is whatever setFocus reports.
        if (fStartPortingButton != null && !fStartPortingButton.isDisposed() && isStartPortingEnabled()) {
            return fStartPortingButton.setFocus();
        }
        if (fTableViewer != null && !fTableViewer.getTable().isDisposed()) {
            return fTableViewer.getTable().setFocus();
        }
        return false;
    }

    /**
     * Generates and returns the status label's text based on
     * the number of pending changes.
     * 
     * @return statusText, the status label's text.
     */
    public String getStatusLabelText() {
        String statusText = ""; //$NON-NLS-1$
        // The count comes from the cached node's pending-ports container and stays zero when no
        // node is cached.
        long numPendingPorts = 0;
        if (fPortsNode != null) {
            numPendingPorts = fPortsNode.getChildPendingPortsContainerNode().getChildPendingPorts().size();
        }
        if (numPendingPorts == 0) {
            /*
             * No pending changes
             */
            statusText = NLS.bind(Messages.PendingPortsControl_STATUS_TEXT_MANY_PENDING_CHANGE_SETS, Long.valueOf(numPendingPorts));
        } else if (numPendingPorts == 1) {
            /*
             * 1 pending change
             */
            statusText = Messages.PendingPortsControl_STATUS_TEXT_1_PENDING_CHANGE_SET;
        } else if (numPendingPorts > 0) {
            /*
             * X of Y pending change sets
             */
            statusText = NLS.bind(Messages.PendingPortsControl_STATUS_TEXT_MANY_PENDING_CHANGE_SETS, Long.valueOf(numPendingPorts));
            /*
             * Get the total number of pending ports
             */
            try {
                // The accept queue can hold more entries than the node lists. For example, 3
                // listed ports with a queue size of 10 give the "X out of Y" text bound with 3 and
                // 10. A queue size of 3 or less keeps the count-only text, and so does a
                // ComponentNotInWorkspaceException.
                long totalNumPendingPorts = fPortsNode.getWorkspaceConnection().getAcceptQueueSize(fPortsNode.getComponent());
                if (totalNumPendingPorts > numPendingPorts) {
                    statusText = NLS.bind(Messages.PendingPortsControl_STATUS_TEXT_X_OUT_OF_Y_PENDING_CHANGE_SETS, Long.valueOf(numPendingPorts), Long.valueOf(totalNumPendingPorts));
                }
            } catch (ComponentNotInWorkspaceException e) {
                // ignore
            }
        }
        return statusText;
    }

    /**
     * Asks for confirmation on the part's shell, and only on yes enqueues a repository operation
     * that reorders the component's accept queue. afterPendingPort is dereferenced inside the job,
     * so it must not be null.
     */
    public void movePendingPorts(final List<PendingPortNode> portsToReorder, final PendingPortNode afterPendingPort) {
        if (MessageDialog.openQuestion(fParentPartSite.getShell(), Messages.PendingPortsControl_REORDER_DIALOG_TITLE, Messages.PendingPortsControl_REORDER_DIALOG_MESSAGE)) {
            fOpRunner.enqueue(Messages.PendingPortsControl_REORDERING_PENDING_CHANGE_SETS_JOB_NAME, new RepositoryOperation(fWorkspace.teamRepository()) {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                        OperationFailedException {
                    // The UUID array keeps the order of portsToReorder, and each port is
                    // identified by the source id of its port source.
                    UUID[] portsByUUIDToReorder = new UUID[portsToReorder.size()];
                    for (int i = 0; i < portsToReorder.size(); i++) {
                        portsByUUIDToReorder[i] = portsToReorder.get(i).getPortSource().getSourceId();
                    }
                    // The moved entries are placed relative to the source id of afterPendingPort.
                    fWorkspace.reorderAcceptQueueEntries(fComponent, portsByUUIDToReorder, afterPendingPort.getPortSource().getSourceId(), monitor);
                }
            });
        }
    }

    /**
     * The info image was created by this class and so must be disposed here, and disposing the
     * composite disposes its child widgets. The nulled fields make a second call do nothing, while
     * the viewer and button fields still point at disposed widgets, which is why other methods
     * test isDisposed.
     */
    public void dispose() {
        if (fInfoImage != null) {
            fInfoImage.dispose();
            fInfoImage = null;
        }
        if (fComposite != null) {
            fComposite.dispose();
            fComposite = null;
        }
    }

    private void createPendingPortWidgets(Composite parentComposite) {
        /*
         * Create the pending ports table viewer
         */
        Composite tableComposite = createComposite(parentComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);
        GridLayoutFactory.fillDefaults().applyTo(tableComposite);

        // MULTI lets several ports be selected at once for removal, dragging or opening.
        Table table = createTable(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        table.setHeaderVisible(false);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, PENDING_PORTS_TABLE_VIEWER_HEIGHT_HINT).applyTo(table);

        fTableViewer = new TableViewer(table);
        ILabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        ILabelDecorator labelDecorator = new LocalSynchronizeDecorator(true);
        // The plain label provider's output is decorated by a LocalSynchronizeDecorator.
        fTableViewer.setLabelProvider(new DecoratingLabelProvider(labelProvider, labelDecorator));
        // ArrayContentProvider accepts both inputs set in refreshTableViewer: the List of pending
        // ports or the one-element placeholder array.
        fTableViewer.setContentProvider(new ArrayContentProvider());
        // Row order comes from this comparator rather than from the order of the input list.
        fTableViewer.setComparator(new PendingPortsTableComparator());

        // Any selection change recomputes both buttons, chiefly whether Remove is valid.
        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablement();
            }
        });

        // Only a structured, non-empty selection is passed on to be opened.
        fTableViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    List elements = structuredSelection.toList();
                    if (elements != null && elements.size() > 0) {
                        handleOpenTableElements(elements);
                    }
                }
            }
        });

        fTableViewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Releasing the Delete key takes the same path as the Remove button, including its
                // validity check.
                if (e.keyCode == SWT.DEL) {
                    doRemove();
                }
            }
        });

        addViewerContextMenu(fTableViewer, PENDING_PORTS_CONTEXT_MENU_ID);
        addTableDragSupport(fTableViewer);
        addTableDropSupport(fTableViewer);
        addTooltipSupport(fTableViewer);

        /*
         * Create the buttons
         */
        Composite buttonBar = createComposite(parentComposite);
        // The button bar sits at the end of the second column and fills its height.
        GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(false, true).span(1, 1).applyTo(buttonBar);
        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).applyTo(buttonBar);

        fStartPortingButton = createPushButton(buttonBar, Messages.PendingPortsControl_START_PORTING_BUTTON_LABEL, new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doStartPorting();
            }
        });
        // Both buttons start disabled, and the requestRefresh at the end of the constructor sets
        // their real state.
        fStartPortingButton.setEnabled(false);

        fRemoveButton = createPushButton(buttonBar, Messages.PendingPortsControl_REMOVE_BUTTON_LABEL, new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doRemove();
            }
        });
        fRemoveButton.setEnabled(false);
    }

    private void refreshTableViewer() {
        if (fTableViewer.getControl() != null && !fTableViewer.getControl().isDisposed()) {
            // Redraw is suspended while the input is swapped and turned back on before the
            // selection is revealed.
            fTableViewer.getControl().setRedraw(false);

            // With no node or an empty list, a single message string is shown instead, so rows are
            // not always PendingPortNodes.
            if (fPortsNode != null && fPortsNode.getChildPendingPortsContainerNode().getChildPendingPorts().size() > 0) {
                fTableViewer.setInput(fPortsNode.getChildPendingPortsContainerNode().getChildPendingPorts());
            } else {
                fTableViewer.setInput(new Object[] { Messages.PendingPortsControl_NO_PENDING_CHANGE_SETS_NODE });
            }

            fTableViewer.getControl().setRedraw(true);

            // After the input changes, the first element of any surviving selection is scrolled
            // into view.
            IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
            if (!selection.isEmpty()) {
                fTableViewer.reveal(selection.getFirstElement());
            }
        }
    }

    private void addViewerContextMenu(StructuredViewer viewer, String menuID) {
        // The standard group markers are added before the menu is registered, so contributions
        // registered under menuID have groups to attach to.
        MenuManager menuManager = new MenuManagerWithDefaultAdditions();
        ContextMenuHelper.buildStandardContextMenuGroups(menuManager);
        viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
        fParentPartSite.registerContextMenu(menuID, menuManager, viewer);
    }

    private void addTableDragSupport(final TableViewer viewer) {
        int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT;
        // Drag uses LocalSelectionTransfer, so the dragged data is the viewer's selection within
        // the same workbench rather than serialized content.
        viewer.addDragSupport(ops, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new PendingPortsTableDragAdapter(viewer));
    }

    private void addTableDropSupport(final TableViewer viewer) {
        int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT;
        // The drop adapter is given this control rather than the viewer.
        viewer.addDropSupport(ops, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new PendingPortsTableDropTargetAdapter(this));
    }

    private void addTooltipSupport(final StructuredViewer viewer) {
        new TooltipSupport(viewer.getControl(), true, true) {
            @Override
            public Object doResolve(Object target) {
                // A target with no domain adapter gets a tooltip only if it is an IModelAccessor,
                // and then the tooltip is resolved to its model instance. Anything else resolves
                // to null, and targets with an adapter use the default resolution.
                if (DomainAdapterUtils.getDomainAdapter(target) == null) {
                    if (target instanceof IModelAccessor) {
                        return ((IModelAccessor) target).getModelInstance();
                    }
                    return null;
                } else {
                    return super.doResolve(target);
                }
            }

            // Overridden empty, so opening from the tooltip does nothing.
            protected void openRequested(Object element) {
                // no double-click support
            }

            protected void hoverToolTipOpened() {
                // nothing to do
            }
        };
    }

    /**
     * Each element with a registered OpenAction is opened on its own. PendingPortNodes without one
     * are collected, so that all their source change sets open together in one Change Summary.
     * Elements matching neither, such as the placeholder string, are skipped. For example,
     * selecting two pending ports with no registered action opens one summary holding both change
     * sets.
     */
    private void handleOpenTableElements(List elements) {
        List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
        IWorkbenchRunnable genericOpenAction;
        for (Object element : elements) {
            genericOpenAction = OpenAction.getActionFor(element);
            if (genericOpenAction != null) {
                genericOpenAction.run(fParentPartSite.getShell(), fParentPartSite.getPage(), new StructuredSelection(element));
            } else if (element instanceof PendingPortNode) {
                PendingPortNode pendingPortNode = (PendingPortNode) element;
                IChangeSet changeSet = pendingPortNode.getSourceChangeSet();
                changeSets.add(changeSet);
            }
        }
        openChangeSetsInChangeSummary(changeSets);
    }

    private void openChangeSetsInChangeSummary(List<IChangeSet> changeSets) {
        // An empty list opens nothing.
        if (changeSets.size() > 0) {
            ChangeSummaryView.open(new ChangeSetInput(changeSets).getOutgoing(), changeSets);
        }
    }

    private void createStatusLabelWidgets(Composite parentComposite) {
        // Create the status label
        Composite statusLabelComposite = createComposite(parentComposite);
        // Spans both columns of the parent and grabs horizontal space only.
        statusLabelComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        statusLabelComposite.setLayout(new GridLayout(2, false));
        Label infoIcon = new Label(statusLabelComposite, SWT.NONE);
        // The created image is owned by this control and released in dispose.
        fInfoImage = ImagePool.INFO_OBJ.createImage();
        infoIcon.setImage(fInfoImage);
        // The negative indents pull the icon and the text left within the status row.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).span(1, 1).indent(-7, 0).applyTo(infoIcon);
        // fPortsNode is still null at this point because requestRefresh runs later in the
        // constructor, so the real text arrives through refreshStatusLabel.
        fStatusLabel = createLabel(statusLabelComposite, getStatusLabelText());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).indent(-2, 0).applyTo(fStatusLabel);
    }

    private void refreshStatusLabel() {
        if (fStatusLabel != null && !fStatusLabel.isDisposed()) {
            fStatusLabel.setText(getStatusLabelText());
        }
    }

    private void doStartPorting() {
        // Rechecks the enablement condition, so processing starts only when a pending port exists
        // and none is currently in progress.
        if (isStartPortingEnabled()) {
            ProcessPendingPortsAction.processPendingPorts(fParentPartSite.getPart(), fOpRunner, fWorkspace, fComponent, false);
        }
    }

    private boolean isStartPortingEnabled() {
        boolean isEnabled = false;
        // All three must hold: a node is cached, it has no current port in progress, and its
        // pending list is not empty.
        if (fPortsNode != null
                && (fPortsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() == null)
                && (fPortsNode.getChildPendingPortsContainerNode().getChildPendingPorts().size() > 0)) {
            isEnabled = true;
        }
        return isEnabled;
    }

    private void doRemove() {
        // RemovePendingPortAction decides whether the current table selection can be removed, both
        // here and for the Remove button's enablement.
        if (isValidSelectionForRemove()) {
            RemovePendingPortAction.removePendingPorts(getPendingPortsTableSelection(), fParentPartSite.getPart(), fOpRunner);
        }
    }

    private boolean isValidSelectionForRemove() {
        return RemovePendingPortAction.isValidSelection(getPendingPortsTableSelection());
    }

    private IStructuredSelection getPendingPortsTableSelection() {
        // The cast holds because a TableViewer reports an IStructuredSelection.
        return (IStructuredSelection) fTableViewer.getSelection();
    }

    private void updateEnablement() {
        if (fTableViewer != null && !fTableViewer.getTable().isDisposed()) {
            // The table is re-enabled unconditionally, while each button follows its own
            // condition.
            fTableViewer.getTable().setEnabled(true);
        }
        if (fStartPortingButton != null && !fStartPortingButton.isDisposed()) {
            fStartPortingButton.setEnabled(isStartPortingEnabled());
        }
        if (fRemoveButton != null && !fRemoveButton.isDisposed()) {
            fRemoveButton.setEnabled(isValidSelectionForRemove());
        }
    }

    /**
     * Uses the form toolkit when one was given, so the widgets take its styling, and plain SWT
     * widgets otherwise.
     */
    private Composite createComposite(Composite parent) {
        Composite c;
        if (fToolkit != null) {
            c = fToolkit.createComposite(parent);
        } else {
            c = new Composite(parent, SWT.NONE);
        }
        return c;
    }

    private Label createLabel(Composite parent, String text) {
        Label l;
        if (fToolkit != null) {
            l = fToolkit.createLabel(parent, text);
        } else {
            l = new Label(parent, SWT.NONE);
        }
        return l;
    }

    private Table createTable(Composite parent, int style) {
        Table t;
        if (fToolkit != null) {
            t = fToolkit.createTable(parent, style);
        } else {
            t = new Table(parent, style);
        }
        return t;
    }

    private Button createPushButton(Composite parent, String text, SelectionListener selectionListener) {
        return createButton(parent, text, selectionListener, SWT.PUSH);
    }

    private Button createButton(Composite parent, String text, SelectionListener selectionListener, int style) {
        Button b;
        if (fToolkit != null) {
            b = fToolkit.createButton(parent, text, style);
        } else {
            b = new Button(parent, SWT.PUSH);
            b.setText(text);
        }
        b.addSelectionListener(selectionListener);
        // The width hint is the larger of the button's preferred width and the platform minimum.
        // For example, a 40-pixel label against a 75-pixel minimum gives 75.
        int widthHint = Math.max(b.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(widthHint, SWT.DEFAULT).applyTo(b);
        return b;
    }
}
