/*
 * Lets the user pick a build definition and check a set of work items, storing both in a shared
 * configuration object that the wizard reads afterwards. The constructor seeds that configuration
 * from the first selected element, and createControl builds the definition row, the checkable work
 * item table and the lower checkbox, and starts two background fetches. Every button press goes
 * through widgetSelected and every check change through checkStateChanged. Both end in
 * updateSelectionState and validate, which set button enablement and page completion. Subclasses
 * supply the table providers and the work item chooser, and can override hooks for definition
 * validation, build option enablement, help and extra controls.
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
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Base class for the work item selection wizard page
 */
@SuppressWarnings("restriction")
public abstract class AbstractAutomationWorkItemWizardPage extends WizardPage
		implements SelectionListener, ICheckStateListener, IAutomationWorkItemWizardPage {

	/**
	 * Shared state for the whole wizard: the repository, chosen definition, checked work items and
	 * the open-report flag are all written here as the user acts, not collected at finish.
	 */
	private IAutomationWizardConfiguration configuration;

	/**
	 * Must not be null, because the constructor calls getFirstElement on it before any check; its
	 * first element decides whether the page starts from a definition node or from work items.
	 */
	private IStructuredSelection selection;
	
	/**
	 * The widget's data, not its text, records the choice: it holds the chosen definition's UUID
	 * string, and a null data value means no definition is chosen even while placeholder text is
	 * shown.
	 */
	protected Text definitionText;

	protected Button browseDefinitionButton;
	
	protected Button buildOptionsButton;
	
	protected Button openReportWorkItemButton;

	private CheckboxTableViewer workItemTableViewer;

	protected Button selectAllButton;

	protected Button selectNoneButton;

	protected Button addWorkItemButton;
	
	protected Button queryWorkItemButton;

	/**
	 * The value "packaging" drops the build options button and lets the page complete with no work
	 * items checked; any other value, including null, requires at least one checked work item.
	 */
	protected String workItemType = null;
	
	protected Table workItemTable;

	/**
	 * Fills selectionDialog with definitions in the background so the browse dialog has content
	 * when opened.
	 */
	private Job fFetchingJob;
	
	/**
	 * Built once in the constructor and reopened on each browse press, so the fetched list is
	 * reused rather than refetched.
	 */
	private AutomationDefinitionSelectionDialog selectionDialog;
	
	/**
	 * Becomes true only when the build options dialog is confirmed; nothing in this class resets
	 * it.
	 */
	protected boolean buildOptionsAreCustomized;
		
	/**
	 * Browse dialog that narrows its list to build definitions carrying the configuration element
	 * whose id comes from getConfigurationElementID().
	 */
	protected class AutomationDefinitionSelectionDialog extends BuildDefinitionSelectionDialog {
		
		public AutomationDefinitionSelectionDialog(Shell parent) {
			super(parent, Messages.AbstractAutomationWorkItemWizardPage_PAGE_TITLE, Messages.AbstractAutomationWorkItemWizardPage_PAGE_DESCRIPTION, false, false);
		}
		
		/**
		 * Three outcomes: matching definitions only; an empty list when definitions exist but none
		 * match; the input unchanged when it holds no definitions at all. Example: [defA with the
		 * element, defB without] shows [defA]; [defB] shows nothing; elements that are not
		 * definitions pass through as given.
		 */
		@Override
		public void setListElements(Object[] elements) {
			ArrayList<IBuildDefinition> buildDefs = null;
			boolean isAtLeastOneBuildDefinition = false;
			for (Object currObject : elements) {
				if (currObject instanceof IBuildDefinition) {
					if (!isAtLeastOneBuildDefinition) {
						isAtLeastOneBuildDefinition = true;
					}
					if (buildDefs == null) {
						buildDefs = new ArrayList<IBuildDefinition>();						
					}
					// Definitions without the element are still counted by the flag above, which
					// is what separates the empty-list case from the pass-through case.
					if (((IBuildDefinition)currObject).getConfigurationElement(getConfigurationElementID()) != null) {
						buildDefs.add((IBuildDefinition)currObject);
					}
				}
			}
			if (buildDefs != null && !buildDefs.isEmpty()) {
				super.setListElements(buildDefs.toArray());	
			} else if (isAtLeastOneBuildDefinition) {
				// Here buildDefs is non-null, because it is created together with the flag, and
				// empty, so the dialog is given no entries.
				super.setListElements(buildDefs.toArray());
			} else { // don't care
				// No element was a build definition, so the elements are shown as received.
				super.setListElements(elements);
			}
		}
		
	}
	
	/**
	 * Seeds the configuration before any control exists: a definition node supplies both
	 * repository and definition, while a work item handle supplies only the repository, through a
	 * cast of its origin.
	 */
	public AbstractAutomationWorkItemWizardPage(Shell parent, IStructuredSelection selection, IAutomationWizardConfiguration config) {
		super("Work Item Selection Page"); //$NON-NLS-1$
		setImageDescriptor(AutomationUIPlugin.getImageDescriptor("icons/wizban/workitem_wizban.gif")); //$NON-NLS-1$

		this.configuration = config;
		this.selection = selection;
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof AutomationDefinitionQueryNode) {
			AutomationDefinitionQueryNode definitionNode = (AutomationDefinitionQueryNode) selection.getFirstElement();
			configuration.setTeamRepository(definitionNode.getTeamRepository());
			configuration.setChosenDefinition(definitionNode.getBuildDefinition());
		} else if (firstElement instanceof IWorkItemHandle) {
			configuration.setTeamRepository((ITeamRepository) ((IWorkItemHandle) firstElement).getOrigin());
		}
		
		// Created now so that createControl can hand it to the fetch job before the page is laid
		// out.
		selectionDialog = new AutomationDefinitionSelectionDialog(getShell());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setTitle(Messages.AbstractAutomationWorkItemWizardPage_PAGE_TITLE2);
		setDescription(getDialogDescription());

		// Scheduled before the widgets are built, so loading overlaps with page creation and the
		// first browse press.
		fFetchingJob = new FetchBuildDefinitionsInConnectedProjectAreasJob(selectionDialog);
		fFetchingJob.schedule();

		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT).grab(true, false).create());
		// Sections stack top to bottom in this call order; the two custom hooks let subclasses
		// insert controls above the table and at the very end.
		createDefinitionSelection(dialogAreaComposite);	
		createCustomContentUpper(dialogAreaComposite);
		createWorkItemTable(dialogAreaComposite);
		createContentLower(dialogAreaComposite);
		createCustomContentLower(dialogAreaComposite);
				
		// Needs the Select All and Select None buttons made in createWorkItemTable, so it must
		// follow the section builders.
		updateSelectionState();
		updateBuildOptionsState();
		setControl(dialogAreaComposite);
	}

	/**
	 * Create the "Build Definition Selection" section
	 * 
	 * @param parent
	 */
	private void createDefinitionSelection(Composite parent) {
		Composite selectionComposite = new Composite(parent, SWT.NONE);
		// Four columns: label, definition text, browse button and, unless the type is packaging,
		// the build options button.
		selectionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).create());
		selectionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label selectionLabel = new Label(selectionComposite, SWT.NONE);
		selectionLabel.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_LABEL);
		selectionLabel.setLayoutData(GridDataFactory.fillDefaults().indent(5, 10).create());

		definitionText = new Text(selectionComposite, SWT.BORDER);
		// Disabled, so only the code fills it: the node preselect, the initial fetch result or the
		// browse dialog.
		definitionText.setEnabled(false);
		definitionText.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).grab(true, false).create());
		// Shows the checking message and starts the definition fetch for this page before the
		// preselect below can overwrite the text.
		initializeDefinitionText();
		
		browseDefinitionButton = new Button(selectionComposite, SWT.PUSH);
		browseDefinitionButton.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_BROWSE);
		browseDefinitionButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());
		
		// When opened from a definition node, preselect its definition
		if (selection != null && !selection.isEmpty() && selection.getFirstElement() instanceof AutomationDefinitionQueryNode) {
			// A definition node fixes the definition: its UUID is stored so validate counts it as
			// chosen, and browsing is turned off so it cannot be replaced.
			IBuildDefinition buildDef = ((AutomationDefinitionQueryNode) selection.getFirstElement()).getBuildDefinition();
			definitionText.setData(buildDef.getItemId().getUuidValue());
			definitionText.setText(buildDef != null ? buildDef.getId() : "");//$NON-NLS-1$
			browseDefinitionButton.setEnabled(false);
		}
		// Added even when the button was disabled above, so re-enabling it needs no further
		// wiring.
		browseDefinitionButton.addSelectionListener(this);

		// For packaging no build options button is made and the field stays null, which is why
		// later code checks it for null.
		if (workItemType == null || !workItemType.equals("packaging")) { //$NON-NLS-1$
			buildOptionsButton = new Button(selectionComposite, SWT.PUSH);
			buildOptionsButton.setText(Messages.AbstractAutomationWorkItemWizardPage_DEFINITION_BUTTON_CUSTOMIZE);
			buildOptionsButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).create());
			// Enabled only when a definition is already recorded and the subclass hook allows
			// build options.
			buildOptionsButton.setEnabled(definitionText.getData() != null && getBuildOptionsState());
			buildOptionsButton.addSelectionListener(this);
		}
	}

	/**
	 * Called to intialize the UI to show we are checking for build definitions
	 */
	protected void initializeDefinitionText() {
		// Only the text changes here; the data stays null, so validation still reports a missing
		// definition until a result arrives.
		definitionText.setText(Messages.AbstractAutomationWorkItemWizardPage_JOB_CHECK_BUILD_DEFINITIONS); 
		new FetchDefinitionsJob(this).schedule();
	}
	
	/**
	 * Receives the initial definition found for this page. A non-null definition is recorded in
	 * the text, its data and the configuration, and browsing is locked. A null result clears the
	 * placeholder text only when no definition was recorded meanwhile, so a node preselect or
	 * browse choice survives. The disposed checks let the result arrive after the page is closed
	 * without touching dead widgets.
	 */
	public void handleInitializeDefinitionComplete(IBuildDefinition initialDefinition) {
		if (initialDefinition != null) {
			if (definitionText != null && !definitionText.isDisposed()) {
				definitionText.setData(initialDefinition.getItemId().getUuidValue());
				definitionText.setText(initialDefinition.getId());			
				
				if (browseDefinitionButton != null && !browseDefinitionButton.isDisposed()) {
					browseDefinitionButton.setEnabled(false);
				}
				
				// Inside the disposed check, so the configuration is not changed once the text
				// widget is gone.
				configuration.setChosenDefinition(initialDefinition);
			}
		} else {
			if (definitionText != null && !definitionText.isDisposed() && definitionText.getData() == null) {
				definitionText.setData(null);
				definitionText.setText(""); //$NON-NLS-1$
			}
		}
		// Runs in both branches so enablement and the error message follow the new definition
		// state.
		updateBuildOptionsState();
		validate();
	}
	
	/**
	 * Create the work item selection section
	 * 
	 * @param parent
	 */
	private void createWorkItemTable(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		// Two columns: the table on the left and a column of buttons on the right.
		tableComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).create());
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label tableLabel = new Label(tableComposite, SWT.NONE);
		tableLabel.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_LABEL);
		tableLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(5, 5).create());
		
		Composite wiTableComposite = new Composite(tableComposite, SWT.NONE);
		// SWT.CHECK is needed for the CheckboxTableViewer wrapped around this table below.
		workItemTable = new Table(wiTableComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		workItemTable.setHeaderVisible(true);
		workItemTable.setLinesVisible(true);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		TableColumn idColumn = new TableColumn(workItemTable, SWT.NONE, 0);
		idColumn.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_ID);
		// Weights 20 and 80 give the ID column one fifth of the width and the summary column the
		// rest.
		tableColumnLayout.setColumnData(idColumn, new ColumnWeightData(20));
		TableColumn summaryColumn = new TableColumn(workItemTable, SWT.NONE, 1);
		summaryColumn.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_SUMMARY);
		tableColumnLayout.setColumnData(summaryColumn, new ColumnWeightData(80));
		wiTableComposite.setLayout(tableColumnLayout);
		
		GridDataFactory.fillDefaults().indent(5, 0).hint(SWT.DEFAULT, 150).grab(true, true).applyTo(wiTableComposite);
		workItemTable.pack();
		workItemTableViewer = new CheckboxTableViewer(workItemTable);
		// widgetSelected later casts the content provider back to
		// AbstractWorkItemTableContentProvider and edits its getElementsAsList result, so that
		// list serves as the table's model.
		AbstractWorkItemTableContentProvider workItemTableContentProvider = getCommonContentProvider();
		AbstractWorkItemTableLabelProvider workItemTableLabelProvider = getCommonLabelProvider();
		workItemTableViewer.setContentProvider(workItemTableContentProvider);
		workItemTableViewer.setLabelProvider(workItemTableLabelProvider);

		// We already have a work item list. Set input to workItemList
		if (selection.getFirstElement() instanceof IWorkItemHandle) {
			// Opened on work items: any non-work-item elements are skipped, and every handle is
			// shown checked and pushed to the configuration at once.
			ArrayList<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();

			// We have one or more work item in the list.
			List selectionList = selection.toList();
			for (Object selectedElement : selectionList) {
				if (selectedElement instanceof IWorkItemHandle) {
					workItemList.add((IWorkItemHandle) selectedElement);
				}
			}

			if (!workItemList.isEmpty()) {
				workItemTableViewer.setInput(workItemList);
				workItemTableViewer.setCheckedElements(workItemList.toArray());
				// Programmatic check changes do not notify check-state listeners, so the
				// configuration is updated explicitly here and in every button branch.
				updateSelectionResults();
			}
		}
		workItemTableViewer.addCheckStateListener(this);

		Composite buttonComposite = new Composite(tableComposite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

		this.selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_SELECTALL);
		selectAllButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectAllButton.addSelectionListener(this);

		this.selectNoneButton = new Button(buttonComposite, SWT.PUSH);
		selectNoneButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectNoneButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_DESELECTALL);
		selectNoneButton.addSelectionListener(this);

		this.addWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		addWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_ADD);
		addWorkItemButton.addSelectionListener(this);
		
		this.queryWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		queryWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		queryWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_RUNQUERY);
		queryWorkItemButton.addSelectionListener(this);
	}

	/**
	 * Dispatches on the widget that fired; every branch, including a cancelled dialog, ends in the
	 * enablement update and validation at the bottom.
	 */
	public void widgetSelected(SelectionEvent event) {
		Object eventSource = event.getSource();
		
		if (eventSource == this.openReportWorkItemButton) {
			// The checkbox state is copied straight into the configuration; nothing else reads the
			// widget.
			configuration.setOpenReportWorkItem(this.openReportWorkItemButton.getSelection());
		} else if (eventSource == this.addWorkItemButton) {
			AbstractWorkItemChooser chooserDialog = getWorkItemChooser();
			// The chooser comes from the subclass; only an OK result changes the table.
			int returnCode = chooserDialog.open();
			if (returnCode == Window.OK) {
				// Get the chosen work item list
				List<IWorkItemHandle> chosenItems = chooserDialog.getChosenWorkItems();

				if (chosenItems != null && !chosenItems.isEmpty()) {
					// Merges by UUID. If the table already has items, only unseen ones are
					// appended to the provider's list and checked, and existing check states stay.
					// Otherwise the chosen list becomes the input, all checked. Example: table [A
					// checked, B unchecked], chooser returns [B, C]: B is skipped, C is appended,
					// and the checked set becomes [A, C].
					List<IWorkItemHandle> currentContents = ((AbstractWorkItemTableContentProvider) workItemTableViewer.getContentProvider())
							.getElementsAsList();
					HashMap<String, IWorkItemHandle> currentMap = new HashMap<String, IWorkItemHandle>();
					if (currentContents != null) {
						for (IWorkItemHandle existingItem : currentContents) {
							currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
						}
					}

					List<IWorkItemHandle> itemsToCheck = new ArrayList<IWorkItemHandle>();

					// merge the new items with the existing ones, remove duplicates
					if (currentContents != null && !currentContents.isEmpty()) {
						for (IWorkItemHandle newItem : chosenItems) {
							String newItemID = newItem.getItemId().getUuidValue();
							// Only add the new item into currentContents when it is not in the list
							if (!currentMap.containsKey(newItemID)) {
								currentMap.put(newItemID, newItem);
								// The item is appended to the provider's list in place, and the
								// refresh below is what makes the new row appear.
								currentContents.add(newItem);
								// Mark the new item should be selected
								itemsToCheck.add(newItem);
							}
						}
					} else {
						workItemTableViewer.setInput(chosenItems);
						workItemTableViewer.setCheckedElements(chosenItems.toArray());
					}
					// refresh the table
					workItemTableViewer.refresh();
					if (!itemsToCheck.isEmpty()) {
						List<Object> allItemsToCheck = new ArrayList<Object>();
						// The new items are added to the current checks, because
						// setCheckedElements replaces the whole checked set.
						Object[] existingCheckedElements = workItemTableViewer.getCheckedElements();
						allItemsToCheck.addAll(Arrays.asList(existingCheckedElements));
						allItemsToCheck.addAll(itemsToCheck);
						workItemTableViewer.setCheckedElements(allItemsToCheck.toArray());
						workItemTableViewer.refresh();
					}
				}
				// Runs after any OK, even with an empty choice, so the configuration matches the
				// table.
				updateSelectionResults();
			}
		} else if (eventSource == browseDefinitionButton) {
			int returnCode = selectionDialog.open();
			if (returnCode == Window.OK) {
				// The choice is recorded three ways: UUID in the text's data, id as its text, and
				// the definition in the configuration.
				IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
				definitionText.setData(definition.getItemId().getUuidValue());
				definitionText.setText(definition.getId());
				configuration.setChosenDefinition(definition);
			}
			if (buildOptionsButton != null) {
				// Enablement here follows whether the text is non-empty, and it runs whether the
				// dialog was confirmed or cancelled.
				buildOptionsButton.setEnabled(!definitionText.getText().equalsIgnoreCase("")); //$NON-NLS-1$
			}

		} else if (eventSource == this.selectAllButton) {
			// setAllChecked sends no check event, so the configuration is updated directly.
			workItemTableViewer.setAllChecked(true);
			updateSelectionResults();
		} else if (eventSource == this.selectNoneButton) {
			workItemTableViewer.setAllChecked(false);
			updateSelectionResults();
		} else if (eventSource == this.queryWorkItemButton) {
			// When a repository is known, the query dialog is limited to that repository's
			// connected project areas.
			QuerySelectionDialog queryDialog = new QuerySelectionDialog(getShell());
			queryDialog.setTitle(Messages.AbstractAutomationWorkItemWizardPage_QUERYSELECTION_DIALOG_TITLE);
			ITeamRepository currentRepo = this.configuration.getTeamRepository();
			if (currentRepo != null) {
				List connectedProjectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(currentRepo);
				queryDialog.configureProjectAreas(connectedProjectAreas);
			}

			int result = queryDialog.open();
			if (result == Window.OK) {
				final List<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();

				// obtain the list of work items by running the query
				final List<IQueryDescriptorHandle> queryList = queryDialog.getSelectedQueries();
				// busyCursorWhile runs the runnable off the UI thread; results gather in a final
				// list that is merged into the table on the UI thread once the call returns.
				final IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

				try {
					progressService.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							for (IQueryDescriptorHandle query : queryList) {
								// The repository is read from the configuration for each query, so
								// it must be set before a query runs.
								IQueryClient queryClient = (IQueryClient) configuration.getTeamRepository()
										.getClientLibrary(IQueryClient.class);
								IQueryDescriptor queryDescriptor = null;
								try {
									// A query that fails to resolve is printed and skipped, and
									// the remaining queries still run.
									queryDescriptor = queryClient.getAuditableCommon().resolveAuditable(query, IQueryDescriptor.FULL_PROFILE, null);
								} catch (TeamRepositoryException e1) {
									e1.printStackTrace();
								}
								if (queryDescriptor != null) {
									IQueryResult<IResolvedResult<IWorkItem>> queryResults = queryClient.getResolvedQueryResults(queryDescriptor, IWorkItem.SMALL_PROFILE);
									queryResults.setLimit(100);
									IResolvedResult<IWorkItem> resolvedItems = null;
									try {
										// Collects the handle of each resolved item; an error
										// stops only this query, and items already gathered are
										// kept.
										while (queryResults.hasNext(null)) {
											resolvedItems = queryResults.next(null);
											workItemList.add((IWorkItemHandle) resolvedItems.getItem().getItemHandle());
										}
									} catch (TeamRepositoryException e) {
										// nothing to do
										e.printStackTrace();
									}
								}
							}
						}
					});
				} catch (InvocationTargetException e) {
					// Errors are printed only; the merge below uses whatever was collected before
					// the failure.
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// update input from query results
				if (workItemList != null && !workItemList.isEmpty()) {
					// Same merge as the add branch; since currentMap gains each appended UUID, an
					// item returned by two queries is appended once when the table already has
					// rows.
					List<IWorkItemHandle> currentContents = ((AbstractWorkItemTableContentProvider) workItemTableViewer.getContentProvider())
							.getElementsAsList();
					HashMap<String, IWorkItemHandle> currentMap = new HashMap<String, IWorkItemHandle>();
					if (currentContents != null) {
						for (IWorkItemHandle existingItem : currentContents) {
							currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
						}
					}

					List<IWorkItemHandle> itemsToCheck = new ArrayList<IWorkItemHandle>();

					// merge the new items with the existing ones, remove duplicates
					if (currentContents != null && !currentContents.isEmpty()) {
						for (IWorkItemHandle newItem : workItemList) {
							String newItemID = newItem.getItemId().getUuidValue();
							// Only add the new item into currentContents when it is not in the list
							if (!currentMap.containsKey(newItemID)) {
								currentMap.put(newItemID, newItem);
								currentContents.add(newItem);
								// Mark the new item should be selected
								itemsToCheck.add(newItem);
							}
						}
					} else {
						workItemTableViewer.setInput(workItemList);
						workItemTableViewer.setCheckedElements(workItemList.toArray());
					}
					// refresh the table
					workItemTableViewer.refresh();
					if (!itemsToCheck.isEmpty()) {
						List<Object> allItemsToCheck = new ArrayList<Object>();
						Object[] existingCheckedElements = workItemTableViewer.getCheckedElements();
						allItemsToCheck.addAll(Arrays.asList(existingCheckedElements));
						allItemsToCheck.addAll(itemsToCheck);
						workItemTableViewer.setCheckedElements(allItemsToCheck.toArray());
						workItemTableViewer.refresh();
					}
				}
				updateSelectionResults();
			}
		} else if (eventSource == buildOptionsButton) {
			// The dialog edits the chosen definition; on OK its returned definition replaces the
			// chosen one in the configuration.
			BuildOptionsDialog dialog = new BuildOptionsDialog(getShell(), configuration.getChosenDefinition());
			int result = dialog.open();
			if (result == IDialogConstants.OK_ID) {
				configuration.setChosenDefinition(dialog.getfBuildDefinition());	
				this.buildOptionsAreCustomized = true;
			}
		}

		// Shared tail for every source: refresh Select All and Select None enablement, then
		// recompute the page status.
		updateSelectionState();
		validate();
	}

	/**
	 * Create the content after the work item selection section: the open report work item checkbox.
	 * 
	 * @param parent
	 */
	private void createContentLower(Composite parent) {
		// Grabs extra vertical space, so this section absorbs leftover height below the table.
		Composite promotionCompositeLower = new Composite(parent, SWT.NONE);
		promotionCompositeLower.setLayout(GridLayoutFactory.fillDefaults().margins(5, 0).create());
		promotionCompositeLower.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		openReportWorkItemButton = new Button(promotionCompositeLower, SWT.CHECK);
		openReportWorkItemButton.setText(Messages.AbstractAutomationWorkItemWizardPage_TEXT_OPENREPORTITEM);
		openReportWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());
		openReportWorkItemButton.addSelectionListener(this);		
	}	
	
	/**
	 * Create custom controls at the end of the page. 
	 * Override this if you need custom behavior here
	 * 
	 * @param parent
	 */
	public void createCustomContentLower(Composite parent) {
		// nothing to do by default
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		// No default selection
	}

	/**
	 * Update the selection results in the configuration object and the page state
	 * when a work item is checked or unchecked.
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		// The order matters: the configuration is updated first, then the buttons, then
		// validation.
		updateSelectionResults();
		updateSelectionState();
		validate();
	}

	/**
	 * Copies the current checked elements into the configuration as a list wrapping the array; it
	 * is called after every programmatic check change because those fire no listener.
	 */
	private void updateSelectionResults() {
		Object[] checkedElements = workItemTableViewer.getCheckedElements();
		Collection checkedList = Arrays.asList(checkedElements);
		configuration.setSelectionResult( (List<IWorkItemHandle>) checkedList);
	}
	
	/**
	 * Set enablement of the Select All and Select None buttons 
	 */
	private void updateSelectionState() {
		// Select All is on unless every row is checked, and Select None is on unless none are.
		// Example: 3 of 3 checked disables Select All; an empty table gives 0 and 0, disabling
		// both.
		int numberChecked = workItemTableViewer.getCheckedElements().length;
		int totalItems = workItemTableViewer.getTable().getItemCount();
		this.selectAllButton.setEnabled(numberChecked != totalItems);
		this.selectNoneButton.setEnabled(numberChecked != 0);
	}

	/**
	 * Validate the build definition and update the isPageComplete and messgae status
	 */
	protected void validate() {
		// Rules: without packaging, at least one checked work item and a recorded definition are
		// required. With packaging, work items are optional but a definition is not. If those
		// pass, validateDefinition has the final say.
		IStatus status = Status.OK_STATUS;

		// check the checked work items
		if (workItemTableViewer.getCheckedElements().length == 0) {
			// no workitems checked
			if (workItemType == null || !workItemType.equals("packaging")) { //$NON-NLS-1$
				// Packaging doesn't require work items
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui", //$NON-NLS-1$
					Messages.AbstractAutomationWorkItemWizardPage_ERROR_SELECTWORKITEM); 
			} else {
				// workItemType is "packaging"
				if (this.definitionText.getData() == null) {
					// and no definition selected
					status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui", //$NON-NLS-1$
						Messages.AbstractAutomationWorkItemWizardPage_ERROR_SELECTDEFINITION); 
				} else {
					// and selected definition is valid for workItemType 
					status = validateDefinition();
				}
			}
		} else if (this.definitionText.getData() == null) {
			// workitems checked
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.automation.ui", //$NON-NLS-1$
				Messages.AbstractAutomationWorkItemWizardPage_ERROR_SELECTDEFINITION);
		} else {			
			// workitems checked and a definition selected
			status = validateDefinition();
		}

		// An error both shows its message and blocks the page; OK clears any earlier message.
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	/**
	 * Performs type-specific validation of the build definition
	 * 
	 * @return status of the definition
	 */
	protected IStatus validateDefinition() {
		// Default accepts any definition; subclasses override it to reject definitions unsuited to
		// their type.
		return Status.OK_STATUS;
	}
	
	/**
	 * Perform the logic to set the enablement of the build options button based on the definition
	 */
	protected void updateBuildOptionsState() {
		// The disposed check lets the fetch result handler call this after the page's widgets are
		// gone.
		if (buildOptionsButton != null && !buildOptionsButton.isDisposed()) {
			buildOptionsButton.setEnabled(definitionText.getData() != null && getBuildOptionsState());
		}
	}
	
	/**
	 * Default allows build options; the button still needs a recorded definition to be enabled.
	 */
	protected boolean getBuildOptionsState() {
		// enabled by default
		return true;
	}

	/**
	 * Returns the Help ID for this Wizard Page 
	 * 
	 * @return the Help 
	 */
	protected String getHelpText() {
		// Returning null skips registering help when the page becomes visible.
		return null;
	}
	
	/**
	 * Set the work item type this wizard handles.
	 * 
	 * @param workItemType
	 */
	protected void setWorkItemType(String workItemType) {
		// The button layout reads this in createDefinitionSelection, so it must be set before
		// createControl to affect it; validate reads it on every call.
		this.workItemType = workItemType;
	}	
	
	/**
	 * Called when this page is visible. Overrrides setVisible in WizardPage. 
	 */
	@Override
	public void setVisible(boolean visible) {
		// Revalidates each time the page is shown, so its message and completion match the current
		// state.
		super.setVisible(visible);
		if (visible) {
			validate();
			String helpText = getHelpText();
			if (helpText != null) {
				// The help id is attached to the page's top control.
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
			}
		}
	}

	/**
	 * Return a process area handle for this page.
	 * @return a process area handle or null
	 */
	protected IProcessAreaHandle getProcessAreaHandle() {
		// Derived from the chosen definition; with none chosen the result is null.
		IBuildDefinition buildDef = configuration.getChosenDefinition();
		if( buildDef != null ) {
			return buildDef.getProcessArea();
		}
		
		return null;
	}
	
	/**
	 * Convenience method to return the repository connection.
	 * @return a repository connection
	 */
	protected ITeamRepository getTeamRepository() {
		// Returns whatever the constructor or later setters stored; it may be null if the
		// selection gave no repository.
		return configuration.getTeamRepository();
	}

	/**
	 * Convenience method to return the complete process area.
	 * @return the complete process area or null
	 * @throws TeamRepositoryException if something went wrong
	 */
	protected IProcessArea getProcessArea() throws TeamRepositoryException {
		IProcessAreaHandle pAHandle = getProcessAreaHandle();
		if( pAHandle != null ) {
			// Fetches the full process area from the repository, a blocking call that can throw
			// TeamRepositoryException.
			return (IProcessArea) getTeamRepository().itemManager().fetchCompleteItem(pAHandle, IItemManager.DEFAULT, null);
		}
		return null;	
	}

}
