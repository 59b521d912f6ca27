/*
 * Lets the user pick the process area (a project area or team area) for a new build definition,
 * and choose between building it from scratch or copying an existing definition. The first time
 * the page is shown, setVisible schedules a background Job. The job works out a process area and
 * loads build definitions into the shared WizardContext, then posts back to the UI thread to fill
 * the text field and table and to enable the copy option. The Browse dialog changes the process
 * area in the context and stores its UUIDs in the plugin preference store, so a later run can
 * restore them. validate turns the current widget and context state into the error message and
 * page-complete flag.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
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

public class ProcessAreaSelectionPage extends WizardPage {

	/**
	 * Keys in the plugin preference store that hold the UUID strings of the last project area and
	 * process area chosen through Browse; fetchProcessArea reads them back as a fallback.
	 */
	private static final String PROJECT_AREA_ID_PREFERENCE = "savedProjectAreaId"; //$NON-NLS-1$
	private static final String PROCESS_AREA_ID_PREFERENCE = "savedProcessAreaId"; //$NON-NLS-1$

	protected WizardContext fWizardContext;
	protected Button fCreateFromScratchButton;
	protected Button fCreateFromExistingButton;
	protected TableViewer fBuildDefinitionsViewer;
	protected Text fProcessAreaText;

	/**
	 * Stays null until the page is first shown; once set, later showings only re-validate instead
	 * of fetching again.
	 */
	private Job fFetchJob;

	public ProcessAreaSelectionPage(WizardContext context) {
		super(ProcessAreaSelectionPage.class.getName());
		fWizardContext = context;
		setTitle(getTitleText());
		setDescription(getDescriptionText());
	}

	protected String getDescriptionText() {
		return Messages.InitialPage_WIZARD_DESCRIPTION;
	}

	protected String getTitleText() {
		return Messages.InitialPage_WIZARD_TITLE;
	}

	protected String getProcessAreaLabel() {
		return Messages.InitialPage_PROCESS_AREA_LABEL;
	}

	protected String getCreateScratchText() {
		return Messages.InitialPage_CREATE_SCRATCH;
	}

	protected String getCreateCopyText() {
		return Messages.InitialPage_CREATE_COPY;
	}

	public void createControl(Composite parent) {
		Composite container = createPageContent(parent);
		setControl(container);
		Dialog.applyDialogFont(container);
	}

	/**
	 * Lays out, top to bottom, the process area row, the two radio buttons and the definitions
	 * table. The copy radio starts disabled and the table starts with a single pending string,
	 * because the data arrives later from the fetch job.
	 */
	private Composite createPageContent(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		page.setLayout(gridLayout);
		page.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProcessAreaControl(page);

		fCreateFromScratchButton = new Button(page, SWT.RADIO);
		fCreateFromScratchButton.setText(getCreateScratchText());

		GridData data = new GridData();
		fCreateFromScratchButton.setLayoutData(data);
		fCreateFromScratchButton.addSelectionListener(getCreateScratchButtonSelectionListener());

		fCreateFromExistingButton = new Button(page, SWT.RADIO);
		fCreateFromExistingButton.setText(getCreateCopyText());

		data = new GridData();
		fCreateFromExistingButton.setLayoutData(data);
		fCreateFromExistingButton.addSelectionListener(getCreateExistingButtonSelectionListener());
		// Enabled only by enableCreateFromExistingButton, once the fetch job's UI update runs.
		fCreateFromExistingButton.setEnabled(false);

		fBuildDefinitionsViewer = new TableViewer(page, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 100;
		fBuildDefinitionsViewer.getTable().setLayoutData(data);

		TableLayout layout = new TableLayout();
		// A single column with weight 100, so it takes the whole table width.
		layout.addColumnData(new ColumnWeightData(100, true));
		fBuildDefinitionsViewer.getTable().setLayout(layout);

		TableColumn column = new TableColumn(fBuildDefinitionsViewer.getTable(), SWT.NONE);
		column.setResizable(true);

		fBuildDefinitionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleBuildDefinitionSelected();
			}
		});

		fBuildDefinitionsViewer.setContentProvider(new ArrayContentProvider());
		fBuildDefinitionsViewer.setLabelProvider(new LabelProvider() {

			// Placeholder strings such as the pending or no-builds label get no icon.
			public Image getImage(Object element) {
				if (element instanceof IBuildDefinition)
					return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
				return null;
			}

			public String getText(Object element) {
				if (element instanceof IBuildDefinition)
					return ((IBuildDefinition) element).getId();
				// Non-definition elements fall back to LabelProvider's default text, which is the
				// element's toString.
				return super.getText(element);
			}
		});

		// Placeholder input until refreshBuildDefinitionsViewer swaps in the fetched definitions
		// or the no-builds text.
		fBuildDefinitionsViewer.setInput(new String[] { Messages.InitialPage_PENDING_LABEL });
		// The default ViewerSorter orders rows by label text, so definitions appear sorted by id.
		fBuildDefinitionsViewer.setSorter(new ViewerSorter());

		// the create new option is selected initially
		fCreateFromScratchButton.setSelection(true);

		return page;
	}

	/**
	 * Builds a label spanning both grid columns, then a read-only text field and a Browse button.
	 * Only code changes the text field, and validate treats empty text as meaning no process area.
	 */
	private void createProcessAreaControl(Composite page) {
		Composite processAreaControl = new Composite(page, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		processAreaControl.setLayoutData(data);

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		processAreaControl.setLayout(layout);

		Label label = new Label(processAreaControl, SWT.NONE);
		label.setText(getProcessAreaLabel());
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		fProcessAreaText = new Text(processAreaControl, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		fProcessAreaText.setLayoutData(data);
		fProcessAreaText.setEditable(false);
		if (fWizardContext.getProcessArea() != null) {
			fProcessAreaText.setText(fWizardContext.getProcessArea().getName());
		} else {
			fProcessAreaText.setText(Messages.InitialPage_PENDING_LABEL);
		}

		Button browseButton = new Button(processAreaControl, SWT.PUSH);
		browseButton.setText(Messages.InitialPage_BROWSE_LABEL);
		// Dialog units must be initialized before setButtonLayoutData, which converts dialog units
		// to pixels to size the button.
		initializeDialogUnits(browseButton);
		setButtonLayoutData(browseButton);

		browseButton.addSelectionListener(getBrowseButtonSelectionListener());

	}

	/**
	 * The project-area filter is added only when both a parent build folder and a project area
	 * handle are set, so a definition created inside a folder can only move to areas of that
	 * project. On OK the context receives both the process area and its project area, and both
	 * UUIDs are saved. getPersistedProcessArea treats equal saved UUIDs as meaning the project
	 * area itself was chosen.
	 */
	private void handleBrowseButtonSelected() {
		ProcessAreaSelectionDialog dialog = getDialog();
		dialog.setInput(fWizardContext.getTeamRepository());
		if (fWizardContext.getParentBuildFolder() != null) {
			if (fWizardContext.getProjectAreaHandle() != null) {
				dialog.addFilter(getProjectAreaFilter());
			}
		}
		if (openDialog(dialog) == Window.OK) {
			IProcessArea selectedProcessArea = dialog.getSelectedProcessArea();
			fWizardContext.setProcessArea(selectedProcessArea);

			fProcessAreaText.setText(selectedProcessArea.getName());
			fWizardContext.setProjectAreaHandle(selectedProcessArea.getProjectArea());

			saveProjectAreaUUID(selectedProcessArea.getProjectArea().getItemId().getUuidValue());
			saveProcessAreaUUID(selectedProcessArea.getItemId().getUuidValue());

			validate();
		}
	}

	/**
	 * Keeps process areas whose project area has the same item id as the context's project area
	 * handle; any other element type passes unfiltered.
	 */
	protected ViewerFilter getProjectAreaFilter() {
		return new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IProcessArea) {
					IProcessArea processArea = (IProcessArea) element;
					return processArea.getProjectArea().sameItemId(fWizardContext.getProjectAreaHandle());
				}
				return true;
			}

		};
	}

	protected ProcessAreaSelectionDialog getDialog() {
		return new ProcessAreaSelectionDialog(getShell(), false);
	}

	/**
	 * A selection that is empty or holds a placeholder string sets the context's existing
	 * definition to null.
	 */
	private void handleBuildDefinitionSelected() {
		IBuildDefinition buildDefinition = null;
		IStructuredSelection selection = (IStructuredSelection) fBuildDefinitionsViewer.getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IBuildDefinition)
			buildDefinition = (IBuildDefinition) element;
		fWizardContext.setExistingBuildDefinition(buildDefinition);
	}

	/**
	 * Called from the fetch job's asyncExec, when the wizard may already have disposed the button.
	 */
	private void enableCreateFromExistingButton() {
		if (fCreateFromExistingButton != null && !fCreateFromExistingButton.isDisposed()) {
			fCreateFromExistingButton.setEnabled(true);
		}
	}

	/**
	 * With nothing selected, it selects the first sorted row. Setting the selection fires the
	 * viewer's change listener, which updates the context through handleBuildDefinitionSelected.
	 * The first row may be the no-builds string, which leaves the definition null.
	 */
	private void handleCreateFromExistingButtonSelected() {
		fBuildDefinitionsViewer.getTable().setEnabled(true);
		IStructuredSelection selection = (IStructuredSelection) fBuildDefinitionsViewer.getSelection();
		if (selection.isEmpty()) {
			fBuildDefinitionsViewer.setSelection(new StructuredSelection(fBuildDefinitionsViewer.getElementAt(0)));
		} else {
			if (selection.getFirstElement() instanceof IBuildDefinition) {
				fWizardContext.setExistingBuildDefinition((IBuildDefinition) selection.getFirstElement());
			}
		}
		validate();
	}

	/**
	 * Switching to scratch disables the table and drops any chosen definition. The fetch job
	 * passes false because it calls updateButtons itself right after.
	 */
	private void handleCreateFromScratchButtonSelected(boolean isValidateNeeded) {
		fBuildDefinitionsViewer.getTable().setEnabled(false);
		fWizardContext.setExistingBuildDefinition(null);
		if (isValidateNeeded) {
			validate();
		}
	}

	/**
	 * On the first showing the page is marked incomplete until the fetch job's UI update runs
	 * refreshTeamAreaText. The help context is attached on every showing.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			if (fFetchJob == null) {
				setPageComplete(false);
				fFetchJob = getFetchJob();
				fFetchJob.schedule();
			} else {
				// re-validate when recycling old data
				validate();
			}

			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.build.ui.wizard_teamareaselection"); //$NON-NLS-1$
		}
		super.setVisible(visible);
	}

	/**
	 * Both fetches run off the UI thread, and only widget work is posted back with asyncExec. If
	 * either fetch throws, the exception is only logged: the UI update never runs, the page stays
	 * incomplete and the copy radio stays disabled. The job reports OK status even then.
	 */
	protected Job getFetchJob() {
		return new Job(Messages.InitialPage_JOB_LABEL_RETRIEVING_BUILD_DATA) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					fetchProcessArea(monitor);
					fetchBuildDefinitions(monitor);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The runnable can run after the wizard has closed, so disposed
							// widgets are skipped.
							if (!fProcessAreaText.isDisposed()) {
								refreshTeamAreaText();
								refreshBuildDefinitionsViewer();
								enableCreateFromExistingButton();
								// Resets the page to scratch mode without validating;
								// refreshTeamAreaText has already marked the page complete if an
								// area was found.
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
	 * Tries sources in order and stops at the first success. The order is: an area already in the
	 * context; the parent build folder's area; the preferred area of the context's project area;
	 * the saved preferences; and finally the project area itself. If the context has no project
	 * area handle and no folder resolves, no area is set and the text field ends up empty.
	 */
	protected void fetchProcessArea(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fWizardContext.getProcessArea() != null) {
			return;
		}

		ITeamRepository teamRepository = fWizardContext.getTeamRepository();

		if (fWizardContext.getParentBuildFolder() != null) {
			IProcessArea processArea = null;
			try {
				processArea = getFolderProcessArea(fWizardContext.getParentBuildFolder(), monitor);
			} catch (Exception e) {
			}
			if (processArea != null) {
				fWizardContext.setProcessArea(processArea);
				return;
			} else {
				BuildUIHelper.showInfoDialog(null, Messages.ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_TITLE,
						Messages.ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_MESSAGE);
				fWizardContext.setParentBuildFolder(null);
			}
		}

		// fetch, restore, or default the process area as desired

		IProjectArea projectArea = null;
		if (fWizardContext.getProjectAreaHandle() != null) {
			try {
				projectArea = fetchProjectArea(fWizardContext.getProjectAreaHandle(), teamRepository, monitor);
			} catch (ItemNotFoundException e) {
			}
			IProcessArea processArea = getPreferredProcessArea(projectArea, teamRepository, monitor);
			if (processArea != null) {
				fWizardContext.setProcessArea(processArea);
				return;
			}
		}

		String projectAreaUUID = getSavedProjectAreaUUID();
		String teamAreaUUID = getSavedProcessAreaUUID();
		try {
			// The saved area is used only when the context's project area UUID matches the saved
			// project UUID; a missing item is ignored, while other repository errors propagate to
			// the job.
			IProcessArea processArea = getPersistedProcessArea(projectAreaUUID, teamAreaUUID, monitor);
			// we're good to go if there is a process area and if the process area came from the same project area
			if (processArea != null && fWizardContext.getProjectAreaHandle() != null
					&& fWizardContext.getProjectAreaHandle().getItemId().getUuidValue().equals(projectAreaUUID)) {
				fWizardContext.setProjectAreaHandle(processArea.getProjectArea());
				fWizardContext.setProcessArea(processArea);
				return;
			}
		} catch (ItemNotFoundException e) {
		}

		// Reached when the project area has two or more active team areas, or when the saved area
		// did not apply. The fetched project area, which is null if it was not found, becomes the
		// process area.
		if (fWizardContext.getProjectAreaHandle() != null) {
			fWizardContext.setProcessArea(projectArea);
		}
	}

	/**
	 * Counts unarchived team areas and stops once it reaches two. For example, with A archived and
	 * B and C active, the count hits two at C and null is returned, leaving the choice to the
	 * user. With only B active it returns B. With none active, or an empty list, it returns the
	 * project area. Team areas that are not found are skipped.
	 */
	protected IProcessArea getPreferredProcessArea(IProjectArea projectArea, ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (projectArea == null)
			return null;
		List teamAreas = projectArea.getTeamAreas();
		Iterator teamAreaIterator = teamAreas.iterator();
		int countActiveTeamAreas = 0;
		ITeamArea teamAreaToUse = null;
		while (teamAreaIterator.hasNext() && countActiveTeamAreas < 2) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) teamAreaIterator.next();
			try {
				ITeamArea teamArea = fetchTeamArea(monitor, teamAreaHandle);
				if (!teamArea.isArchived()) {
					countActiveTeamAreas++;
					teamAreaToUse = teamArea;
				}
			} catch (ItemNotFoundException e) {
			}
		}
		if (countActiveTeamAreas == 1)
			return teamAreaToUse;
		if (countActiveTeamAreas == 0)
			return projectArea;
		return null;
	}

	/**
	 * Uses IItemManager.DEFAULT, which may answer from the client cache rather than the server.
	 */
	protected ITeamArea fetchTeamArea(IProgressMonitor monitor, ITeamAreaHandle teamAreaHandle) throws TeamRepositoryException {
		ITeamArea teamArea = (ITeamArea) fWizardContext.getTeamRepository().itemManager()
				.fetchCompleteItem(teamAreaHandle, IItemManager.DEFAULT, monitor);
		return teamArea;
	}

	protected IProjectArea fetchProjectArea(IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, monitor);
		return projectArea;
	}

	/**
	 * Fetches the team area only if its id appears in the project area's team area list. A saved
	 * team area that no longer belongs to the saved project therefore yields null.
	 */
	private ITeamArea getTeamArea(ITeamAreaHandle teamAreaHandle, IProjectArea projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List teamAreas = projectArea.getTeamAreas();
		Iterator teamAreaIterator = teamAreas.iterator();
		while (teamAreaIterator.hasNext()) {
			ITeamAreaHandle potentialMatch = (ITeamAreaHandle) teamAreaIterator.next();
			if (potentialMatch.getItemId().equals(teamAreaHandle.getItemId())) {
				ITeamArea itemMatch = (ITeamArea) fWizardContext.getTeamRepository().itemManager()
						.fetchCompleteItem(teamAreaHandle, IItemManager.DEFAULT, monitor);
				return itemMatch;
			}
		}
		return null;
	}

	/**
	 * Marks the page complete when an area exists. Otherwise it empties the text so validate
	 * reports that a process area is required; it never marks the page incomplete itself.
	 */
	protected void refreshTeamAreaText() {
		if (fWizardContext.getProcessArea() != null) {
			fProcessAreaText.setText(fWizardContext.getProcessArea().getName());
			setPageComplete(true);
		} else {
			fProcessAreaText.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Queries build definitions with the root query model and no parameters, so every definition
	 * the query returns is read. Handles are fetched in pages of at most 512, each page is
	 * resolved into complete items, and null entries are dropped before the array is stored in the
	 * context.
	 */
	protected void fetchBuildDefinitions(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamBuildClient buildClient = (ITeamBuildClient) ClientFactory.getTeamBuildClient(fWizardContext.getTeamRepository());
		IItemManager itemManager = fWizardContext.getTeamRepository().itemManager();

		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT);
		ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(buildClient, itemQuery,
				IQueryService.EMPTY_PARAMETERS);
		List<IBuildDefinition> buildDefinitions = new LinkedList<IBuildDefinition>();
		while (iter.hasNext(monitor)) {
			List<IBuildDefinitionHandle> definitionHandles = (List<IBuildDefinitionHandle>) iter.next(512, monitor);
			List<IBuildDefinition> items = itemManager.fetchCompleteItems(definitionHandles, IItemManager.DEFAULT, monitor);
			for (IBuildDefinition item : items) {
				if (item != null) {
					buildDefinitions.add(item);
				}
			}
		}

		fWizardContext.setExistingBuildDefinitions(buildDefinitions.toArray(new IBuildDefinition[buildDefinitions.size()]));
	}

	/**
	 * When the filtered list is empty, the no-builds string is shown instead. It is not an
	 * IBuildDefinition, so selecting it never sets a definition.
	 */
	protected void refreshBuildDefinitionsViewer() {
		if (fWizardContext.getFilteredDefinitions().length == 0) {
			fBuildDefinitionsViewer.setInput(new String[] { getNoBuildFoundText() });
			fBuildDefinitionsViewer.refresh();
		} else {
			fBuildDefinitionsViewer.setInput(fWizardContext.getFilteredDefinitions());
			fBuildDefinitionsViewer.refresh();
		}
	}

	/**
	 * Rules are checked in order: first a non-empty process area text, then at least one filtered
	 * definition when copying. Every branch refreshes the wizard buttons so Next and Finish track
	 * the result.
	 */
	protected boolean validate() {
		if (fProcessAreaText.getText().length() < 1) {
			setErrorMessage(Messages.InitialPage_PROCESS_AREA_REQUIRED);
			setPageComplete(false);
			getContainer().updateButtons();
			return false;
		} else if (fCreateFromExistingButton.getSelection() && fWizardContext.getFilteredDefinitions().length < 1) {
			setErrorMessage(getNoBuildFoundText());
			setPageComplete(false);
			getContainer().updateButtons();
			return false;
		} else {
			setErrorMessage(null);
			setPageComplete(true);
			getContainer().updateButtons();
			return true;
		}
	}

	protected SelectionListener getBrowseButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonSelected();
			}
		};
	}

	protected SelectionListener getCreateScratchButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fCreateFromScratchButton.getSelection()) {
					handleCreateFromScratchButtonSelected(true);
				}
			}
		};
	}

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
	 * Next is blocked while copying with a definition chosen. Otherwise WizardPage's default
	 * applies, which requires the page to be complete and a next page to exist.
	 */
	public boolean canFlipToNextPage() {
		if (fCreateFromExistingButton.getSelection() && fWizardContext.getExistingBuildDefinition() != null) {
			return false;
		} else {
			return super.canFlipToNextPage();
		}
	}

	protected void logException(Exception exception) {
		BuildUIPlugin.log(exception);
	}

	/**
	 * Returns the Window code from open; handleBrowseButtonSelected acts only on Window.OK.
	 */
	protected int openDialog(ProcessAreaSelectionDialog dialog) {
		return dialog.open();
	}

	/**
	 * IPreferenceStore.getString returns an empty string for an unset key, which
	 * getPersistedProcessArea treats as nothing saved.
	 */
	protected String getSavedProjectAreaUUID() {
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getString(PROJECT_AREA_ID_PREFERENCE);
	}

	protected void saveProjectAreaUUID(String projectAreaUUID) {
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		preferenceStore.setValue(PROJECT_AREA_ID_PREFERENCE, projectAreaUUID);
	}

	protected String getSavedProcessAreaUUID() {
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getString(PROCESS_AREA_ID_PREFERENCE);
	}

	protected void saveProcessAreaUUID(String processAreaUUID) {
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		preferenceStore.setValue(PROCESS_AREA_ID_PREFERENCE, processAreaUUID);
	}

	/**
	 * Both saved UUIDs must be non-empty. It builds a state-less project area handle from the
	 * saved UUID and fetches the project area. Equal UUIDs return that project area; otherwise the
	 * team area is looked up only inside it, through getTeamArea.
	 */
	private IProcessArea getPersistedProcessArea(String projectAreaUUID, String processAreaUUID, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if ((projectAreaUUID.length() > 0) && (processAreaUUID.length() > 0)) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			IItemManager itemManager = fWizardContext.getTeamRepository().itemManager();
			IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, monitor);
			if (projectAreaUUID.equals(processAreaUUID)) {
				return projectArea;
			}
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processAreaUUID), null);
			return getTeamArea(teamAreaHandle, projectArea, monitor);
		}
		return null;
	}

	/**
	 * The folder is fetched with REFRESH so its current process area is read from the repository,
	 * and that area is then fetched with DEFAULT.
	 */
	private IProcessArea getFolderProcessArea(IBuildFolderHandle buildFolderHandle, IProgressMonitor monitor) throws Exception {
		IBuildFolder buildFolder = (IBuildFolder) fWizardContext.getTeamRepository().itemManager()
				.fetchCompleteItem(buildFolderHandle, IItemManager.REFRESH, monitor);
		IProcessArea processArea = (IProcessArea) fWizardContext.getTeamRepository().itemManager()
				.fetchCompleteItem(buildFolder.getProcessArea(), IItemManager.DEFAULT, monitor);
		return processArea;
	}

	protected WizardContext getWizardContext() {
		return fWizardContext;
	}

	/**
	 * The same text serves as the table placeholder in refreshBuildDefinitionsViewer and as the
	 * validate error when copying has nothing to copy.
	 */
	protected String getNoBuildFoundText() {
		return Messages.InitialPage_NO_BUILDS_FOUND;
	}

}
