package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.LcsSearchResultsView;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.LcsSearchResultsViewInput;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.wizards.component.SelectSnapshotWizard;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract class for a search targets control.  Search targets consist of
 * a hierarchical entry and a concept of currently active entries.
 * <br/>
 * Subclasses must implement methods for the structured viewer maintained by
 * this class.
 * <br/>
 * This class provides implementations for managing the control.
 * 
 */
public abstract class SearchTargetsControl {
    
    /**
     * Every background job this control starts is enqueued on this runner, and the same runner is
     * passed to the input's add methods and to the search result manager's computeResults, so all
     * work started from here goes through one runner.
     */
    private IOperationRunner fOpRunner;
    
    /**
     * Set to true just before a fetch path starts and back to false by
     * handleSearchTargetFetchingComplete. While true the status line shows the fetching message
     * and show-details stays disabled. AtomicBoolean makes a write on one thread visible to reads
     * on another.
     */
    private final AtomicBoolean fFetchingSearchTargets = new AtomicBoolean(false);
    /**
     * Set by requestSearchResultsUpdate and cleared only when the results listener reports
     * resultsCalculationComplete. While it is true and no fetch is running, the status line shows
     * the calculating message instead of target counts.
     */
    private final AtomicBoolean fCalculatingResults = new AtomicBoolean(false);
    
    /**
     * Taken from the parent composite. It parents the confirmation and picker dialogs and supplies
     * the Display used for every asyncExec and for opening the results view.
     */
    private Shell fParentShell;
    private IWorkbenchPartSite fParentPartSite;
    private FormToolkit fToolkit;
    
    private Composite fComposite;
        
    /**
     * Holds the target model, the change sets to locate, the default repository and the search
     * result manager. The viewer, status text and enablement all read from it, and the two
     * listeners the constructor registers on it are removed in dispose.
     */
    private SearchTargetsControlInput fInput;
    
    /**
     * Receives the added and removed notifications. dispose clears it and sets it to null, and the
     * notify methods read it without a null check, so they depend on handleSearchTargetsFetched
     * skipping its work once the viewer control is disposed.
     */
    private ListenerList fSearchTargetControlListenerList = new ListenerList();
    
    /**
     * Kept as fields so that dispose can remove the very instances the constructor registered; a
     * freshly built listener would not match.
     */
    private ISearchTargetsControlModelListener fSearchTargetsControlModelListener;
    private ISearchResultsListener fSearchTargetsControlResultsListener;
    
    /**
     * Kept as fields so setEnabled and updateEnablement can change their state. updateEnablement
     * null-checks the remove and details buttons, so it tolerates being reached before the
     * constructor has created them.
     */
    private Button fAddStreamsButton;
    private Button fAddRepositoryWorkspacesButton;
    private Button fAddSnapshotsButton;
    private Button fRemoveSearchTargetButton;
    private Button fShowDetailsButton;
    
    /**
     * Created from the image pool descriptor, so this control owns the image and must release it
     * in dispose; the label that displays it does not free it.
     */
    private Image fInfoImage;
    /**
     * Rewritten by handleUpdateSearchTargetsStatusLabel, which skips it when it is null or
     * disposed, so status updates queued through asyncExec after disposal do nothing.
     */
    private Label fSearchTargetsStatusLabel;
    
