/*
 * Shows a dialog where the user picks a destination build folder for the given build items. When
 * OK is pressed or a folder is double-clicked, it schedules a background job that moves those
 * items into the chosen folder. The dialog is also the tree's content provider and deferred
 * adapter. inputChanged creates a DeferredTreeContentManager, getChildren hands root and folder
 * nodes to it, and the manager calls back into fetchDeferredChildren to load each level lazily
 * from the repository. Folders being moved are left out of the tree, so neither they nor anything
 * under them can be chosen as a destination.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.AbstractBuildDomainNode;
import com.ibm.team.build.internal.ui.domain.BuildDomain;
import com.ibm.team.build.internal.ui.domain.BuildDomainLabelProvider;
import com.ibm.team.build.internal.ui.domain.BuildFolderNode;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class BuildFolderSelectionDialog extends Dialog implements IDeferredWorkbenchAdapter, ITreeContentProvider {

    /**
     * Element 0 supplies the repository for both fetching and moving, so the array must not be
     * empty, and configureShell picks the title from its length.
     */
    private IItemHandle[] fItemsToMove;
    /**
     * Null stands for the root node's level, which is the same level getChildrenOfFolder(null)
     * lists. The field starts null, so pressing OK with no selection moves the items to the top
     * level.
     */
    private IBuildFolderHandle fSelectedFolder;
    private final IProcessAreaHandle[] fProcessAreaHandles;
    protected TreeViewer fTreeViewer;
    private DeferredTreeContentManager fDeferredTreeManager;
    /**
     * Guards fetchDeferredChildren so only one fetch runs at a time; a request that arrives while
     * another is running returns without adding any children.
     */
    protected boolean fFetchInProgress;
    private static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Item IDs of the folders in fItemsToMove; child folders whose ID is in this set are not added
     * to the tree.
     */
    private final Set<UUID> fFoldersToIgnore;

    // top level node
    private final AbstractBuildDomainNode rootNode = new AbstractBuildDomainNode() {
        public String getLabel() {
            return Messages.BuildDomainContentProvider_BUILD_DOMAIN_NODE;
        }
    };

    /**
     * Also collects the IDs of folders being moved; build definitions among the items add nothing
     * to the set.
     */
    protected BuildFolderSelectionDialog(Shell parentShell, IItemHandle[] itemsToMove, IProcessAreaHandle[] processAreaHandles) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.BORDER);
        setBlockOnOpen(true);
        fItemsToMove = itemsToMove;
        fProcessAreaHandles = processAreaHandles;
        fFoldersToIgnore = new HashSet<UUID>();
        for (IItemHandle itemHandle : itemsToMove) {
            if (itemHandle instanceof IBuildFolderHandle) {
                fFoldersToIgnore.add(itemHandle.getItemId());
            }
        }
    }

    protected TreeViewer getTreeViewer() {
        return fTreeViewer;
    }

    protected Control createDialogArea(Composite parent) {
        final Composite control = (Composite)super.createDialogArea(parent);
        final GridLayout gridLayout = new GridLayout(1, false);
        GridData controlGridData = new GridData(GridData.FILL_BOTH);
        control.setLayout(gridLayout);
        control.setLayoutData(controlGridData);

        final Label instructionLabel = new Label(control, SWT.NONE);
        instructionLabel.setText(BuildUIDialogMessages.BuildFolderSelectionDialog_DESTINATION_FOLDER_LABEL);
        GridData labelData = new GridData();
        instructionLabel.setLayoutData(labelData);

        // SWT.MULTI allows several rows to be selected, but the selection listener only reacts to
        // a single selection.
        fTreeViewer = new TreeViewer(control, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);
        fTreeViewer.setContentProvider(this);
        fTreeViewer.setSorter(new BuildDomain.BuildDomainNodeViewerSorter());
        fTreeViewer.setLabelProvider(new BuildDomainLabelProvider() {
            public Image getImage(Object element) {
                if (element.equals(rootNode)) {
                    return BuildUIPlugin.getImage("icons/obj16/builds_obj.gif"); //$NON-NLS-1$
                }
                return super.getImage(element);
            }
        });
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 400;
        gridData.grabExcessHorizontalSpace = true;
        gridData.heightHint = 300;
        fTreeViewer.getControl().setLayoutData(gridData);
        fTreeViewer.getControl().setEnabled(true);

        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (event.getSelection() instanceof StructuredSelection) {
                    final StructuredSelection structuredSelection = (StructuredSelection)event.getSelection();
                    // With zero or several rows selected, fSelectedFolder keeps its previous
                    // value.
                    if (structuredSelection.size() == 1) {
                        Object firstElement = structuredSelection.getFirstElement();
                        if (firstElement instanceof BuildFolderNode) {
                            BuildFolderNode folderNode = (BuildFolderNode) structuredSelection.getFirstElement();
                            fSelectedFolder = folderNode.getBuildFolder();
                        } else if (firstElement.equals(rootNode)) {
                            fSelectedFolder = null;
                        }
                    }
                }
            }
        });

        fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Repeats okPressed: it schedules the job and then closes the dialog directly
                // instead of calling super.okPressed.
                if (getButton(OK).isEnabled()) {
                    getMoveBuildFolderJob().schedule();
                    close();
                }
            }
        });

        // The input is the dialog itself, which getElements maps to the single root node. Setting
        // it triggers inputChanged, which creates the deferred manager before any getChildren
        // call.
        fTreeViewer.setInput(BuildFolderSelectionDialog.this);
        // Expanding the root right away starts the deferred fetch of the top-level folders.
        fTreeViewer.setExpandedElements(new Object[] {rootNode});

        return control;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The manager is created only once; later input changes keep the existing one.
        if (fDeferredTreeManager == null && viewer instanceof AbstractTreeViewer) {
            fDeferredTreeManager= new DeferredTreeContentManager((AbstractTreeViewer) viewer) {
                protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                    // Sends the root and folder nodes to this dialog's fetchDeferredChildren
                    // rather than to the default adapter lookup.
                    if (hasChildren(element)) {
                        return BuildFolderSelectionDialog.this;
                    }
                    return super.getAdapter(element);
                }
            };
        }
    }

    public static void open(Shell parentShell, IItemHandle[] itemsToMove, IProcessAreaHandle[] processAreaHandles) {
        BuildFolderSelectionDialog dialog = new BuildFolderSelectionDialog(parentShell, itemsToMove, processAreaHandles);
        dialog.open();
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // A single item that is neither a definition nor a folder keeps the default shell title.
        if (fItemsToMove.length == 1) {
            if (fItemsToMove[0] instanceof IBuildDefinitionHandle) {
                shell.setText(BuildUIDialogMessages.BuildFolderSelectionDialog_MOVE_BUILD_DEFINITION_TITLE);
            } else if (fItemsToMove[0] instanceof IBuildFolderHandle) {
                shell.setText(BuildUIDialogMessages.BuildFolderSelectionDialog_MOVE_BUILD_FOLDER_TITLE);
            }
        } else {
            shell.setText(BuildUIDialogMessages.BuildFolderSelectionDialog_MOVE_BUILD_ITEMS_TITLE);
        }
    }

    protected void okPressed() {
        // The job runs asynchronously after the dialog closes and reads fSelectedFolder when it
        // runs.
        getMoveBuildFolderJob().schedule();
        super.okPressed();
    }

    protected TeamBuildJob getMoveBuildFolderJob() {
        // The first item's repository is used for every item being moved. The second argument
        // passed to the job is true.
        TeamBuildJob moveFolderJob = new TeamBuildJob(BuildUIDialogMessages.BuildFolderSelectionDialog_MOVE_BUILD_ITEM_JOB_NAME, true, (ITeamRepository)fItemsToMove[0].getOrigin()) {
            protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
                monitor.beginTask(getName(), 1);
                try {
                    ITeamBuildClient recordClient = (ITeamBuildClient)getJobTeamRepository().getClientLibrary(ITeamBuildClient.class);
                    // A null fSelectedFolder (the root node's level) is passed through unchanged.
                    recordClient.moveItemsToFolder(fItemsToMove, fSelectedFolder, new SubProgressMonitor(monitor, 1));
                    return Status.OK_STATUS;
                } finally {
                    monitor.done();
                }
            }
        };
        return moveFolderJob;
    }

    public Object[] getChildren(Object o) {
        if (o instanceof AbstractBuildDomainNode) {
            // Returns whatever the deferred manager gives while it fetches in the background; all
            // other objects are leaves.
            return fDeferredTreeManager.getChildren(o);
        }
        return EMPTY_ARRAY;
    }

    public ImageDescriptor getImageDescriptor(Object object) {
        return null;
    }

    public String getLabel(Object o) {
        if (o instanceof AbstractBuildDomainNode) {
            return ((AbstractBuildDomainNode)o).getLabel();
        } 
        return null;
    }

    public Object getParent(Object o) {
        return null;
    }

    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        // Checks and sets the flag in one synchronized block, so two threads cannot both start a
        // fetch.
        synchronized (this) {
            if (fFetchInProgress) {
                return;
            }
            fFetchInProgress = true;
        }
        try {
            // The number of children is not known in advance.
            monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            // The root is matched by identity, and its children are fetched with a null parent
            // folder, which means top level.
            if (object == rootNode) {
                fetchAndCollectChildrenOfBuildFolder(null, collector, monitor);
            } else if (object instanceof BuildFolderNode) {
                fetchAndCollectChildrenOfBuildFolder((BuildFolderNode)object, collector, monitor);
            }
        } finally {
            // The flag is cleared in finally, so a failed fetch does not block later ones.
            // collector.done tells the manager this level is finished.
            synchronized (this) {
                fFetchInProgress = false;
            }
            collector.done();
            monitor.done();
        }
    }

    private void fetchAndCollectChildrenOfBuildFolder(BuildFolderNode node, IElementCollector collector, IProgressMonitor monitor) {
        IBuildFolderHandle parentFolderHandle;
        // A null node is the root, so the folder handle passed to the query is null.
        if (node == null) {
            parentFolderHandle = null;
        } else {
            parentFolderHandle = node.getBuildFolder();
        }

        try {
            ITeamBuildClient teamBuildClient = 
                ClientFactory.getTeamBuildClient((ITeamRepository)fItemsToMove[0].getOrigin());
            IBuildItemNamePair[] childPairs = teamBuildClient.getChildrenOfFolder(parentFolderHandle, fProcessAreaHandles, monitor);

            for (IBuildItemNamePair obj : childPairs) {
                IItemHandle itemHandle = obj.getItem();
                // Only folders are shown; build definitions are dropped, and so are the folders
                // being moved. Because a dropped folder never gets a node, nothing beneath it can
                // be expanded.
                if (itemHandle instanceof IBuildFolderHandle && ! fFoldersToIgnore.contains(itemHandle.getItemId())) {
                    // The parent node is recorded here, and it is null for top-level folders.
                    final BuildFolderNode folderNode = new BuildFolderNode((IBuildFolderHandle)itemHandle, obj.getName(),
                            node, null);
                    collector.add(folderNode, monitor);
                }
            }
        } catch (TeamRepositoryException exception) {
            // A failed query is only logged, and the node shows whatever children had been
            // collected before the error, possibly none.
            BuildUIPlugin.log(exception);
        }
    }

    /**
     * Every node handed to this adapter can hold children.
     */
    public boolean isContainer() {
        return true;
    }

    /**
     * With no scheduling rule, the fetch jobs are not serialized by the job manager; only
     * fFetchInProgress keeps them apart.
     */
    public ISchedulingRule getRule(Object object) {
        return null;
    }

    public void dispose() {
    }

    public boolean hasChildren(Object o) {
        // folder nodes and the root node are always reported as having children
        if (o instanceof BuildFolderNode || o == rootNode) {
            // Whether a folder is really empty is only known after its deferred fetch finishes.
            return true;
        }
        return false;
    }

    public Object[] getElements(Object inputElement) {
        // The input is matched by identity; any other input is treated as a node and its children
        // are returned.
        if (inputElement == this) {
            return new Object[] {rootNode};
        } else {
            return getChildren(inputElement);
        }
    }

}
