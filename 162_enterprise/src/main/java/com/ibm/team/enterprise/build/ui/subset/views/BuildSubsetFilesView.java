package com.ibm.team.enterprise.build.ui.subset.views;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.data.export.IQueryResultExportSupplier;
import com.ibm.team.enterprise.build.ui.data.export.TableData;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableFilesViewer;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings("rawtypes")
public class BuildSubsetFilesView extends ViewPart implements IConnectedProjectAreaRegistryListener, IQueryResultExportSupplier {

    public static final String VIEW_ID = "com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetFilesView"; //$NON-NLS-1$
    
    // The team repository used to communicate with the server.
    private ITeamRepository fTeamRepository;
    // The temporary in-memory subset.
    private ISubset fSubset;
    // The BuildableSubset itemHandle.
    private ISubset fSubsetHandle;
    // Flag indicating that the dynamic criteria in the subset need to be resolved.
    private boolean fNeedToResolveDynamicCriteria;
    // Flag indicating that the user has unsaved changes in the subset editor.
    private boolean fContainsUnsavedChanges;
    // This override should get set through the editor in order to respect what the user is searching for.
    private String fSubsetLabelOverride;

    // The BuildableFilesViewer.
    private BuildableFilesViewer fFilesViewer;
    
    // The parent composite that contains different possible pages like project area selection.
    protected Composite fParentComposite;
    // The page used for initial guidance when no subset is displayed yet.
    protected Composite fGuideComposite;
    // The page that contains the BuildableFilesViewer
    protected Composite fContentComposite;

    // The IAction for refreshing the subset files view.
    private IAction fRefreshAction;

    // The list of connected project areas.
    private List<IProjectAreaHandle> fConnectedProjectAreas = Collections.emptyList();

    // A control used to prompt the user to connect to a project area
    protected ProjectAreaConnectionControl fProjectAreaConnectionControl;
 
    public BuildSubsetFilesView() {
        // The viewer is built before the workbench assigns a site, so the site passed here can be
        // null; setSite forwards the real site once it is known.
        fFilesViewer = new BuildableFilesViewer(null, null, getSite(), true, true);
    }
    
    @Override
    protected void setSite(IWorkbenchPartSite site) {
        super.setSite(site);
        // Keeps the viewer's site in step with the view's site, because the viewer is constructed
        // before the view has a site.
        fFilesViewer.setSite(site);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        fParentComposite = parent;
        initConnectedProjectAreas();
        setContentDescription(Messages.BuildSubsetFilesView_NO_CONTENT);

        // Registered for the life of the view and removed again in dispose.
        ConnectedProjectAreaRegistry.getDefault().addListener(this);
        
        // Must run before showProjectAreaConnectionControl, which disables fRefreshAction and
        // would fail if the action did not exist yet.
        initToolbarActions();

        // With no connected project area the connection prompt is shown; otherwise the guide page
        // is shown until a repository is supplied through setInitialData.
        if (fConnectedProjectAreas.size() == 0) {
            showProjectAreaConnectionControl();
        } else if (fTeamRepository == null){
            createGuidePage(parent);
        }
    }
    
    /**
     * Display the message telling the user to connect to a project area and view the subset files.
     * @param parent The parent composite.
     */
    private void createGuidePage(Composite parent) {
        // Only one page lives in the parent at a time, so the other pages are disposed before the
        // guide is shown.
        if (fProjectAreaConnectionControl != null) {
            fProjectAreaConnectionControl.dispose();
        }
        if (fContentComposite != null && !fContentComposite.isDisposed()) {
            fContentComposite.dispose();
        }
        fProjectAreaConnectionControl = null;
        fContentComposite = null;

        // Returns early when the guide page already exists, so repeated calls do not stack
        // duplicate composites.
        if (fGuideComposite != null) {
            return;
        }
        
        setContentDescription(Messages.BuildSubsetFilesView_NO_CONTENT);

        fGuideComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        fGuideComposite.setLayout(layout);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fGuideComposite);
        fGuideComposite.setBackground(fGuideComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        Label label = new Label(fGuideComposite, 16576);
        label.setText(Messages.BuildSubsetFilesView_GUIDE);
        label.setBackground(fGuideComposite.getBackground());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
        
        // The parent must be laid out again after its children are swapped, or the new page is not
        // sized.
        fParentComposite.layout();
    }