    /**
     * The order of steps matters. The listeners are built first, the viewer before anything that
     * reads the selection, and the status label before the initial targets are queued, since that
     * path updates the label. createStructuredViewer, addViewerDropSupport and
     * addViewerTooltipSupport are called from inside this constructor, so a subclass's
     * implementations run before that subclass's own field initializers and cannot rely on them.
     */
    public SearchTargetsControl(FormToolkit toolkit, Composite parentComposite, IWorkbenchPartSite parentPart,
            SearchTargetsControlInput input, IOperationRunner operationRunner) {
        
        fSearchTargetsControlModelListener = getModelListener();
        fSearchTargetsControlResultsListener = getSearchResultsListener();
        
        fToolkit = toolkit;
        fParentPartSite = parentPart;
        fParentShell = parentComposite.getShell();
        
        fInput = input;
        
        fOpRunner = operationRunner;
        
        fComposite = createComposite(parentComposite);
                
        // The outer composite has two columns: the viewer area on the left and the button bar on
        // the right. The info row added further down spans both.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);
        
        Composite viewerComposite = createComposite(fComposite);
        // The 150 by 150 hint gives the viewer area a preferred size, while grab lets it take any
        // extra space in both directions.
        GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).applyTo(viewerComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(viewerComposite);
        
        createStructuredViewer(viewerComposite);
                
        addViewerDropSupport();
        addViewerTooltipSupport();
        
        // The button bar takes no extra width and is aligned right; its single-column layout
        // stacks the buttons vertically in creation order.
        Composite buttonBar = createComposite(fComposite);
        buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
        GridLayout gridLayout = new GridLayout(1, false);
        buttonBar.setLayout(gridLayout);
        
        //Streams/Workspaces/Snapshots
        fAddStreamsButton = createPushButton(buttonBar, Messages.SearchTargetsControl_AddStreamButtonText, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doAddStreams();
            }
        });
        
        fAddRepositoryWorkspacesButton = createPushButton(buttonBar, Messages.SearchTargetsControl_AddRepositoryWorkspaceButtonText, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doAddRepositoryWorkspaces();
            }
        });
        
        fAddSnapshotsButton = createPushButton(buttonBar, Messages.SearchTargetsControl_AddSnapshotButtonText, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doAddSnapshots();
            }
        });
        
        //Remove Selected
        fRemoveSearchTargetButton = createPushButton(buttonBar, Messages.SearchTargetsControl_RemoveSearchTargetButtonText, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doRemoveSelectedSearchTargets();
            }
        });
        // Remove and show details start disabled because nothing is selected yet; the
        // updateEnablement call at the end of the constructor sets their real state.
        fRemoveSearchTargetButton.setEnabled(false);
        
        //Spacer
        createSpacer(buttonBar);
        
        //Show Details
        fShowDetailsButton = createPushButton(buttonBar, Messages.SearchTargetsControl_ShowResultDetailsButtonText, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doShowDetails();
            }
        });
        fShowDetailsButton.setEnabled(false);
        
        //Container for the status icon and label
        Composite infoComposite = createComposite(fComposite);
        // Spans both columns of the outer composite so the status row sits beneath the viewer and
        // the button bar together.
        infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        infoComposite.setLayout(new GridLayout(2, false));
        
        Label infoIcon = new Label(infoComposite, SWT.NONE);
        fInfoImage = ImagePool.INFO_ICON.createImage();
        infoIcon.setImage(fInfoImage);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).span(1, 1).indent(-7, 0).applyTo(infoIcon);
        
        // Both flags are still false here, so the first text reflects whatever targets the input
        // already holds, or the default message when it holds none.
        fSearchTargetsStatusLabel = toolkit.createLabel(infoComposite, getSearchTargetsStatusLabelText());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).indent(-2, 0).applyTo(fSearchTargetsStatusLabel);
        
        // Registered only after every widget exists, because both listeners end in a full refresh
        // that touches the viewer and the status label.
        getSearchTargetsControlInput().addModelChangeListener(fSearchTargetsControlModelListener);
        getSearchTargetsControlInput().getSearchResultManager().addListener(fSearchTargetsControlResultsListener);
        
        //Add any initial targets and snapshot providers
        addInitialSearchTargets();
        
        // The initial targets queued just above come back later through asyncExec, so at this
        // point the selection is empty and the remove and details buttons stay disabled.
        updateEnablement();
    }
    
    /**
     * Creates the structured viewer control (i.e. Tree/TreeViewer OR Table/TableViewer)
     * 
     * @param parent the parent composite
     */
    public abstract void createStructuredViewer(Composite parent);
    
    /**
     * Retrieves the created StructuredViewer instance for this SearchTargetControl
     * 
     * @return StructuredViewer instance for this control
     */
    public abstract StructuredViewer getStructuredViewer();
    
    /**
     * Refreshes the created StructuredViewer for this SearchTargetControl
     * 
     * @param fullRefresh whether a full refresh is requested
     */
    public abstract void refreshStructuredViewer(boolean fullRefresh);
    
    /**
     * Retrieves the current selection from the SearchTargetsControl's StructuredViewer.
     * 
     * @return the current viewer selection (or null)
     */
    public abstract IStructuredSelection getCurrentViewerSelection();
    
    /**
     * Adds support for drag and drop in this SearchTargetsControl's StructuredViewer control.
     */
    public abstract void addViewerDropSupport();
    
    /**
     * Adds tooltip support in this SearchTargetsControl's StructuredViewer control.
     */
    public abstract void addViewerTooltipSupport();
    
    /**
     * Determines whether a removal request for a SearchTargetEntry in this
     * SearchTargetsControl requires recursive removal of each of its children
     * (i.e. if a tree-structured StructuredViewer is used to display each of
     * the SearchTargetEntry children of the contributing SearchTargetsControlInput)
     * 
     * @return true if recursive removal is required
     */
    public abstract boolean requiresRecursiveRemoval();
    
    /**
     * Retrieves the composite for this search targets control
     * 
     * @return the composite for this search targets control
     */
    public Composite getComposite() {
        return fComposite;
    }
    
    /**
     * Disabling turns off every button and the viewer control. Enabling first turns them all on
     * and then lets updateEnablement turn remove and show-details off again when the current
     * selection does not allow them, so the final state matches what a selection change would
     * give.
     */
    public void setEnabled(boolean enabled) {
        fAddStreamsButton.setEnabled(enabled);
        fAddRepositoryWorkspacesButton.setEnabled(enabled);
        fAddSnapshotsButton.setEnabled(enabled);
        
        fRemoveSearchTargetButton.setEnabled(enabled);
        fShowDetailsButton.setEnabled(enabled);
        
        getStructuredViewer().getControl().setEnabled(enabled);
        
        if(enabled) {
            updateEnablement();
        }
    }
    
    /**
     * Sets this SearchTargetsControl's initial focus.
     */
    public void setInitialFocus() {
        getStructuredViewer().getControl().setFocus();
    }
    
    /**
     * Gets the SearchTargetsControlInput for this control
     * 
     * @return the SearchTargetsControlInput for this control
     */
    public synchronized SearchTargetsControlInput getSearchTargetsControlInput() {
        // Synchronized together with setDefaultRepository and setChangeSetsToLocate, so these
        // calls are serialized on this control's monitor.
        return fInput;
    }
    
    public synchronized void setDefaultRepository(ITeamRepository repo) {
        getSearchTargetsControlInput().setDefaultRepository(repo);
    }
    
    public synchronized void setChangeSetsToLocate(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSets) {
        // Only a change in the set of repositories or in the change set UUIDs triggers a new
        // search; an equal map with different entry objects leaves the current results alone. The
        // new search covers every current target, not only recent additions, and passes refreshing
        // as false.
        if(!changeSetsEqual(getSearchTargetsControlInput().getChangeSetsToSearchFor(), changeSets)) {
            getSearchTargetsControlInput().setChangeSetsToSearchFor(changeSets);
            requestSearchResultsUpdate(false);
        }
    }
    
    /**
     * Adds a listener to this SearchTargetsControl
     * 
     * @param listener the listener to add
     */
    public void addListener(ISearchTargetsControlListener listener) {
        fSearchTargetControlListenerList.add(listener);
    }
    
    /**
     * Removes a listener from this SearchTargetsControl
     * 
     * @param listener the listener to remove
     */
    public void removeListener(ISearchTargetsControlListener listener) {
        fSearchTargetControlListenerList.remove(listener);
    }
    
    /**
     * Adds a stream to the search targets of this control
     * 
     * @param repo the stream's team repository
     * @param stream the stream to add
     */
    public void addStream(ITeamRepository repo, IWorkspace stream) {
        // When the input reports that it did not add the stream, nothing else happens. Otherwise
        // the stored entry is looked up and passed as a one-element set, so the viewer refresh,
        // listener notification and search request cover just this stream.
        if(getSearchTargetsControlInput().addStream(repo, stream, getOperationRunner())) {
            Set<SearchTargetEntry> searchTargets = new HashSet<SearchTargetsControlInput.SearchTargetEntry>(1);
            SearchTargetEntry searchTargetEntry = getSearchTargetsControlInput().getSearchTarget(repo, stream);
            if(searchTargetEntry != null) {
                searchTargets.add(searchTargetEntry);
                handleSearchTargetsAdded(searchTargets);
            }
        }
    }
    
    /**
     * Adds a repository workspace to the search targets of this control
     * 
     * @param repo the repository workspace's team repository
     * @param workspace the repository workspace to add
     */
    public void addRepositoryWorkspace(ITeamRepository repo, IWorkspace workspace) {
        // Same flow as addStream for a non-stream workspace; the entry lookup uses the workspace
        // object itself as the key.
        if(getSearchTargetsControlInput().addRepositoryWorkspace(repo, workspace, getOperationRunner())) {
            Set<SearchTargetEntry> searchTargets = new HashSet<SearchTargetsControlInput.SearchTargetEntry>(1);
            SearchTargetEntry searchTargetEntry = getSearchTargetsControlInput().getSearchTarget(repo, workspace);
            if(searchTargetEntry != null) {
                searchTargets.add(searchTargetEntry);
                handleSearchTargetsAdded(searchTargets);
            }
        }
    }
    
    public void addWorkspaces(Map<ITeamRepository, Map<UUID, IWorkspace>> workspacesToAdd) {
        // Each inner map is copied into a Map of UUID to Object only to match the signature of
        // addSearchTargets; the caller's maps are not changed. All workspaces go through one
        // batch, giving one refresh, one notification and one search request.
        Map<ITeamRepository, Map<UUID, Object>> toAdd = new HashMap<ITeamRepository, Map<UUID, Object>>(workspacesToAdd.size());
        for(Map.Entry<ITeamRepository, Map<UUID, IWorkspace>> entry : workspacesToAdd.entrySet()) {
            toAdd.put(entry.getKey(), new HashMap<UUID, Object>(entry.getValue()));
        }
        addSearchTargets(toAdd);
    }
    
    /**
     * Adds a snapshot to the search targets of this control
     * 
     * @param repo the snapshot team repository
     * @param snapshot the snapshot to add
     */
    public void addSnapshot(ITeamRepository repo, IBaselineSet snapshot) {
        if(getSearchTargetsControlInput().addSnapshot(repo, snapshot, getOperationRunner())) {
            Set<SearchTargetEntry> searchTargets = new HashSet<SearchTargetsControlInput.SearchTargetEntry>(1);
            SearchTargetEntry searchTargetEntry = getSearchTargetsControlInput().getSearchTarget(repo, snapshot);
            if(searchTargetEntry != null) {
                searchTargets.add(searchTargetEntry);
                handleSearchTargetsAdded(searchTargets);
            }
        }
    }
    
    public void addSnapshots(Map<ITeamRepository, Map<UUID, IBaselineSet>> snapshotsToAdd) {
        // Same widening copy as addWorkspaces, so the snapshots are added as one batch.
        Map<ITeamRepository, Map<UUID, Object>> toAdd = new HashMap<ITeamRepository, Map<UUID, Object>>(snapshotsToAdd.size());
        for(Map.Entry<ITeamRepository, Map<UUID, IBaselineSet>> entry : snapshotsToAdd.entrySet()) {
            toAdd.put(entry.getKey(), new HashMap<UUID, Object>(entry.getValue()));
        }
        addSearchTargets(toAdd);
    }
    
    /**
     * Adds a baseline to the search targets of this control
     * 
     * @param repo the baseline's team repository
     * @param baseline the baseline to add
     * @param component the baseline's component
     */
    public void addBaseline(ITeamRepository repo, IBaseline baseline, IComponent component) {
        // Unlike the other single adds, the component travels with the baseline into the input;
        // the entry lookup afterwards still uses the baseline alone.
        if(getSearchTargetsControlInput().addBaseline(repo, baseline, component, getOperationRunner())) {
            Set<SearchTargetEntry> searchTargets = new HashSet<SearchTargetsControlInput.SearchTargetEntry>(1);
            SearchTargetEntry searchTargetEntry = getSearchTargetsControlInput().getSearchTarget(repo, baseline);
            if(searchTargetEntry != null) {
                searchTargets.add(searchTargetEntry);
                handleSearchTargetsAdded(searchTargets);
            }
        }
    }
    
    public void addBaselines(Map<ITeamRepository, Map<UUID, BaselineWrapper>> baselinesToAdd) {
        // Same widening copy as addWorkspaces; the values here are BaselineWrapper instances,
        // which is also the form fetchSearchTargets produces for baselines.
        Map<ITeamRepository, Map<UUID, Object>> toAdd = new HashMap<ITeamRepository, Map<UUID, Object>>(baselinesToAdd.size());
        for(Map.Entry<ITeamRepository, Map<UUID, BaselineWrapper>> entry : baselinesToAdd.entrySet()) {
            toAdd.put(entry.getKey(), new HashMap<UUID, Object>(entry.getValue()));
        }
        addSearchTargets(toAdd);
    }
    
    /**
     * Adds a set of search targets to this SearchTargetsControl instance.
     * 
     * @param searchTargetsToAdd the search targets, per repository and UUID, to add
     * to this SearchTargetsControl instance
     */
    public void addSearchTargets(Map<ITeamRepository, Map<UUID, Object>> searchTargetsToAdd) {
        // Collects only the entries the input actually accepted across all repositories. Example:
        // given three workspaces where the input's addSearchTarget returns false for one, the set
        // holds two entries and a single handleSearchTargetsAdded call covers both.
        Set<SearchTargetsControlInput.SearchTargetEntry> searchTargetsAdded = new HashSet<SearchTargetEntry>();
        
        for(Map.Entry<ITeamRepository, Map<UUID, Object>> searchTargetsInRepo : searchTargetsToAdd.entrySet()) {
            ITeamRepository repo = searchTargetsInRepo.getKey();
            
            for(Map.Entry<UUID, Object> entry : searchTargetsInRepo.getValue().entrySet()) {
                Object searchTarget = entry.getValue();
                if(getSearchTargetsControlInput().addSearchTarget(repo, searchTarget, getOperationRunner())) {
                    SearchTargetEntry searchTargetEntry = getSearchTargetsControlInput().getSearchTarget(repo, searchTarget);
                    if(searchTargetEntry != null) {
                        searchTargetsAdded.add(searchTargetEntry);
                    }
                }
            }
        }
        
        // When the input accepted nothing, no refresh, notification or search request is made.
        if(searchTargetsAdded.size() > 0) {
            handleSearchTargetsAdded(searchTargetsAdded);
        }
    }
    
    /**
     * Adds a set of search targets to this SearchTargetsControl instance.
     * The targets are given as item handles, which are fetched asynchronously.
     * 
     * @param searchTargetHandles the map of UUIDs to IItemHandles of the
     * search targets to add to this SearchTargetsControl instance
     */
    public void addSearchTargetsFromHandles(Map<ITeamRepository, Map<UUID, IItemHandle>> searchTargetHandles) {
        
        // The flag and status text change on the calling thread before the job is queued, so the
        // fetching message shows at once rather than when the job starts.
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();
        
        getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchingSearchTargetsJobName, new RepositoryOperation(searchTargetHandles.keySet()) {
            
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                SubMonitor progress = null;
                try {
                    // One tick per repository. A repository with an empty map gives up its tick
                    // through setWorkRemaining instead of taking a child. Example with three
                    // repositories where the second is empty: the first takes newChild(1), leaving
                    // two, and numTicks becomes 2; the second sets the remaining work to 1; the
                    // third takes that last tick.
                    int numTicks = searchTargetHandles.size();
                    progress = SubMonitor.convert(monitor, numTicks);
                    
                    Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID, Object>>();
                    
                    for(Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : searchTargetHandles.entrySet()) {
                        
                        // Cancellation is checked once per repository; the exception leaves
                        // repositoryRun only after the finally block below has queued the fetching
                        // reset.
                        if(progress.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        
                        Map<UUID, IItemHandle> searchTargetsInRepo = entry.getValue();
                        if(searchTargetsInRepo.size() > 0) {
                            ITeamRepository repo = entry.getKey();
                            fetchSearchTargets(repo, new ArrayList<IItemHandle>(searchTargetsInRepo.values()), fetchedSearchTargets, false, progress.newChild(1));
                        } else {
                            progress.setWorkRemaining(numTicks-1);
                        }
                        numTicks -= 1;
                    }
                    
                    //Add all the fetched search targets
                    if(fetchedSearchTargets.size() > 0) {
                        // All fetched targets are handed to the UI thread in one batch, so they
                        // are added together with one refresh and one search request.
                        handleSearchTargetsFetched(fetchedSearchTargets);
                    }
                } finally {
                    // Runs on success, cancellation and failure alike, so the fetching flag and
                    // status text are reset in every case. Its asyncExec is queued after the one
                    // from handleSearchTargetsFetched, so the targets are added before the flag is
                    // cleared.
                    handleSearchTargetFetchingComplete();
                    if(progress != null) {
                        progress.done();
                    }
                }
            }
        });
    }
    
    /**
     * Runs entirely on the calling thread, unlike the other bulk adds; only the reset of the
     * fetching flag is posted through asyncExec, so the fetching message stays until the UI thread
     * processes that runnable.
     */
    public void addPendingChangesWorkspacesAndFlows() {
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();
        try {
            boolean includeFlowTargets = true;
            Map<ITeamRepository, Map<UUID, IWorkspace>> workspaces = getPendingChangesWorkspacesAndFlows(includeFlowTargets);
            addWorkspaces(workspaces);
        } finally {
            handleSearchTargetFetchingComplete();
        }
    }
    
    /**
     * Walks every component sync context of the file system resources plugin and collects each
     * one's outgoing workspace and, when asked, its remote incoming and outgoing team places.
     * Results are keyed by repository and then by workspace UUID, so a workspace reached from
     * several contexts or roles appears once.
     */
    public Map<ITeamRepository, Map<UUID, IWorkspace>> getPendingChangesWorkspacesAndFlows(boolean includeFlowTargets) {
        Map<ITeamRepository, Map<UUID, IWorkspace>> result = new HashMap<ITeamRepository, Map<UUID, IWorkspace>>();
        for(IComponentSyncContext csc : FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts()) {
            //Add the source workspace
            IWorkspaceConnection source = csc.getOutgoingTeamPlace();
            addConnection(source, result);
            
            if(includeFlowTargets) {
                //Add the flow targets
                addConnection(csc.getRemoteIncomingTeamPlace(), result);
                addConnection(csc.getRemoteOutgoingTeamPlace(), result);
            }
        }
        return result;
    }
    
    private void addConnection(IWorkspaceConnection connection, Map<ITeamRepository, Map<UUID, IWorkspace>> result) {
        // Null connections are skipped rather than stored.
        if(connection == null) {
            return;
        }
        
        ITeamRepository repo = connection.teamRepository();
        // Workspaces whose repository is not logged in are left out without any login attempt,
        // unlike the fetch paths, which log in first.
        if(repo.loggedIn()) {
            Map<UUID, IWorkspace> entry = result.get(repo);
            // The per-repository map is created on first use and stored immediately, so later puts
            // reach the result through this reference.
            if(entry == null) {
                entry = new HashMap<UUID, IWorkspace>();
                result.put(repo, entry);
            }
            
            IWorkspace workspace = connection.getResolvedWorkspace();
            entry.put(workspace.getItemId(), workspace);
        }
    }
    
    public void addAllStreamsInRepositories(final Set<ITeamRepository> repositories) {
        // A null or empty set does nothing, not even the confirmation dialog.
        if(repositories != null && repositories.size() > 0) {
            String dialogDescription;
            // With several repositories the plural message is bound with their count, for example
            // NLS.bind(message, 3) for three; a single repository uses the fixed singular text.
            if(repositories.size() > 1) {
                dialogDescription = NLS.bind(Messages.SearchTargetsControl_AddStreamsInReposDialogDescription, repositories.size());
            } else {
                dialogDescription = Messages.SearchTargetsControl_AddStreamsInRepoDialogDescription;
            }
            
            // The question dialog is parented on fParentShell and blocks, so this method has to
            // run on the UI thread. Answering no leaves the fetching flag untouched and queues
            // nothing.
            boolean addAllStreamsButtonPressed = MessageDialog.openQuestion(fParentShell, Messages.SearchTargetsControl_AllStreamsInRepoDialogTitle, dialogDescription);
            if(addAllStreamsButtonPressed) {
                //Show the "Fetching Search Targets..." message in the status label
                setFetchingSearchTargets(true);
                handleUpdateSearchTargetsStatusLabel();
                
                getOperationRunner().enqueue(Messages.SearchTargetsControl_AddStreamsInRepoJobName, new RepositoryOperation(repositories) {

                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                        SubMonitor progress = null;
                        try {
                            Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
                            
                            // Forty ticks per repository: ten for a possible login, ten for
                            // finding project areas, ten for the workspace search and ten for the
                            // fetch. Two repositories give a budget of 80.
                            int numTicks = repositories.size() * 40;
                            progress = SubMonitor.convert(monitor, numTicks);
                            
                            for(ITeamRepository repo : repositories) {
                                if(progress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }
                                // A repository that is not logged in is logged in here, whereas
                                // addStreamsFromMyProcessAreas skips such repositories.
                                if(!repo.loggedIn()) {
                                    repo.login(progress.newChild(10));
                                }
                                
                                if(progress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }
                                progress.setWorkRemaining(numTicks - 10);
                                
                                IProcessItemService processItemService = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);

                                List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
                                projectAreas.addAll(processItemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, progress.newChild(10)));
                                if(progress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }
                                if(projectAreas.size() > 0) {
                                    // The owner filter holds each project area's handle plus every
                                    // team area it lists, so workspaces owned by any of those
                                    // areas are found by a single search per repository.
                                    Collection<IAuditableHandle> allProcessAreas = new ArrayList<IAuditableHandle>();

                                    for(IProjectArea projectArea : projectAreas) {
                                        allProcessAreas.add((IAuditableHandle)projectArea.getItemHandle());
                                        allProcessAreas.addAll(projectArea.getTeamAreas());
                                    }
                                    
                                    IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
                                    criteria.setKind(1);
                                    criteria.getFilterByOwnerOptional().addAll(allProcessAreas);
                                    
                                    
                                    // Integer.MAX_VALUE as the result limit puts no practical cap
                                    // on the number of handles; the raw list goes straight to
                                    // fetchSearchTargets, which resolves them to full items.
                                    List itemHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, progress.newChild(10));
                                    if(progress.isCanceled()) {
                                        throw new OperationCanceledException();
                                    }
                                    
                                    fetchSearchTargets(repo, itemHandles, fetchedSearchTargets, false, progress.newChild(10));
                                } else {
                                    // With no project areas there is nothing to search, so the
                                    // search and fetch ticks are taken out of the remaining
                                    // budget.
                                    progress.setWorkRemaining(numTicks - 20);
                                }
                            }
                            
                            if(fetchedSearchTargets.size() > 0) {
                                handleSearchTargetsFetched(fetchedSearchTargets);
                            }
                        } finally {
                            handleSearchTargetFetchingComplete();
                            if(progress != null) {
                                progress.done();
                            }
                        }
                    }
                    
                });
            }
        }
    }
    
    /**
     * Searches every repository the team platform knows, using as owners the process areas that
     * findProcessAreas returns for each repository's logged-in contributor.
     */
    public void addStreamsFromMyProcessAreas() {
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();
        
        getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchStreamsFromProcessAreasJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                SubMonitor progress = null;
                try {
                    Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();

                    // With no repositories, progress stays null and nothing is added; this is why
                    // the finally block null-checks progress before calling done.
                    ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
                    if(repos.length > 0) {
                        // Thirty ticks per repository: ten for finding process areas, ten for the
                        // workspace search and ten for the fetch.
                        int numTicks = repos.length * 30;
                        progress = SubMonitor.convert(monitor, numTicks);
                        
                        for(ITeamRepository repo : repos) {
                            if(progress.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            
                            IContributor contributor = repo.loggedInContributor();
                            // Repositories that are logged out or have no logged-in contributor
                            // are skipped without any login attempt, and their thirty ticks are
                            // dropped from the budget.
                            if(!repo.loggedIn() || contributor == null) {
                                progress.setWorkRemaining(numTicks - 30);
                                numTicks -= 30;
                                continue;
                            }

                            IProcessItemService processItemService = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);

                            List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
                            processAreas.addAll(processItemService.findProcessAreas(contributor, null, IProcessClientService.ALL_PROPERTIES,
                                    progress.newChild(10)));
                            if(progress.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            // No process areas means there is nothing to search by, so the search
                            // and fetch ticks are taken out of the remaining budget instead.
                            if(processAreas.size() > 0) {
                                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
                                criteria.setKind(1);
                                criteria.getFilterByOwnerOptional().addAll(processAreas);
                                
                                List itemHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, progress.newChild(10));
                                if(progress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }
                                fetchSearchTargets(repo, itemHandles, fetchedSearchTargets, false, progress.newChild(10));
                            } else {
                                progress.setWorkRemaining(numTicks - 20);
                            }
                            
                            numTicks -= 30;
                        }
                        
                        if(fetchedSearchTargets.size() > 0) {
                            handleSearchTargetsFetched(fetchedSearchTargets);
                        }
                    }
                } finally {
                    handleSearchTargetFetchingComplete();
                    if(progress != null) {
                        progress.done();
                    }
                }
            }
        });
    }
    
    public void addStreamsInProcessArea(final Map<ITeamRepository, Map<UUID, IProcessAreaHandle>> allProcessAreas, final boolean fetchChildTeamAreas) {
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();

        getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchStreamsFromProcessAreasJobName, new RepositoryOperation(allProcessAreas.keySet()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                SubMonitor progress = null;
                try {
                    // The outer budget is three ticks per process area over all repositories.
                    // Example: two repositories holding three and one process areas give (3 + 1) *
                    // 3 = 12.
                    int numTicks = 0;
                    for(Map.Entry<ITeamRepository, Map<UUID, IProcessAreaHandle>> repoToProcessAreas : allProcessAreas.entrySet()) {
                        numTicks += repoToProcessAreas.getValue().size();
                    }
                    numTicks *= 3;
                    
                    progress = SubMonitor.convert(monitor, numTicks);
                    Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
                    
                    for(Map.Entry<ITeamRepository, Map<UUID, IProcessAreaHandle>> repoToProcessAreas : allProcessAreas.entrySet()) {
                        if(progress.isCanceled()) {
                            throw new OperationCanceledException();
                        }

                        // Each repository consumes a three-tick child of the outer budget, which
                        // is re-divided further down into two units per process area, one for its
                        // search and one for its fetch; a repository with four process areas ends
                        // with eight units.
                        SubMonitor loopProgress = progress.newChild(3).setWorkRemaining(3);
                        Map<UUID, IProcessAreaHandle> processAreasInRepo = repoToProcessAreas.getValue();
                        if(processAreasInRepo.size() > 0) {
                            ITeamRepository repo = repoToProcessAreas.getKey();

                            // With fetchChildTeamAreas set, project area handles are replaced in
                            // the caller's own map by fully fetched project areas, so the map
                            // passed in is modified. Only full IProjectArea items expose their
                            // team areas, which the filter below needs.
                            if(fetchChildTeamAreas) {
                                Set<UUID> projectAreaHandlesToRemove = new HashSet<UUID>();
                                List<IProjectAreaHandle> projectAreaHandlesToFetch = new ArrayList<IProjectAreaHandle>();
                                
                                for(Map.Entry<UUID, IProcessAreaHandle> uuidToProcessArea : processAreasInRepo.entrySet()) {
                                    if(uuidToProcessArea.getValue() instanceof IProjectAreaHandle) {
                                        projectAreaHandlesToRemove.add(uuidToProcessArea.getKey());
                                        projectAreaHandlesToFetch.add((IProjectAreaHandle)uuidToProcessArea.getValue());
                                    }
                                }
                                
                                if(!projectAreaHandlesToFetch.isEmpty()) {
                                    processAreasInRepo.keySet().removeAll(projectAreaHandlesToRemove);
                                    
                                    // A permission-aware fetch returns only the project areas that
                                    // can be read. A project area that is not retrieved is not put
                                    // back after the removeAll, so it drops out of the search
                                    // altogether.
                                    IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(projectAreaHandlesToFetch, 0,
                                            loopProgress.newChild(1));
                                    for(Object o : fetchResult.getRetrievedItems()) {
                                        if(o instanceof IProjectArea) {
                                            IProjectArea fetchedProjectArea = (IProjectArea)o;
                                            processAreasInRepo.put(fetchedProjectArea.getItemId(), fetchedProjectArea);
                                        }
                                    }
                                }
                            }

                            // The remaining work is set after the map may have been rewritten, so
                            // the per-area units match the entries actually searched.
                            loopProgress.setWorkRemaining(processAreasInRepo.entrySet().size() * 2);

                            for(Map.Entry<UUID, IProcessAreaHandle> uuidToProcessArea : processAreasInRepo.entrySet()) {
                                IProcessAreaHandle processArea = uuidToProcessArea.getValue();

                                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
                                criteria.setKind(1);
                                // A fetched project area filters by itself and, when child team
                                // areas are wanted, by all its team areas. Any other process area
                                // handle, including an unfetched project area handle, filters by
                                // that one owner only.
                                if(processArea instanceof IProjectArea) {
                                    IProjectArea projectArea = (IProjectArea)processArea;

                                    Collection<IAuditableHandle> processAreasToFilter = new ArrayList<IAuditableHandle>(projectArea.getTeamAreas().size() + 1);
                                    processAreasToFilter.add(projectArea);
                                    if(fetchChildTeamAreas) {
                                        processAreasToFilter.addAll(projectArea.getTeamAreas());
                                    }

                                    criteria.getFilterByOwnerOptional().addAll(processAreasToFilter);
                                } else if(processArea instanceof IProcessAreaHandle) {
                                    Collection<IAuditableHandle> teamArea = new ArrayList<IAuditableHandle>(1);
                                    teamArea.add(processArea);
                                    criteria.getFilterByOwnerOptional().addAll(teamArea);
                                }

                                if(loopProgress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }

                                // One workspace search runs per process area, unlike
                                // addAllStreamsInRepositories, which searches once per repository
                                // with all owners combined.
                                List itemHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, loopProgress.newChild(1));
                                if(loopProgress.isCanceled()) {
                                    throw new OperationCanceledException();
                                }

                                fetchSearchTargets(repo, itemHandles, fetchedSearchTargets, false, loopProgress.newChild(1));
                            }
                        }
                        loopProgress.done();
                    }

                    if(fetchedSearchTargets.size() > 0) {
                        handleSearchTargetsFetched(fetchedSearchTargets);
                    }
                } finally {
                    handleSearchTargetFetchingComplete();
                    if(progress != null) {
                        progress.done();
                    }
                }
            }
        });
    }
    
    public void addSearchTargetsFromRemoteFlowDiagrams(Set<FileItemWrapper> remoteFlowDiagrams) {
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();

        getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchFromRemoteFlowDiagramJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                // Half of the work reads the diagram files, two ticks per file for getting the
                // contents and opening the stream; the other half fetches the workspaces, one tick
                // per repository found.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                try {
                    Map<ITeamRepository, Map<UUID, IItemHandle>> searchTargetsToFetch = new HashMap<ITeamRepository, Map<UUID, IItemHandle>>();
                    Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID, Object>>();

                    SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(remoteFlowDiagrams.size() * 2);
                    for(FileItemWrapper remoteFile : remoteFlowDiagrams) {
                        if(loopProgress.isCanceled()) {
                            throw new OperationCanceledException();
                        }

                        DisposableInputStreamProvider inStreamProvider = null;
                        InputStream inStream = null;
                        ObjectInputStream objectInStream = null;

                        try {
                            inStreamProvider = remoteFile.getContents(loopProgress.newChild(1));
                            inStream = inStreamProvider.getInputStream(loopProgress.newChild(1));
                            // Each file is read as a Java-serialized FlowVisDiagram. A
                            // ClassCastException from the cast is not among the caught exceptions
                            // and leaves the operation through the outer finally.
                            objectInStream = new ObjectInputStream(inStream);

                            FlowVisDiagram diagram = (FlowVisDiagram)objectInStream.readObject();
                            for(FlowNode flowNode : diagram.getFlowNodes()) {
                                ITeamRepository repo = flowNode.getTeamRepository();
                                UUID workspaceUUID = flowNode.getUUID();
                                // Only each node's UUID is known, so a workspace handle is built
                                // with a null second argument; fetchSearchTargets later resolves
                                // it to the full workspace.
                                IItemHandle workspaceHandle = (IItemHandle)IWorkspace.ITEM_TYPE.createItemHandle(workspaceUUID, null);

                                if(repo != null && workspaceHandle != null) {
                                    Map<UUID, IItemHandle> searchTargetsInRepo = searchTargetsToFetch.get(repo);
                                    if(searchTargetsInRepo == null) {
                                        searchTargetsInRepo = new HashMap<UUID, IItemHandle>();
                                    }
                                    // The per-repository map is put back after every node, which
                                    // also registers it the first time. A workspace that appears
                                    // in several nodes or diagrams is kept once per UUID.
                                    searchTargetsInRepo.put(workspaceUUID, workspaceHandle);
                                    searchTargetsToFetch.put(repo, searchTargetsInRepo);
                                }
                            }
                        } catch (IOException e) {
                            // IO and class-loading failures become TeamRepositoryException and end
                            // the whole operation, so workspaces gathered from files read earlier
                            // are never fetched or added.
                            throw new TeamRepositoryException(e);
                        } catch (ClassNotFoundException e) {
                            throw new TeamRepositoryException(e);
                        } finally {
                            // The nested finally blocks close the object stream, then the
                            // underlying stream, then dispose the provider. An IOException from
                            // one step is only logged, so it does not stop the steps after it.
                            try {
                                if(objectInStream != null) {
                                    try {
                                        objectInStream.close();
                                    } catch (IOException e) {
                                        IStatus status = StatusUtil.newStatus(this, e);
                                        StatusUtil.log(status);
                                    }
                                }
                            } finally {
                                try {
                                    if(inStream != null) {
                                        try {
                                            inStream.close();
                                        } catch (IOException e) {
                                            IStatus status = StatusUtil.newStatus(this, e);
                                            StatusUtil.log(status);
                                        }
                                    }
                                } finally {
                                    if(inStreamProvider != null) {
                                        try {
                                            inStreamProvider.dispose();
                                        } catch (IOException e) {
                                            IStatus status = StatusUtil.newStatus(this, e);
                                            StatusUtil.log(status);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    loopProgress.done();

                    if(searchTargetsToFetch.size() > 0) {
                        // One tick per repository for the fetch phase; fetchSearchTargets splits
                        // each tick further into login, item fetch and component fetch.
                        SubMonitor loopProgress2 = progress.newChild(50).setWorkRemaining(searchTargetsToFetch.size());
                        for(Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : searchTargetsToFetch.entrySet()) {
                            if(loopProgress2.isCanceled()) {
                                throw new OperationCanceledException();
                            }

                            Map<UUID, IItemHandle> searchTargetsInRepo = entry.getValue();
                            if(searchTargetsInRepo.size() > 0) {
                                ITeamRepository repo = entry.getKey();
                                fetchSearchTargets(repo, new ArrayList<IItemHandle>(searchTargetsInRepo.values()), fetchedSearchTargets, false, loopProgress2.newChild(1));
                            }
                        }
                        loopProgress2.done();
                    }

                    if(fetchedSearchTargets.size() > 0) {
                        handleSearchTargetsFetched(fetchedSearchTargets);
                    }
                } finally {
                    handleSearchTargetFetchingComplete();
                    if(progress != null) {
                        progress.done();
                    }
                }
            }
        });
    }
    
    public void addSearchTargetsFromProviders(final Set<ISnapshotProvider> searchTargetProviders) {
        // A null or empty set does nothing; the constructor passes the input's initial providers
        // through here, so no provider job is queued when there are none.
        if(searchTargetProviders != null && !searchTargetProviders.isEmpty()) {
            setFetchingSearchTargets(true);
            handleUpdateSearchTargetsStatusLabel();
            
            getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchFromProvidersJobName, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    try {
                        Map<ITeamRepository, Map<UUID, IItemHandle>> searchTargetHandles = new HashMap<ITeamRepository, Map<UUID, IItemHandle>>();
                        SubMonitor providerFetchProgress = SubMonitor.convert(progress, 50).setWorkRemaining(searchTargetProviders.size());
                        for(ISnapshotProvider provider : searchTargetProviders) {
                            if(providerFetchProgress.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            
                            // A provider may return null, or maps containing null maps, keys or
                            // values; all of these are skipped.
                            Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> newSearchTargets = provider.getSnapshots(providerFetchProgress.newChild(1));
                            if(newSearchTargets != null) {
                                for(Map.Entry<ITeamRepository, Map<UUID, IBaselineSetHandle>> newSearchTargetsEntry : newSearchTargets.entrySet()) {
                                    ITeamRepository repo = newSearchTargetsEntry.getKey();
                                    Map<UUID, IBaselineSetHandle> newSearchTargetMap = newSearchTargetsEntry.getValue();
                                    if(newSearchTargetMap != null && !newSearchTargetMap.isEmpty()) {
                                        // Snapshots from different providers are merged per
                                        // repository by UUID, so a snapshot named by two providers
                                        // is fetched only once.
                                        Map<UUID, IItemHandle> combinedSearchTargetMap = searchTargetHandles.get(repo);
                                        if(combinedSearchTargetMap == null) {
                                            combinedSearchTargetMap = new HashMap<UUID, IItemHandle>();
                                        }
                                        
                                        for(Map.Entry<UUID, IBaselineSetHandle> entry : newSearchTargetMap.entrySet()) {
                                            if(entry.getKey() != null && entry.getValue() != null) {
                                                combinedSearchTargetMap.put(entry.getKey(), entry.getValue());
                                            }
                                        }
                                        
                                        searchTargetHandles.put(repo, combinedSearchTargetMap);
                                    }
                                }
                            }
                        }
                        
                        Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
                        // One tick per repository in the second half of the budget, the same fetch
                        // step as in the handle-based paths.
                        SubMonitor itemFetchProgress = SubMonitor.convert(progress, 50).setWorkRemaining(searchTargetHandles.size());
                        for(Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : searchTargetHandles.entrySet()) {
                            if(itemFetchProgress.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            
                            ITeamRepository repo = entry.getKey();
                            Map<UUID, IItemHandle> searchTargetsInRepo = entry.getValue();
                            fetchSearchTargets(repo, new ArrayList<IItemHandle>(searchTargetsInRepo.values()), fetchedSearchTargets, false, itemFetchProgress.newChild(1));
                        }
                        
                        if(fetchedSearchTargets.size() > 0) {
                            handleSearchTargetsFetched(fetchedSearchTargets);
                        }
                    } finally {
                        handleSearchTargetFetchingComplete();
                        if(progress != null) {
                            progress.done();
                        }
                    }
                }
            });
        }
    }
    
    public void addSearchTargetsFromScmQueries(Map<ITeamRepository, Map<UUID, IQueryItemHandle>> allScmQueries) {
        setFetchingSearchTargets(true);
        handleUpdateSearchTargetsStatusLabel();
        
        getOperationRunner().enqueue(Messages.SearchTargetsControl_FetchFromQueryItemsJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                try {
                    Map<ITeamRepository, Map<UUID, IItemHandle>> queryResults = new HashMap<ITeamRepository, Map<UUID,IItemHandle>>();
                    
                    for(Map.Entry<ITeamRepository, Map<UUID, IQueryItemHandle>> repoToScmQueries : allScmQueries.entrySet()) {
                        if(progress.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        Map<UUID, IQueryItemHandle> scmQueriesInRepo = repoToScmQueries.getValue();
                        if(scmQueriesInRepo.size() > 0) {
                            // Entries with a null repository or query are skipped. Each remaining
                            // query runs in full before the next one starts.
                            for(Map.Entry<UUID, IQueryItemHandle> uuidToScmQuery : repoToScmQueries.getValue().entrySet()) {
                                ITeamRepository repo = repoToScmQueries.getKey();
                                IQueryItemHandle scmQuery = uuidToScmQuery.getValue();
                                
                                if(repo != null && scmQuery != null) {
                                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                                    
                                    IQueryPageDescriptor page = null;
                                    // Runs the saved query page by page: a null descriptor asks
                                    // for the first page, and each result's next-page descriptor
                                    // drives the next call until it is null. Each page takes a
                                    // 50-tick child, and the remaining work is reset to 100
                                    // whenever another page follows, so the bar keeps moving
                                    // however many pages come back.
                                    do {
                                        IScmItemQueryResult queryResult = (IScmItemQueryResult)wm.runSavedQuery(scmQuery, page, progress.newChild(50));
                                        
                                        // The per-repository map is created on the first page even
                                        // when no handles come back; the fetch loop below skips
                                        // such empty maps.
                                        Map<UUID, IItemHandle> queryResultsInRepo = queryResults.get(repo);
                                        if(queryResultsInRepo == null) {
                                            queryResultsInRepo = new HashMap<UUID, IItemHandle>();
                                            queryResults.put(repo, queryResultsInRepo);
                                        }

                                        for(IItemHandle handle : queryResult.getItemHandles()) {
                                            if(handle != null) {
                                                // Keyed by item id, so an item returned by several
                                                // queries or on several pages is fetched once.
                                                queryResultsInRepo.put(handle.getItemId(), handle);
                                            }
                                        }

                                        //Check to see if there are more pages coming back from the query
                                        page = queryResult.getNextPageDescriptor();
                                        
                                        //Reset the work remaining from our query loop if there is
                                        //at least one more page to process
                                        if(page != null) {
                                            progress.setWorkRemaining(100);
                                        }
                                    } while(page != null);
                                }
                            }
                        }
                    }

                    // The remaining budget is resized to one tick per repository for the fetch
                    // phase, with the same bookkeeping for empty repositories as in
                    // addSearchTargetsFromHandles.
                    int numTicks = queryResults.size();
                    progress.setWorkRemaining(numTicks);
                    
                    Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
                    
                    for(Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : queryResults.entrySet()) {
                        if(progress.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        
                        Map<UUID, IItemHandle> searchTargetsInRepo = entry.getValue();
                        if(!searchTargetsInRepo.isEmpty()) {
                            ITeamRepository repo = entry.getKey();
                            fetchSearchTargets(repo, new ArrayList<IItemHandle>(searchTargetsInRepo.values()), fetchedSearchTargets, false, progress.newChild(1));
                        } else {
                            progress.setWorkRemaining(numTicks - 1);
                        }
                        numTicks -= 1;
                    }

                    //Add all the fetched search targets
                    if(fetchedSearchTargets.size() > 0) {
                        handleSearchTargetsFetched(fetchedSearchTargets);
                    }
                } finally {
                    handleSearchTargetFetchingComplete();
                    // progress is created before the try block, so it is never null here and needs
                    // no check.
                    progress.done();
                }
            }
        });
    }
    
    /**
     * Removes a set of SearchTargetEntry instances from this SearchTargetsControl instance.
     * 
     * @param searchTargetsToRemove the set of SearchTargetEntry instances to remove
     * from this SearchTargetsControl instance
     */
    public void removeSearchTargets(List<SearchTargetEntry> searchTargetsToRemove) {
        // The input returns what it removed, which with recursive removal can include children of
        // the given entry. Collecting into a set means an entry removed both directly and as
        // another entry's child is reported once.
        Set<SearchTargetEntry> searchTargetsRemoved = new HashSet<SearchTargetsControlInput.SearchTargetEntry>();
        
        for(SearchTargetEntry searchTarget : searchTargetsToRemove) {
            searchTargetsRemoved.addAll(
                    getSearchTargetsControlInput().removeSearchTargetEntry(searchTarget, requiresRecursiveRemoval()));
        }
        
        if(searchTargetsRemoved.size() > 0) {
            // Removal refreshes and notifies only; no new search results are requested.
            handleSearchTargetsRemoved(searchTargetsRemoved);
        }
    }
    
    /**
     * Disposes any SWT resources used by this SearchTargetsControl.
     */
    public void dispose() {
        // Undoes the constructor's registrations with the exact listener instances, empties the
        // control's own listener list, releases the info image and disposes the outer composite
        // along with every child widget.
        SearchTargetsControlInput input = getSearchTargetsControlInput();
        if(input != null) {
            input.removeModelChangeListener(fSearchTargetsControlModelListener);
            
            if(input.getSearchResultManager() != null) {
                input.getSearchResultManager().removeListener(fSearchTargetsControlResultsListener);
            }
        }
        
        if(fSearchTargetControlListenerList != null) {
            fSearchTargetControlListenerList.clear();
            fSearchTargetControlListenerList = null;
        }
        
        if(fInfoImage != null && !fInfoImage.isDisposed()) {
            // Checked for disposal first, since disposing an image twice is an SWT error.
            fInfoImage.dispose();
            fInfoImage = null;
        }
        
        if(fComposite != null && !fComposite.isDisposed()) {
            fComposite.dispose();
            fComposite = null;
        }
    }
    
    /**
     * Opens the given workspace in an editor.
     * 
     * @param workspace the workspace to be opened
     */
    public void openWorkspaceEditor(IWorkspace workspace) {
        // Does nothing when there is no active workbench window or active page; the other editor
        // openers below follow the same rule.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                    TeamPlacePart2.open(page, 
                            TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(workspace)));
            }
        }
    }
    
    /**
     * Opens the given snapshot in an editor.
     * 
     * @param snapshot the snapshot to be opened.
     */
    public void openSnapshotEditor(IBaselineSet snapshot) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null) {
                TeamPlacePart2.open(page, 
                        SnapshotEditorInput.newForEdit(snapshot));
            }
        }
    }
    
    /**
     * Opens the given software contributor in an editor.
     * 
     * @param contributor the contributor to be opened.
     */
    public void openContributorEditor(IContributor contributor) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null) {
                EditorUtilities.openContributorEditor(page, contributor, "contributorOverview");
            }
        }
    }
    
    /**
     * Opens the given project area in an editor.
     * 
     * @param projectArea the project area to be opened.
     */
    public void openProjectAreaEditor(IProjectArea projectArea) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null) {
                EditorUtilities.openProjectAreaEditor(window.getActivePage(), projectArea, "processAreaOverview");
            }
        }
    }
    
    /**
     * Opens the given team area in an editor.
     * 
     * @param teamArea the team area to be opened.
     */
    public void openTeamAreaEditor(ITeamArea teamArea) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(window != null) {
            IWorkbenchPage page = window.getActivePage();
            if(page != null) {
                EditorUtilities.openTeamAreaEditor(window.getActivePage(), teamArea, "processAreaOverview");
            }
        }
    }
    
    /**
     * Opens the given component in an editor.
     * 
     * @param component the component to be opened.
     */
    public void openComponentEditor(ComponentWrapper component) {
        ComponentEditorInput.newForEdit(component);
    }
    
    /**
     * Opens the given baseline in an editor.
     * 
     * @param baseline the baseline to be opened.
     */
    public void openBaselineEditor(BaselineWrapper baseline) {
        BaselineEditorInput.newForEdit(baseline);
    }
    
    /**
     * Creates a SelectionChangedListener for this SearchTargetsControl's StructuredViewer.
     * 
     * @return the SelectionChangedListener for this SearchTargetsControl's StructuredViewer
     */
    public ISelectionChangedListener getSelectionChangedListener() {
        // Enablement is updated first. The selection is stored in the input only when it is a
        // concrete StructuredSelection, the type setLastSelectedEntry takes.
        return new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablement();
                
                if(getCurrentViewerSelection() instanceof StructuredSelection) {
                    getSearchTargetsControlInput().setLastSelectedEntry((StructuredSelection)getCurrentViewerSelection());
                }
            }
        };
    }
    
    /**
     * Creates an OpenListener for this SearchTargetsControl's StructuredViewer.
     * 
     * @return the OpenListener for this SearchTargetsControl's StructuredViewer
     */
    public IOpenListener getOpenListener() {
        // Empty or non-structured selections are ignored; otherwise the whole selection is opened
        // at once, so several entries can lead to one details view.
        return new IOpenListener() {
            @Override
            public void open(OpenEvent event) {
                ISelection selection = event.getSelection();
                if(selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                    List elements = structuredSelection.toList();
                    if(elements != null && elements.size() > 0) {
                        handleOpenStructuredViewerElements(elements);
                    }
                }
            }
        };
    }
    
    /**
     * Creates a key adapter for deleting elements the StructuredViewer for this SearchTargetsControl.
     * 
     * @return a key adapter implementation capable of deleting StructuredViewer elements
     */
    public KeyAdapter getDeleteKeyListener() {
        // Reacts to releasing SWT.DEL and removes the selection the same way the remove button
        // does, whether or not that button is enabled.
        return new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if(e.keyCode == SWT.DEL) {
                    doRemoveSelectedSearchTargets();
                }
            }
        };
    }
    
    /**
     * Retrieves the text to display in the status label for this
     * search targets control.
     * 
     * @return the text for the search targets status label
     */
    public String getSearchTargetsStatusLabelText() {
        // Fetching takes priority over calculating, and both over the count-based text, so the
        // counts only show when no job started from here is running.
        String statusLabel = Messages.SearchTargetsControl_SearchTargetStatusLabelDefault;
        
        if(isFetchingSearchTargets()) {
            statusLabel = Messages.SearchTargetsControl_FetchingSearchTargets;
        } else if(isCalculatingResults()) {
            statusLabel = Messages.SearchTargetsControl_CalculatingResults;
        } else {
            Set<UUID> projectAreas = new HashSet<UUID>();
            Set<UUID> contributors = new HashSet<UUID>();
            Set<UUID> components = new HashSet<UUID>();
            Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
            
            SearchTargetsControlInput input = getSearchTargetsControlInput();
            // Copied into sets first so all counts below come from one reading of the input's
            // collections.
            Set<SearchTargetStreamEntry> currentStreams = new HashSet<SearchTargetStreamEntry>(input.getStreams());
            Set<SearchTargetRepositoryWorkspaceEntry> currentWorkspaces = new HashSet<SearchTargetRepositoryWorkspaceEntry>(input.getRepositoryWorkspaces());
            Set<SearchTargetSnapshotEntry> currentSnapshots = new HashSet<SearchTargetSnapshotEntry>(input.getSnapshots());
            Set<SearchTargetBaselineEntry> currentBaselines  = new HashSet<SearchTargetBaselineEntry>(input.getBaselines());
            
            for(SearchTargetStreamEntry stream : currentStreams) {
                repositories.add(stream.getRepository());
                
                //Travel the hierarchy to gather owners
                SearchTargetEntry entry = stream;
                // Climbs to the root of the owner chain. For streams only a project area root is
                // counted; a stream whose chain ends at another kind of entry adds to the
                // repository count only.
                while(entry.getOwner() != null) {
                    entry = entry.getOwner();
                }
                
                if(entry != null) {
                    if(entry instanceof SearchTargetProjectAreaEntry) {
                        projectAreas.add(entry.getUUID());
                    }
                }
            }
            
            for(SearchTargetRepositoryWorkspaceEntry workspace : currentWorkspaces) {
                repositories.add(workspace.getRepository());
                
                //Travel the hierarchy to gather owners
                SearchTargetEntry entry = workspace;
                // For workspaces only a contributor root is counted.
                while(entry.getOwner() != null) {
                    entry = entry.getOwner();
                }
                
                if(entry != null) {
                    if(entry instanceof SearchTargetContributorEntry) {
                        contributors.add(entry.getUUID());
                    }
                }
            }
            
            for(SearchTargetSnapshotEntry stream : currentSnapshots) {
                repositories.add(stream.getRepository());
                
                //Travel the hierarchy to gather owners
                SearchTargetEntry entry = stream;
                // Snapshots may be rooted at a project area or at a contributor, and count toward
                // whichever they reach.
                while(entry.getOwner() != null) {
                    entry = entry.getOwner();
                }
                
                if(entry != null) {
                    if(entry instanceof SearchTargetProjectAreaEntry) {
                        projectAreas.add(entry.getUUID());
                    } else if(entry instanceof SearchTargetContributorEntry) {
                        contributors.add(entry.getUUID());
                    }
                }
            }
            
            for(SearchTargetBaselineEntry baseline : currentBaselines) {
                repositories.add(baseline.getRepository());
                
                //Travel the hierarchy to gather owners
                SearchTargetEntry entry = baseline;
                // For baselines only a component root is counted.
                while(entry.getOwner() != null) {
                    entry = entry.getOwner();
                }
                
                if(entry != null) {
                    if(entry instanceof SearchTargetComponentEntry) {
                        components.add(entry.getUUID());
                    }
                }
            }
            
            int numStreams = currentStreams.size();
            int numWorkspaces = currentWorkspaces.size();
            int numSnapshots = currentSnapshots.size();
            int numBaselines = currentBaselines.size();
            // Owner counts are distinct UUIDs and repository counts distinct repositories, while
            // the total counts target entries.
            int numSearchTargets = numStreams + numWorkspaces + numSnapshots + numBaselines;
            int numProjectAreas = projectAreas.size();
            int numContributors = contributors.size();
            int numComponents = components.size();
            int numRepositories = repositories.size();
            
            
            // The four-digit message suffix reads as flags in the order project areas,
            // contributors, components, repositories, each 1 when that count is at least two.
            // Example: five streams under one project area spread over two repositories give 0001,
            // bound with 5 and 2; three baselines of two components in one repository give 0010,
            // bound with 3 and 2. Zero or one target uses fixed texts.
            if(numSearchTargets == 0) {
                statusLabel = Messages.SearchTargetsControl_SearchTargetStatusLabelDefault;
            } else if(numSearchTargets == 1) {
                statusLabel = Messages.SearchTargetsControl_SearchTargetStatusLabel1;
            } else if(numProjectAreas < 2 && numContributors < 2 && numComponents < 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0000, numSearchTargets);
            } else if(numProjectAreas < 2 && numContributors < 2 && numComponents < 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0001, numSearchTargets, numRepositories);
            } else if(numProjectAreas < 2 && numContributors < 2 && numComponents >= 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0010, numSearchTargets, numComponents);
            } else if(numProjectAreas < 2 && numContributors < 2 && numComponents >= 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0011, numSearchTargets, numComponents, numRepositories);
            } else if(numProjectAreas < 2 && numContributors >= 2 && numComponents < 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0100, numSearchTargets, numContributors);
            } else if(numProjectAreas < 2 && numContributors >= 2 && numComponents < 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0101, 
                        new Object[] {numSearchTargets, numContributors, numRepositories});
            } else if(numProjectAreas < 2 && numContributors >= 2 && numComponents >= 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0110, 
                        new Object[] {numSearchTargets, numContributors, numComponents});
            } else if(numProjectAreas < 2 && numContributors >= 2 && numComponents >= 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_0111, 
                        new Object[] {numSearchTargets, numContributors, numComponents, numRepositories});
            } else if(numProjectAreas >= 2 && numContributors < 2 && numComponents < 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1000, 
                        numSearchTargets, numProjectAreas);
            } else if(numProjectAreas >= 2 && numContributors < 2 && numComponents < 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1001, 
                        new Object[] {numSearchTargets, numProjectAreas, numRepositories});
            } else if(numProjectAreas >= 2 && numContributors < 2 && numComponents >= 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1010, 
                        new Object[] {numSearchTargets, numProjectAreas, numComponents});
            } else if(numProjectAreas >= 2 && numContributors < 2 && numComponents >= 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1011, 
                        new Object[] {numSearchTargets, numProjectAreas, numComponents, numRepositories});
            } else if(numProjectAreas >= 2 && numContributors >= 2 && numComponents < 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1100, 
                        new Object[] {numSearchTargets, numProjectAreas, numContributors});
            } else if(numProjectAreas >= 2 && numContributors >= 2 && numComponents < 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1101, 
                        new Object[] {numSearchTargets, numProjectAreas, numContributors, numRepositories});
            } else if(numProjectAreas >= 2 && numContributors >= 2 && numComponents >= 2 && numRepositories < 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1110, 
                        new Object[] {numSearchTargets, numProjectAreas, numContributors, numComponents});
            } else if(numProjectAreas >= 2 && numContributors >= 2 && numComponents >= 2 && numRepositories >= 2) {
                statusLabel = NLS.bind(Messages.SearchTargetsControl_SearchTargetStatusLabel_1111, 
                        new Object[] {numSearchTargets, numProjectAreas, numContributors, numComponents, numRepositories});
            }
        }
        
        return statusLabel;
    }
    
    /**
     * Retrieves the IWorkbenchPartSite instance associated with
     * this SearchTargetsControl
     * 
     * @return the parent part site
     */
    public IWorkbenchPartSite getParentPartSite() {
        return fParentPartSite;
    }
    
    /**
     * Creates a Composite for this SearchTargetsControl and returns it.
     * 
     * @param parent the parent composite to add the search targets composite to
     * @return the initialized composite for this SearchTargetsControl
     */
    protected Composite createComposite(Composite parent) {
        // Each widget factory here follows one rule: the form toolkit is used when one was given,
        // so the widget matches the form's look, otherwise a plain SWT widget is built.
        if(fToolkit != null) {
            return fToolkit.createComposite(parent);
        } else {
            return new Composite(parent, SWT.NONE);
        }
    }
    
    /**
     * Creates a table control and adds it to the given parent container.
     * 
     * @param parent the parent to add the Table control to
     * @param style the style bits for the Table control
     * @return the Table widget
     */
    protected Table createTable(Composite parent, int style) {
        if(fToolkit != null) {
            return fToolkit.createTable(parent, style);
        } else {
            return new Table(parent, style);
        }
    }
    
    /**
     * Creates a tree control and adds it to the given parent container.
     * 
     * @param parent the parent to add the Tree control to
     * @param style the style bits for the Tree control
     * @return the Tree widget
     */
    protected Tree createTree(Composite parent, int style) {
        if(fToolkit != null) {
            return fToolkit.createTree(parent, style);
        } else {
            return new Tree(parent, style);
        }
    }
    
    /**
     * Creates a Button control and adds it to the given parent container.
     * The width hint for the button is at least
     * LayoutConstants.getMinButtonSize().x.  
     * 
     * @param parent the parent to add the Button control to
     * @param text the label for the button
     * @param listener the button's selection listener
     * @return the initialized button
     * @see LayoutConstants#getMinButtonSize()
     */
    protected Button createPushButton(Composite parent, String text, SelectionListener listener) {
        Button button;
        
        if(fToolkit != null) {
            button = fToolkit.createButton(parent, text, SWT.PUSH);
        } else {
            button = new Button(parent, SWT.PUSH);
            button.setText(text);
        }
        
        button.addSelectionListener(listener);
        
        // The width hint is the larger of the button's preferred width and the platform minimum
        // button width. Example: a label needing 40 pixels against a minimum of 75 gets a hint of
        // 75, so short labels do not produce narrow buttons.
        int minX = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, SWT.DEFAULT).applyTo(button);
        
        return button;
    }
    
    /**
     * Creates a spacer control in the given parent composite.
     * The spacer control is really just an empty Label
     * 
     * @param parent the parent composite to add the spacer to
     */
    protected void createSpacer(Composite parent) {
        Label spacerLabel;
        if(fToolkit != null) {
            // An empty label in the one-column button bar puts a gap between the remove button and
            // the show details button.
            spacerLabel = fToolkit.createLabel(parent, null);
        } else {
            spacerLabel = new Label(parent, SWT.NONE);
        }
        
        GridDataFactory.fillDefaults().grab(false, false).applyTo(spacerLabel);
    }
    
    /**
     * Executes the workflow required to add streams to this search targets
     */
    private void doAddStreams() {
        // The dialog already hides streams that are targets, and only wrappers whose workspace is
        // a stream are accepted. Each stream is added on its own, so picking three streams gives
        // three refreshes, notifications and search requests rather than one batch.
        AbstractPlaceWrapper[] streamWrappers = openStreamsPickerDialog(fParentShell);
        if(streamWrappers != null && streamWrappers.length > 0) {
            for(AbstractPlaceWrapper streamWrapper : streamWrappers) {
                if(streamWrapper != null) {
                    ITeamRepository repo = streamWrapper.getRepository();
                    IWorkspace stream = streamWrapper.getWorkspace();

                    if(repo != null && stream != null && stream.isStream()) {
                        addStream(streamWrapper.getRepository(), streamWrapper.getWorkspace());
                    }
                }
            }
        }
    }
    
    /**
     * Opens a WorkspaceAndStreamSelectionDialog to get one or more streams
     * from a user
     * 
     * @param shell the shell to parent the stream selection dialog
     * @return the selected stream(s) or null
     */
    private AbstractPlaceWrapper[] openStreamsPickerDialog(Shell shell) {
        // Streams only, with no toggle to workspaces, no forced repository and multi-select on;
        // streams that are already targets are passed as the ignore list.
        WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions().setShowWorkspaces(WORKSPACES_OR_STREAMS.STREAMS)
                .setShowWorkspacesRadio(false).setToIgnore(getStreamsToIgnore()).setForceRepo(false).setAllowMultiSelect(true).setTarget(null)
                .setComponents(null).setExactOwnerName(null).setFilter(null);

        return WorkspaceAndStreamSelectionDialog.getWorkspacesOrStreams2(shell, getSearchTargetsControlInput().getDefaultRepository(), options);
    }
    
    /**
     * Gets the list of streams to ignore in a pick dialog (i.e. they've already been added)
     * 
     * @return a List of IWorkspaceHandles representing the streams that were previously added
     */
    private List<IWorkspaceHandle> getStreamsToIgnore() {
        List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
        for(SearchTargetStreamEntry streamEntry : getSearchTargetsControlInput().getStreams()) {
            // Takes the item handle of each stored stream so the dialog can exclude it.
            toIgnore.add((IWorkspaceHandle)streamEntry.getStream().getItemHandle());
        }
        
        return toIgnore;
    }
    
    /**
     * Executes the workflow required to add repository workspaces to this search targets
     */
    private void doAddRepositoryWorkspaces() {
        // Same flow as doAddStreams with the stream test inverted, so any stream returned here is
        // ignored.
        AbstractPlaceWrapper[] workspaceWrappers = openRepositoryWorkspacesPickerDialog(fParentShell);
        if(workspaceWrappers != null && workspaceWrappers.length > 0) {
            for(AbstractPlaceWrapper workspaceWrapper : workspaceWrappers) {
                if(workspaceWrapper != null) {
                    ITeamRepository repo = workspaceWrapper.getRepository();
                    IWorkspace workspace = workspaceWrapper.getWorkspace();

                    if(repo != null && workspace != null && !workspace.isStream()) {
                        addRepositoryWorkspace(workspaceWrapper.getRepository(), workspaceWrapper.getWorkspace());
                    }
                }
            }
        }
    }
    
    /**
     * Opens a WorkspaceAndStreamSelectionDialog to get one or more repository workspaces
     * from a user
     * 
     * @param shell the shell to parent the repository workspace selection dialog
     * @return the selected workspace(s) or null
     */
    private AbstractPlaceWrapper[] openRepositoryWorkspacesPickerDialog(Shell shell) {
        WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions().setShowWorkspaces(WORKSPACES_OR_STREAMS.WORKSPACES)
                .setShowWorkspacesRadio(false).setToIgnore(getRepositoryWorkspacesToIgnore()).setForceRepo(false).setAllowMultiSelect(true)
                .setTarget(null).setComponents(null).setExactOwnerName(null).setFilter(null);

        return WorkspaceAndStreamSelectionDialog.getWorkspacesOrStreams2(shell, getSearchTargetsControlInput().getDefaultRepository(), options);
    }
    
    /**
     * Gets the list of repository workspaces to ignore in a pick dialog (i.e. they've already been added)
     * 
     * @return a List of IWorkspaceHandles representing the repository workspaces that were previously added
     */
    private List<IWorkspaceHandle> getRepositoryWorkspacesToIgnore() {
        List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
        for(SearchTargetRepositoryWorkspaceEntry workspaceEntry : getSearchTargetsControlInput().getRepositoryWorkspaces()) {
            toIgnore.add((IWorkspaceHandle)workspaceEntry.getRepositoryWorkspace().getItemHandle());
        }
        
        return toIgnore;
    }
    
    /**
     * Executes the workflow required to add snapshots to this search targets
     */
    private void doAddSnapshots() {
        // Unlike streams and workspaces, the picked snapshots are grouped by repository and UUID
        // and added in one batch. A null list leaves everything unchanged, and wrappers missing a
        // repository or snapshot are dropped.
        List<SnapshotWrapper> snapshotWrappers = openSnapshotPickerWizard(fParentShell);
        if(snapshotWrappers != null) {
            
            Map<ITeamRepository, Map<UUID, IBaselineSet>> snapshotsToAdd = new HashMap<ITeamRepository, Map<UUID,IBaselineSet>>();
            for(SnapshotWrapper wrapper : snapshotWrappers) {
                ITeamRepository repo = wrapper.getRepository();
                IBaselineSet snapshot = wrapper.getSnapshot();
                
                if(repo != null && snapshot != null) {
                    Map<UUID, IBaselineSet> uuidMap = snapshotsToAdd.get(repo);
                    if(uuidMap == null) {
                        uuidMap = new HashMap<UUID, IBaselineSet>();
                    }
                    uuidMap.put(snapshot.getItemId(), snapshot);
                    snapshotsToAdd.put(repo, uuidMap);
                }
            }
            
            if(!snapshotsToAdd.isEmpty()) {
                addSnapshots(snapshotsToAdd);
            }
        }
        
    }
    
    /**
     * Opens the SelectSnapshotWizard to get one or more snapshots from a user
     * 
     * @param shell the parent shell for the select snapshot wizard
     * @return a List of SnapshotWrapper instances for the selected snapshots or null
     */
    private List<SnapshotWrapper> openSnapshotPickerWizard(Shell shell) {
        // The wizard starts from the input's default repository and receives the snapshots already
        // added as its ignore list.
        SelectSnapshotWizard wizard = new SelectSnapshotWizard(getSearchTargetsControlInput().getDefaultRepository(), getSnapshotsToIgnore(),
                Messages.SearchTargetsControl_SnapshotSelectionPageDescription, true);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // open blocks until the wizard closes; the selected snapshots are read from the wizard
        // afterwards.
        dialog.open();
        return wizard.getSnapshots();
    }
    
    /**
     * Gets the list of snapshots to ignore in a pick dialog (i.e. they've already been added)
     * 
     * @return a List of IBaselineSetHandle representing the snapshots that were previously added
     */
    private List<IBaselineSetHandle> getSnapshotsToIgnore() {
        List<IBaselineSetHandle> toIgnore = new ArrayList<IBaselineSetHandle>();
        for(SearchTargetSnapshotEntry snapshotEntry : getSearchTargetsControlInput().getSnapshots()) {
            toIgnore.add((IBaselineSetHandle)snapshotEntry.getSnapshot().getItemHandle());
        }
        
        return toIgnore;
    }
    
    /**
     * Handles the addition of a series of SearchTargetEntry instances to this
     * SearchTargetsControl instance
     * 
     * @param searchTargets the Set of SearchTargetEntry instances that have
     * been added to this SearchTargetsControl instance
     */
    protected void handleSearchTargetsAdded(Set<SearchTargetEntry> searchTargets) {
        // The viewer is refreshed first so that enablement and the status text see the new
        // entries; listeners are notified before the search starts, and the search covers only the
        // added entries, not all targets.
        refreshStructuredViewer(false);
        updateEnablement();
        
        handleUpdateSearchTargetsStatusLabel();
        
        notifySearchTargetsAdded(searchTargets);
        
        requestSearchResultsUpdate(searchTargets, false);
    }
    
    /**
     * Notifies listeners that a set of SearchTargetEntry instances have been
     * added to this SearchTargetsControl
     * 
     * @param searchTargetEntries the added entries
     */
    private void notifySearchTargetsAdded(Set<SearchTargetEntry> searchTargetEntries) {
        // Entries are regrouped by repository and UUID into the same shape the add methods accept,
        // carrying each entry's model instance; two entries with the same repository and UUID
        // collapse into one.
        Map<ITeamRepository, Map<UUID, Object>> searchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
        for(SearchTargetEntry entry : searchTargetEntries) {
            ITeamRepository repo = entry.getRepository();
            UUID uuid = entry.getUUID();
            Object modelInstance = entry.getModelInstance();
            
            Map<UUID, Object> searchTargetsInRepo = searchTargets.get(repo);
            if(searchTargetsInRepo == null) {
                searchTargetsInRepo = new HashMap<UUID, Object>();
            }
            searchTargetsInRepo.put(uuid, modelInstance);
            
            searchTargets.put(repo, searchTargetsInRepo);
        }
        
        // Notification loops over the array getListeners returns, so a listener that adds or
        // removes listeners during its callback does not disturb the loop.
        Object[] listeners = fSearchTargetControlListenerList.getListeners();
        for(int i = 0; i <listeners.length; i++) {
            if(listeners[i] instanceof ISearchTargetsControlListener) {
                ISearchTargetsControlListener listener = (ISearchTargetsControlListener)listeners[i];
                listener.searchTargetsAdded(searchTargets);
            }
        }
    }
    
    /**
     * Executes the workflow required to remove selected search targets from this control
     */
    private void doRemoveSelectedSearchTargets() {
        
        // Non-entry elements in the selection are ignored; an empty result removes nothing.
        ISelection selection = getCurrentViewerSelection();
        
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            List<SearchTargetEntry> searchTargets = new ArrayList<SearchTargetEntry>();
            Iterator iter = structuredSelection.iterator();
            while(iter.hasNext()) {
                Object element = iter.next();
                if(element instanceof SearchTargetEntry) {
                    searchTargets.add((SearchTargetEntry)element);
                }
            }
            
            if(searchTargets.size() > 0) {
                removeSearchTargets(searchTargets);
            }
        }
    }
    
    /**
     * Handles the removal of a series of SearchTargetEntry instances to this
     * SearchTargetsControl instance
     * 
     * @param searchTargets the Set of SearchTargetEntry instances that have
     * been removed from this SearchTargetsControl instance
     */
    public void handleSearchTargetsRemoved(Set<SearchTargetEntry> searchTargets) {
        // Refreshes, updates enablement and status and notifies listeners, but starts no search,
        // matching removeSearchTargets.
        refreshStructuredViewer(false);
        updateEnablement();
        
        handleUpdateSearchTargetsStatusLabel();
        
        notifySearchTargetsRemoved(searchTargets);
    }
    
    /**
     * Notifies listeners that a set of SearchTargetEntry instances have been
     * removed from this SearchTargetsControl
     * 
     * @param searchTargetEntries the removed entries
     */
    private void notifySearchTargetsRemoved(Set<SearchTargetEntry> searchTargetEntries) {
        // Same regrouping as notifySearchTargetsAdded, sent to searchTargetsRemoved.
        Map<ITeamRepository, Map<UUID, Object>> searchTargets = new HashMap<ITeamRepository, Map<UUID,Object>>();
        for(SearchTargetEntry entry : searchTargetEntries) {
            ITeamRepository repo = entry.getRepository();
            UUID uuid = entry.getUUID();
            Object modelInstance = entry.getModelInstance();
            
            Map<UUID, Object> searchTargetsInRepo = searchTargets.get(repo);
            if(searchTargetsInRepo == null) {
                searchTargetsInRepo = new HashMap<UUID, Object>();
            }
            searchTargetsInRepo.put(uuid, modelInstance);
            
            searchTargets.put(repo, searchTargetsInRepo);
        }
        
        Object[] listeners = fSearchTargetControlListenerList.getListeners();
        for(int i = 0; i <listeners.length; i++) {
            if(listeners[i] instanceof ISearchTargetsControlListener) {
                ISearchTargetsControlListener listener = (ISearchTargetsControlListener)listeners[i];
                listener.searchTargetsRemoved(searchTargets);
            }
        }
    }
    
    /**
     * Executes the workflow required to show details for selected search target items
     */
    private void doShowDetails() {
        // Every selected element has to be a stream, repository workspace, snapshot or baseline
        // entry that is an active search target; a single other element cancels the whole request.
        IStructuredSelection selection = getCurrentViewerSelection();
        
        boolean allValid = true;
        //Check that every selected entry is a legal and active Repository * entry type
        if(selection == null || selection.isEmpty()) {
            allValid = false;
        } else {
            for(Object object : selection.toList()) {
                if(!(object instanceof SearchTargetStreamEntry) && !(object instanceof SearchTargetRepositoryWorkspaceEntry) && 
                        !(object instanceof SearchTargetSnapshotEntry) && !(object instanceof SearchTargetBaselineEntry)) {
                    allValid = false;
                    break;
                } else {
                    SearchTargetEntry entry = (SearchTargetEntry)object;
                    if(!entry.isActiveSearchTarget()) {
                        allValid = false;
                        break;
                    }
                }
            }
        }
        
        // A fetch in progress also blocks the request, matching the disabled state
        // updateEnablement gives the button then.
        if(allValid && !isFetchingSearchTargets()) {
            List<SearchTargetEntry> searchTargets = new ArrayList<SearchTargetEntry>(selection.toList());
            openSearchResultDetails(searchTargets);
        }
    }
    
    /**
     * Handles a request to refresh the contents of this SearchTargetsControl.
     */
    public void doRefresh() {
        // A full viewer refresh followed by a search over every current target with refreshing set
        // to true; this is the only caller that passes true.
        refreshStructuredViewer(true);
        updateEnablement();
        
        handleUpdateSearchTargetsStatusLabel();
        
        requestSearchResultsUpdate(true);
    }
    
    /**
     * Handles an "open" call on one or more StructuredViewer elements.
     * 
     * @param elements the List of elements that were opened in the StructuredViewer
     */
    private void handleOpenStructuredViewerElements(List elements) {
        // Editors open at once element by element, while entries that have results are collected
        // and shown together in one details view at the end.
        List<SearchTargetEntry> searchTargetsWithResults = new ArrayList<SearchTargetEntry>();
        
        boolean allReposLoggedIn = true;
        
        for(Object element : elements) {
            if(element instanceof SearchTargetEntry) {
                SearchTargetEntry entry = (SearchTargetEntry)element;
                ITeamRepository repo = entry.getRepository();
                // The first entry from a logged-out repository stops the loop: later elements are
                // not processed and no details view opens, though editors opened for earlier
                // elements stay open.
                if(!repo.loggedIn()) {
                    allReposLoggedIn = false;
                    break;
                }
            }
            if(element instanceof SearchTargetStreamEntry) {
                SearchTargetStreamEntry streamEntry = (SearchTargetStreamEntry)element;
                // An entry whose result entry exists with a non-zero state goes to the details
                // view; otherwise its stream editor opens instead.
                if(streamEntry.getResultEntry() != null && streamEntry.getResultEntry().getResultState() != 0) {
                    //Add the stream entry to the list of searchTargetsWithResults
                    searchTargetsWithResults.add(streamEntry);
                } else {
                    // Search results for this particular streamEntry have not been calculated yet (or were removed)....
                    // Just open the stream editor.
                    openWorkspaceEditor(streamEntry.getStream());
                }
            } else if(element instanceof SearchTargetRepositoryWorkspaceEntry) {
                SearchTargetRepositoryWorkspaceEntry workspaceEntry = (SearchTargetRepositoryWorkspaceEntry)element;
                if(workspaceEntry.getResultEntry() != null && workspaceEntry.getResultEntry().getResultState() != 0) {
                    //Add the workspace entry to the list of searchTargetsWithResults
                    searchTargetsWithResults.add(workspaceEntry);
                } else {
                    // Search results for this particular workspaceEntry have not been calculated yet (or were removed)....
                    // Just open the workspace editor.
                    openWorkspaceEditor(workspaceEntry.getRepositoryWorkspace());
                }
            } else if(element instanceof SearchTargetSnapshotEntry) {
                SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry)element;
                if(snapshotEntry.getResultEntry() != null && snapshotEntry.getResultEntry().getResultState() != 0) {
                    //Add the snapshot entry to the list of searchTargetsWithResults
                    searchTargetsWithResults.add(snapshotEntry);
                } else {
                    // Search results for this particular snapshotEntry have not been calculated yet (or were removed)....
                    // Just open the snapshot editor.
                    openSnapshotEditor(snapshotEntry.getSnapshot());
                }
            } else if(element instanceof SearchTargetBaselineEntry) {
                SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry)element;
                // A baseline without results opens nothing, since there is no baseline editor call
                // here.
                if(baselineEntry.getResultEntry() != null && baselineEntry.getResultEntry().getResultState() != 0) {
                    //Add the baseline entry to the list of searchTargetsWithResults
                    searchTargetsWithResults.add(baselineEntry);
                }
            } else if(element instanceof SearchTargetContributorEntry) {
                SearchTargetContributorEntry contributorEntry = (SearchTargetContributorEntry)element;
                openContributorEditor(contributorEntry.getContributor());
            } else if(element instanceof SearchTargetProjectAreaEntry) {
                SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry)element;
                openProjectAreaEditor(projectAreaEntry.getProjectArea());
            } else if(element instanceof SearchTargetTeamAreaEntry) {
                SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry)element;
                openTeamAreaEditor(teamAreaEntry.getTeamArea());
            }
        }
        
        // The details view opens only when no logged-out repository was met and at least one entry
        // had results.
        if(allReposLoggedIn && searchTargetsWithResults.size() > 0) {
            openSearchResultDetails(searchTargetsWithResults);
        }
    }
    
    /**
     * Opens the LcsSearchResultsView for displaying details about a set
     * of SearchTargetEntry instances.
     * 
     * @param searchTargets the searchTargets to display in the LcsSearchResultsView
     */
    private void openSearchResultDetails(final List<SearchTargetEntry> searchTargets) {
        
        // The repositories of all entries are collected for the queued operation. The view input
        // is built inside that operation with its monitor, and the shell's Display is passed along
        // to openSearchView.
        Set<ITeamRepository> allRepositories = new HashSet<ITeamRepository>();
        for(SearchTargetEntry entry : searchTargets) {
            allRepositories.add(entry.getRepository());
        }
        
        getOperationRunner().enqueue(Messages.SearchTargetsControl_OpenSearchResultsViewJobName, new RepositoryOperation(allRepositories) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                LcsSearchResultsView.openSearchView(fParentShell.getDisplay(), new LcsSearchResultsViewInput(searchTargets, monitor));
            }
        });
    }
    
    /**
     * Called after selection changes, additions, removals, refreshes and search requests, so both
     * buttons follow the current selection and fetching state.
     */
    private void updateEnablement() {
        IStructuredSelection selection = getCurrentViewerSelection();
        
        boolean validForRemoval = true;
        boolean validForShowDetails = true;
        
        //Check that every selected entry is a legal, active entry in a logged-in repository
        if(selection == null || selection.isEmpty()) {
            // Remove is enabled for any non-empty selection, including owner entries such as
            // project areas or contributors; only show-details is narrowed by the checks below.
            validForRemoval = false;
            validForShowDetails = false;
        } else {
            for(Object object : selection.toList()) {
                if(object instanceof SearchTargetEntry) {
                    SearchTargetEntry entry = (SearchTargetEntry)object;
                    // A selected entry from a logged-out repository disables show-details even
                    // when its kind and active state would allow it.
                    if(!entry.getRepository().loggedIn()) {
                        validForShowDetails = false;
                        break;
                    }
                }
                if(!(object instanceof SearchTargetStreamEntry) && !(object instanceof SearchTargetRepositoryWorkspaceEntry) && 
                        !(object instanceof SearchTargetSnapshotEntry) && !(object instanceof SearchTargetBaselineEntry)) {
                    validForShowDetails = false;
                    break;
                } else {
                    SearchTargetEntry entry = (SearchTargetEntry)object;
                    if(!entry.isActiveSearchTarget()) {
                        validForShowDetails = false;
                        break;
                    }
                }
            }
        }
        
        if(fRemoveSearchTargetButton != null) {
            fRemoveSearchTargetButton.setEnabled(validForRemoval);
        }
        if(fShowDetailsButton != null) {
            // Show-details also stays off while targets are being fetched.
            fShowDetailsButton.setEnabled(validForShowDetails && !isFetchingSearchTargets());
        }
    }
    
    /**
     * Adds the initial streams, workspaces, snapshots and baselines to the list of search targets for this control.
     */
    private void addInitialSearchTargets() {
        // Merges the input's initial streams, workspaces, snapshots and baselines into one handle
        // map per repository, so they are all fetched by a single operation.
        Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> streams = getSearchTargetsControlInput().getInitialStreams();
        Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspaces = getSearchTargetsControlInput().getInitialRepositoryWorkspaces();
        Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshots = getSearchTargetsControlInput().getInitialSnapshots();
        Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselines = getSearchTargetsControlInput().getInitialBaselines();
        Map<ITeamRepository, Map<UUID, IItemHandle>> searchTargetsToAdd = new HashMap<ITeamRepository, Map<UUID,IItemHandle>>();
        
        for(Map.Entry<ITeamRepository, Map<UUID, IWorkspaceHandle>> entry : streams.entrySet()) {
            ITeamRepository repo = entry.getKey();
            
            Map<UUID, IItemHandle> handles = searchTargetsToAdd.get(repo);
            // handles starts from any map already built for this repository, so all four kinds
            // share one map. A UUID present under two kinds keeps the handle from the later kind,
            // in the order streams, workspaces, snapshots, baselines.
            if(handles == null) {
                handles = new HashMap<UUID, IItemHandle>();
            }
            
            for(Map.Entry<UUID, IWorkspaceHandle> streamEntry : entry.getValue().entrySet()) {
                handles.put(streamEntry.getKey(), streamEntry.getValue());
            }
            
            // Repositories whose maps are all empty are not registered, so they do not take a tick
            // in the fetch job.
            if(handles.size() > 0) {
                searchTargetsToAdd.put(repo, handles);
            }
        }
        
        for(Map.Entry<ITeamRepository, Map<UUID, IWorkspaceHandle>> entry : workspaces.entrySet()) {
            ITeamRepository repo = entry.getKey();
            
            Map<UUID, IItemHandle> handles = searchTargetsToAdd.get(repo);
            if(handles == null) {
                handles = new HashMap<UUID, IItemHandle>();
            }
            
            for(Map.Entry<UUID, IWorkspaceHandle> workspaceEntry : entry.getValue().entrySet()) {
                handles.put(workspaceEntry.getKey(), workspaceEntry.getValue());
            }
            
            if(handles.size() > 0) {
                searchTargetsToAdd.put(repo, handles);
            }
        }
        
        for(Map.Entry<ITeamRepository, Map<UUID, IBaselineSetHandle>> entry : snapshots.entrySet()) {
            ITeamRepository repo = entry.getKey();
            
            Map<UUID, IItemHandle> handles = searchTargetsToAdd.get(repo);
            if(handles == null) {
                handles = new HashMap<UUID, IItemHandle>();
            }
            
            for(Map.Entry<UUID, IBaselineSetHandle> snapshotEntry : entry.getValue().entrySet()) {
                handles.put(snapshotEntry.getKey(), snapshotEntry.getValue());
            }
            
            if(handles.size() > 0) {
                searchTargetsToAdd.put(repo, handles);
            }
        }
        
        for(Map.Entry<ITeamRepository, Map<UUID, IBaselineHandle>> entry : baselines.entrySet()) {
            ITeamRepository repo = entry.getKey();
            
            Map<UUID, IItemHandle> handles = searchTargetsToAdd.get(repo);
            if(handles == null) {
                handles = new HashMap<UUID, IItemHandle>();
            }
            
            for(Map.Entry<UUID, IBaselineHandle> baselineEntry : entry.getValue().entrySet()) {
                handles.put(baselineEntry.getKey(), baselineEntry.getValue());
            }
            
            if(handles.size() > 0) {
                searchTargetsToAdd.put(repo, handles);
            }
        }
        
        // Queues the handle fetch only when there is something to fetch.
        if(searchTargetsToAdd.size() > 0) {
            addSearchTargetsFromHandles(searchTargetsToAdd);
        }
        
        // Provider snapshots go through a separate queued operation; addSearchTargetsFromProviders
        // ignores a null or empty set.
        addSearchTargetsFromProviders(getSearchTargetsControlInput().getInitialSnapshotProviders());
    }
    
    /**
     * Fetches one or more search target instances using a given set of IItemHandles
     * 
     * @param repo the repository where the search targets should be fetched from
     * @param searchTargetToFetch the IItemHandles to resolve as search targets
     * @param fetchedSearchTargets the map receiving the fetched search targets
     * @param forceRefresh the flag indicating whether this fetch should force a live-fetch
     * from the backing store
     * @param monitor the progress monitor for this job
     * @throws TeamRepositoryException if a problem occurs fetching the search targets
     */
    private void fetchSearchTargets(ITeamRepository repo, Collection<IItemHandle> searchTargetToFetch, 
            Map<ITeamRepository, Map<UUID, Object>> fetchedSearchTargets,
            final boolean forceRefresh, IProgressMonitor monitor) throws TeamRepositoryException {

        // Budget of 100: ten for a login when needed, sixty for the item fetch and thirty for the
        // component fetch that baselines need.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            if(progress.isCanceled()) {
                throw new OperationCanceledException();
            }

            // Logs in to a logged-out repository instead of skipping it, so handle-based paths
            // work without a prior session.
            if(!repo.loggedIn()) {
                repo.login(progress.newChild(10));
            }

            // The refresh argument is 1 when forceRefresh is set and 0 otherwise; every caller in
            // this class passes false, so it is 0 here.
            int refreshFlag = (forceRefresh) ? 1 : 0;
            IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware((List)searchTargetToFetch,
                    refreshFlag, progress.newChild(60));
            List<Object> retrievedSearchTargets = fetchResult.getRetrievedItems();

            // Starts from any map already fetched for this repository, so several calls for the
            // same repository accumulate into one map.
            Map<UUID, Object> searchTargetsInRepo = fetchedSearchTargets.get(repo);
            if(searchTargetsInRepo == null) {
                searchTargetsInRepo = new HashMap<UUID, Object>();
            }

            Map<UUID, IBaseline> fetchedBaselines = new HashMap<UUID, IBaseline>();
            Map<UUID, IComponentHandle> componentsToFetch = new HashMap<UUID, IComponentHandle>();
            Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();

            for(Object fetchedObject : retrievedSearchTargets) {
                // Baselines are held back because they are only stored once their component is
                // fetched, as a BaselineWrapper holding both.
                if(fetchedObject instanceof IBaseline) {
                    IBaseline baseline = (IBaseline)fetchedObject;
                    fetchedBaselines.put(baseline.getItemId(), baseline);
                    componentsToFetch.put(baseline.getComponent().getItemId(), baseline.getComponent());                    
                } else if(fetchedObject instanceof IItemHandle) {
                    searchTargetsInRepo.put(((IItemHandle)fetchedObject).getItemId(), fetchedObject);
                }
            }

            // Components are keyed by UUID, so baselines sharing a component cause one component
            // fetch.
            if(!componentsToFetch.isEmpty()) {
                IFetchResult componentFetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(
                        new ArrayList<IComponentHandle>(componentsToFetch.values()), refreshFlag, progress.newChild(30));
                List<Object> retrievedComponents = componentFetchResult.getRetrievedItems();

                for(Object fetchedObject : retrievedComponents) {
                    if(fetchedObject instanceof IComponent) {
                        IComponent component = (IComponent)fetchedObject;
                        fetchedComponents.put(component.getItemId(), component);
                    }
                }

                for(IBaseline baseline : fetchedBaselines.values()) {
                    IComponent component = fetchedComponents.get(baseline.getComponent().getItemId());
                    // A baseline whose component was not retrieved is left out of the result
                    // entirely.
                    if(component != null) {
                        searchTargetsInRepo.put(baseline.getItemId(), new BaselineWrapper(repo, baseline, component));
                    }
                }
            }

            // An empty result for this repository is not stored, so callers' checks on map size
            // stay meaningful.
            if(searchTargetsInRepo.size() > 0) {
                fetchedSearchTargets.put(repo, searchTargetsInRepo);
            }
        } finally {
            progress.done();
        }
    }
    
    /**
     * Adds one or more fetched search targets to this SearchTargetsControl.
     * The target(s) is/are added on the UI thread.
     * 
     * @param searchTargets the search targets to add to this SearchTargetsControl
     */
    private void handleSearchTargetsFetched(final Map<ITeamRepository, Map<UUID, Object>> searchTargets) {
        // The fetched targets are added on the UI thread. When the viewer control is gone or
        // disposed, the targets are dropped, which keeps late fetches from touching a disposed
        // control or the nulled listener list.
        fParentShell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(getStructuredViewer().getControl() != null && !getStructuredViewer().getControl().isDisposed()) {
                    addSearchTargets(searchTargets);
                }
            }
        });
    }
    
    /**
     * Notifies this search targets control that one or more search target
     * fetching operations have completed.
     */
    private void handleSearchTargetFetchingComplete() {
        // Posted with asyncExec so the flag reset and label update happen on the UI thread, after
        // any target additions queued earlier by the same operation.
        fParentShell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                setFetchingSearchTargets(false);
                handleUpdateSearchTargetsStatusLabel();
            }
        });
    }
    
    /**
     * Determines if two maps of change set entries contain the same repositories
     * and change set UUIDs.
     * 
     * @param map1 the first map of change set entries for comparison
     * @param map2 the second map of change set entries for comparison
     * @return true if the change set maps are the same (otherwise false)
     */
    private boolean changeSetsEqual(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> map1, 
            Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> map2) {
        
        // Only repository keys and change set UUIDs are compared, not the entry objects. Example:
        // {R: {a, b}} and {R: {b, a}} with new entry objects are equal, while {R: {a}} and {R: {a,
        // c}} differ at the size check.
        if(map1.size() != map2.size()) {
            return false;
        }
        
        if(!map1.keySet().equals(map2.keySet())) {
            return false;
        }
        
        for(ITeamRepository repo : map1.keySet()) {
            Set<UUID> map1UUIDs = map1.get(repo).keySet();
            Set<UUID> map2UUIDs = map2.get(repo).keySet();
            
            if(map1UUIDs.size() != map2UUIDs.size()) {
                return false;
            }
            
            if(!map1UUIDs.equals(map2UUIDs)) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Requests that the LcsSearchResultsManager for this SearchTargetsControl
     * compute results against all of its possible combinations of SearchTargetEntry
     * instances and checked ChangeSet instances.
     * 
     * @param refreshing specifies whether this is a refresh request
     */
    private void requestSearchResultsUpdate(boolean refreshing) {
        // Gathers the streams, workspaces, snapshots and baselines from the input into one set, so
        // the search covers every current target.
        SearchTargetsControlInput input = getSearchTargetsControlInput();
        
        Set<SearchTargetStreamEntry> streamsToSearchIn = new HashSet<SearchTargetStreamEntry>(input.getStreams().size());
        streamsToSearchIn.addAll(input.getStreams());
        
        Set<SearchTargetRepositoryWorkspaceEntry> workspacesToSearchIn = new HashSet<SearchTargetRepositoryWorkspaceEntry>(input.getRepositoryWorkspaces().size());
        workspacesToSearchIn.addAll(input.getRepositoryWorkspaces());
        
        Set<SearchTargetSnapshotEntry> snapshotsToSearchIn = new HashSet<SearchTargetSnapshotEntry>(input.getSnapshots().size());
        snapshotsToSearchIn.addAll(input.getSnapshots());
        
        Set<SearchTargetBaselineEntry> baselinesToSearchIn = new HashSet<SearchTargetBaselineEntry>(input.getBaselines().size());
        baselinesToSearchIn.addAll(input.getBaselines());
        
        Set<SearchTargetEntry> searchTargetsToSearchIn = new HashSet<SearchTargetEntry>(streamsToSearchIn.size() + workspacesToSearchIn.size() + snapshotsToSearchIn.size());
        searchTargetsToSearchIn.addAll(streamsToSearchIn);
        searchTargetsToSearchIn.addAll(workspacesToSearchIn);
        searchTargetsToSearchIn.addAll(snapshotsToSearchIn);
        searchTargetsToSearchIn.addAll(baselinesToSearchIn);
        
        requestSearchResultsUpdate(searchTargetsToSearchIn, refreshing);
    }
    
    /**
     * Requests that the LcsSearchResultsManager for this SearchTargetsControl
     * compute results against a specific set of SearchTargetEntry instances and
     * all checked ChangeSet instances.
     * 
     * @param searchTargetsToSearchIn the set of SearchTargetEntry instances to
     * search against
     * @param refreshing specifies whether this is a refresh request
     */
    private void requestSearchResultsUpdate(Set<SearchTargetEntry> searchTargetsToSearchIn, boolean refreshing) {
        // The flag is set before the search request so that the status text and show-details state
        // reflect it at once; the results listener clears it.
        setCalculatingResults(true);
        handleUpdateSearchTargetsStatusLabel();
        updateEnablement();
        
        // The change set map is copied at its top level, so later replacement of the input's map
        // does not alter the map handed to this computation.
        Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets = new HashMap<ITeamRepository, Map<UUID,LcsEditorChangeSetEntry>>(getSearchTargetsControlInput().getChangeSetsToSearchFor().size());
        selectedChangeSets.putAll(getSearchTargetsControlInput().getChangeSetsToSearchFor());
        
        // Results arrive through the results listener registered in the constructor, which
        // triggers full refreshes.
        getSearchTargetsControlInput().getSearchResultManager().computeResults(selectedChangeSets, searchTargetsToSearchIn, refreshing, getOperationRunner());
    }
    
    /**
     * Command handling for updating this SearchTargetsControl's status label
     */
    private void handleUpdateSearchTargetsStatusLabel() {
        // Skips a missing or disposed label, which makes this safe to reach from asyncExec
        // runnables that run after dispose.
        if(fSearchTargetsStatusLabel != null && !fSearchTargetsStatusLabel.isDisposed()) {
            fSearchTargetsStatusLabel.setText(getSearchTargetsStatusLabelText());
        }
    }
    
    /**
     * Retrieves a listener for receiving SearchTargetsControlInput model updates
     * 
     * @return an ISearchTargetsControlModelListener implementation
     */
    private ISearchTargetsControlModelListener getModelListener() {
        // When the input reports that owners were fetched, the owner hierarchy changes, which
        // affects both the viewer and the status counts, so a full refresh follows.
        return new ISearchTargetsControlModelListener() {
            @Override
            public void ownersFetched() {
                requestFullRefresh();
            }
        };
    }
    
    /**
     * Retrieves a listener for receiving SearchResultsManager results updates
     * 
     * @return an ISearchResultsListener implementation
     */
    private ISearchResultsListener getSearchResultsListener() {
        return new ISearchResultsListener() {
            @Override
            public void newResultsCalculated() {
                requestFullRefresh();
            }
            
            @Override
            public void resultsCalculationComplete() {
                // The flag is cleared before the refresh so the status text leaves the calculating
                // message in the same update.
                setCalculatingResults(false);
                requestFullRefresh();
            }
        };
    }
    
    /**
     * Performs a full refresh of the StructuredViewer and 
     * underlying contents for this SearchTargetsControl.
     */
    private void requestFullRefresh() {
        // Each guard returns quietly: no viewer, no control, no display or a disposed control
        // means there is nothing to refresh.
        StructuredViewer viewer = getStructuredViewer();
        if(viewer == null) {
            return;
        }
        
        Control control = getStructuredViewer().getControl();
        if(control == null) {
            return;
        }
        
        Display display = fParentShell.getDisplay();
        if(display == null || control.isDisposed()) {
            return;
        }
        
        // The label update and full viewer refresh are handed to SWTUtil.greedyExec with the
        // display and the viewer control.
        SWTUtil.greedyExec(display, control, new Runnable() {
            @Override
            public void run() {
                handleUpdateSearchTargetsStatusLabel();
                refreshStructuredViewer(true);
            }
        });
    }
    
    /**
     * Retrieves the IOperationRunner instance for this SearchTargetsControl
     * 
     * @return the IOperationRunner instance for this SearchTargetsControl
     */
    private IOperationRunner getOperationRunner() {
        return fOpRunner;
    }
    
    private boolean isFetchingSearchTargets() {
        return fFetchingSearchTargets.get();
    }
    
    private void setFetchingSearchTargets(boolean fetchingSearchTargets) {
        fFetchingSearchTargets.set(fetchingSearchTargets);
    }
    
    private boolean isCalculatingResults() {
        return fCalculatingResults.get();
    }
    
    private void setCalculatingResults(boolean calculatingResults) {
        fCalculatingResults.set(calculatingResults);
    }
}
