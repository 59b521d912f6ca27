/*
 * Runs the wizard page where the user picks the team area for a build definition and chooses
 * between starting from scratch and copying an existing definition. The first time the page is
 * shown, setVisible schedules a background Job that resolves a default team area and loads the
 * build definitions. The Job then hands the widget refresh to the display thread. A default team
 * area comes from the WizardContext, from a project area with exactly one non-archived team area,
 * or from UUIDs saved in the plugin preference store. The Browse dialog, the radio buttons and the
 * table all write their choice into the shared WizardContext, and validate turns that state into
 * the error message and page completion.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.TeamAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The page for selecting the team area for the build definition.
 */
public class TeamAreaSelectionPage extends WizardPage {
    
    /**
     * Preference keys for the UUID strings of the last team area picked through Browse and of its
     * project area. getPersistedTeamArea reads them back on a later run of the wizard.
     */
    private static final String PROJECT_AREA_ID_PREFERENCE = "savedProjectAreaId"; //$NON-NLS-1$
    private static final String TEAM_AREA_ID_PREFERENCE = "savedTeamAreaId"; //$NON-NLS-1$

    // Data state
    protected WizardContext fWizardContext;

    // Widgets
    protected Button fCreateFromScratchButton;
    /**
     * Starts disabled and is enabled only by the fetch job's UI-thread callback, so copying can't
     * be chosen before the definitions are loaded.
     */
    protected Button fCreateFromExistingButton;
    /**
     * Its input is either a placeholder string array (pending or none found) or the context's
     * IBuildDefinition array, and the label provider handles both kinds of element.
     */
    protected TableViewer fBuildDefinitionsViewer;
    /**
     * Read-only. validate decides whether a team area has been chosen only by whether this text is
     * empty.
     */
    protected Text fTeamAreaText;

    /**
     * Null until the page is first shown. A non-null value means the fetch has already been
     * scheduled, so later showings only revalidate.
     */
    private Job fFetchJob;

    /**
     * The context is where this page reads and writes the team repository, project area handle,
     * team area and build definitions.
     */
    public TeamAreaSelectionPage(WizardContext context) {
        super(TeamAreaSelectionPage.class.getName());

        this.fWizardContext = context;
        setTitle(Messages.InitialPage_WIZARD_TITLE);
        setDescription(Messages.InitialPage_WIZARD_DESCRIPTION);
    }


    /**
     * applyDialogFont runs on the finished container so every child widget built in
     * createPageContent gets the dialog font.
     */
    public void createControl(Composite parent) {
        Composite container = createPageContent(parent);
        setControl(container);
        Dialog.applyDialogFont(container);
    }