    /**
     * Removes the guide composite as well as the buildable files table viewer and replaces it with the project area
     * connection control.
     */
    protected void showProjectAreaConnectionControl() {
        if (fContentComposite != null && !fContentComposite.isDisposed()) {
            fContentComposite.dispose();
        }
        if (fGuideComposite != null && !fGuideComposite.isDisposed()) {
            fGuideComposite.dispose();
        }
        // Refresh stays disabled while no project area is connected; setInitialData enables it
        // again.
        fRefreshAction.setEnabled(false);

        fContentComposite = null;
        fGuideComposite = null;
        
        // Returns early when the connection prompt already exists, so repeated registry events do
        // not create a second one.
        if (fProjectAreaConnectionControl != null) {
            return;
        }
        
        setContentDescription(Messages.BuildSubsetFilesView_NO_CONTENT);
        
        // Display project area connection control
        fProjectAreaConnectionControl = new ProjectAreaConnectionControl();
        fProjectAreaConnectionControl.create(fParentComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fProjectAreaConnectionControl.getContentContainer());
          
        fParentComposite.layout();
    }

    /*
     * Inspect the connected project areas and set the initial values.
     */
    private void initConnectedProjectAreas() {
        // The registry is read outside the lock; only the swap of the field is synchronized.
        List projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
        synchronized (this) {
            // Stores an unmodifiable copy, so later registry changes do not alter the list readers
            // are iterating.
            fConnectedProjectAreas = Collections.unmodifiableList(new ArrayList<IProjectAreaHandle>(projectAreas));
        }
    }
    
    /**
     * Update the BuildSubsetFilesView with the <code>tempSubset</code> data. Then subset data will be used to make another query
     * because the subset modified might be different from the persisted version.
     * 
     * @param tempSubset - The temporary in-memory (modified) subset, persisted, when saved.
     * @param teamRepository - The TeamRepository to communicate with the server.
     * @param needToResolveDynamicCriteria - boolean flag indicating if the criteria need resolving.
     * @param containsUnsavedChanges - boolean flag indicating if the tempSubset has unsaved changes.
     * @param subsetLabelOverride - The subset label override if available; is null otherwise.
     */
    public static void displayBuildSubsetFilesView(ISubset tempSubset, ITeamRepository teamRepository, boolean needToResolveDynamicCriteria, boolean containsUnsavedChanges, String subsetLabelOverride) {
        // Variant for an in-memory subset that may hold unsaved edits.
        displayBuildSubsetFilesView(tempSubset, null, teamRepository, needToResolveDynamicCriteria, containsUnsavedChanges, subsetLabelOverride);
    }

    /**
     * Update the BuildSubsetFilesView, based on the ISubset iSubset passed in.
     * 
     * @param iSubset - The subset handle from the respective subset in Team Server.
     * @param teamRepository - The TeamRepository to communicate with the server.
     */
    public static void displayBuildSubsetFilesView(ISubset iSubset, ITeamRepository teamRepository) {
        // Variant for a persisted subset: no dynamic resolution, no unsaved changes and no label
        // override.
        displayBuildSubsetFilesView(null, iSubset, teamRepository, false, false, null);
    }
    
