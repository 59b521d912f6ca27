/*
 * Builds and drives a checkbox tree that lists work items, their change sets and a root holding
 * change sets with no work item. Beside the tree sit add and remove buttons, a show-children
 * toggle and a status line that counts checked items. Requests to add work items, change sets,
 * query results or provider results are queued on the operation runner. The background job asks
 * LocateChangeSetsUtil for nodes per repository, then hands the roots back to the UI thread
 * through Display.asyncExec, where they are merged into the ChangeSetsControlInput model and the
 * viewer. fFetchingChangeSets is set before a job is queued and cleared on the UI thread when the
 * job ends, and every tree or check-state change is reported to registered
 * IChangeSetsControlListener objects.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetsResult;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorUnassignedWorkItemEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.ParmsGetLcsEditorChangeSets;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.rcp.ui.workitems.lcs.input.ILcsChangeSetProvider;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.MenuManagerWithDefaultAdditions;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Owns the widgets it creates inside one outer composite, plus the info image, and keeps the
 * viewer and the shared input model in step; dispose releases the image and the composite.
 */
public class ChangeSetsControl {

    /**
     * Id under which the tree's context menu is registered with the part site, so menu
     * contributions can target this control.
     */
    public static final String CONTROL_ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsPage.ChangeSetsControl"; //$NON-NLS-1$

    /**
     * Limits sent with each server fetch as the maximum numbers of change sets and work items; the
     * status line also warns when more distinct items than these are checked.
     */
    private final static int MAX_CHANGE_SETS = 1000;
    private final static int MAX_WORK_ITEMS = 1000;
    /**
     * Child work item depth requested when the show-children box is selected, with zero sent
     * otherwise; it also sizes the progress share given to the node fetch that follows query
     * execution.
     */
    private final static int MAX_CHILD_WORK_ITEM_DEPTH = 10;
    
    /**
     * Queue that runs every fetch job this control starts.
     */
    private IOperationRunner fOpRunner;
    /**
     * True from the moment a fetch job is queued until its completion runnable runs on the UI
     * thread; the status line reads it to choose between the fetching message and the counts.
     */
    private final AtomicBoolean fFetchingChangeSets = new AtomicBoolean(false);
    
    private Shell fParentShell;
    private IWorkbenchPartSite fParentPartSite;
    private FormToolkit fToolkit;
    private Composite fComposite;
    /**
     * Model shared with the caller; the content provider reads the nodes from it, and every add,
     * remove and check change made here is written into it as well as into the viewer.
     */
    private ChangeSetsControlInput fTreeInput;
    private ContainerCheckedTreeViewer fTreeViewer;
    private MenuManager fPopupMenu;
    private Button fAddWorkItemButton;
    private Button fRemoveChangeSetTreeNodeButton;
    private Button fShowChildWorkItemsButton;
    private Image fInfoImage;
    private Label fCheckedChangeSetsStatusLabel;
    /**
     * Listeners told about added or removed roots and change sets and about check-state changes;
     * each notify method walks a snapshot of this list.
     */
    private ListenerList fChangeSetsControlListenerList = new ListenerList();
    
    /**
     * Widgets are built before the tree is filled: the viewer must exist before the status label,
     * whose first text reads the viewer's checked elements, and before createInitialTree, which
     * adds nodes to it. The outer composite has two columns, with the tree on the left and the
     * button bar on the right, then the checkbox and the info row each spanning both columns.
     */
    public ChangeSetsControl(FormToolkit toolkit, IWorkbenchPartSite parentPart, Composite parent, final ChangeSetsControlInput treeInput, IOperationRunner operationRunner) {
        fToolkit = toolkit;
        fParentPartSite = parentPart;
        fParentShell = parent.getShell();
        fTreeInput = treeInput;
        fOpRunner = operationRunner;
        
        fComposite = createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);                
        {           
            Composite treeComposite = createComposite(fComposite);
            {
                GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComposite);
                GridLayoutFactory.fillDefaults().numColumns(1).applyTo(treeComposite);
            
                // SWT.CHECK is required by the checkbox viewer, and MULTI lets several nodes be
                // removed or opened at once.
                Tree tree = createTree(treeComposite, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
                GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).span(1, 2).applyTo(tree);       
                            
                // ContainerCheckedTreeViewer keeps parent check marks in step with their children,
                // showing a partly checked parent as grayed.
                fTreeViewer = new ContainerCheckedTreeViewer(tree);
                fTreeViewer.setLabelProvider(new ChangeSetsTreeLabelProvider(new ElementRemovedNotifierImpl()));
                fTreeViewer.setContentProvider(new ChangeSetsTreeContentProvider());
                fTreeViewer.setComparator(new ChangeSetsTreeComparator());
                // The input is the shared model object, so later model changes must be followed by
                // matching viewer add, remove or refresh calls, as the handler methods below do.
                fTreeViewer.setInput(getChangeSetsTreeInput());
                fTreeViewer.addSelectionChangedListener(getSelectionChangedListener());
                fTreeViewer.addCheckStateListener(getCheckStateListener());
                fTreeViewer.addOpenListener(getOpenListener());
                fTreeViewer.getControl().addKeyListener(getKeyListener());
                addTreeContextMenu();
                addTreeDropSupport(fTreeViewer);
                addTreeTooltipSupport();
                    
            }
            
            /**
             * Create the buttons.
             */
            {
                Composite buttonBar = createComposite(fComposite);
                {
                    // The button bar is a fixed-width column aligned right that grows vertically
                    // with the tree.
                    buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
                    buttonBar.setLayout(new GridLayout(1, false));
                    
                    fAddWorkItemButton = createPushButton(buttonBar, Messages.ChangeSetsControl_AddWorkItemButtonText, 
                                        new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            doAddWorkItems();        
                        }
                    });
                                    
