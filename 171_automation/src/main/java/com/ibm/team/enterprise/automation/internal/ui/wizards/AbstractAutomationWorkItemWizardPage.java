/*
 * Provides a wizard page where the user picks a build definition and builds a checked list of work
 * items, then writes both choices into the shared configuration object. The constructor seeds that
 * configuration's repository and definition from the current workbench selection. createControl
 * then builds the definition row, the sortable checkbox table, the action buttons and the report
 * checkbox, in that order. Every button click goes through widgetSelected and every checkbox
 * toggle through checkStateChanged, which keep the configuration's selection result, the button
 * enablement, the count label and the page-complete status in step. Subclasses supply the
 * configuration element ID, the content and label providers, the work item chooser and optional
 * extra controls.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob;
import com.ibm.team.enterprise.automation.internal.ui.nls.Messages;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryExecutionHandlerRegistry;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * An abstract page impl that provides work item selection capabilities.
 */
public abstract class AbstractAutomationWorkItemWizardPage extends WizardPage implements SelectionListener, ICheckStateListener,
		IAutomationWorkItemWizardPage {

	/**
	 * Shared with the rest of the wizard; this page writes the chosen repository, definition,
	 * selection result and report flag into it.
	 */
	private final IAutomationWizardConfiguration configuration;

	// Ui components
	protected Text definitionText;
	/**
	 * Disabled when the page was opened from a definition node, so the definition stays fixed to
	 * that node.
	 */
	protected Button browseDefinitionButton;

	/**
	 * The workbench selection the page was opened with; its first element decides how the
	 * repository and definition are seeded.
	 */
	private final IStructuredSelection selection;

	/**
	 * Created only when the work item type is not "packaging", so every use of it must check for
	 * null first.
	 */
	protected Button buildOptionsButton;
	protected Button openReportWorkItemButton;

	protected CheckboxTableViewer workItemTableViewer;
	protected Button selectAllButton;
	protected Button selectNoneButton;
	protected Button addWorkItemButton;
	protected Button removeWorkItemButton;
	/**
	 * Opens saved work item queries and adds their results to the table.
	 */
	protected Button queryWorkItemButton;
	
	/**
	 * Must be set through setWorkItemType before createControl runs, because
	 * createDefinitionSelection reads it once to decide whether to create the build options
	 * button.
	 */
	protected String workItemType = null;

	protected Table workItemTable;
	protected Label tableLabel;

	/**
	 * Progress bar below the table; sorting, adding, removing and query runs use it.
	 */
	protected ProgressIndicator progress;
	
	/**
	 * Background job, scheduled in createControl, that fills the definition selection dialog.
	 */
	private Job fFetchingJob;

	// The definition selection dialog.
	private final AutomationDefinitionSelectionDialog selectionDialog;

	/**
	 * Set to true once the user confirms the build options dialog; nothing on this page ever
	 * resets it.
	 */
	protected boolean buildOptionsAreCustomized;
	private Label numberLabel;

	/**
	 * Only the type of the first selected element is checked: a definition node supplies both
	 * repository and definition, while a work item handle supplies only the repository through its
	 * origin.
	 */
	public AbstractAutomationWorkItemWizardPage(Shell parent, IStructuredSelection selection, IAutomationWizardConfiguration config) {
		super("Work Item Selection Page"); //$NON-NLS-1$
		this.setImageDescriptor(AutomationUIPlugin.getImageDescriptor("icons/wizban/workitem_wizban.gif")); //$NON-NLS-1$

		this.configuration = config;
		this.selection = selection;

		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof AutomationDefinitionQueryNode) {
			// Reads getFirstElement again rather than reusing firstElement; both refer to the same
			// object.
			AutomationDefinitionQueryNode definitionNode = (AutomationDefinitionQueryNode) selection.getFirstElement();
			this.configuration.setTeamRepository(definitionNode.getTeamRepository());
			this.configuration.setChosenDefinition(definitionNode.getBuildDefinition());
		}
		// initialize the repo from the selected work item
		else if (firstElement instanceof IWorkItemHandle) {
			// The cast assumes the handle's origin is an ITeamRepository.
			ITeamRepository currentRepo = (ITeamRepository) ((IWorkItemHandle) firstElement).getOrigin();
			this.configuration.setTeamRepository(currentRepo);
		}

		// Created here so that the fetch job scheduled in createControl has a dialog to fill
		// before the user opens it.
		selectionDialog = new AutomationDefinitionSelectionDialog(getShell());
	}

	/**
	 * Definition picker restricted to definitions that carry this page's configuration element;
	 * the two false flags are passed unchanged to the base dialog.
	 */
	protected class AutomationDefinitionSelectionDialog extends BuildDefinitionSelectionDialog {
		public AutomationDefinitionSelectionDialog(Shell parent) {
			super(
					parent,
					Messages.AbstractAutomationWorkItemWizardPage_PAGE_TITLE,
					Messages.AbstractAutomationWorkItemWizardPage_PAGE_DESCRIPTION,
					false,
					false);
		}

		/**
		 * Filter out all definitions that don't have a matching configuration element.
		 */
		@Override
		public void setListElements(Object[] elements) {
			// Remains null until the first IBuildDefinition is seen, so null means the input held
			// no build definitions at all.
			ArrayList<IBuildDefinition> buildDefs = null;
			boolean isAtLeastOneBuildDefinition = false;
			for (Object currObject : elements) {
				if (currObject instanceof IBuildDefinition) {
					// The flag is only ever switched from false to true; after the loop it tells
					// whether any build definition was present, matching or not.
					if (!isAtLeastOneBuildDefinition) {
						isAtLeastOneBuildDefinition = true;
					}
					if (buildDefs == null)
						buildDefs = new ArrayList<IBuildDefinition>();
					// A definition is kept only if it has a configuration element under the ID
					// returned by the enclosing page.
					if (((IBuildDefinition) currObject).getConfigurationElement(AbstractAutomationWorkItemWizardPage.this.getConfigurationElementID()) != null)
						buildDefs.add((IBuildDefinition) currObject);
				}
			}

			// Example: with three definitions of which one matches, only that one is listed.
			if (buildDefs != null && !buildDefs.isEmpty())
				super.setListElements(buildDefs.toArray());
			// If we get here, then there weren't any build definitions that matched our criteria
			// we should return an empty list if there are any definitions, UNLESS there are no definitions
			// that are available, then we expose all build definitions.
			else if (isAtLeastOneBuildDefinition) {
				// Here buildDefs is a non-null empty list, so the dialog receives an empty array
				// and shows no choices.
				super.setListElements(buildDefs.toArray());
			} else
				super.setListElements(elements);
		}
	}

	/**
	 * Both status updates run last because they read the table and buttons that the create methods
	 * build.
	 */
	@Override
	public void createControl(Composite parent) {
		// Subclasses supply the description through getDialogDescription.
		this.setTitle(Messages.AbstractAutomationWorkItemWizardPage_PAGE_TITLE2);

		this.setDescription(getDialogDescription());

		// Starts fetching definitions from the connected project areas into the selection dialog
		// while the page is still being built.
		fFetchingJob = new FetchBuildDefinitionsInConnectedProjectAreasJob(selectionDialog);
		fFetchingJob.schedule();

		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		// The width hint of 400 pixels gives the page a starting width; the composite still grows
		// in both directions.
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).grab(true, true).create());

		// create the selection UI
		createDefinitionSelection(dialogAreaComposite);

		// subclass-specific controls above the work item table
		createCustomContentUpper(dialogAreaComposite);

		// load the list of work items
		createWorkItemTable(dialogAreaComposite);

		// create the open report work item option
		createContentLower(dialogAreaComposite);

		// Subclass hook; the default implementation below adds nothing.
		createCustomContentLower(dialogAreaComposite);

		updateSelectionState();
		updateBuildOptionsState();

		this.setControl(dialogAreaComposite);
	}

	/**
	 * Builds a four-column row: label, read-only definition text, Browse button and, unless the
	 * type is "packaging", the build options button.
	 */
	private void createDefinitionSelection(Composite parent) {
		Composite selectionComposite = new Composite(parent, SWT.NONE);
		selectionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).create());
		selectionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label selectionLabel = new Label(selectionComposite, SWT.NONE);
		selectionLabel.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_LABEL);
		// The top indent of 10 lines the label up with the text and buttons, whose top indent is
		// 5.
		selectionLabel.setLayoutData(GridDataFactory.fillDefaults().indent(5, 10).create());

		// this text box acts like a label
		definitionText = new Text(selectionComposite, SWT.BORDER);
		// Disabled so that only the Browse dialog or code can change it. Its data slot holds the
		// chosen definition's UUID string, and validate treats null data as "no definition
		// chosen".
		definitionText.setEnabled(false);
		definitionText.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).grab(true, false).create());

		// fetch the initial definition, if any
		initializeDefinitionText();

		browseDefinitionButton = new Button(selectionComposite, SWT.PUSH);
		browseDefinitionButton.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_BROWSE);
		browseDefinitionButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());

		// For a definition node, the node's definition replaces the placeholder text and browsing
		// is switched off.
		if (selection != null && !selection.isEmpty() && selection.getFirstElement() instanceof AutomationDefinitionQueryNode) {
			IBuildDefinition buildDef = ((AutomationDefinitionQueryNode) selection.getFirstElement()).getBuildDefinition();
			// When the node has no definition, the data stays null and validate later reports that
			// a definition must be selected.
			this.definitionText.setData(buildDef != null ? buildDef.getItemId().getUuidValue() : null);
			this.definitionText.setText(buildDef != null ? buildDef.getId() : ""); //$NON-NLS-1$
			this.browseDefinitionButton.setEnabled(false);
		}
		browseDefinitionButton.addSelectionListener(this);

		// packaging work items get no build options button
		if(workItemType == null || !workItemType.equals("packaging")) { //$NON-NLS-1$
			buildOptionsButton = new Button(selectionComposite, SWT.PUSH);
			buildOptionsButton.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_CUSTOMIZE);
			buildOptionsButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());
			// Enabled only when a definition UUID is already stored and the subclass hook
			// getBuildOptionsState allows it.
			buildOptionsButton.setEnabled(definitionText.getData() != null && getBuildOptionsState());
			buildOptionsButton.addSelectionListener(this);
		}
	}
	
	/**
	 * Initialize the definition text box
	 */
	protected void initializeDefinitionText() {
		// The placeholder text stays in place until something overwrites it.
		this.definitionText.setText(Messages.AbstractAutomationWorkItemWizardPage_JOB_CHECK_BUILD_DEFINITIONS);
		// The job is scheduled only when no definition has been chosen yet. When one already
		// exists, only the definition-node branch of createDefinitionSelection replaces the
		// placeholder.
		if (configuration.getChosenDefinition() == null) {
			new FetchDefinitionsJob(this).schedule();
		}
	}

	/**
	 * Handler to be called when definition initialization complete
	 */
	public void handleInitializeDefinitionComplete(IBuildDefinition initialDefinition) {
		// Both the text and the configuration are updated only while the text widget still exists,
		// so a result that arrives after the page is disposed is dropped.
		if (initialDefinition != null) {
			if (definitionText != null && !definitionText.isDisposed()) {
				definitionText.setData(initialDefinition.getItemId().getUuidValue());
				definitionText.setText(initialDefinition.getId());
				configuration.setChosenDefinition(initialDefinition);
			}
		} else if (definitionText != null) {
			// With no definition found, the placeholder is cleared only if no definition UUID was
			// stored in the meantime, so a definition chosen through Browse is kept.
			if (!definitionText.isDisposed() && definitionText.getData() == null) {
				definitionText.setData(null);
				definitionText.setText(""); //$NON-NLS-1$
			}
		}
		// Runs on every call, so the options button and the page error message follow the fetch
		// result.
		updateBuildOptionsState();
		validate();
	}	
	
	/**
	 * Builds the labelled table, its sorter and sort listener, the button column and the progress
	 * bar.
	 */
	private void createWorkItemTable(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		// Grid with two columns: the table goes on the left and the buttons on the right, so empty
		// labels are used to fill the unused cells.
		tableComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).create());
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		tableLabel = new Label(tableComposite, SWT.NONE);
		tableLabel.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_LABEL);
		// Fills the right-hand cell of the header row.
		new Label(tableComposite, SWT.NONE);
		
		numberLabel = new Label(tableComposite, SWT.NONE);
		// Shows "checked of total" text; numberLabelRefresh keeps it current.
		numberLabel.setLayoutData(GridDataFactory.fillDefaults().span(SWT.NONE, 1).indent(5, 0).create());
		
		// Fills the right-hand cell of the count row.
		new Label(tableComposite, SWT.NONE);

		Composite wiTableComposite = new Composite(tableComposite, SWT.NONE);

		// Create the table
		workItemTable = new Table(wiTableComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// SWT.CHECK makes each row a checkbox, which the CheckboxTableViewer below depends on.
		workItemTable.setHeaderVisible(true);
		workItemTable.setLinesVisible(true);

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		final TableColumn idColumn = new TableColumn(workItemTable, SWT.NONE, 0);
		idColumn.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_ID);
		// The weights 20 and 80 give the ID column a fifth of the width and the summary column the
		// rest.
		tableColumnLayout.setColumnData(idColumn, new ColumnWeightData(20));
		final TableColumn summaryColumn = new TableColumn(workItemTable, SWT.NONE, 1);
		summaryColumn.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_SUMMARY);
		tableColumnLayout.setColumnData(summaryColumn, new ColumnWeightData(80));
		
		wiTableComposite.setLayout(tableColumnLayout);
		// A height hint of 150 gives the table a minimum visible height when the page opens.
		GridDataFactory.fillDefaults().indent(5, 0).hint(SWT.DEFAULT, 150).grab(true, true).applyTo(wiTableComposite);

		workItemTable.pack();

		workItemTableViewer = new CheckboxTableViewer(workItemTable);

		// Both providers come from subclasses. Later code casts them back to the abstract types to
		// read the element list and column text.
		AbstractWorkItemTableContentProvider workItemTableContentProvider = getCommonContentProvider();
		AbstractWorkItemTableLabelProvider workItemTableLabelProvider = getCommonLabelProvider();
		
		workItemTableViewer.setContentProvider(workItemTableContentProvider);
		workItemTableViewer.setLabelProvider(workItemTableLabelProvider);

		// we care only if the current selection includes one or more work items
		if (selection.getFirstElement() instanceof IWorkItemHandle) {
			ArrayList<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();
			List selectionList = selection.toList();
			for (Object o : selectionList) {
				if (o instanceof IWorkItemHandle)
					workItemList.add((IWorkItemHandle) o);
			}
			if (!workItemList.isEmpty()) {
				// Preselected work items start checked, and the configuration receives them right
				// away.
				workItemTableViewer.setInput(workItemList);
				workItemTableViewer.setCheckedElements(workItemList.toArray());		
				numberLabelRefresh();
				updateSelectionResults();
			}
		}

		// Registered after the initial setCheckedElements, so the preload does not trigger
		// checkStateChanged.
		workItemTableViewer.addCheckStateListener(this);

		// Sorts by the table's current sort column and direction. SWT.NONE keeps insertion order
		// by returning 0. Under SWT.UP the two elements are swapped, which reverses the order.
		ViewerSorter viewerSorter = new ViewerSorter () {
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (workItemTable.getSortDirection() == SWT.NONE) return 0;

				Object o1 = e1;
				Object o2 = e2;
				if (workItemTable.getSortDirection() == SWT.UP) {
					o1 = e2;
					o2 = e1;
				}

				int id1 = 0;
				int id2 = 0;
				String s1 = null;

				int colNum = 0;

				AbstractWorkItemTableLabelProvider labelProvider = null;

				// Column index 0 is the ID and 1 is the summary.
				if (workItemTable.getSortColumn() != idColumn) {
					colNum++;
				}

				// Fully loaded work items give their ID and plain-text summary directly. Bare
				// handles get their text through the label provider.
				if(o1 instanceof IWorkItem) {
					IWorkItem workItem = (IWorkItem)o1;
					id1 =  workItem.getId();
					s1 = workItem.getHTMLSummary().getPlainText();
				} else if (o1 instanceof IWorkItemHandle) {
					labelProvider = (AbstractWorkItemTableLabelProvider)workItemTableViewer.getLabelProvider();
					if (labelProvider == null)
						return 0;

					// For a handle under the ID column, the label text must parse as an integer,
					// because IDs are compared as numbers.
					s1 = labelProvider.getColumnText(o1, colNum);

					if (colNum == 0)
						id1 = Integer.parseInt(s1);
				} else
					return 0;

				// Ticks the progress bar once for each comparison while the sort listener's
				// refresh runs.
				progress.worked(1);

				if (o2 instanceof IWorkItem) {
					IWorkItem workItem = (IWorkItem)o2;
					// Summaries are compared case-insensitively. Example: "apply fix" sorts before
					// "Build" because case is ignored.
					if (colNum > 0)
						return s1.compareToIgnoreCase(workItem.getHTMLSummary().getPlainText());
					id2 = workItem.getId();
				} else if (o2 instanceof IWorkItemHandle) {
					if (labelProvider == null) {
						labelProvider = (AbstractWorkItemTableLabelProvider)workItemTableViewer.getLabelProvider();
						if (labelProvider == null)
							return 0;
					}

					String s2 = labelProvider.getColumnText(o2, colNum);

					if (colNum > 0)
						return s1.compareToIgnoreCase(s2);

					id2 = Integer.parseInt(s2);
				} else
					return 0;

				// Numeric comparison, so ID 9 sorts before ID 10, unlike a text comparison.
				if (id1 < id2)
					return -1;

				if (id1 > id2)
					return 1;

				return 0;
			}
		};


		// The table starts unsorted, but with the ID column marked as the sort column.
		workItemTable.setSortColumn(idColumn);
		workItemTable.setSortDirection(SWT.NONE);
		workItemTableViewer.setSorter(viewerSorter);

		// Clicking the same column cycles ascending, descending, then none. Example: after the
		// third click on ID the direction is NONE, and a fourth click starts again at ascending
		// because dir defaults to DOWN. Clicking a different column always starts ascending.
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {      
				// determine new sort column and direction
				TableColumn sortColumn = workItemTable.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = SWT.DOWN; // SWT.DOWN means ascending order
				if (sortColumn == currentColumn) {
					if (workItemTable.getSortDirection() == SWT.DOWN)
						dir = SWT.UP; // SWT.UP means descending order
					else if (workItemTable.getSortDirection() == SWT.UP) // third click
						dir = SWT.NONE; // no sort order
				} else {
					workItemTable.setSortColumn(currentColumn);
				}

				// sort the data based on column and direction
				workItemTable.setSortDirection(dir);
				// The progress calls wrap the refresh so the bar shows activity while the sorter
				// runs.
				progress.beginAnimatedTask();
				progress.beginTask(4);
				progress.worked(1);
				workItemTableViewer.refresh();

				progress.done();

			}
		};

		// add the listener to columns        
		idColumn.addListener(SWT.Selection, sortListener);
		// One listener serves both columns; e.widget tells which header was clicked.
		summaryColumn.addListener(SWT.Selection, sortListener);

		Composite buttonComposite = new Composite(tableComposite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

		selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_SELECTALL);
		selectAllButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectAllButton.addSelectionListener(this);

		selectNoneButton = new Button(buttonComposite, SWT.PUSH);
		selectNoneButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectNoneButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_DESELECTALL);
		selectNoneButton.addSelectionListener(this);

		addWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		addWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_ADD);
		addWorkItemButton.addSelectionListener(this);

		removeWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		removeWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		removeWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_REMOVE);
		removeWorkItemButton.addSelectionListener(this);

	    queryWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		queryWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		queryWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_RUNQUERY);
		queryWorkItemButton.addSelectionListener(this);
		
		// Spans both grid columns so it sits under the table and the buttons.
		progress = new ProgressIndicator(tableComposite, SWT.SMOOTH);
		progress.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(5, 5).grab(false, false).create());
	}

	/**
	 * Single handler for every push button and the report checkbox on the page. After any branch
	 * it refreshes button enablement and revalidates the page.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		Object eventSource = event.getSource();
		if (eventSource == openReportWorkItemButton) {
			// Stores the checkbox state in the configuration immediately; nothing else on this
			// page reads it.
			configuration.setOpenReportWorkItem(openReportWorkItemButton.getSelection());
		}

		else if (eventSource == addWorkItemButton) {
			AbstractWorkItemChooser chooserDialog = getWorkItemChooser();
			// Cancelling the chooser leaves the table unchanged, but the count label is refreshed
			// either way.
			if (chooserDialog.open() == Window.OK) {
				progress.beginAnimatedTask();
				List<IWorkItemHandle> chosenItems = chooserDialog.getChosenWorkItems();
				refreshWITable(chosenItems);		
			}
			numberLabelRefresh();
		}
		else if (eventSource == removeWorkItemButton) {
			// Removal uses the same chooser as adding: the work items picked in it are the ones
			// taken out of the table.
			AbstractWorkItemChooser chooserDialogRem = getWorkItemChooser();
			if (chooserDialogRem.open() == Window.OK) {
				progress.beginAnimatedTask();
				progress.beginTask(4);
				progress.worked(1);
				List<IWorkItemHandle> chosenItems = chooserDialogRem.getChosenWorkItems();
				if (chosenItems != null && !chosenItems.isEmpty()) {
					List<IWorkItemHandle> currentContents = ((AbstractWorkItemTableContentProvider)workItemTableViewer.getContentProvider()).getElementsAsList();


					// Maps each current row's UUID to its handle, so chosen items are matched by
					// UUID rather than by object identity.
					HashMap<String,IWorkItemHandle> currentMap = new HashMap<String,IWorkItemHandle>();

					if (currentContents != null && !currentContents.isEmpty()) {
						for (IWorkItemHandle existingItem : currentContents) {
							currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
						}
						for (IWorkItemHandle newItem : chosenItems) {
							String newItemID = newItem.getItemId().getUuidValue();
							if (currentMap.containsKey(newItemID)) {
								// The removal is made on the list returned by the content
								// provider, and the viewer is then refreshed to show the result.
								currentContents.remove(currentMap.get(newItemID));
							}
						}
					}
					progress.worked(1);
					workItemTableViewer.refresh();
				}
				progress.done();
				// Pushes the remaining checked items into the configuration.
				updateSelectionResults();
				numberLabelRefresh();
			}
		}

		// Change the definition associated with the work item
		else if (eventSource == browseDefinitionButton) {
			// Cancelling keeps the previous definition.
			if (selectionDialog.open() == Window.OK) {
				IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
				definitionText.setData(definition.getItemId().getUuidValue());
				definitionText.setText(definition.getId());
				configuration.setChosenDefinition(definition);
			}
			if (buildOptionsButton != null) {
				// Enablement is based on the text, not the stored UUID. Unlike
				// updateBuildOptionsState, this ignores getBuildOptionsState.
				buildOptionsButton.setEnabled(!definitionText.getText().equalsIgnoreCase(""));
			}
		}

		else if (eventSource == selectAllButton) {
			workItemTableViewer.setAllChecked(true);
			numberLabelRefresh();
			updateSelectionResults();
		}
		else if (eventSource == selectNoneButton) {
			workItemTableViewer.setAllChecked(false);
			numberLabelRefresh();
			updateSelectionResults();
		}
		else if (eventSource == queryWorkItemButton) {
			// bring up the query dialog
			// use the repo from the configuration object
			QuerySelectionDialog queryDialog = new QuerySelectionDialog(getShell(), false);
			queryDialog.setTitle(Messages.AbstractAutomationWorkItemWizardPage_QUERYSELECTION_DIALOG_TITLE);

			// The dialog is limited to connected project areas only when a repository is known;
			// otherwise it is left unconfigured.
			ITeamRepository currentRepo = configuration.getTeamRepository();

			// add a check to make sure that the current repo is not null
			if (currentRepo != null) {
				List connectedProjectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(currentRepo);
				queryDialog.configureProjectAreas(connectedProjectAreas);
			}

			if (queryDialog.open() == Window.OK) {
				final List<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();
				final List<IQueryDescriptorHandle> queryList = queryDialog.getSelectedQueries();

				// busyCursorWhile runs the query loop off the UI thread, so any widget work inside
				// it has to go through syncExec.
				progress.beginAnimatedTask();
				IProgressService ps = PlatformUI.getWorkbench().getProgressService();
				// run the execution in a busy cursor
				try {
					ps.busyCursorWhile(new IRunnableWithProgress() {

						// These two fields are shared between the query loop and the UI-thread
						// runnable that resolves parameters; the loop reuses them for each query.
						private IQueryDescriptor queryDescriptor;
						private Expression resolvedExpression;

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							for (IQueryDescriptorHandle query : queryList) {
								IQueryClient queryClient = (IQueryClient) configuration.getTeamRepository().getClientLibrary(
										IQueryClient.class);
								try {
									queryDescriptor = (IQueryDescriptor) queryClient.getAuditableCommon().resolveAuditable(query,
											IQueryDescriptor.FULL_PROFILE, null);
									// Reset before resolving parameters.
									queryDescriptor.reset();
									ClientEvaluationContext context = new ClientEvaluationContext(queryDescriptor.getProjectArea());

									// need to resolve all the parameter variables before the user will be prompted for any of the values
									for (VariableAttributeExpression cur : queryDescriptor.getParameterVariables().values()) {
										// Resolves each parameter's attribute with the project
										// area context while still off the UI thread, before any
										// prompt is shown.
										cur.getAttribute((IEvaluationContext) context, monitor);
									}

									if (queryDescriptor != null) {

										// open a dialog for each of the parameter variables.
										Display.getDefault().syncExec(new Runnable() {
											@Override
											public void run() {
												// Prompts for unbound parameter values on the UI
												// thread. The expression is read only when the
												// handler returns true.
												if (QueryExecutionHandlerRegistry.getExecutionHandler().handleUnboundQueryParameterValues(
														queryDescriptor, getShell())) {
													try {
														resolvedExpression = queryDescriptor.getResolvedExpression(); //get the resulting expression from the query descriptor
													} catch (TeamRepositoryException tre) {
														tre.printStackTrace();
													}
												}
											}
										});
										if (resolvedExpression != null) {
											// get the query results
											IQueryResult<IResolvedResult<IWorkItem>> queryResults = queryClient.getResolvedExpressionResults(
													queryDescriptor.getProjectArea(), resolvedExpression, IWorkItem.SMALL_PROFILE);
											IResolvedResult<IWorkItem> resolvedItems = null;
											// Passes the results through as handles so they can be
											// merged with the table's existing handle list.
											while (queryResults.hasNext(null)) {
												resolvedItems = queryResults.next(null);
												if (resolvedItems != null) {
													workItemList.add((IWorkItemHandle) ((IWorkItem) resolvedItems.getItem()).getItemHandle());
												}
											}
										}
									}
								} catch (TeamRepositoryException tre) {
									// A failure on one query is printed, and the loop goes on with
									// the next query.
									tre.printStackTrace();
								}
							}
						}
					});
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Results of all selected queries are merged into the table together; duplicates
				// are dropped by UUID in refreshWITable.
				refreshWITable(workItemList);
				numberLabelRefresh();
			}
		} else if(eventSource == buildOptionsButton) {
			// Opens the options dialog on the current definition. On OK, the definition it returns
			// replaces the chosen one in the configuration.
			BuildOptionsDialog dialog = new BuildOptionsDialog(getShell(), configuration.getChosenDefinition());
			if(dialog.open() == Window.OK) {
				configuration.setChosenDefinition(dialog.getfBuildDefinition());
				buildOptionsAreCustomized = true;
			}
		}

		updateSelectionState();
		validate();
	}

	/**
	 * Shows nothing for an empty table. Otherwise the message is bound with the checked count and
	 * total count, for example 3 and 5.
	 */
	private void numberLabelRefresh() {
		if (workItemTableViewer != null && workItemTableViewer.getTable() != null && !workItemTableViewer.getTable().isDisposed()) {
			if (workItemTableViewer.getTable().getItemCount() == 0)
				numberLabel.setText(""); //$NON-NLS-1$
			else {
				int selected = workItemTableViewer.getCheckedElements().length;
				numberLabel.setText(Messages.bind(Messages.AbstractAutomationWorkItemWizardPage_NUMBER_OF_WORK_ITEMS_LABEL_MULTIPLE, 
						selected, workItemTableViewer.getTable().getItemCount()));
			}
		}

	}

	/**
	 * Merges new handles into the table by UUID, checks only the newly added ones and keeps
	 * existing checks. Example: rows A, B, C with A checked, plus chosen B and D, gives rows A, B,
	 * C, D with A and D checked.
	 */
	private void refreshWITable(List<IWorkItemHandle> workItemList) {
		// Six units are budgeted, but the number of worked units reported depends on the branch
		// taken.
		progress.beginTask(6);
		if (workItemList != null && !workItemList.isEmpty()) {
			progress.worked(2);

			List<IWorkItemHandle> currentContents = ((AbstractWorkItemTableContentProvider)workItemTableViewer.getContentProvider()).getElementsAsList();

			// When the table is empty, the chosen list becomes the viewer input and every item in
			// it is checked.
			if (currentContents != null && !currentContents.isEmpty()) {
				List<IWorkItemHandle> itemsToCheck = new ArrayList<IWorkItemHandle>();
				HashMap<String,IWorkItemHandle> currentMap = new HashMap<String,IWorkItemHandle>();

				for (IWorkItemHandle existingItem : currentContents) {
					currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
				}
				progress.worked(1);
				for (IWorkItemHandle newItem : workItemList) {
					String newItemID = newItem.getItemId().getUuidValue();
					if (!currentMap.containsKey(newItemID)) {
						// Adding the new ID to the map also drops duplicates within workItemList
						// itself.
						currentMap.put(newItemID, newItem);
						currentContents.add(newItem);
						itemsToCheck.add(newItem);
					}
				}

				progress.worked(1);
				if (!itemsToCheck.isEmpty()) {
					List<Object> allItemsToCheck = new ArrayList<Object>();
					// Refreshes before reading the checked elements, so the viewer knows the new
					// rows when they are checked.
					workItemTableViewer.refresh();

					Object[] existingCheckedElements = workItemTableViewer.getCheckedElements();
					allItemsToCheck.addAll(Arrays.asList(existingCheckedElements));
					allItemsToCheck.addAll(itemsToCheck);

					progress.worked(1);
					workItemTableViewer.setCheckedElements(allItemsToCheck.toArray());
				}
			} else {
				workItemTableViewer.setInput(workItemList);
				progress.worked(3);
				workItemTableViewer.setCheckedElements(workItemList.toArray());
			}
			progress.worked(1);
			workItemTableViewer.refresh();
		}
		progress.worked(4);
		// Runs even for an empty or null list, so the configuration always reflects the table's
		// current checks.
		updateSelectionResults();
		progress.done();
	}

	/**
	 * Holds only the report checkbox, aligned to the bottom-left.
	 */
	private void createContentLower(Composite parent) {
		Composite promotionCompositeLower = new Composite(parent, SWT.NONE);
		promotionCompositeLower.setLayout(GridLayoutFactory.fillDefaults().margins(5, 0).create());
		promotionCompositeLower.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());

		openReportWorkItemButton = new Button(promotionCompositeLower, SWT.CHECK);
		openReportWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_TEXT_OPENREPORTITEM);
		openReportWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).align(SWT.BEGINNING, SWT.END).create());
		openReportWorkItemButton.addSelectionListener(this);
	}

	/**
	 * Provide implementation to create additional buttons or controls after the work item table is created.
	 * 
	 * @param parent
	 */
	@Override
	public void createCustomContentLower(Composite parent) {
	}

	/**
	 * Required by SelectionListener; default selection does nothing here.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * Check state of the table has changed
	 * 
	 * @param event
	 *            CheckStateChange event
	 */
	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Updates the configuration first, then enablement and the count label, and finally the
		// page status that depends on them.
		updateSelectionResults();
		updateSelectionState();
		numberLabelRefresh();
		validate();
	}

	/**
	 * Replaces the configuration's selection result with a fixed-size list of the currently
	 * checked elements.
	 */
	private void updateSelectionResults() {
		Collection checkedList = Arrays.asList(workItemTableViewer.getCheckedElements());
		configuration.setSelectionResult((List) checkedList);
	}

	private void updateSelectionState() {
		int numberChecked = workItemTableViewer.getCheckedElements().length;
		int totalItems = workItemTableViewer.getTable().getItemCount();
		// Example: with 3 of 5 rows checked, both select buttons are enabled; with 5 of 5, only
		// "none" is enabled. Remove needs at least one row.
		selectAllButton.setEnabled(numberChecked != totalItems);
		selectNoneButton.setEnabled(numberChecked != 0);
		removeWorkItemButton.setEnabled(totalItems != 0);
	}

	/**
	 * Checks run in order, and the first failure wins: at least one checked work item (not
	 * required for "packaging"), then a stored definition UUID, then the subclass check.
	 */
	protected void validate() {
		IStatus status = Status.OK_STATUS;

		// must have at least one work item selected
		if (workItemTableViewer != null && workItemTableViewer.getCheckedElements().length == 0 && (this.workItemType == null || !this.workItemType.equals("packaging"))){ //$NON-NLS-1$
			// The status message becomes the page error message, and the page is marked
			// incomplete.
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui", Messages.AbstractAutomationWorkItemWizardPage_ERROR_SELECTWORKITEM); //$NON-NLS-1$
		} else if (definitionText != null && definitionText.getData() == null) {
			// must have a build definition selected
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui", Messages.AbstractAutomationWorkItemWizardPage_ERROR_SELECTDEFINITION); //$NON-NLS-1$
		} else {
			status = validateDefinition();
		}

		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	/**
	 * Perform validation of definition.
	 * Override as needed
	 */
	protected IStatus validateDefinition() {
		// The default accepts any definition.
		return Status.OK_STATUS;
	}

	protected void updateBuildOptionsState() {
		if(buildOptionsButton != null && !buildOptionsButton.isDisposed()) {
			// Same rule as when the button is created: it needs a stored definition UUID and the
			// subclass hook's approval.
			buildOptionsButton.setEnabled(definitionText.getData() != null && getBuildOptionsState());
		}
	}
	
	protected boolean getBuildOptionsState() {
		// Subclasses return false to keep the build options button disabled.
		return true;
	}

	protected String getHelpText() {
		// Null means no help context is set and performHelp does nothing.
		return null;
	}

	/**
	 * Must be called before createControl for the "packaging" case to suppress the build options
	 * button; validate reads the field on every call.
	 */
	protected void setWorkItemType(String workItemType) {
		this.workItemType = workItemType;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Validates again each time the page is shown, so the error message reflects changes made
		// while another page was active.
		if (visible) {
			validate();
			String helpText = getHelpText();
			if (helpText != null) {
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
			}
		}
	}

	@Override
	public void performHelp() {
		String helpText = getHelpText();
		if (helpText != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpText);
		}
	}
	
	/**
	 * Null when no definition has been chosen.
	 */
	protected IProcessAreaHandle getProcessAreaHandle() {
		IProcessAreaHandle paHandle = null;
		IBuildDefinition buildDef = configuration.getChosenDefinition();
		if(buildDef != null) {
			paHandle = buildDef.getProcessArea();
		}
		return paHandle;
	}
	
	protected ITeamRepository getTeamRepository() {
		return configuration.getTeamRepository();
	}

	/**
	 * Get the processArea from the selected build definition.
	 * @throws TeamRepositoryException
	 */
	protected IProcessArea getProcessArea() throws TeamRepositoryException {
		// Fetches the full process area item from the repository; returns null when no definition
		// is chosen. Any repository failure reaches the caller as TeamRepositoryException.
		IProcessArea processArea = null;
		IProcessAreaHandle paHandle = getProcessAreaHandle();
		if (paHandle != null) {
			processArea = (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(paHandle, IItemManager.DEFAULT, null);
		}
		return processArea;
	}

}