    /**
     * Contains the logic for either of the scenarios invoking by a command that is enabled when viewing a subset.
     * 
     * @param subset - The temporary subset
     * @param iSubset - The subset handle.
     * @param teamRepository - The TeamRepository to communicate with the server.
     */
    private static void displayBuildSubsetFilesView(ISubset subset, ISubset iSubset,
            ITeamRepository teamRepository, boolean needToResolveDynamicCriteria, boolean containsUnsavedChanges, String subsetLabelOverride) {

        // At least one of the two subsets is required, because the fetch job reads its build
        // definition and label from whichever is set.
        if (subset == null && iSubset == null) {
            throw new IllegalArgumentException();
        }
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        BuildSubsetFilesView view = (BuildSubsetFilesView) page.findView(VIEW_ID);
        if (view == null) {
            // showView creates the part, which runs createPartControl, before setInitialData is
            // called on it.
            try {
                view = (BuildSubsetFilesView) page.showView(VIEW_ID);
                view.setInitialData(subset, iSubset, teamRepository, needToResolveDynamicCriteria, containsUnsavedChanges, subsetLabelOverride);
            } catch (PartInitException e) {
                // If the view cannot be opened, the error is logged and the subset is not
                // displayed.
                Activator.getDefault().logError(e);
            }
        } else {
            // An already open view is brought forward and reloaded with the new data.
            page.bringToTop(view);
            view.setInitialData(subset, iSubset, teamRepository, needToResolveDynamicCriteria, containsUnsavedChanges, subsetLabelOverride);
        }
    }
    