                    fRemoveChangeSetTreeNodeButton = createPushButton(buttonBar, Messages.ChangeSetsControl_RemoveChangeSetsButtonText, 
                            new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                doRemoveSelectedNodes();
                        }
                    });
                    // Starts disabled; updateEnablement at the end of construction and on each
                    // selection change enables it only for a removable selection.
                    fRemoveChangeSetTreeNodeButton.setEnabled(false);
                }              
                
                fShowChildWorkItemsButton = createCheckBoxButton(fComposite, Messages.ChangeSetsControl_ShowChildWorkItemButtonText, new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        doShowChildWorkItems(fShowChildWorkItemsButton.getSelection());
                    }
                });
                // The checkbox mirrors the model's flag, so a control built on an existing input
                // shows the mode that input already has.
                fShowChildWorkItemsButton.setSelection(getChangeSetsTreeInput().isShowChildWorkItems());
                GridDataFactory.fillDefaults().grab(false, false).span(2, 1).applyTo(fShowChildWorkItemsButton);

                
                Composite infoComposite = createComposite(fComposite);
                {
                    infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                    infoComposite.setLayout(new GridLayout(2, false));
                    
                    Label infoIcon = new Label(infoComposite, SWT.NONE);
                    // The image is created here and so belongs to this control; dispose releases
                    // it.
                    fInfoImage = ImagePool.INFO_ICON.createImage();
                    infoIcon.setImage(fInfoImage);                   
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).span(1, 1).indent(-7, 0).applyTo(infoIcon);
                    
                    fCheckedChangeSetsStatusLabel = toolkit.createLabel(infoComposite, getChangeSetStatusLabelText());
                    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).indent(-2, 0).applyTo(fCheckedChangeSetsStatusLabel);                   
                }
     
            }
        }       
        // Runs after every widget exists because it updates the status label, the viewer and the
        // remove button.
        createInitialTree();
        updateEnablement();
    }
    
    public void setEnabled(boolean enabled) {
        fAddWorkItemButton.setEnabled(enabled);
        fRemoveChangeSetTreeNodeButton.setEnabled(enabled);
        fShowChildWorkItemsButton.setEnabled(enabled);
        fTreeViewer.getTree().setEnabled(enabled);
        
        // The remove button was switched on unconditionally above, so on enabling it is derived
        // again from the current selection; disabling leaves every widget off.
        if (enabled) {
            updateEnablement();
        }
    }
    
    public void setInitialFocus() {
        fTreeViewer.getControl().setFocus();
    }
      
    public Composite getComposite() {
        return fComposite;
    }
    
    public ChangeSetsControlInput getChangeSetsTreeInput() {
        return fTreeInput;
    }
    
    public void addListener(final IChangeSetsControlListener listener) {
        fChangeSetsControlListenerList.add(listener);
    }
    
    public void removeListener(final IChangeSetsControlListener listener) {
        fChangeSetsControlListenerList.remove(listener);
    }
    
    /**
     * Ignores a work item that is already a root in the same repository; otherwise wraps the
     * single handle in the repository-to-id map shape the fetch path expects and queues a fetch of
     * its change sets.
     */
    public void addRootWorkItem(final ITeamRepository repo, final IWorkItemHandle rootWorkItem) {
    	final ChangeSetsControlInput treeInput = getChangeSetsTreeInput();
    	
    	if (!treeInput.containsRootWorkItem(repo, rootWorkItem)) {
	        Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItemToFetch = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>(1);
	        Map<UUID,IWorkItemHandle> workItemMap = new HashMap<UUID,IWorkItemHandle>(1);
	        workItemMap.put(rootWorkItem.getItemId(), rootWorkItem);
	        workItemToFetch.put(repo, workItemMap);
	        
	    	fetchAndAddRootWorkItems(workItemToFetch);
	    }
    }
    
    /**
     * Runs every query in a background job, collects the resulting work items per repository keyed
     * by item id, then fetches their change sets in the same job and posts the new roots to the UI
     * thread. The fetching flag and label are set first, on the caller's thread, so the status
     * line shows the fetching message before the job starts.
     */
    public void addWorkItemsFromQuery(final Map<ITeamRepository,Map<UUID,IQueryDescriptor>> workItemQueries) {
    	setFetchingChangeSets(true);
    	handleUpdateCheckedChangeSetsStatusLabel();
        getOperationRunner().enqueue(Messages.ChangeSetsControl_WorkItemQueryFetcherJobName,
            new RepositoryOperation(workItemQueries.keySet()) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException
                {
                	SubMonitor progress = null;
                	try {
                		// Progress starts with one tick per query plus MAX_CHILD_WORK_ITEM_DEPTH
                		// for the final node fetch, and numTicks tracks the exact remaining work
                		// so setWorkRemaining can grow it once each result size is known. Example:
                		// two queries give 12 ticks; if the first reports 3 results, numTicks
                		// becomes 12 - 1 + 3 * 2 + 1 = 18, each result then takes two ticks for
                		// hasNext and next, the closing hasNext takes one, and 11 remain for the
                		// second query and the fetch.
                		int numTicks = 0;
                		for (Entry<ITeamRepository,Map<UUID,IQueryDescriptor>> repoToQueries: workItemQueries.entrySet()) {
                			numTicks += repoToQueries.getValue().size();
                		}
                		numTicks += MAX_CHILD_WORK_ITEM_DEPTH;
                		progress = SubMonitor.convert(monitor, numTicks);
	                	
	                	Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItemsFromQueries = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>();
	                	for (Entry<ITeamRepository,Map<UUID,IQueryDescriptor>> repoToQueries: workItemQueries.entrySet()) {
	                		// Cancellation is checked per repository, per query and per result, so
	                		// a long query loop stops promptly with OperationCanceledException
	                		// while the finally block still clears the fetching state.
	                		if (progress.isCanceled()) {
		                        throw new OperationCanceledException();
		                    }
	                		ITeamRepository repo = repoToQueries.getKey();
	                		for (Entry<UUID,IQueryDescriptor> uuidToQuery: repoToQueries.getValue().entrySet()) {
		                		if (progress.isCanceled()) {
			                        throw new OperationCanceledException();
			                    }
		                		IQueryDescriptor query = uuidToQuery.getValue();
			            		IWorkItemClient workItemClient= (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
			            		// SMALL_PROFILE loads only a small set of work item attributes;
			            		// here the items serve only as handles keyed by id.
			            		IQueryResult<IResolvedResult<IWorkItem>> result = workItemClient.getQueryClient().getResolvedQueryResults(
			            				query, IWorkItem.SMALL_PROFILE);
			            		// Results from several queries in one repository share one map, so
			            		// a work item returned by two queries is kept once under its id.
			            		Map<UUID,IWorkItemHandle> workItemsInRepo = workItemsFromQueries.get(repo);
			            		if (workItemsInRepo == null) {
			            			workItemsInRepo = new HashMap<UUID,IWorkItemHandle>();
			            		}
			            		
			            		// Reading the size uses one tick; that tick is then taken off
			            		// numTicks, and two per result plus one for the final hasNext are
			            		// added.
			            		ResultSize size = result.getResultSize(progress.newChild(1));
			            		numTicks -= 1;
			            		numTicks += size.getTotal() * 2 + 1;
			            		progress.setWorkRemaining(numTicks);
			            		
			            		while (result.hasNext(progress.newChild(1))) {
			            			numTicks -= 1;
			            			if (progress.isCanceled()) {
					                     throw new OperationCanceledException();
					                }
			            			IResolvedResult<IWorkItem> resolvedResult = result.next(progress.newChild(1));
			            			IWorkItem workItem = resolvedResult.getItem();
			            			numTicks -= 1;
			            			workItemsInRepo.put(workItem.getItemId(), workItem);
			            		}
			            		numTicks -= 1;
			            		workItemsFromQueries.put(repo, workItemsInRepo);
	                		}
	                	}
	                	// A repository whose queries returned nothing still has an empty map here,
	                	// so the node fetch runs whenever at least one repository was queried; the
	                	// change set map is empty because queries yield only work items.
	                	if (workItemsFromQueries.size() > 0) {
	                		Map<ITeamRepository,LcsEditorChangeSetsResult> results = getChangeSetTreeViewerNodes(
	                				workItemsFromQueries, new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>(), progress.newChild(MAX_CHILD_WORK_ITEM_DEPTH));
	                		handleRootItemsFetched(results);
	                	}
                	}
                	finally {
		            	// Clearing the fetching state is posted even on failure or cancellation,
		            	// so the status line does not stay on the fetching message after this job.
		            	handleChangeSetFetchingComplete();	 
		            	if (progress != null) {
		            		progress.done();
		            	}
                	}
                }
         });
    }
      
    /**
     * Called on the UI thread with roots built by a fetch. A work item not yet a root is added to
     * the model and collected for one batch viewer update; one already present is not duplicated,
     * but when child work items are shown its fetched children are merged into the existing node,
     * which is how turning on the show-children box fills in children.
     */
    public void addRootWorkItems(final Collection<LcsEditorWorkItemEntry> rootWorkItemsToAdd) {
    	final List<LcsEditorWorkItemEntry> rootWorkItemsAdded = new ArrayList<LcsEditorWorkItemEntry>();
    	
        for (LcsEditorWorkItemEntry workItemEntry: rootWorkItemsToAdd) {
        	if (!getChangeSetsTreeInput().containsRootWorkItem(workItemEntry)) {
	            getChangeSetsTreeInput().addRootNode(workItemEntry);
        	    rootWorkItemsAdded.add(workItemEntry);
	    	}
    	    else if (getChangeSetsTreeInput().isShowChildWorkItems()) {    	           
    	        addChildWorkItems(workItemEntry);
    	    }
        }
	    handleRootWorkItemsAdded(rootWorkItemsAdded);
    }
    
    /**
     * Merges the root that holds change sets with no work item. A new root is added to the model
     * and the viewer with all its change set children collected; for an existing root, each change
     * set not yet listed is reparented to the model's root, added to the model and the viewer, and
     * collected. All collected change sets are then checked and announced through
     * handleUnassociatedChangeSetsAdded.
     */
    public void addUnassignedRoots(final Collection<LcsEditorUnassignedWorkItemEntry> unassignedRoots) {
    	final ChangeSetsControlInput input = getChangeSetsTreeInput();
    	final Set<LcsEditorChangeSetEntry> unassociatedChangeSetsAdded = new HashSet<LcsEditorChangeSetEntry>();
    	
        for (LcsEditorUnassignedWorkItemEntry unassignedRoot: unassignedRoots) {
        	if (!input.containsUnassignedRootWorkItem(unassignedRoot)) {
        	    input.addRootNode(unassignedRoot);
        	    // The new root appears at top level at once; its change set children are added and
        	    // checked later through handleUnassociatedChangeSetsAdded.
        	    fTreeViewer.add(fTreeViewer.getInput(), unassignedRoot);
        	    for (LcsEditorEntry child: unassignedRoot.getChildren()) {
        	        if (child instanceof LcsEditorChangeSetEntry) {
        	            LcsEditorChangeSetEntry changeSet = (LcsEditorChangeSetEntry) child;
        	            unassociatedChangeSetsAdded.add(changeSet);
        	        }
        	    }
        	}
        	else {
        	    for (LcsEditorEntry child: unassignedRoot.getChildren()) {
        	        if (child instanceof LcsEditorChangeSetEntry) {
        	            LcsEditorChangeSetEntry changeSet = (LcsEditorChangeSetEntry) child;
        	            // The fetched child points at the fetched root instance, not the one
        	            // already in the tree; reparenting it to the model's root keeps getParent
        	            // pointing at the node the viewer shows, which later viewer adds,
        	            // refreshes and removals rely on.
        	            child.setParent(input.findRootNode(unassignedRoot));
        	            if (!input.containsUnassociatedChangeSet(changeSet)) {
        	                input.addUnassociatedChangeSet(changeSet);
       	                    fTreeViewer.add(changeSet.getParent(), changeSet); 
       	                    unassociatedChangeSetsAdded.add(changeSet);
        	            }
        	        }
        	    }
 
        	}
        }
        if (unassociatedChangeSetsAdded.size() > 0) {
            handleUnassociatedChangeSetsAdded(unassociatedChangeSetsAdded);
        }
    }
    
    /**
     * No presence check is made here; the fetch always runs and the merge in addRootWorkItems or
     * addUnassignedRoots skips nodes already present.
     */
    public void addChangeSet(final ITeamRepository repo, final IChangeSetHandle changeSet) {
        Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSetToFetch = new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>(1);
        Map<UUID,IChangeSetHandle> changeSetMap = new HashMap<UUID, IChangeSetHandle>(1);
        changeSetMap.put(changeSet.getItemId(), changeSet);
        changeSetToFetch.put(repo, changeSetMap);
        
        fetchAndAddChangeSets(changeSetToFetch);
    }
    
    /**
     * First checks any nodes already in the tree that match the given handles, updating the label
     * and telling listeners once if any check mark changed, then fetches all the given items
     * anyway so new roots and children can still be added.
     */
    public void addWorkItemsAndChangeSets(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItems, final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets) {     
        boolean checkStateUpdated = checkExistingChangeSetNodes(changeSets);
        // The check call sits before the || so it still runs when the change set pass already
        // reported a change.
        checkStateUpdated = checkExistingWorkItemNodes(workItems) || checkStateUpdated;
        if (checkStateUpdated) {
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
        
        fetchAndAddTreeNodes(workItems, changeSets);
    }
    
    /**
     * Null or empty provider lists do nothing. Otherwise a job asks each provider for change sets,
     * one tick each, merges them per repository by item id, and once the fetching state is cleared
     * posts the merged result to addWorkItemsAndChangeSets on the UI thread, which queues a second
     * fetch job.
     */
    public void addChangeSetsFromProviders(final List<ILcsChangeSetProvider> changeSetProviders) {
        if (changeSetProviders == null || changeSetProviders.isEmpty()) {
            return;
        }
        setFetchingChangeSets(true);
    	handleUpdateCheckedChangeSetsStatusLabel();
        getOperationRunner().enqueue(Messages.ChangeSetsControl_FetchingFromProvidersJobName,
            new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException{
                	
                	SubMonitor progress = SubMonitor.convert(monitor, changeSetProviders.size());
                	Map<ITeamRepository,Map<UUID,IChangeSetHandle>> allChangeSetHandles = new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>();
        	        try {
        	            // A later provider's handle replaces an earlier one with the same id in
        	            // the same repository, so each change set is fetched once.
        	            for (ILcsChangeSetProvider provider : changeSetProviders) {
        	                if(progress.isCanceled()) {
        	                    throw new OperationCanceledException();
        	                }
        	                final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> newChangeSets = provider.getChangeSets(progress.newChild(1));
        	                if (newChangeSets != null) {
        	                	for(Entry<ITeamRepository,Map<UUID,IChangeSetHandle>> newChangeSetsEntry: newChangeSets.entrySet()) {
        	                		ITeamRepository repo = newChangeSetsEntry.getKey();
        	                		Map<UUID,IChangeSetHandle> newChangeSetMap = newChangeSetsEntry.getValue();
        	                		// Null or empty per-repository maps are skipped, and entries
        	                		// with a null id or null handle are dropped below.
        	                		if (newChangeSetMap != null && !newChangeSetMap.isEmpty()) {
        	                			Map<UUID,IChangeSetHandle> allChangeSetsInRepo = allChangeSetHandles.get(repo);
        	                			if (allChangeSetsInRepo == null) {
        	                				allChangeSetsInRepo = new HashMap<UUID,IChangeSetHandle>();
        	                			}
        	                			
			        	                for (Entry<UUID,IChangeSetHandle> entry: newChangeSetMap.entrySet()) {
			        	                	if (entry.getKey() != null && entry.getValue() != null) {
			        	                		allChangeSetsInRepo.put(entry.getKey(), entry.getValue());
			        	                	}
			        	                }
			        	                allChangeSetHandles.put(repo, allChangeSetsInRepo);
        	                		}
        	                	}
        	                }
        	            }
        	        }
        	        finally {
        	        	handleChangeSetFetchingComplete();
        	            if (progress != null) {
        	                progress.done();
        	            }
        	        }
        	        // Reached only when every provider returned without throwing; an exception
        	        // skips this step, so nothing gathered before it is added.
        	        if (!allChangeSetHandles.isEmpty()) {
        	            Display.getDefault().asyncExec(new Runnable() {
        	                public void run() {
        	                    // The control may have been disposed while the job ran, so
        	                    // disposed widgets are not touched.
        	                    if (!fTreeViewer.getTree().isDisposed()) {
        	                    	addWorkItemsAndChangeSets(new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>(), allChangeSetHandles);
        	                    }
        	                }
        	            });
        	        }
                }
            });
    }
    
    /**
     * Walks every root subtree for each given change set and checks each node with the same
     * repository and item id, returning true only if at least one of them was not already checked
     * in the viewer. Example: a change set linked to two work items appears under both roots, and
     * both nodes get checked.
     */
    public boolean checkExistingChangeSetNodes(final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets) {
        boolean checkStateUpdated = false;
        for (Entry<ITeamRepository,Map<UUID,IChangeSetHandle>> repoToChangeSets: changeSets.entrySet()) {
            ITeamRepository repo = repoToChangeSets.getKey();
            for (Entry<UUID,IChangeSetHandle> uuidToChangeSet: repoToChangeSets.getValue().entrySet()) {
                for (LcsEditorEntry rootNode: getChangeSetsTreeInput().getRootNodes()) {
                	IChangeSetHandle handle = uuidToChangeSet.getValue();
                    // The call comes before || so the search still runs after an earlier match
                    // returned true.
                    checkStateUpdated = checkEquivalentTreeNode(repo, handle, rootNode, true) || checkStateUpdated;
                }
            }
        }
        return checkStateUpdated;
    }

    /**
     * Same search for work item handles, matching work item nodes at any depth, child work items
     * included.
     */
    public boolean checkExistingWorkItemNodes(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItems) {
        boolean checkStateUpdated = false;
        for (Entry<ITeamRepository,Map<UUID,IWorkItemHandle>> repoToChangeSets: workItems.entrySet()) {
            ITeamRepository repo = repoToChangeSets.getKey();
            for (Entry<UUID,IWorkItemHandle> uuidToWorkItem: repoToChangeSets.getValue().entrySet()) {
                for (LcsEditorEntry rootNode: getChangeSetsTreeInput().getRootNodes()) {
                	IWorkItemHandle handle = uuidToWorkItem.getValue();
                    checkStateUpdated = checkEquivalentTreeNode(repo, handle, rootNode, true) || checkStateUpdated;
                }
            }
        }
        return checkStateUpdated;
    }
    
    /**
     * Among checked entries, keeps the first whose repository is logged in; if none is, the first
     * checked entry's repository is returned. With nothing checked it uses the repository of the
     * first top-level tree item, and returns null for an empty tree.
     */
    public ITeamRepository getDefaultRepository() {
    	ITeamRepository foundRepo = null;
    	Object[] checkedElements = fTreeViewer.getCheckedElements();
    	if (checkedElements.length > 0) {
	    	for (Object element: checkedElements) {
	    		if (element instanceof LcsEditorEntry) {
	    			LcsEditorEntry lcsEditorEntry = (LcsEditorEntry) element;
	    			if (foundRepo == null || lcsEditorEntry.getRepository().loggedIn()) {
	    				foundRepo = lcsEditorEntry.getRepository();
	    			}
	    			if (foundRepo.loggedIn()) {
	    				break;
	    			}
	    		}
	    	}
    	}
    	else {
    		for (TreeItem item: fTreeViewer.getTree().getItems()) {
    			if (item.getData() instanceof LcsEditorEntry) {
    				LcsEditorEntry lcsEditorEntry = (LcsEditorEntry) item.getData();
	    			foundRepo = lcsEditorEntry.getRepository();
	    			break;
    			}
    		}
    	}
    	return foundRepo;
    }
    
    /**
     * Groups checked change set entries by repository and item id. A change set shown under
     * several parents collapses to one entry, the last one visited, and checked work item nodes
     * contribute nothing here.
     */
    public Map<ITeamRepository,Map<UUID,LcsEditorChangeSetEntry>> getCheckedChangeSets() {
        Map<ITeamRepository,Map<UUID, LcsEditorChangeSetEntry>> changeSets = new HashMap<ITeamRepository,Map<UUID, LcsEditorChangeSetEntry>>();
        for (Object element: fTreeViewer.getCheckedElements()) {
            if (element instanceof LcsEditorChangeSetEntry) {
                LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) element;
                ITeamRepository repo = changeSetEntry.getRepository();
                IChangeSet changeSet = changeSetEntry.getChangeSet();
                Map<UUID, LcsEditorChangeSetEntry> currentChangeSets = null;
                if (changeSets.containsKey(repo)) {
                    currentChangeSets = changeSets.get(repo);
                }
                if (currentChangeSets == null) {
                    currentChangeSets = new HashMap<UUID, LcsEditorChangeSetEntry>(1);
                }
                currentChangeSets.put(changeSet.getItemId(), changeSetEntry);
                changeSets.put(repo, currentChangeSets);
            }
        }
        return changeSets;
    }
    
    /**
     * Counts distinct ids of checked work item and change set entries, so a change set listed
     * under two work items counts once. Because this runs on each label refresh, the warning
     * dialog opens on each refresh while either count is above its limit. While a fetch is in
     * progress the counts are skipped and the fetching message is returned.
     */
    public String getChangeSetStatusLabelText() {
        String statusLabel = Messages.ChangeSetsControl_ChangeSetsStatusLabelDefault; 
         
        if (!isFetchingChangeSets()) {
            Set<UUID> selectedWorkItems = new HashSet<UUID>();
            Set<UUID> selectedChangeSets = new HashSet<UUID>();
            for (Object element: fTreeViewer.getCheckedElements()) {
                if (element instanceof LcsEditorWorkItemEntry) {
                    IWorkItem workItem = ((LcsEditorWorkItemEntry) element).getWorkItem();
                    selectedWorkItems.add(workItem.getItemId());
                }
                else if (element instanceof LcsEditorChangeSetEntry) {
                    LcsEditorChangeSetEntry csEntry = (LcsEditorChangeSetEntry) element;
                    IChangeSet changeSet = csEntry.getChangeSet();
                    selectedChangeSets.add(changeSet.getItemId());
                }
            }
            if ((selectedWorkItems.size() > MAX_WORK_ITEMS) || (selectedChangeSets.size() > MAX_CHANGE_SETS)) {
                MessageDialog.openWarning(fParentShell, Messages.ChangeSetsControl_ShowChildWorkItemButtonText, Messages.WarnLimitExceeds_WorkItemChangeSet);
            }
            // The change set count is bound first and the work item count second.
            statusLabel = NLS.bind(Messages.ChangeSetsControl_ChangeSetsWorkitemSelectionStatus, 
            		Integer.valueOf(selectedChangeSets.size()), Integer.valueOf(selectedWorkItems.size()));
        }
        else {
            statusLabel = Messages.ChangeSetsControl_FetchingChangeSets; 
        }
        return statusLabel;
    }
    
    /**
     * Only parentless entries are considered; each is looked up in the model so an equivalent
     * entry removes the model's own node. Work item roots and the unassigned root then go to
     * separate handlers, because listeners receive removed work items and removed change sets
     * through different callbacks.
     */
    public void removeRootNodes(final Collection<LcsEditorEntry> rootNodes) {
        Set<LcsEditorWorkItemEntry> rootNodesRemoved = new HashSet<LcsEditorWorkItemEntry>(rootNodes.size());
        Set<LcsEditorUnassignedWorkItemEntry> unassignedRootNodesRemoved = new HashSet<LcsEditorUnassignedWorkItemEntry>(rootNodes.size());
        for (LcsEditorEntry node: rootNodes) {
            if (node.getParent() == null) {
                LcsEditorEntry rootNode = getChangeSetsTreeInput().findRootNode(node);
                if (rootNode != null) {
                    getChangeSetsTreeInput().removeRootNode(rootNode);
                    if (rootNode instanceof LcsEditorWorkItemEntry) {
                        rootNodesRemoved.add((LcsEditorWorkItemEntry) rootNode);
                    }
                    else if (rootNode instanceof LcsEditorUnassignedWorkItemEntry) {
                        unassignedRootNodesRemoved.add((LcsEditorUnassignedWorkItemEntry) rootNode);
                    }
                }
            }
        }
        if (rootNodesRemoved.size() > 0) {
            handleRootWorkItemsRemoved(rootNodesRemoved);
	    }
        if (unassignedRootNodesRemoved.size() > 0) {
            handleUnassignedWorkItemRootNodesRemoved(unassignedRootNodesRemoved);
        }
    }
    
    /**
     * Only change sets under the unassigned root are removed, while ones under work items stay.
     * When removal leaves the unassigned root with no children, that root is removed too, after
     * the change set notifications.
     */
    public void removeUnassociatedChangeSetNodes(final Collection<LcsEditorChangeSetEntry> changeSetNodes) {
        Set<LcsEditorChangeSetEntry> removedNodes = new HashSet<LcsEditorChangeSetEntry>(changeSetNodes.size());
        Set<LcsEditorEntry> rootNodesToRemove = new HashSet<LcsEditorEntry>();
        for (LcsEditorChangeSetEntry changeSetNode: changeSetNodes) {
            if (changeSetNode.getParent() != null && changeSetNode.getParent() instanceof LcsEditorUnassignedWorkItemEntry) {
                getChangeSetsTreeInput().removeUnassociatedChangeSetNode(changeSetNode);
                removedNodes.add(changeSetNode);
                // Checked after the model removal, so the count reflects the children that remain.
                if (changeSetNode.getParent().getChildren().size() == 0) {
                    rootNodesToRemove.add(changeSetNode.getParent());
                }
            }
        }
        if (removedNodes.size() > 0) {
            handleUnassociatedChangeSetsRemoved(removedNodes);
        }
        if (rootNodesToRemove.size() > 0) {
            removeRootNodes(rootNodesToRemove);
        }
    }
    
    /**
     * Drops and nulls the listener list, releases the info image this control created, and
     * disposes the outer composite with the tree, buttons and label inside it; each step first
     * checks for an earlier dispose, so a second call skips it.
     */
    public void dispose() {
        if (fChangeSetsControlListenerList != null) {
            fChangeSetsControlListenerList.clear();
            fChangeSetsControlListenerList = null;
        }
        if (fInfoImage != null && !fInfoImage.isDisposed()) {
            fInfoImage.dispose();
            fInfoImage = null;
        }
        if (fComposite != null && !fComposite.isDisposed()) {
            fComposite.dispose();
            fComposite = null;
        }
    }
    
    /**
     * Uses the form toolkit when one was supplied so widgets match form styling; otherwise a plain
     * SWT composite.
     */
    private Composite createComposite(final Composite parent) {
        if (fToolkit != null) {
            return fToolkit.createComposite(parent);
        }
        return new Composite(parent, SWT.NONE);
    }
    
    private Tree createTree(final Composite parent, final int style) {
        if (fToolkit != null) {
            return fToolkit.createTree(parent, style);
        }
        return new Tree(parent, style);
    }
    
    private Button createPushButton(final Composite parent, final String text, final SelectionListener listener) {
        return createButton(parent, text, listener, SWT.PUSH);
    }
    
    private Button createCheckBoxButton(final Composite parent, final String text, final SelectionListener listener) {
        return createButton(parent, text, listener, SWT.CHECK);
    }
    
    /**
     * The width hint is the larger of the button's preferred width and the JFace minimum button
     * width, so short labels still give standard-size buttons, aligned to the top of their cell.
     */
    private Button createButton(final Composite parent, final String text, final SelectionListener listener, final int style) {
        Button button;
        if (fToolkit != null) {
            button = fToolkit.createButton(parent, text, style);
        }
        else {
            button = new Button(parent, SWT.PUSH);
            button.setText(text);
        }
        button.addSelectionListener(listener);
        int minX = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, SWT.DEFAULT).applyTo(button);
        return button;
    }
    
    /**
     * Opens the multi-select picker and groups the chosen handles by repository; null handles and
     * handles whose origin is not a repository are skipped, and a zero-length result does nothing.
     */
    private void doAddWorkItems() {
        IWorkItemHandle[] workItems = openWorkItemSelectionDialog(fParentShell );
        if (workItems.length > 0) {
            Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItemsMap = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>(1);
            for (IWorkItemHandle workItem: workItems) {
                if (workItem != null) {
                    if (workItem.getOrigin() instanceof ITeamRepository) {
                        ITeamRepository repo = (ITeamRepository) workItem.getOrigin();
                        Map<UUID,IWorkItemHandle> workItemsInRepo = workItemsMap.get(repo);
                        if (workItemsInRepo == null) {
                            workItemsInRepo = new HashMap<UUID,IWorkItemHandle>(workItems.length);
                        }
                        workItemsInRepo.put(workItem.getItemId(), workItem);
                        workItemsMap.put(repo, workItemsInRepo);
                    }
                }
            }
            
            if (!workItemsMap.isEmpty()) {
            	addWorkItemsAndChangeSets(workItemsMap, new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>());
            }
            
        }
    }
    
    private IWorkItemHandle[] openWorkItemSelectionDialog(final Shell shell) {
        WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(shell, true);
        // The create link is hidden, so only existing work items can be picked.
        dialog.setShowCreateLink(false);
        return dialog.getMultipleWorkItems();
    }
    
    /**
     * For each new root: adds it under the viewer input, expands it when unchecked, then copies
     * the model's check marks onto it and its descendants. Listeners get one map of all added work
     * items per repository, and the label, check-state listeners and remove button are updated
     * once for the whole batch.
     */
    private void handleRootWorkItemsAdded(final Collection<LcsEditorWorkItemEntry> rootWorkItemsAdded) {
        
        if (rootWorkItemsAdded.size() > 0) {
            Map<ITeamRepository,Map<UUID,IWorkItemHandle>> toNotify = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>();
            for (LcsEditorWorkItemEntry workItemNode: rootWorkItemsAdded) {
                fTreeViewer.add(fTreeViewer.getInput(), workItemNode);
                expandToPossibleCheckedChangeSet(workItemNode);
                checkNodes(workItemNode);
                Map<UUID,IWorkItemHandle> uuidsToWorkItem = toNotify.get(workItemNode.getRepository());
                if (uuidsToWorkItem == null) {
                    uuidsToWorkItem = new HashMap<UUID,IWorkItemHandle>();
                }
                uuidsToWorkItem.put(workItemNode.getWorkItem().getItemId(), ((IWorkItemHandle)workItemNode.getWorkItem().getItemHandle()));
                toNotify.put(workItemNode.getRepository(), uuidsToWorkItem);
            }
            notifyRootWorkItemsAdded(toNotify);
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
            updateEnablement();
        }
    }
    
    /**
     * Iterates the array returned by getListeners, so a listener that adds or removes listeners
     * during its callback does not disturb the loop.
     */
    private void notifyRootWorkItemsAdded(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> rootWorkItemsAdded) {
        Object[] listeners = fChangeSetsControlListenerList.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            if (listeners[i] instanceof IChangeSetsControlListener) {
                IChangeSetsControlListener listener = (IChangeSetsControlListener) listeners[i];
                listener.rootWorkItemsAdded(rootWorkItemsAdded);
            }
        }
    }
    
    /**
     * Every change set passed here is added under its parent and checked. The parent refresh
     * updates its labels and lets the container viewer recompute the parent's own check or gray
     * state from the new child.
     */
    private void handleUnassociatedChangeSetsAdded(final Collection<LcsEditorChangeSetEntry> changeSetsAdded) {
        if (changeSetsAdded.size() > 0) {
            Map<ITeamRepository,Map<UUID,IChangeSetHandle>> toNotify = new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>();
            for (LcsEditorChangeSetEntry changeSetNode: changeSetsAdded) {
                fTreeViewer.add(changeSetNode.getParent(), changeSetNode);
                expandToPossibleCheckedChangeSet(changeSetNode.getParent());
                fTreeViewer.setChecked(changeSetNode, true);
                fTreeViewer.refresh(changeSetNode.getParent(), true);
                Map<UUID,IChangeSetHandle> uuidsToChangeSet = toNotify.get(changeSetNode.getRepository());
                if (uuidsToChangeSet == null) {
                    uuidsToChangeSet = new HashMap<UUID,IChangeSetHandle>();
                }
                uuidsToChangeSet.put(changeSetNode.getChangeSet().getItemId(), ((IChangeSetHandle)changeSetNode.getChangeSet().getItemHandle()));
                toNotify.put(changeSetNode.getRepository(), uuidsToChangeSet);
            }
            updateEnablement();
            notifyUnassociatedChangeSetsAdded(toNotify);
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
    }
    
    private void notifyUnassociatedChangeSetsAdded(final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets) {
        Object[] listeners = fChangeSetsControlListenerList.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            if (listeners[i] instanceof IChangeSetsControlListener) {
                IChangeSetsControlListener listener = (IChangeSetsControlListener) listeners[i];
                listener.unassociatedChangeSetsAdded(changeSets);
            }
        }
    }
    
    /**
     * Applies the same test as isValidSelectionForRemoval first, so Delete on a selection with
     * nothing removable does nothing; roots and change sets under the unassigned root are split
     * off, and any other selected node is ignored.
     */
    private void doRemoveSelectedNodes() {
        if (isValidSelectionForRemoval()) {
            ISelection selection = getCurrentTreeSelection();
            if ( selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                List<LcsEditorEntry> rootNodes = new ArrayList<LcsEditorEntry>();
                List<LcsEditorChangeSetEntry> unassociatedChangeSetNodes = new ArrayList<LcsEditorChangeSetEntry>();
                for ( Iterator iter = structuredSelection.iterator(); iter.hasNext(); )
                {
                    Object element = iter.next();
                    if (element instanceof LcsEditorEntry && ((LcsEditorEntry)element).getParent() == null) {
                        rootNodes.add((LcsEditorEntry) element);
                    }
                    else if (element instanceof LcsEditorChangeSetEntry) {
                        LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) element;
                        if (changeSetEntry.getParent() != null && changeSetEntry.getParent() instanceof LcsEditorUnassignedWorkItemEntry) {
                            unassociatedChangeSetNodes.add(changeSetEntry);
                        }
                    }
                }
                if (rootNodes.size() > 0) {
                    removeRootNodes(rootNodes);
                }
                if (unassociatedChangeSetNodes.size() > 0) {
                    removeUnassociatedChangeSetNodes(unassociatedChangeSetNodes);
                }
            }
        }
    }
    
    /**
     * Removes each root from the viewer, tells listeners the removed work items grouped per
     * repository by id, then refreshes the label, check-state listeners and the remove button.
     */
    private void handleRootWorkItemsRemoved(final Collection<LcsEditorWorkItemEntry> rootWorkItemsRemoved) {
        if (rootWorkItemsRemoved.size() > 0) {
            Map<ITeamRepository,Map<UUID,IWorkItemHandle>> toNotify = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>();
            for (LcsEditorWorkItemEntry workItemNode: rootWorkItemsRemoved) {
                fTreeViewer.remove(workItemNode);
                Map<UUID,IWorkItemHandle> uuidsToWorkItem = toNotify.get(workItemNode.getRepository());
                if (uuidsToWorkItem == null) {
                    uuidsToWorkItem = new HashMap<UUID,IWorkItemHandle>();
                }
                uuidsToWorkItem.put(workItemNode.getWorkItem().getItemId(), ((IWorkItemHandle)workItemNode.getWorkItem().getItemHandle()));
                toNotify.put(workItemNode.getRepository(), uuidsToWorkItem);
            }
            notifyRootWorkItemsRemoved(toNotify);
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
            updateEnablement();
        }
    }
    
    /**
     * Removing the unassigned root removes all its change sets, so listeners are told those change
     * sets were removed rather than that a root work item was.
     */
    private void handleUnassignedWorkItemRootNodesRemoved(final Collection<LcsEditorUnassignedWorkItemEntry> rootNodes) {
        if (rootNodes.size() > 0) {
            Map<ITeamRepository,Map<UUID,IChangeSetHandle>> childrenRemoved = new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>();
            for (LcsEditorUnassignedWorkItemEntry rootNode: rootNodes) {
                fTreeViewer.remove(rootNode);
                for (LcsEditorEntry child: rootNode.getChildren()) {
                    if (child instanceof LcsEditorChangeSetEntry) {
                        LcsEditorChangeSetEntry changeSetNode = (LcsEditorChangeSetEntry) child;
                        Map<UUID,IChangeSetHandle> uuidsToWorkItem = childrenRemoved.get(changeSetNode.getRepository());
                        if (uuidsToWorkItem == null) {
                            uuidsToWorkItem = new HashMap<UUID,IChangeSetHandle>();
                        }
                        uuidsToWorkItem.put(changeSetNode.getChangeSet().getItemId(), ((IChangeSetHandle)changeSetNode.getChangeSet().getItemHandle()));
                        childrenRemoved.put(changeSetNode.getRepository(), uuidsToWorkItem);
                    }
                }
            }
            if (childrenRemoved.size() > 0) {
                notifyUnassociatedChangeSetsRemoved(childrenRemoved);
            }
            updateEnablement();
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
    }
    
    /**
     * Each removed change set's parent is refreshed so its label and check state reflect the
     * remaining children.
     */
    private void handleUnassociatedChangeSetsRemoved(final Collection<LcsEditorChangeSetEntry> changeSetsRemoved) {
        if (changeSetsRemoved.size() > 0) {
            Map<ITeamRepository,Map<UUID,IChangeSetHandle>> toNotify = new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>();
            for (LcsEditorChangeSetEntry changeSetNode: changeSetsRemoved) {
                fTreeViewer.remove(changeSetNode);
                fTreeViewer.refresh(changeSetNode.getParent(), true);
                Map<UUID,IChangeSetHandle> uuidsToChangeSet = toNotify.get(changeSetNode.getRepository());
                if (uuidsToChangeSet == null) {
                    uuidsToChangeSet = new HashMap<UUID,IChangeSetHandle>();
                }
                uuidsToChangeSet.put(changeSetNode.getChangeSet().getItemId(), ((IChangeSetHandle)changeSetNode.getChangeSet().getItemHandle()));
                toNotify.put(changeSetNode.getRepository(), uuidsToChangeSet);
            }
            updateEnablement();
            notifyUnassociatedChangeSetsRemoved(toNotify);
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
    }
    
    private void notifyRootWorkItemsRemoved(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> rootWorkItemsRemoved) {
        Object[] listeners = fChangeSetsControlListenerList.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            if (listeners[i] instanceof IChangeSetsControlListener) {
                IChangeSetsControlListener listener = (IChangeSetsControlListener) listeners[i];
                listener.rootWorkItemsRemoved(rootWorkItemsRemoved);
            }
        }
    }
    
    private void notifyUnassociatedChangeSetsRemoved(final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSetsRemoved) {
        Object[] listeners = fChangeSetsControlListenerList.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            if (listeners[i] instanceof IChangeSetsControlListener) {
                IChangeSetsControlListener listener = (IChangeSetsControlListener) listeners[i];
                listener.unassociatedChangeSetsRemoved(changeSetsRemoved);
            }
        }
    }
    
    /**
     * The model flag is set first because the fetch job reads it when building its parameters.
     * Turning the option off strips child work items locally; turning it on refetches every work
     * item root with the child depth, and since those roots already exist the results reach
     * addChildWorkItems through addRootWorkItems.
     */
    private void doShowChildWorkItems(final boolean toShow) {
        getChangeSetsTreeInput().setShowChildWorkItems(toShow);
        if (!toShow) {
            removeChildWorkItems();
        }
        else {
            fetchAndAddRootWorkItems(getChangeSetsTreeInput().getRootNodes());
        }
    }
    
    /**
     * Takes the child work items of a freshly fetched root and attaches them to the equivalent
     * root already in the model; nothing happens when that root is missing or is not a work item
     * root, or when the fetched root has no child work items.
     */
    private void addChildWorkItems(final LcsEditorWorkItemEntry rootWorkItem) {
    	final LcsEditorEntry existingRootNode = getChangeSetsTreeInput().findRootNode(rootWorkItem);
    	if (existingRootNode != null && existingRootNode instanceof LcsEditorWorkItemEntry) {
        		Set<LcsEditorWorkItemEntry> childWorkItemsToAdd = new HashSet<LcsEditorWorkItemEntry>();
        		for (LcsEditorEntry child: rootWorkItem.getChildren()) {
        			if (child instanceof LcsEditorWorkItemEntry) {
        				childWorkItemsToAdd.add((LcsEditorWorkItemEntry)child);
        			}
        		}
    		
		        if (childWorkItemsToAdd.size() > 0) {
        		    getChangeSetsTreeInput().addChildWorkItems(existingRootNode, childWorkItemsToAdd);
			        fTreeViewer.refresh(existingRootNode);
			        // When the root is fully checked, checking it again makes the container viewer
			        // carry the check down to the newly added children; a grayed root is left
			        // unchanged so a partial choice is not widened.
			        if (fTreeViewer.getChecked(existingRootNode) && !fTreeViewer.getGrayed(existingRootNode)) {
			            fTreeViewer.setChecked(existingRootNode, true);
			        }
	                updateEnablement();
	                handleUpdateCheckedChangeSetsStatusLabel();
	                notifyChangeSetCheckedStateChanged();
	            }
    	}
    }
    
    /**
     * Uses a full refresh because child work items can sit under any root.
     */
    private void removeChildWorkItems() {
        getChangeSetsTreeInput().removeChildWorkItems();
        refreshTree();
        updateEnablement();
        handleUpdateCheckedChangeSetsStatusLabel();
        notifyChangeSetCheckedStateChanged();
    }

    /**
     * Roots already in the input are split by kind and passed through the same add paths used for
     * fetched roots; with no roots, the input's initial work items and change sets are checked
     * against the tree and queued for fetching.
     */
    private void createInitialTree() {
        final ChangeSetsControlInput input = getChangeSetsTreeInput();
        if (input.getRootNodes().size() > 0) {
        	Set<LcsEditorWorkItemEntry> rootWorkItemNodesToAdd = new HashSet<LcsEditorWorkItemEntry>();
        	Set<LcsEditorUnassignedWorkItemEntry> rootUnassignedWorkItemNodesToAdd = new HashSet<LcsEditorUnassignedWorkItemEntry>();
            // Two separate tests rather than else-if, so each root entry is sorted by its own
            // type.
            for (Object entry: input.getRootNodes()) {
                if (entry instanceof LcsEditorWorkItemEntry) {
                    LcsEditorWorkItemEntry workItemNode= (LcsEditorWorkItemEntry)entry;
                    rootWorkItemNodesToAdd.add(workItemNode);
                }
                if (entry instanceof LcsEditorUnassignedWorkItemEntry) {
                    LcsEditorUnassignedWorkItemEntry unassignedWorkItemNode = (LcsEditorUnassignedWorkItemEntry)entry;
                    rootUnassignedWorkItemNodesToAdd.add(unassignedWorkItemNode);
                }
            }
            if (rootWorkItemNodesToAdd.size() > 0) {
            	addRootWorkItems(rootWorkItemNodesToAdd);
            }
            if (rootUnassignedWorkItemNodesToAdd.size() > 0) {
                addUnassignedRoots(rootUnassignedWorkItemNodesToAdd);
            }
        }
        else {
        	addWorkItemsAndChangeSets(input.getInitialWorkItemsToSearchFor(), input.getInitialChangeSetsToSearchFor());
        }
    }
    
    private void refreshTree() {
        fTreeViewer.refresh();
    }
    
    /**
     * The MenuDetect listener shows the menu when the platform asks for a context menu.
     * Registering with the part site under CONTROL_ID, with the viewer as selection provider, lets
     * other contributions appear alongside the four actions added here.
     */
    private void addTreeContextMenu() {
        fPopupMenu = new MenuManagerWithDefaultAdditions();
        ContextMenuHelper.buildStandardContextMenuGroups(fPopupMenu);
        
        fPopupMenu.createContextMenu(fTreeViewer.getControl());
        
        fTreeViewer.getTree().addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event event) {;
                fPopupMenu.getMenu().setVisible(true);
            }
        });
        
        PushAction expandAllContextMenuAction = new PushAction(Messages.ChangeSetsControl_ExpandAllButtonText,
            new Runnable() {
                public void run() {
                    expandAllContextAction();
                }
            }
        );
        fPopupMenu.add(new ActionExtContributionItem(expandAllContextMenuAction));
        
        PushAction collapseAllContextMenuAction = new PushAction(Messages.ChangeSetsControl_CollapseAllButtonText,
            new Runnable() {
                public void run() {
                    collapseAllContextAction();
                }
            }
        );
        fPopupMenu.add(new ActionExtContributionItem(collapseAllContextMenuAction));
        
        fPopupMenu.add(new Separator());
        
        PushAction checkAllContextMenuAction = new PushAction(Messages.ChangeSetsControl_CheckAllButtonText,
                new Runnable() {
                    public void run() {
                        checkAllContextAction();
                    }
                }
            );
        fPopupMenu.add(new ActionExtContributionItem(checkAllContextMenuAction));
        
        PushAction uncheckAllContextMenuAction = new PushAction(Messages.ChangeSetsControl_UncheckAllButtonText,
                new Runnable() {
                    public void run() {
                        uncheckAllContextAction();
                    }
                }
            );
        fPopupMenu.add(new ActionExtContributionItem(uncheckAllContextMenuAction));

        fParentPartSite.registerContextMenu(CONTROL_ID, fPopupMenu, fTreeViewer);
    }

    private void expandAllContextAction() {
        if (fTreeViewer != null) {
            fTreeViewer.expandAll();
        }
    }
    
    private void collapseAllContextAction() {
        if (fTreeViewer != null) {
            fTreeViewer.collapseAll();
        }
    }

    /**
     * Each root is checked both in the viewer, where the container viewer carries the mark down to
     * its children, and in the model through updateCheckState; the label and listeners are then
     * updated once for all roots.
     */
    private void checkAllContextAction() {
        final ChangeSetsControlInput input = getChangeSetsTreeInput();
        if (input != null && fTreeViewer != null) {
            Collection<LcsEditorEntry> rootNodes = input.getRootNodes();
            if (rootNodes != null && rootNodes.size() > 0) {
                for (LcsEditorEntry rootNode: rootNodes) {
                    fTreeViewer.setChecked(rootNode, true);
                    input.updateCheckState(rootNode, true);
                }
            }
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
    }

    /**
     * Mirror of the check-all action, clearing the mark on every root in viewer and model.
     */
    private void uncheckAllContextAction() {
        final ChangeSetsControlInput input = getChangeSetsTreeInput();
        if (input != null && fTreeViewer != null) {
            Collection<LcsEditorEntry> rootNodes = input.getRootNodes();
            if (rootNodes != null && rootNodes.size() > 0) {
                for (LcsEditorEntry rootNode: rootNodes) {
                    fTreeViewer.setChecked(rootNode, false);
                    input.updateCheckState(rootNode, false);
                }
            }
            handleUpdateCheckedChangeSetsStatusLabel();
            notifyChangeSetCheckedStateChanged();
        }
    }
    
    /**
     * Accepts drops of a local selection with any of the four operations; interpreting the dropped
     * elements is left to ChangeSetsControlDropTargetAdapter, which receives this control.
     */
    private void addTreeDropSupport(CheckboxTreeViewer viewer) {
        viewer.addDropSupport(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK, new Transfer[] { LocalSelectionTransfer.getTransfer() }, 
                new ChangeSetsControlDropTargetAdapter(this));
    }
    
    /**
     * Resolves tree entries for the tooltip. An element with no domain adapter is unwrapped
     * through IModelAccessor to its model instance, and any other such element resolves to null;
     * elements that have an adapter use the default resolution.
     */
    private void addTreeTooltipSupport() {
        new TooltipSupport(fTreeViewer.getTree(), true, true) {
			public Object doResolve(Object element) {
				if (DomainAdapterUtils.getDomainAdapter(element) == null) {
					if (element instanceof IModelAccessor) {
						return ((IModelAccessor) element).getModelInstance();
					}
					return null;
				}
				return super.doResolve(element);
			}
		
			// Only work item and change set entries are openable, matching what openRequested can
			// handle.
			protected void hoverToolTipOpened() {
			    Object element = getElement();
				if (element instanceof LcsEditorWorkItemEntry || element instanceof LcsEditorChangeSetEntry) {
					setOpenable(true);
				} 
				else {
					setOpenable(false);
				}
			}
			
			// A work item opens in its editor, and a single change set opens in the change summary
			// view.
			protected void openRequested(Object element) {
			    if (element instanceof LcsEditorWorkItemEntry) {
                    LcsEditorWorkItemEntry workItemEntry = (LcsEditorWorkItemEntry) element;
                    IWorkItem workItem = workItemEntry.getWorkItem();
                    openWorkItemEditor(workItem);
			    }
			    else if (element instanceof LcsEditorChangeSetEntry) {
			        LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) element;
			        List<IChangeSet> changeSets = new ArrayList<IChangeSet>(1);
			        IChangeSet changeSet = changeSetEntry.getChangeSet();
			        changeSets.add(changeSet);			        
			        openChangeSetsInChangeSummary(changeSets);
			    }
			}
	    };
    }
    
    /**
     * Keeps the remove button in step with the selection.
     */
    private ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablement();
            }
        };
    }
    
    /**
     * Only LcsEditorEntry elements are mirrored into the model; after the model update the status
     * line and listeners follow.
     */
    private ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (event.getElement() instanceof LcsEditorEntry) {
                    LcsEditorEntry editorEntry = (LcsEditorEntry) event.getElement();
                    getChangeSetsTreeInput().updateCheckState(editorEntry, event.getChecked());
                    handleUpdateCheckedChangeSetsStatusLabel();
                    notifyChangeSetCheckedStateChanged();
                }
            }
        };
    }
    
    /**
     * Guarded because completion runnables posted by a fetch job can run after the control was
     * disposed.
     */
    private void handleUpdateCheckedChangeSetsStatusLabel() {
        if (fCheckedChangeSetsStatusLabel != null && !fCheckedChangeSetsStatusLabel.isDisposed()) {
            fCheckedChangeSetsStatusLabel.setText(getChangeSetStatusLabelText());
        }
    }
    
    private void notifyChangeSetCheckedStateChanged() {
        Object[] listeners = fChangeSetsControlListenerList.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            if (listeners[i] instanceof IChangeSetsControlListener) {
                IChangeSetsControlListener listener = (IChangeSetsControlListener) listeners[i];
                listener.changeSetCheckedStateChanged();
            }
        }
    }
    
    private IOpenListener getOpenListener() {
        return new IOpenListener() {
            public void open(OpenEvent event) {
                ISelection selection = event.getSelection();
                if ( selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    // Open events with an empty selection are ignored.
                    List elements = structuredSelection.toList();
                    if (elements != null && elements.size() > 0) {
                        handleOpenTreeElements(elements);
                    }
                }
            }
        };
    }
    
    /**
     * Each selected work item opens its own editor, while all selected change sets are collected
     * and shown together in one change summary; other nodes, such as the unassigned root, are
     * ignored.
     */
    private void handleOpenTreeElements(final List elements) {

    	List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
    	for (Object element: elements) {
	        if (element instanceof LcsEditorWorkItemEntry) {
	            LcsEditorWorkItemEntry workItemEntry = (LcsEditorWorkItemEntry) element;
	            IWorkItem workItem = workItemEntry.getWorkItem();
	            openWorkItemEditor(workItem);
	        }
	        else if (element instanceof LcsEditorChangeSetEntry) {
	        	LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) element;
	        	IChangeSet changeSet = changeSetEntry.getChangeSet();
	        	changeSets.add(changeSet);
	        }
        
    	}
    	openChangeSetsInChangeSummary(changeSets);
    }
    
    /**
     * Delete on key release removes the removable part of the selection, like the remove button.
     */
    private KeyAdapter getKeyListener() {
        return new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.DEL) {
                    doRemoveSelectedNodes();
                }
            }
        };
    }
    
    private ISelection getCurrentTreeSelection() {
    	return fTreeViewer.getSelection();
    }
    
    /**
     * Matches on repository equality and item id, so the handle need not be the same object as the
     * node's change set. Both the model entry and the viewer are marked checked; the result is
     * true only when the viewer did not already show the node checked, and with checkChildren the
     * whole subtree is searched.
     */
    private boolean checkEquivalentTreeNode(final ITeamRepository repo, final IChangeSetHandle changeSet, final LcsEditorEntry treeNode, final boolean checkChildren) {
        boolean checkStateUpdated = false;
        if (treeNode instanceof LcsEditorChangeSetEntry) {
            LcsEditorChangeSetEntry changeSetTreeNode = (LcsEditorChangeSetEntry) treeNode;
            if (repo.equals(changeSetTreeNode.getRepository()) && changeSet.sameItemId(changeSetTreeNode.getChangeSet())) {
                if (!fTreeViewer.getChecked(changeSetTreeNode)) {
                    checkStateUpdated = true;
                }
                changeSetTreeNode.setChecked(true);
                fTreeViewer.setChecked(changeSetTreeNode, true); 
            }
        }
        if (checkChildren) {
            for (LcsEditorEntry child: treeNode.getChildren()) {
                checkStateUpdated = checkEquivalentTreeNode(repo, changeSet, child, true) || checkStateUpdated;
            }
        }
        return checkStateUpdated;
    }
    
    /**
     * Same matching as the change set variant, applied to work item nodes.
     */
    private boolean checkEquivalentTreeNode(final ITeamRepository repo, final IWorkItemHandle workItem, final LcsEditorEntry treeNode, final boolean checkChildren) {
        boolean checkStateUpdated = false;
        if (treeNode instanceof LcsEditorWorkItemEntry) {
            LcsEditorWorkItemEntry workItemTreeNode = (LcsEditorWorkItemEntry) treeNode;
            if (repo.equals(workItemTreeNode.getRepository()) && workItem.sameItemId(workItemTreeNode.getWorkItem())) {
                if (!fTreeViewer.getChecked(workItemTreeNode)) {
                    checkStateUpdated = true;
                }
                workItemTreeNode.setChecked(true);
                fTreeViewer.setChecked(workItemTreeNode, true);
            }
        }
        if (checkChildren) {
            for (LcsEditorEntry child: treeNode.getChildren()) {
                checkStateUpdated = checkEquivalentTreeNode(repo, workItem, child, true) || checkStateUpdated;
            }
        }
        return checkStateUpdated;
    }
    
    /**
     * Copies the model's check flags onto the viewer for a node and all its descendants, setting
     * only those that differ, and returns whether any were changed.
     */
    private boolean checkNodes(final LcsEditorEntry parent) {
        boolean checkStateUpdated = false;
        if (fTreeViewer.getChecked(parent) != parent.isChecked()) {
            fTreeViewer.setChecked(parent, parent.isChecked());
            checkStateUpdated = true;
        }
        for (LcsEditorEntry child: parent.getChildren()) {
            checkStateUpdated = checkNodes(child) || checkStateUpdated;
                
        }
        return checkStateUpdated;
    }
    
    /**
     * Unchecked nodes are expanded so their contents, which may include checked change sets, are
     * visible; checked or already expanded nodes are left alone.
     */
    private void expandToPossibleCheckedChangeSet(final LcsEditorEntry parentNode) {
        if (!parentNode.isChecked() && !fTreeViewer.getExpandedState(parentNode)) {
            fTreeViewer.setExpandedState(parentNode, true);
        }
    }
    
    private void updateEnablement() {
        fRemoveChangeSetTreeNodeButton.setEnabled(isValidSelectionForRemoval());
    }
   
    /**
     * True as soon as one selected element is a root or a change set under the unassigned root;
     * change sets under work items and child work items cannot be removed on their own.
     */
    private boolean isValidSelectionForRemoval() {
        boolean enableRemoveButton = false;
        ISelection selection = getCurrentTreeSelection();
        if ( selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            if (structuredSelection.size() > 0) {
                Iterator iter = structuredSelection.iterator();
                while (iter.hasNext()) {
                    Object element = iter.next();
                    if (element instanceof LcsEditorEntry && ((LcsEditorEntry)element).getParent() == null) {
                        enableRemoveButton = true;
                        break;
                    }
                    else if (element instanceof LcsEditorChangeSetEntry) {
                        LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) element;
                        if (changeSetEntry.getParent() != null) {
                            if (changeSetEntry.getParent() instanceof LcsEditorUnassignedWorkItemEntry) {
                                enableRemoveButton = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return enableRemoveButton;
    }
    
    /**
     * Opens only when the workbench has an active window and page; otherwise the request is
     * dropped.
     */
    private void openWorkItemEditor(final IWorkItem workItem) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null)
        {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                WorkItemUI.openEditor(page, workItem);
            }
        }
    }
    
    /**
     * An empty list does nothing, which handleOpenTreeElements relies on when only work items were
     * opened; the view receives the outgoing input built from the same list together with the list
     * itself.
     */
    private void openChangeSetsInChangeSummary(final List<IChangeSet> changeSets) {
    	if (changeSets.size() > 0) {
	        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	        if (window != null)
	        {
	            IWorkbenchPage page = window.getActivePage();
	            if (page != null) {
	            	ChangeSummaryView.open(new ChangeSetInput(changeSets).getOutgoing(), changeSets);
	            }
	        }
    	}
        
    }
    
    /**
     * Groups work item roots by repository and item id for a refetch; the unassigned root and
     * other entries are skipped, since this fetch is driven only by work items.
     */
    private void fetchAndAddRootWorkItems(final Collection<LcsEditorEntry> rootNodes) {
    	Map<ITeamRepository,Map<UUID,IWorkItemHandle>> sortedWorkItems = new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>();
    	for (LcsEditorEntry rootNode: rootNodes) {
    		if (rootNode instanceof LcsEditorWorkItemEntry) {
    			LcsEditorWorkItemEntry rootWorkItem = (LcsEditorWorkItemEntry) rootNode;
    			ITeamRepository repo = rootWorkItem.getRepository();
    			IWorkItem workItem = rootWorkItem.getWorkItem();
    			Map<UUID,IWorkItemHandle> workItemsInRepo = sortedWorkItems.get(repo);
    			if (workItemsInRepo == null) {
    				workItemsInRepo = new HashMap<UUID,IWorkItemHandle>();
    			}
    			workItemsInRepo.put(workItem.getItemId(), workItem);
    			sortedWorkItems.put(repo, workItemsInRepo);
    		}
    	}
        fetchAndAddRootWorkItems(sortedWorkItems);
    }
    
    /**
     * Fills the unused side with an empty map so fetchAndAddTreeNodes and the per-repository loop
     * never see a null map.
     */
    private void fetchAndAddRootWorkItems(Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItems) {
    	fetchAndAddTreeNodes(workItems, new HashMap<ITeamRepository,Map<UUID,IChangeSetHandle>>());
    }
    
    private void fetchAndAddChangeSets(Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets) {
        fetchAndAddTreeNodes(new HashMap<ITeamRepository,Map<UUID,IWorkItemHandle>>(), changeSets);
    }
    
    /**
     * Does nothing when both maps are empty. Otherwise the job is given every repository involved,
     * fetches nodes per repository and posts the roots to the UI thread; its finally block posts
     * the end of the fetching state after them, so the nodes are added before the status line
     * returns to counts.
     */
    private void fetchAndAddTreeNodes(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItems, final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets) {
    	 if (workItems.size() > 0 || changeSets.size() > 0) {
    		 setFetchingChangeSets(true);
    		 handleUpdateCheckedChangeSetsStatusLabel();
    		 Set<ITeamRepository> allRepositories = new HashSet<ITeamRepository>(workItems.size() + changeSets.size());
    		 allRepositories.addAll(workItems.keySet());
    		 allRepositories.addAll(changeSets.keySet());
	         getOperationRunner().enqueue(Messages.ChangeSetsControl_FetchChangeSetTreeNodesJobName,
	             new RepositoryOperation(allRepositories) {
	                 public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
	                	 try {
		                     Map<ITeamRepository,LcsEditorChangeSetsResult> results = getChangeSetTreeViewerNodes(workItems, changeSets, monitor);
		                     handleRootItemsFetched(results);
	                	 }
	                	 finally {
	                		 handleChangeSetFetchingComplete();
	                	 }
	                 }
	         	}
	         );
    	 }
    }
    
    /**
     * Makes one LocateChangeSetsUtil call per repository in the union of both maps' keys, one tick
     * each. A repository present in only one map passes null for the other, which
     * createChangeSetTreeParms turns into an empty list. Example: work items in repository A and
     * change sets in A and B give two calls, A with both lists and B with change sets only.
     */
    private Map<ITeamRepository,LcsEditorChangeSetsResult> getChangeSetTreeViewerNodes(final Map<ITeamRepository,Map<UUID,IWorkItemHandle>> workItems, final Map<ITeamRepository,Map<UUID,IChangeSetHandle>> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<ITeamRepository,LcsEditorChangeSetsResult> results = new HashMap<ITeamRepository,LcsEditorChangeSetsResult>();
        Set<ITeamRepository> allRepositories = new HashSet<ITeamRepository>();
        for (Entry<ITeamRepository,Map<UUID,IWorkItemHandle>> entry: workItems.entrySet()) {
        	ITeamRepository repo = entry.getKey();
        	allRepositories.add(repo);
        }
        for (Entry<ITeamRepository,Map<UUID,IChangeSetHandle>> entry: changeSets.entrySet()) {
        	ITeamRepository repo = entry.getKey();
        	allRepositories.add(repo);
        }
        SubMonitor loopProgress = SubMonitor.convert(monitor, allRepositories.size());
        for (ITeamRepository repo: allRepositories) {
        	ParmsGetLcsEditorChangeSets params = createChangeSetTreeParms(repo, 
        			workItems.get(repo), 
        			changeSets.get(repo));
			LcsEditorChangeSetsResult result = LocateChangeSetsUtil.getLcsEditorChangeSets(params, loopProgress.newChild(1));
			results.put(repo, result);
        }
        return results;
    }
    
    /**
     * Flattens the id-keyed maps into lists of handles; null or empty maps become empty lists.
     */
    private ParmsGetLcsEditorChangeSets createChangeSetTreeParms(final ITeamRepository repo, final Map<UUID,IWorkItemHandle> workItemMap, final Map<UUID,IChangeSetHandle> changeSetMap) {
        List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
        if (workItemMap != null && workItemMap.size() > 0) {
            for (Entry<UUID,IWorkItemHandle> entry: workItemMap.entrySet()) {
                workItems.add(entry.getValue());
            }
        }
        List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
        if (changeSetMap != null && changeSetMap.size() > 0) {
            for (Entry<UUID,IChangeSetHandle> entry: changeSetMap.entrySet()) {
            	changeSets.add(entry.getValue());
            }
        }
     	
        return createChangeSetTreeParms(repo, workItems, changeSets);
    }
    
    /**
     * Limits come from the class constants; the child depth is read from the input when the job
     * builds the parameters, so it reflects the show-children state at that moment rather than
     * when the job was queued.
     */
    private ParmsGetLcsEditorChangeSets createChangeSetTreeParms(final ITeamRepository repo, final List<IWorkItemHandle> workItems, final List<IChangeSetHandle> changeSets) {
        ParmsGetLcsEditorChangeSets params = new ParmsGetLcsEditorChangeSets();
        params.repo = repo;
        params.workItems = workItems;
        params.changeSets = changeSets;
        params.maxWorkItems = MAX_WORK_ITEMS;
        params.maxChildWorkItemsDepth =  (getChangeSetsTreeInput().isShowChildWorkItems()) ? MAX_CHILD_WORK_ITEM_DEPTH : 0;
        params.maxChangeSets = MAX_CHANGE_SETS;
    	return params;
    }
     
    /**
     * Runs on the job thread. Collects the work item roots and any unassigned root from every
     * repository's result and posts them to the UI thread in one runnable, work item roots first;
     * nothing is posted when no repository returned a root.
     */
    private void handleRootItemsFetched(final Map<ITeamRepository,LcsEditorChangeSetsResult> fetchResults) {
         if (fetchResults.size() > 0) {
             
             final List<LcsEditorWorkItemEntry> rootWorkItems = new ArrayList<LcsEditorWorkItemEntry>();
             final List<LcsEditorUnassignedWorkItemEntry> unassignedWorkItemRoots = new ArrayList<LcsEditorUnassignedWorkItemEntry>();
             for (LcsEditorChangeSetsResult fetchResult: fetchResults.values()) {
            	 rootWorkItems.addAll(fetchResult.getRoots());
            	 if (fetchResult.getUnassignedRoot() != null) {
            		 unassignedWorkItemRoots.add(fetchResult.getUnassignedRoot());
            	 }
             }
             
             if (rootWorkItems.size() > 0 || unassignedWorkItemRoots.size() > 0) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // The control can be disposed before the posted runnable runs.
                        if (!fTreeViewer.getTree().isDisposed()) {
                        	if (rootWorkItems.size() > 0) {
                        		addRootWorkItems(rootWorkItems);
                        	}
                        	if (unassignedWorkItemRoots.size() > 0) {
                        		addUnassignedRoots(unassignedWorkItemRoots);
                        	}
                        }
                    }
                });
            }  
        }
    }
    
    /**
     * Posted rather than run directly, so the flag is cleared on the UI thread after runnables the
     * same job posted earlier, such as the node additions, and the label then shows the final
     * counts.
     */
    private void handleChangeSetFetchingComplete() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
            	setFetchingChangeSets(false);
            	handleUpdateCheckedChangeSetsStatusLabel();
            }
        });
    }
    
    private IOperationRunner getOperationRunner() {
        return fOpRunner;
    }
    
    private boolean isFetchingChangeSets() {
        return fFetchingChangeSets.get();
    }
    
    private void setFetchingChangeSets(boolean fetchingChangeSets) {
        fFetchingChangeSets.set(fetchingChangeSets);
    }
}