    /**
     * Lays out one column: the team area row, the two radio buttons, then the definitions table,
     * which shows a pending placeholder until the fetch job replaces its input.
     */
    private Composite createPageContent(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        page.setLayout(gridLayout);
        page.setLayoutData(new GridData(GridData.FILL_BOTH));

        createProcessAreaControl(page);

        this.fCreateFromScratchButton = new Button(page, SWT.RADIO);
        fCreateFromScratchButton.setText(Messages.InitialPage_CREATE_SCRATCH);
        GridData data = new GridData();
        this.fCreateFromScratchButton.setLayoutData(data);
        fCreateFromScratchButton.addSelectionListener(getCreateScratchButtonSelectionListener());

        this.fCreateFromExistingButton = new Button(page, SWT.RADIO);
        fCreateFromExistingButton.setText(Messages.InitialPage_CREATE_COPY);
        data = new GridData();
        this.fCreateFromExistingButton.setLayoutData(data);
        fCreateFromExistingButton.addSelectionListener(getCreateExistingButtonSelectionListener());
        fCreateFromExistingButton.setEnabled(false);

        this.fBuildDefinitionsViewer = new TableViewer(page, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        data = new GridData(GridData.FILL_BOTH);
        // Gives the table a preferred height of 100 pixels while FILL_BOTH lets it grow with the
        // page.
        data.heightHint = 100;
        this.fBuildDefinitionsViewer.getTable().setLayoutData(data);
        TableLayout layout = new TableLayout();
        // A single column with weight 100 takes the table's whole width.
        layout.addColumnData(new ColumnWeightData(100, true));
        this.fBuildDefinitionsViewer.getTable().setLayout(layout);
        TableColumn column = new TableColumn(this.fBuildDefinitionsViewer.getTable(), SWT.NONE);
        column.setResizable(true);

        // Fires for user clicks and for the programmatic setSelection in
        // handleCreateFromExistingButtonSelected, so both paths update the context's chosen
        // definition.
        this.fBuildDefinitionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleBuildDefinitionSelected();
            }
        });
        this.fBuildDefinitionsViewer.setContentProvider(new ArrayContentProvider());
        // Definitions show the build type icon and their id. Placeholder strings fall through to
        // the default LabelProvider text and get no image.
        this.fBuildDefinitionsViewer.setLabelProvider(new LabelProvider() {
            public Image getImage(Object element) {
                if (element instanceof IBuildDefinition) {
                    return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
                }
                return null;
            }

            public String getText(Object element) {
                if (element instanceof IBuildDefinition) {
                    return ((IBuildDefinition) element).getId();
                }
                return super.getText(element);
            }
        });
        this.fBuildDefinitionsViewer.setInput(new String[] {Messages.InitialPage_PENDING_LABEL});
        // ViewerSorter orders rows by their label text, so definitions are listed by id and
        // getElementAt(0) returns the first id in that order.
        this.fBuildDefinitionsViewer.setSorter(new ViewerSorter());
        
        // setSelection in SWT doesn't fire the selection listener, so the table stays enabled
        // here. It is disabled later, when the fetch job calls
        // handleCreateFromScratchButtonSelected(false).
        this.fCreateFromScratchButton.setSelection(true);
        return page;
    }

    /**
     * Uses two columns: the label spans both, and the read-only text and the Browse button share
     * the second row. A zero margin width lines the row up with the radio buttons below.
     */
    private void createProcessAreaControl(Composite page) {
        Composite processAreaControl = new Composite(page, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        processAreaControl.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        processAreaControl.setLayout(layout);

        Label label = new Label(processAreaControl, SWT.NONE);
        label.setText(Messages.InitialPage_TEAM_AREA_LABEL);
        data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        this.fTeamAreaText = new Text(processAreaControl, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        this.fTeamAreaText.setLayoutData(data);
        this.fTeamAreaText.setEditable(false);

        // A team area already in the context is shown at once. Otherwise the pending label stays
        // until refreshTeamAreaText runs after the fetch.
        if (this.fWizardContext.getTeamArea() != null) {
            this.fTeamAreaText.setText(this.fWizardContext.getTeamArea().getName());
        } else {
            this.fTeamAreaText.setText(Messages.InitialPage_PENDING_LABEL);
        }
        Button browseButton = new Button(processAreaControl, SWT.PUSH);
        browseButton.setText(Messages.InitialPage_BROWSE_LABEL);
        // initializeDialogUnits must run first because setButtonLayoutData computes the button's
        // width hint from dialog units.
        initializeDialogUnits(browseButton);
        setButtonLayoutData(browseButton);
        browseButton.addSelectionListener(getBrowseButtonSelectionListener());
    }

    /**
     * On OK, stores the chosen team area and its project area handle in the context, then saves
     * both UUIDs to the preferences so the next wizard run can restore them. Cancel changes
     * nothing. getDialog and openDialog are protected, so subclasses can replace the dialog and
     * how it is opened.
     */
    private void handleBrowseButtonSelected() {
        TeamAreaSelectionDialog dialog = getDialog();
        dialog.setInput(this.fWizardContext.getTeamRepository());
        if (openDialog(dialog) == Window.OK) {
            ITeamArea selectedTeamArea = dialog.getSelectedTeamArea();
            this.fWizardContext.setTeamArea(selectedTeamArea);
            this.fTeamAreaText.setText(selectedTeamArea.getName());
            this.fWizardContext.setProjectAreaHandle(selectedTeamArea.getProjectArea());
            saveProjectAreaUUID(selectedTeamArea.getProjectArea().getItemId().getUuidValue());
            saveTeamAreaUUID(selectedTeamArea.getItemId().getUuidValue());
            validate();
        }
    }

    protected TeamAreaSelectionDialog getDialog() {
        return new TeamAreaSelectionDialog(getShell());
    }

    /**
     * An empty selection or a placeholder string leaves buildDefinition null, which clears any
     * definition stored earlier in the context.
     */
    private void handleBuildDefinitionSelected() {
        IBuildDefinition buildDefinition = null;
        IStructuredSelection selection = (IStructuredSelection) fBuildDefinitionsViewer.getSelection();
        Object element = selection.getFirstElement();
        if (element instanceof IBuildDefinition) {
            buildDefinition = (IBuildDefinition) element;
        }
        this.fWizardContext.setExistingBuildDefinition(buildDefinition);
    }

    /**
     * Checks for null and disposal because it is called from the asyncExec callback.
     */
    private void enableCreateFromExistingButton() {
        if (fCreateFromExistingButton != null && !fCreateFromExistingButton.isDisposed()) {
            fCreateFromExistingButton.setEnabled(true);
        }
    }

    /**
     * Re-enables the table. With nothing selected, it selects row 0, and the selection listener
     * stores that row if it is a definition. If row 0 is a placeholder, the context gets null and
     * validate reports the missing definitions.
     */
    private void handleCreateFromExistingButtonSelected() {
        fBuildDefinitionsViewer.getTable().setEnabled(true);
        IStructuredSelection selection = (IStructuredSelection) fBuildDefinitionsViewer.getSelection();
        if (selection.isEmpty()) {
            fBuildDefinitionsViewer.setSelection(new StructuredSelection(fBuildDefinitionsViewer.getElementAt(0))); 
        } else if (selection.getFirstElement() instanceof IBuildDefinition) {
            fWizardContext.setExistingBuildDefinition((IBuildDefinition) selection
                    .getFirstElement());
        }
        validate();
    }

    /**
     * Disables the table and clears the copied definition. The fetch job passes false, so after
     * loading, page completion is left to refreshTeamAreaText instead of validate.
     */
    private void handleCreateFromScratchButtonSelected(boolean isValidateNeeded) {
        fBuildDefinitionsViewer.getTable().setEnabled(false);
        fWizardContext.setExistingBuildDefinition(null);
        if (isValidateNeeded) {
            validate();
        }
    }

    /**
     * On the first showing, the page is marked incomplete and the fetch job is scheduled exactly
     * once. Every showing sets the help context before the control becomes visible.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (this.fFetchJob == null) {
                setPageComplete(false);
                this.fFetchJob = getFetchJob();
                fFetchJob.schedule();
            } else {
                validate();
            }
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                    "com.ibm.team.build.ui.wizard_teamareaselection"); //$NON-NLS-1$
        }
        super.setVisible(visible);
    }

    /**
     * run works off the UI thread, so every widget update is posted with asyncExec. The disposed
     * check skips it if the wizard closed first. On a TeamRepositoryException the callback is
     * never posted, so the page stays incomplete and copying stays disabled. The exception is only
     * logged, and the job still returns OK.
     */
    protected Job getFetchJob() {
        return new Job(Messages.InitialPage_JOB_LABEL_RETRIEVING_BUILD_DATA) {

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    fetchTeamArea(monitor);
                    fetchBuildDefinitions(monitor);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (!fTeamAreaText.isDisposed()) {
                                refreshTeamAreaText();
                                refreshBuildDefinitionsViewer();
                                enableCreateFromExistingButton();
                                handleCreateFromScratchButtonSelected(false);
                                getContainer().updateButtons();
                            }
                        }
                    });
                } catch (TeamRepositoryException exception) {
                    logException(exception);
                }
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Tries sources in order and stops at the first hit: a team area already in the context, then
     * the only active team area of the context's project area, then the saved preference pair. A
     * saved item that no longer exists raises ItemNotFoundException, which is swallowed so the
     * team area stays null.
     */
    private void fetchTeamArea(IProgressMonitor monitor) throws TeamRepositoryException {
        //If we have current, non null team area, don't try to set defaults
        if(fWizardContext.getTeamArea() != null) {
            return;
        }
        ITeamRepository teamRepository = fWizardContext.getTeamRepository();
        if (this.fWizardContext.getProjectAreaHandle() != null) {
            ITeamArea teamArea = getOnlyTeamArea(this.fWizardContext.getProjectAreaHandle(), teamRepository, monitor);

            if (teamArea != null) {
                this.fWizardContext.setTeamArea(teamArea);
                return;
            }
        }
        String projectAreaUUID = getSavedProjectAreaUUID();
        String teamAreaUUID = getSavedTeamAreaUUID();
        try {
            ITeamArea teamArea = getPersistedTeamArea(projectAreaUUID, teamAreaUUID, monitor);
            if (teamArea == null) {
                return;
            }
            this.fWizardContext.setProjectAreaHandle(teamArea.getProjectArea());
            this.fWizardContext.setTeamArea(teamArea);
        } catch (ItemNotFoundException e) {
            // do nothing
        }
    }

    /**
     * Counts non-archived team areas and stops reading once a second is found. It returns a team
     * area only when exactly one is active. Example: [archived X, active A] gives count 1, so A.
     * [A, B, C] all active stops after B with count 2, so null. A project area that isn't found
     * also yields null.
     */
    protected ITeamArea getOnlyTeamArea(IProjectAreaHandle projectAreaHandle,
            ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // find team area assuming there is only one active in the project area
        IProjectArea projectArea;
        try {
             projectArea = fetchProjectArea(projectAreaHandle, teamRepository, monitor);
        } catch (ItemNotFoundException e) {
            return null;
        }

        List teamAreas = projectArea.getTeamAreas();

        Iterator teamAreaIterator = teamAreas.iterator();
        int countActiveTeamAreas=0;
        ITeamArea teamAreaToUse = null;
        while (teamAreaIterator.hasNext() && (countActiveTeamAreas < 2)) {
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) teamAreaIterator.next();
            try {
                // A team area that can't be found is skipped and not counted.
                ITeamArea teamArea = fetchTeamArea(monitor, teamAreaHandle);
                
                //if it is not archived it is a candidate
                if (!teamArea.isArchived()) {
                    countActiveTeamAreas++;
                    teamAreaToUse = teamArea;
                }
            } catch (ItemNotFoundException e1) {
            	//Just ignore error for this team area. Rest of UI will not use this anyway.
            }
        }

        if (countActiveTeamAreas == 1) {
            return teamAreaToUse;
        } else {
            return null;
        }
    }

    /**
     * Flags 0 asks the item manager for the complete item. Protected so subclasses can change how
     * items are fetched.
     */
    protected ITeamArea fetchTeamArea(IProgressMonitor monitor, ITeamAreaHandle teamAreaHandle)
            throws TeamRepositoryException {
        ITeamArea teamArea = (ITeamArea) fWizardContext.getTeamRepository().itemManager()
                .fetchCompleteItem(teamAreaHandle, 0, monitor);
        return teamArea;
    }

    /**
     * Uses the repository passed in rather than the context's. An ItemNotFoundException propagates
     * to getOnlyTeamArea, which turns it into null.
     */
    protected IProjectArea fetchProjectArea(IProjectAreaHandle projectAreaHandle,
            ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectArea projectArea;
        projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(projectAreaHandle,
                0, monitor);
        return projectArea;
    }

    /**
     * Fetches the saved team area only if its item id is still listed among the project area's
     * team areas. So a saved pair whose team area is no longer in that project area yields null.
     */
    private ITeamArea getTeamArea(ITeamAreaHandle teamAreaHandle, IProjectArea projectArea,
            IProgressMonitor monitor) throws TeamRepositoryException {
        List teamAreas = projectArea.getTeamAreas();
        
        for (Iterator iter = teamAreas.iterator(); iter.hasNext();) {
            ITeamAreaHandle potentialMatch = (ITeamAreaHandle) iter.next();
            if (potentialMatch.getItemId().equals(teamAreaHandle.getItemId())) {
                return (ITeamArea) this.fWizardContext.getTeamRepository().itemManager()
                        .fetchCompleteItem(teamAreaHandle, 0, monitor);
            }
        }
        return null;
    }

    /**
     * Marks the page complete once a team area is resolved. Otherwise it clears the text, which
     * validate then reports as a missing team area, and the page stays incomplete as setVisible
     * left it.
     */
    protected void refreshTeamAreaText() {
        if (fWizardContext.getTeamArea() != null) {
            this.fTeamAreaText.setText(this.fWizardContext.getTeamArea().getName());
            setPageComplete(true);
        } else {
            this.fTeamAreaText.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Pages through the query results 512 handles at a time and appends the fetched items of each
     * batch to one list. That list then replaces the context's existing definitions as an array,
     * which is empty when the query finds none.
     */
    protected void fetchBuildDefinitions(IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(this.fWizardContext.getTeamRepository());
        final IItemManager itemManager = this.fWizardContext.getTeamRepository().itemManager();
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT);
        ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(buildClient, itemQuery, IQueryService.EMPTY_PARAMETERS);
        List<IBuildDefinition> buildDefinitions = new LinkedList<IBuildDefinition>();
        while (iter.hasNext(monitor)) {
            List<IBuildDefinitionHandle> definitionHandles = iter.next(512, monitor);
            buildDefinitions.addAll(itemManager.fetchCompleteItems(definitionHandles, 0, monitor));
            // clear built definition that aren't there anymore
            for(Iterator definitionsIter = definitionHandles.iterator(); definitionsIter.hasNext(); ) {
                Object next = (Object) definitionsIter.next();
                if (next == null) {
                    definitionsIter.remove();
                }
            }
        }
        this.fWizardContext.setExistingBuildDefinitions(buildDefinitions
                .toArray(new IBuildDefinition[buildDefinitions.size()]));
    }

    /**
     * With no definitions, a single "none found" string stands in, so the table is never empty and
     * getElementAt(0) has a row to select.
     */
    protected void refreshBuildDefinitionsViewer() {
        if (fWizardContext.getExistingBuildDefinitions().length == 0) {
            this.fBuildDefinitionsViewer.setInput(new String[] { Messages.InitialPage_NO_BUILDS_FOUND });
            this.fBuildDefinitionsViewer.refresh();
        } else {
            this.fBuildDefinitionsViewer.setInput(fWizardContext.getExistingBuildDefinitions());
            this.fBuildDefinitionsViewer.refresh();
        }
    }

    /**
     * Checks in order: a team area must be shown, then, when copying, at least one existing
     * definition must have been loaded. Each failing branch sets an error, marks the page
     * incomplete and updates the wizard buttons. Passing clears the error, marks the page
     * complete, updates the buttons and returns true.
     */
    protected boolean validate() {
        if (fTeamAreaText.getText().length() < 1) {
            setErrorMessage(Messages.InitialPage_TEAM_AREA_REQUIRED);
            setPageComplete(false);
            getContainer().updateButtons();
            return false;
        }

        if (fCreateFromExistingButton.getSelection()) {
            if (fWizardContext.getExistingBuildDefinitions().length < 1) {
                setErrorMessage(Messages.InitialPage_NO_BUILDS_FOUND);
                setPageComplete(false);
                getContainer().updateButtons();
                return false;
            }

            if (fWizardContext.getExistingBuildDefinition() != null) {
                setPageComplete(true);
            }
        }

        setErrorMessage(null);
        setPageComplete(true);
        getContainer().updateButtons();
        return true;
    }


    /**
     * Delegates clicks on Browse to handleBrowseButtonSelected.
     */
    protected SelectionListener getBrowseButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseButtonSelected();
            }

        };
    }

    /**
     * SWT radio buttons send a selection event both to the button being deselected and to the one
     * being selected. The getSelection check makes only the newly selected button act.
     */
    protected SelectionListener getCreateScratchButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (fCreateFromScratchButton.getSelection()) {
                    handleCreateFromScratchButtonSelected(true);
                }
            }
        };
    }

    /**
     * Same radio guard as above, so switching to scratch doesn't rerun the copy handler.
     */
    protected SelectionListener getCreateExistingButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (fCreateFromExistingButton.getSelection()) {
                    handleCreateFromExistingButtonSelected();
                }
            }
        };
    }

    /**
     * When copying with a definition chosen, Next is disabled. In every other case the default
     * rule applies, which depends on page completion and on a next page existing.
     */
    public boolean canFlipToNextPage() {
        if (fCreateFromExistingButton.getSelection()
                && this.fWizardContext.getExistingBuildDefinition() != null) {
            return false;
        }
        return super.canFlipToNextPage();
    }

    /**
     * Routes errors to the plugin's log. Protected so subclasses can report them differently.
     */
    protected void logException(Exception exception) {
        BuildUIPlugin.log(exception);
    }

    protected int openDialog(TeamAreaSelectionDialog dialog) {
        return dialog.open();
    }

    /**
     * IPreferenceStore.getString returns an empty string for an unset key, and
     * getPersistedTeamArea treats that as "nothing saved".
     */
    protected String getSavedProjectAreaUUID() {
        IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
        return preferenceStore.getString(PROJECT_AREA_ID_PREFERENCE);
    }

    /**
     * Written only from handleBrowseButtonSelected, after the user confirms a team area.
     */
    protected void saveProjectAreaUUID(String projectAreaUUID) {
        IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
        preferenceStore.setValue(PROJECT_AREA_ID_PREFERENCE, projectAreaUUID);
    }

    protected String getSavedTeamAreaUUID() {
        IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
        return preferenceStore.getString(TEAM_AREA_ID_PREFERENCE);
    }

    protected void saveTeamAreaUUID(String teamAreaUUID) {
        IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
        preferenceStore.setValue(TEAM_AREA_ID_PREFERENCE, teamAreaUUID);
    }

    /**
     * Needs both UUIDs non-empty, otherwise returns null. It builds handles from the saved UUIDs
     * with no state id, so the fetch returns the current state. A deleted project area throws
     * ItemNotFoundException up to fetchTeamArea. getTeamArea then confirms that the team area
     * still belongs to that project area.
     */
    private ITeamArea getPersistedTeamArea(String projectAreaUUID, String teamAreaUUID,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (projectAreaUUID.length() > 0 && teamAreaUUID.length() > 0) {
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(projectAreaUUID), null);
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(teamAreaUUID), null);
            IItemManager itemManager = fWizardContext.getTeamRepository().itemManager();
            IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(
                    projectAreaHandle, 0, monitor);

            return getTeamArea(teamAreaHandle, projectArea, monitor);
        }
        return null;
    }
}