    /**
     * Create the BuildableFilesViewer
     * 
     * @param parent
     */
    private void createTableViewer(Composite parent) {
        if (fProjectAreaConnectionControl != null) {
            fProjectAreaConnectionControl.dispose();
        }
        if (fGuideComposite != null && !fGuideComposite.isDisposed()) {
            fGuideComposite.dispose();
        }
        fProjectAreaConnectionControl = null;
        fGuideComposite = null;
        
        // The viewer's controls are created only once; later loads reuse them and only change
        // their input.
        if (fContentComposite != null) {
            return;
        }
        
        fContentComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(fContentComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(fContentComposite);
        fFilesViewer.createContents(fContentComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fFilesViewer.getMainComposite());

        fContentComposite.layout();
    }

    public void setFocus() {
    }

    public void dispose() {
        super.dispose();
        ConnectedProjectAreaRegistry.getDefault().removeListener(this);
        fFilesViewer.dispose();
    }
    
    /**
     * Queries the BuildableSubset API for it's files when passed in a temporary subset instance, and then creates the BuildableFilesViewer
     * within the BuildSubsetFilesView.
     */
    private void initializeSubsetFiles() {
        // Runs on the calling thread before the job is scheduled, so the table exists by the time
        // the job posts its results.
        createTableViewer(fParentComposite);
        
        TeamBuildJob fetchBuildableSubsetFilesJob = new TeamBuildJob(Messages.BuildSubsetFilesView_JOB_LABEL, true) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                // The shared list is emptied first so a refresh replaces the previous result
                // instead of appending to it.
                fFilesViewer.getBuildableFiles().clear();
                
                IBuildDefinitionHandle buildDefinition = null;
                if (fSubset != null) {
                    buildDefinition = fSubset.getBuildDefinition();
                } else if (fSubsetHandle != null) {
                    buildDefinition = fSubsetHandle.getBuildDefinition();
                }
                
                // Resolve the IBuildDefinition
                if (buildDefinition != null) {
                    Object resolvedItem = fTeamRepository.itemManager().fetchCompleteItem(buildDefinition, 0, null);
                    if (resolvedItem instanceof IBuildDefinition) {
                        fFilesViewer.setBuildDefinition((IBuildDefinition) resolvedItem);
                    }
                }
                    
                ISubset validatedSubset = null;
                // If neither subset is set, try to get the live object from the server.
                try {
                    if (fSubset != null || fSubsetHandle != null) {
                        // The in-memory subset takes precedence over the handle, because it may
                        // contain edits that were not saved.
                        validatedSubset = fSubset != null ? fSubset : fSubsetHandle;
                        if (fNeedToResolveDynamicCriteria) {
                            boolean hasDynamicCriteria = false;
                            // Stops at the first dynamic criterion; the server evaluation runs
                            // only when at least one is found.
                            for (ISubsetCriteria criterion : validatedSubset.getCriteria().getReferences()) {
                                if (BuildableSubsetUtil.isDynamic(criterion)) {
                                    hasDynamicCriteria = true;
                                    break;
                                }
                            }                            
                            if (hasDynamicCriteria) {
                                validatedSubset = ClientFactory.getBuildableSubsetClient(fTeamRepository).evaluateSubset(validatedSubset);
                            }
                        }
                    } else {
                        String id = BuildableSubsetUtil.getSlug(fSubsetHandle.getLabel(), fSubsetHandle.getBuildDefinition().getItemId().getUuidValue());
                        validatedSubset = ClientFactory.getBuildableSubsetClient(fTeamRepository).getSubsetItem(id);
                    }
                } catch (final Exception e) {
                    // The error is logged and shown asynchronously on the UI thread, because this
                    // code runs in a background job.
                    Activator.getDefault().logError(e);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            ErrorDialog.openError(getSite().getShell(), Messages.AbstractSubsetFromArtifactAction_ERROR_TITLE, 
                                                  Messages.BuildSubsetFilesView_ERROR_RESOLVING_MSG, 
                                                  new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e)); //$NON-NLS-1$
                        }
                    });
                    // Allow us to fall through if the operation fails.
                    return Status.OK_STATUS;
                }
                // The viewer is filled only when the subset has files; otherwise the list stays
                // empty and the count shown is 0.
                if (validatedSubset != null && validatedSubset.getFileDescs() != null && !validatedSubset.getFileDescs().isEmpty()) {
                    fFilesViewer.setCriteria(validatedSubset.getCriteria().getReferences());
                    fFilesViewer.getBuildableFiles().addAll(validatedSubset.getFileDescs());
                    fFilesViewer.resolvePaths(fFilesViewer.getBuildableFiles());
                }

                final ISubset finalTypedFiles = validatedSubset;
                // Widgets may be touched only on the UI thread; syncExec also holds the job until
                // the table is updated.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // A null subset at this point means nothing was found on the server, so an
                        // error naming the subset is shown instead of a file count.
                        if (finalTypedFiles == null) {
                            String label = fSubset == null ? fSubsetHandle.getLabel() : fSubset.getLabel();
                            String title = Messages.BuildSubsetDialog_ERROR_TITLE;
                            MessageDialog.openError(getSite().getShell(), title, NLS.bind(Messages.BuildableSubsetEditor_NOT_EXIST, label));
                        } else {
                            // Label fallback order is the override, then the subset's label, then
                            // a fixed text; blank strings count as missing. Example: override "  "
                            // with subset label "core" shows "core".
                            String label = fSubsetLabelOverride;
                            if (label == null || label.trim().isEmpty()) {
                                label = finalTypedFiles.getLabel();
                                if (label == null || label.trim().isEmpty()) {
                                    label = Messages.BuildSubsetFilesView_NO_SUBSET_LABEL;
                                }
                            }
                            String messageKey;
                            if (fContainsUnsavedChanges) {
                                messageKey = Messages.BuildSubsetFilesView_FILES_LABEL_UNSAVED;
                            } else {
                                messageKey = Messages.BuildSubsetFilesView_FILES_LABEL;
                            }
                            // Binds the label and the file count, for example "core" and 12, into
                            // the message that matches the unsaved-changes flag.
                            setContentDescription(NLS.bind(messageKey, label, Integer.valueOf(fFilesViewer.getBuildableFiles().size()))); 
                        }

                        // The filter is cleared so the new input is shown without the previous
                        // search hiding rows.
                        fFilesViewer.getFilterText().setText(""); //$NON-NLS-1$
                        fFilesViewer.getTableViewer().getTable().setFocus();
                        fFilesViewer.getTableViewer().setInput(fFilesViewer.getBuildableFiles());

                        fParentComposite.layout();
                    }
                });
                return Status.OK_STATUS;
            }

            // Overridden so that no finished status is reported when the job ends.
            @Override
            protected void jobFinished(IStatus status) { /* Don't show finished status. */ }

        };

        fetchBuildableSubsetFilesJob.schedule();
    }

    public void setTeamRepository(ITeamRepository teamRepository) {
        fTeamRepository = teamRepository;
    }

    /**
     * Set the initial data in the view.
     * @param subset The subset used to create the view.
     * @param iSubset The subset used to create the view.
     * @param teamRepository The logged in team repository.
     * @param needToResolveDynamicCriteria 
     * @param containsUnsavedChanges 
     * @param subsetLabelOverride 
     */
    public void setInitialData(ISubset subset, ISubset iSubset, ITeamRepository teamRepository,
            boolean needToResolveDynamicCriteria, boolean containsUnsavedChanges,
            String subsetLabelOverride) {
        fSubset = subset;
        fSubsetHandle = iSubset;
        fNeedToResolveDynamicCriteria = needToResolveDynamicCriteria;
        fContainsUnsavedChanges = containsUnsavedChanges;
        fSubsetLabelOverride = subsetLabelOverride;
        fTeamRepository = teamRepository;
        fFilesViewer.setTeamRepository(teamRepository);
        // Refresh becomes usable only once there is a subset and repository to reload.
        fRefreshAction.setEnabled(true);
        
        loginAndDisplaySubsetFiles();
    }
    
    /**
     * Try to login the user if not already logged in, then display the subset files when project areas are
     * connected.
     */
    private void loginAndDisplaySubsetFiles() {
        // Does nothing when no project area is connected or no repository is set; the refresh
        // action relies on this.
        if (fConnectedProjectAreas.size() > 0) {
            if (fTeamRepository != null) {
                if (!fTeamRepository.loggedIn()) {
                    try {
                        // A failed login is only printed; the fetch job still runs and reports its
                        // own error.
                        fTeamRepository.login(null);
                    } catch (TeamRepositoryException e) {
                        e.printStackTrace();
                    }
                }

                initializeSubsetFiles();
            }
        }
    }
    

    public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
        // The list is refreshed on the notifying thread, while the page swap is posted to the UI
        // thread.
        initConnectedProjectAreas();
        
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                handleProjectAreasChanged();
            }
        });
    }
    
    protected void handleProjectAreasChanged() {
        // Events can still arrive after the view's controls are gone.
        if (fParentComposite == null || fParentComposite.isDisposed()) {
            return;
        }

        if (fConnectedProjectAreas.size() == 0) {
            showProjectAreaConnectionControl();
        } else if (fConnectedProjectAreas.size() != 0 && fProjectAreaConnectionControl != null){
            createGuidePage(fParentComposite);
        }
    }
    
    
    /**
     * Initialize the toolbar with required actions.
     */
    private void initToolbarActions() {
        IToolBarManager toolbarManager = this.getViewSite().getActionBars().getToolBarManager();
        // Clears the toolbar so repeated initialization does not add a second refresh button.
        toolbarManager.removeAll();
        
        // Initialize Refresh action
        fRefreshAction = createRefreshAction(); 
        fRefreshAction.setEnabled(false);
        fRefreshAction.setToolTipText(Messages.BuildableSubsetEditor_ACTION_REFRESH_TOOLTIP);
        toolbarManager.add(fRefreshAction);

        this.getViewSite().getActionBars().updateActionBars();
    }
    
    private IAction createRefreshAction() {
        return new Action(Messages.BuildableSubsetEditor_ACTION_REFRESH) {
            public void run() {
                loginAndDisplaySubsetFiles();
            }
            public ImageDescriptor getImageDescriptor() {
                return Activator.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
            }
        };
    }

    public TableData gatherExportData(IProgressMonitor monitor) {
        return fFilesViewer.getTableData(monitor);
    }
    
    /**
     * The build definition returned here is null until a fetch job has resolved it.
     */
    @Override
    public Object getAdapter(Class adapter) {
        if (BuildableFilesViewer.class.equals(adapter)) {
            return fFilesViewer;
        } else if (ITeamRepository.class.equals(adapter)) {
            return fTeamRepository;
        } else if (IBuildDefinition.class.equals(adapter)) {
            return fFilesViewer.getBuildDefinition();
        }
        return super.getAdapter(adapter);
    }

}
