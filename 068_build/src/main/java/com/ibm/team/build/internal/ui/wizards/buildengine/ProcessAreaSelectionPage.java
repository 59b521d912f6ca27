/*
 * Wizard page where the user picks a process area (a project area or a team area) and chooses to
 * create a build engine from scratch or copy an existing one, recording the choices in the shared
 * WizardContext. The first time the page is shown, a background job resolves a process area and
 * loads every build engine, then posts a UI refresh back to the display thread. The process area
 * comes from the context's project area or from UUIDs saved in the plugin preference store. The
 * browse dialog, the radio buttons and the engine table each write their choice into the context
 * and call validate, which sets the error message, page completion and wizard buttons.
 */
package com.ibm.team.build.internal.ui.wizards.buildengine;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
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
	 * Preference keys for the UUID strings of the last browsed project area and process area. When
	 * the chosen process area is the project area itself, both keys hold the same UUID, and
	 * getPersistedProcessArea relies on that equality.
	 */
	private static final String PROJECT_AREA_ID_PREFERENCE = "savedProjectAreaId";  //$NON-NLS-1$
	private static final String PROCESS_AREA_ID_PREFERENCE = "savedProcessAreaId";  //$NON-NLS-1$

	/**
	 * Shared wizard state (repository, process and project area, fetched engines, engine to copy),
	 * written both by UI handlers and by the background fetch job.
	 */
	protected WizardContext fWizardContext;

	protected Button fCreateFromScratchButton;
	protected Button fCreateFromExistingButton;
	protected TableViewer fBuildEnginesViewer;
	protected Text fProcessAreaText;
	/**
	 * Null until the page is first shown; once set, later showings skip the fetch and only
	 * revalidate.
	 */
	private Job fFetchJob;

	public ProcessAreaSelectionPage(WizardContext context) {
		super(ProcessAreaSelectionPage.class.getName());
		fWizardContext = context;
		setTitle(Messages.InitialPage_WIZARD_TITLE);
		setDescription(Messages.InitialPage_WIZARD_DESCRIPTION);
	}

	public void createControl(Composite parent) {
		Composite container = createPageContent(parent);

		setControl(container);
		Dialog.applyDialogFont(container);
	}

	/**
	 * The copy radio starts disabled and the table shows a pending row until the fetch job fills
	 * it. From-scratch is preselected here, but the table is only disabled once the job calls
	 * handleCreateFromScratchButtonSelected(false).
	 */
	private Composite createPageContent(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		page.setLayout(gridLayout);
		page.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProcessAreaControl(page);

		fCreateFromScratchButton = new Button(page, SWT.RADIO);
		fCreateFromScratchButton.setText(Messages.InitialPage_CREATE_SCRATCH);
		GridData data = new GridData();
		fCreateFromScratchButton.setLayoutData(data);
		fCreateFromScratchButton.addSelectionListener(getCreateScratchButtonSelectionListener());

		fCreateFromExistingButton = new Button(page, SWT.RADIO);
		fCreateFromExistingButton.setText(Messages.InitialPage_CREATE_COPY);
		data = new GridData();
		fCreateFromExistingButton.setLayoutData(data);
		fCreateFromExistingButton.addSelectionListener(getCreateExistingButtonSelectionListener());
		fCreateFromExistingButton.setEnabled(false);

		// SWT.SINGLE allows one engine at a time; the single column with weight 100 takes the
		// whole table width.
		fBuildEnginesViewer = new TableViewer(page, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 100;
		fBuildEnginesViewer.getTable().setLayoutData(data);
		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(100, true));
		fBuildEnginesViewer.getTable().setLayout(layout);
		TableColumn column = new TableColumn(fBuildEnginesViewer.getTable(), SWT.NONE);
		column.setResizable(true);

		fBuildEnginesViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				handleBuildEngineSelected();
			}
		});
		fBuildEnginesViewer.setContentProvider(new ArrayContentProvider());
		// Engines show their ID with an icon, while placeholder strings (pending, none found) fall
		// back to the default text with no image.
		fBuildEnginesViewer.setLabelProvider(new LabelProvider() {

			public Image getImage(Object element) {
				if (element instanceof IBuildEngine) {
					return BuildUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$
				}
				return null;
			}

			public String getText(Object element) {
				if (element instanceof IBuildEngine) {
					return ((IBuildEngine) element).getId();
				}
				return super.getText(element);
			}
		});
		fBuildEnginesViewer.setInput(new String[] { Messages.InitialPage_PENDING_LABEL });
		// The default ViewerSorter orders rows by label text, so element 0 is the alphabetically
		// first engine ID.
		fBuildEnginesViewer.setSorter(new ViewerSorter());

		fCreateFromScratchButton.setSelection(true);

		return page;
	}

	private void createProcessAreaControl(Composite page) {
		Composite processAreaControl = new Composite(page, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		processAreaControl.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		processAreaControl.setLayout(layout);

		Label label = new Label(processAreaControl, SWT.NONE);
		label.setText(Messages.InitialPage_PROCESS_AREA_LABEL);
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		fProcessAreaText = new Text(processAreaControl, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		fProcessAreaText.setLayoutData(data);
		// Read-only, so only the browse dialog or the fetch job sets it; validate treats empty
		// text as "no process area chosen".
		fProcessAreaText.setEditable(false);
		if (fWizardContext.getProcessArea() != null) {
			fProcessAreaText.setText(fWizardContext.getProcessArea().getName());
		}
		else {
			fProcessAreaText.setText(Messages.InitialPage_PENDING_LABEL);
		}
		Button browseButton = new Button(processAreaControl, SWT.PUSH);
		browseButton.setText(Messages.InitialPage_BROWSE_LABEL);
		initializeDialogUnits(browseButton);
		setButtonLayoutData(browseButton);
		browseButton.addSelectionListener(getBrowseButtonSelectionListener());
	}

	/**
	 * On Cancel nothing changes. On OK it stores the area and its project area in the context,
	 * persists both UUIDs so a later wizard run can restore them through fetchProcessArea, and
	 * then revalidates.
	 */
	private void handleBrowseButtonSelected() {
		ProcessAreaSelectionDialog dialog = getDialog();
		dialog.setInput(fWizardContext.getTeamRepository());

		if (openDialog(dialog) != Window.OK) {
			return;
		}
		IProcessArea selectedProcessArea = dialog.getSelectedProcessArea();
		fWizardContext.setProcessArea(selectedProcessArea);
		fProcessAreaText.setText(selectedProcessArea.getName());
		fWizardContext.setProjectAreaHandle(selectedProcessArea.getProjectArea());
		saveProjectAreaUUID(selectedProcessArea.getProjectArea().getItemId().getUuidValue());
		saveProcessAreaUUID(selectedProcessArea.getItemId().getUuidValue());
		validate();
	}

	/**
	 * Overridable factory for the browse dialog; with openDialog it lets a subclass replace how
	 * the dialog is built and opened.
	 */
	protected ProcessAreaSelectionDialog getDialog() {
		return new ProcessAreaSelectionDialog(getShell(), false);
	}

	/**
	 * Any selection that is not an engine (a placeholder row or nothing) clears the context's
	 * engine to null.
	 */
	private void handleBuildEngineSelected() {
		IBuildEngine buildEngine = null;
		IStructuredSelection selection = (IStructuredSelection) fBuildEnginesViewer.getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IBuildEngine) {
			buildEngine = (IBuildEngine) element;
		}
		fWizardContext.setExistingBuildEngine(buildEngine);
	}

	/**
	 * Called from the fetch job's asyncExec, by which time the wizard may have closed and disposed
	 * the button.
	 */
	private void enableCreateFromExistingButton() {
		if (fCreateFromExistingButton != null && !fCreateFromExistingButton.isDisposed()) {
			fCreateFromExistingButton.setEnabled(true);
		}
	}

	/**
	 * The table is never empty (it holds at least a placeholder row), so getElementAt(0) always
	 * yields a row. Selecting it fires the viewer listener, which records that engine, or null if
	 * the row is a placeholder. An existing selection is re-recorded because switching to scratch
	 * mode cleared the context's engine.
	 */
	private void handleCreateFromExistingButtonSelected() {
		fBuildEnginesViewer.getTable().setEnabled(true);

		IStructuredSelection selection = (IStructuredSelection) fBuildEnginesViewer.getSelection();
		if (selection.isEmpty()) {
			fBuildEnginesViewer.setSelection(new StructuredSelection(fBuildEnginesViewer.getElementAt(0)));
		}
		else {
			if (selection.getFirstElement() instanceof IBuildEngine) {
				fWizardContext.setExistingBuildEngine((IBuildEngine) selection.getFirstElement());
			}
		}
		
		validate();
	}

	/**
	 * Passing false leaves the error message and completion as refreshTeamAreaText set them; the
	 * fetch job's refresh calls updateButtons itself.
	 */
	private void handleCreateFromScratchButtonSelected(boolean isValidateNeeded) {
		fBuildEnginesViewer.getTable().setEnabled(false);
		fWizardContext.setExistingBuildEngine(null);
		
		if (isValidateNeeded) {
			validate();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// On first show the page is marked incomplete and the one-time fetch is scheduled;
		// refreshTeamAreaText completes it later if a process area is found. Later showings
		// recheck the current state instead.
		if (visible) {
			if (fFetchJob == null) {
				setPageComplete(false);
				fFetchJob = getFetchJob();
				fFetchJob.schedule();
			}
			else {
				validate();
			}
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpId());
		}
		super.setVisible(visible);
	}

	/**
	 * Runs off the UI thread: the process area is resolved before the engines are fetched, then a
	 * UI update is posted. If either fetch throws TeamRepositoryException, the error is logged, no
	 * UI update is posted, and the job still reports OK, so the pending labels stay.
	 */
	protected Job getFetchJob() {
		return new Job(Messages.InitialPage_JOB_LABEL_RETRIEVING_BUILD_DATA) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					fetchProcessArea(monitor);
					fetchBuildDefinitions(monitor);

					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The wizard can close before the job finishes, so the update is
							// skipped once the widgets are disposed.
							if (!fProcessAreaText.isDisposed()) {
								refreshTeamAreaText();
								refreshBuildEnginesViewer();
								enableCreateFromExistingButton();
								// Applies the scratch-mode default (disabled table, no engine to
								// copy) without validating.
								handleCreateFromScratchButtonSelected(false);
								getContainer().updateButtons();
							}
						}
					});
				}
				catch (TeamRepositoryException exception) {
					logException(exception);
				}

				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Resolution order: keep a process area already in the context; else derive one from the
	 * context's project area; else restore the saved UUIDs. If the saved area no longer exists,
	 * ItemNotFoundException leaves the context without a process area, and the text later shows
	 * blank.
	 */
	private void fetchProcessArea(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fWizardContext.getProcessArea() != null) {
			return;
		}

		ITeamRepository teamRepository = fWizardContext.getTeamRepository();
		if (fWizardContext.getProjectAreaHandle() != null) {
			IProcessArea preferredProcessArea = getPreferredProcessArea(fWizardContext.getProjectAreaHandle(), teamRepository, monitor);
			if (preferredProcessArea != null) {
				fWizardContext.setProcessArea(preferredProcessArea);
				return;
			}
		}

		String projectAreaUUID = getSavedProjectAreaUUID();
		String teamAreaUUID = getSavedProcessAreaUUID();
		try {
			IProcessArea processArea = getPersistedProcessArea(projectAreaUUID, teamAreaUUID, monitor);
			if (processArea == null) {
				return;
			}

			fWizardContext.setProjectAreaHandle(processArea.getProjectArea());
			fWizardContext.setProcessArea(processArea);
		}
		catch (ItemNotFoundException e) {
			return;
		}
	}

	/**
	 * Picks a default for a project area. Example: team areas A (archived) and B (active) give B;
	 * no active team areas give the project area itself; two or more active give null, so the
	 * saved preferences are tried next. A missing project area also gives null.
	 */
	protected IProcessArea getPreferredProcessArea(IProjectAreaHandle projectAreaHandle,
			ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectArea projectArea;
		try {
			projectArea = fetchProjectArea(projectAreaHandle, teamRepository, monitor);
		}
		catch (ItemNotFoundException exception) {
			return null;
		}

		List teamAreas = projectArea.getTeamAreas();
		Iterator teamAreaIterator = teamAreas.iterator();
		int countActiveTeamAreas = 0;
		ITeamArea teamAreaToUse = null;

		// Stops at the second active team area, since the result is already null and further
		// fetches are not needed.
		while (teamAreaIterator.hasNext() && countActiveTeamAreas < 2) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) teamAreaIterator.next();

			try {
				ITeamArea teamArea = fetchTeamArea(monitor, teamAreaHandle);
				if (!teamArea.isArchived()) {
					countActiveTeamAreas++;
					teamAreaToUse = teamArea;
				}
			}
			catch (ItemNotFoundException e) {
				// we're ok - just skip to next iteration
			}
		}

		if (countActiveTeamAreas == 1) {
			return teamAreaToUse;
		}
		else if (countActiveTeamAreas == 0) {
			return projectArea;
		}
		else {
			return null;
		}
	}

	/**
	 * Fetches the full team area through the context's repository; ItemNotFoundException
	 * propagates to the caller.
	 */
	protected ITeamArea fetchTeamArea(IProgressMonitor monitor, ITeamAreaHandle teamAreaHandle)
			throws TeamRepositoryException {
		ITeamArea teamArea = (ITeamArea) fWizardContext.getTeamRepository().itemManager().fetchCompleteItem(
				teamAreaHandle, IItemManager.DEFAULT, monitor);
		return teamArea;
	}

	/**
	 * Fetches the full project area through the given repository; ItemNotFoundException propagates
	 * to the caller.
	 */
	protected IProjectArea fetchProjectArea(IProjectAreaHandle projectAreaHandle, ITeamRepository teamRepository,
			IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(projectAreaHandle,
				IItemManager.DEFAULT, monitor);
		return projectArea;
	}

	/**
	 * Fetches the team area only if its ID is among the project area's team areas, otherwise
	 * returns null, so a saved team area no longer under the saved project area is not restored.
	 */
	private ITeamArea getTeamArea(ITeamAreaHandle teamAreaHandle, IProjectArea projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List teamAreas = projectArea.getTeamAreas();
		Iterator teamAreaIterator = teamAreas.iterator();

		while (teamAreaIterator.hasNext()) {
			ITeamAreaHandle potentialMatch = (ITeamAreaHandle) teamAreaIterator.next();
			if (potentialMatch.getItemId().equals(teamAreaHandle.getItemId())) {
				ITeamArea teamArea = (ITeamArea) fWizardContext.getTeamRepository().itemManager().fetchCompleteItem(
						teamAreaHandle, IItemManager.DEFAULT, monitor);
				return teamArea;
			}
		}

		return null;
	}

	/**
	 * Only a found process area completes the page here. Otherwise the text is emptied and the
	 * page stays incomplete from setVisible; validate reports the empty text as a required field.
	 */
	protected void refreshTeamAreaText() {
		if (fWizardContext.getProcessArea() != null) {
			fProcessAreaText.setText(fWizardContext.getProcessArea().getName());
			setPageComplete(true);
		}
		else {
			fProcessAreaText.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Queries all build engines with no filter, reading handles in pages of up to 512 and fetching
	 * each page's full items in one call. Null entries are skipped. The result is stored as an
	 * array, which is empty when no engines exist.
	 */
	protected void fetchBuildDefinitions(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(fWizardContext.getTeamRepository());
		IItemManager itemManager = fWizardContext.getTeamRepository().itemManager();
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);
		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(buildClient, itemQuery, IQueryService.EMPTY_PARAMETERS);
		LinkedList<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();
		while (iter.hasNext(monitor)) {
			List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
			List<IBuildEngine> items = itemManager.fetchCompleteItems(engineHandles, IItemManager.DEFAULT, monitor);
			for (IBuildEngine item : items) {
				if (item != null) {
					buildEngines.add(item);
				}
			}
		}

		fWizardContext.setExistingBuildEngines(buildEngines.toArray(new IBuildEngine[buildEngines.size()]));
	}

	protected void refreshBuildEnginesViewer() {
		// An empty engine list shows a message row instead, keeping the table non-empty for
		// handleCreateFromExistingButtonSelected.
		if (fWizardContext.getExistingBuildEngines().length == 0) {
			fBuildEnginesViewer.setInput(new String[] { Messages.InitialPage_NO_BUILD_ENGINES_FOUND });
			fBuildEnginesViewer.refresh();
		}
		else {
			fBuildEnginesViewer.setInput(fWizardContext.getExistingBuildEngines());
			fBuildEnginesViewer.refresh();
		}
	}

	/**
	 * Example: empty process area text gives the required-field error and false. In copy mode,
	 * zero fetched engines give the no-engines error and false. Otherwise the error is cleared and
	 * the page is complete. Every path refreshes the wizard buttons.
	 */
	protected boolean validate() {
		if (fProcessAreaText.getText().length() < 1) {
			setErrorMessage(Messages.InitialPage_PROCESS_AREA_REQUIRED);
			setPageComplete(false);
			getContainer().updateButtons();
			return false;
		}

		if (fCreateFromExistingButton.getSelection()) {
			if (fWizardContext.getExistingBuildEngines().length < 1) {
				setErrorMessage(Messages.InitialPage_NO_BUILD_ENGINES_FOUND);
				setPageComplete(false);
				getContainer().updateButtons();
				return false;
			}
			else if (fWizardContext.getExistingBuildEngines() != null) {
				setPageComplete(true);
			}
		}

		setErrorMessage(null);
		setPageComplete(true);
		getContainer().updateButtons();
		return true;
	}

	protected SelectionListener getBrowseButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonSelected();
			}
		};
	}

	/**
	 * SWT radio buttons fire a selection event both on the newly selected and the deselected
	 * button, so getSelection runs the handler only for the button now chosen.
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
	 * Same check as the scratch listener, so deselecting the copy radio does nothing here.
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
	 * Next stays disabled whenever copy mode is on and an engine is recorded in the context.
	 * Otherwise the WizardPage default applies: the page must be complete and have a next page.
	 */
	public boolean canFlipToNextPage() {
		if (fCreateFromExistingButton.getSelection() && fWizardContext.getExistingBuildEngine() != null) {
			return false;
		}
		return super.canFlipToNextPage();
	}

	protected void logException(Exception exception) {
		BuildUIPlugin.log(exception);
	}

	/**
	 * Returns the dialog's return code, which handleBrowseButtonSelected compares with Window.OK.
	 */
	protected int openDialog(ProcessAreaSelectionDialog dialog) {
		return dialog.open();
	}

	/**
	 * IPreferenceStore.getString returns an empty string for an unset key, and
	 * getPersistedProcessArea treats that as nothing saved.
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
	 * Returns null when either UUID is empty. A missing project area throws ItemNotFoundException,
	 * which fetchProcessArea catches. Equal UUIDs mean the project area itself was chosen;
	 * otherwise the team area is looked up within that project area.
	 */
	private IProcessArea getPersistedProcessArea(String projectAreaUUID, String processAreaUUID, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (projectAreaUUID.length() <= 0 || processAreaUUID.length() <= 0) {
			return null;
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
				.createItemHandle(UUID.valueOf(projectAreaUUID), null);
		IItemManager itemManager = fWizardContext.getTeamRepository().itemManager();
		IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle,
				IItemManager.DEFAULT, monitor);

		if (projectAreaUUID.equals(processAreaUUID)) {
			return projectArea;
		}

		ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(processAreaUUID), null);
		return getTeamArea(teamAreaHandle, projectArea, monitor);
	}

	/**
	 * The same ID serves the context help attached in setVisible and the help shown by
	 * performHelp.
	 */
	public String getHelpId() {
		return "com.ibm.team.build.ui.wizard_engineteamareaselection"; //$NON-NLS-1$
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}
}
