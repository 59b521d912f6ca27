/*
 * Shows a checkbox table of work items so the user can pick the value of a build definition's
 * schedule property, stored as a semicolon-separated list of work item UUIDs. The constructor
 * keeps the incoming value, createWorkItemTable turns it back into handles that become the viewer
 * input and start out checked, and the buttons add items from a chooser or from saved queries,
 * merging them by UUID. okPressed writes the checked items back into the string that
 * getSchedulePropertyValue returns. While rows are drawn, the label provider fetches each work
 * item in a job it waits on, and records UUID-to-ID labels in a map the caller can read.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.ui.properties.AbstractSchedulePropertyDialog;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableContentProvider;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableLabelProvider;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.internal.ui.wizards.PackagingWorkItemChooser;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The dialog listens to its own buttons and to check changes in the viewer, so widgetSelected
 * tells the buttons apart by event source.
 */
public class PackageWorkItemSchedulePropertyDialog extends AbstractSchedulePropertyDialog implements SelectionListener, ICheckStateListener {

	/**
	 * Holds semicolon-separated UUID values; an empty string means nothing is selected, and the
	 * value changes only when OK is pressed.
	 */
	private String selectionValue = "";
	private final ITeamRepository fTeamRepository;
	private final IBuildDefinition fWorkingCopy;
	/**
	 * Filled only as a side effect of drawing the ID column, so a work item gets an entry only
	 * once its ID cell has been rendered; keys are UUID values and values are the numeric IDs as
	 * text.
	 */
	private final Map<String, String> fUUIDLabelMap;
	// WorkItem components.
	private Table workItemTable;
	private CheckboxTableViewer workItemTableViewer;
	/**
	 * Created lazily by getCommonContentProvider; the viewer and the add logic use this same
	 * instance, so appending to its list is what the viewer shows after a refresh.
	 */
	private WorkItemTableContentProvider fWorkItemTableContentProvider = null;
	private WorkItemTableLabelProvider fWorkItemTableLabelProvider = null;
	private Button selectAllButton;
	private Button selectNoneButton;
	private Button addWorkItemButton;
	private Button queryWorkItemButton;

	/**
	 * Keeps its own list of handles, and getElementsAsList hands out that live list, which
	 * widgetSelected appends to directly before refreshing.
	 */
	protected class WorkItemTableContentProvider extends AbstractWorkItemTableContentProvider {
		private List<IWorkItemHandle> contentList = null;

		public Object[] getElements(Object inputElement) {
			// Returns null until some non-null input has been set.
			return (contentList == null) ? null : contentList.toArray();
		}

		public void dispose() {
			if (contentList != null) {
				contentList.clear();
			}
		}

		/**
		 * A null input is ignored and the previous rows stay; any other input clears the list and
		 * refills it.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			Object input = newInput;
			if (input == null) {
				return;
			}

			if (contentList == null) {
				contentList = new ArrayList<IWorkItemHandle>();
			} else {
				if (!contentList.isEmpty()) {
					contentList.clear();
				}
			}

			// Accepts either one handle or a list whose first element is a handle. Callers in this
			// class only pass non-empty lists, since get(0) needs at least one element.
			if (input instanceof IWorkItemHandle) {
				contentList.add((IWorkItemHandle) input);
			} else if (input instanceof List<?> &&
					((List<?>) input).get(0) instanceof IWorkItemHandle) {
				// The elements are copied into this provider's own list, so later changes to the
				// caller's list do not reach the table.
				contentList.addAll((List<IWorkItemHandle>) input);
			}
		}

		public List<IWorkItemHandle> getElementsAsList()
		{
			return contentList;
		}
	}

	/**
	 * A single currentText field carries the result from the background job to the caller, and
	 * each call overwrites it.
	 */
	protected class WorkItemTableLabelProvider extends AbstractWorkItemTableLabelProvider {
		private String currentText = null;

		public Image getColumnImage(Object item, int columnIndex) {
			return null;
		}

		/**
		 * Runs a job that fetches the full work item and then joins it, so the caller waits for
		 * the text. Column 0 gives the numeric ID (work item 1234 yields "1234") and records it in
		 * the label map; any other column gives the plain-text summary. If the fetch throws, the
		 * job ends with CANCEL_STATUS and the text from the previous call is returned (null on the
		 * first call).
		 */
		public String getColumnText(final Object item, final int col) {
			final IWorkItemHandle itemHandle = (IWorkItemHandle)item;
			final IWorkItemClient workItemClient = (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
			Job resolveWorkItemJob = new Job(Messages.PackageWorkItemWizardPage_JOBNAME_RESOLVEWORKITEM) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					IWorkItem workItem = null;
					try {
						workItem = (IWorkItem)workItemClient.getAuditableCommon().resolveAuditable(itemHandle, IWorkItem.FULL_PROFILE, null);
						if (col == 0) {
							int itemId = workItem.getId();
							setCurrentText(String.valueOf(itemId));
							fUUIDLabelMap.put(workItem.getItemId().getUuidValue(), String.valueOf(workItem.getId()));
						} else {
							setCurrentText(workItem.getHTMLSummary().getPlainText());
						}
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			// Marked as a non-user job, so it is not presented as a task the user started.
			resolveWorkItemJob.setUser(false);
			resolveWorkItemJob.schedule();
			try {
				// Blocks the calling thread until the fetch ends; without the join, currentText
				// would be read before the job set it. On interruption the current text is
				// returned as it stands.
				resolveWorkItemJob.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getCurrentText();
		}

		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {}

		private String getCurrentText() {
			return currentText;
		}

		private void setCurrentText(String currentText) {
			this.currentText = currentText;
		}

	}

	/**
	 * initialSelectionValue must not be null, since equalsIgnoreCase is called on it; an empty
	 * value leaves selectionValue as "".
	 */
	public PackageWorkItemSchedulePropertyDialog(Shell parentShell, ITeamRepository repository,
			IBuildDefinition workingCopy, String initialSelectionValue) {
		super(parentShell);
		this.fTeamRepository = repository;
		this.fWorkingCopy = workingCopy;
		this.fUUIDLabelMap = new HashMap<String, String>();
		if (!initialSelectionValue.equalsIgnoreCase("")) {
			selectionValue = initialSelectionValue;
		}
	}

	/**
	 * Places a message label across three grid columns above the work item table.
	 */
	protected void createScheduleDialogArea(Composite parent) {
		Label actionLabel = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(actionLabel);
		actionLabel.setText(Messages.PackageWorkItemSchedulePropertyDialog_MESSAGE);

		// work item table
		createWorkItemTable(parent);
	}

	/**
	 * Builds a two-column area: the checkbox table on the left and a column of buttons on the
	 * right.
	 */
	private void createWorkItemTable(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);		
		tableComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).create());
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create()); 

		Composite wiTableComposite = new Composite(tableComposite, SWT.NONE);
		workItemTable = new Table(wiTableComposite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		workItemTable.setHeaderVisible(true);
		workItemTable.setLinesVisible(true);
		// Column weights 20 and 80 give the ID column about a fifth of the table width and the
		// summary the rest.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// 1. ID column
		TableColumn idColumn = new TableColumn(this.workItemTable, SWT.NONE, 0);
		idColumn.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_ID);
		tableColumnLayout.setColumnData(idColumn, new ColumnWeightData(20));
		// 2. Summary column
		TableColumn summaryColumn = new TableColumn(this.workItemTable, SWT.NONE, 1);
		summaryColumn.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_COLUMN_SUMMARY);
		tableColumnLayout.setColumnData(summaryColumn, new ColumnWeightData(80));
		wiTableComposite.setLayout(tableColumnLayout);
		// The -1 keeps the default width while asking for a height of 150 pixels.
		GridDataFactory.fillDefaults().indent(5, 0).hint(-1, 150).grab(true, true).applyTo(wiTableComposite);
		workItemTable.pack();

		// The providers must be set before setInput, since the viewer uses them to build rows.
		this.workItemTableViewer = new CheckboxTableViewer(workItemTable);
		AbstractWorkItemTableContentProvider workItemTableContentProvider = getCommonContentProvider();
		AbstractWorkItemTableLabelProvider workItemTableLabelProvider = getCommonLabelProvider();
		this.workItemTableViewer.setContentProvider(workItemTableContentProvider);
		this.workItemTableViewer.setLabelProvider(workItemTableLabelProvider);

		// Splits the stored value on ";" and turns each UUID into a handle with no state ID; for
		// example "A;B" gives two rows, both checked. StringTokenizer skips empty tokens, so a
		// value made only of separators yields no rows and no input is set.
		if (!selectionValue.equalsIgnoreCase("")) {
			ArrayList<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();
			StringTokenizer strTokenizer = new StringTokenizer(selectionValue, ";");
			while (strTokenizer.hasMoreElements()) {
				String workItemUUID = (String)strTokenizer.nextToken();
				workItemList.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUID), null));
			}
			if (!workItemList.isEmpty()) {
				this.workItemTableViewer.setInput(workItemList);
				this.workItemTableViewer.setCheckedElements(workItemList.toArray());
			}
		}
		// Keeps the button enabled states in step with the boxes the user toggles.
		this.workItemTableViewer.addCheckStateListener(this);

		Composite buttonComposite = new Composite(tableComposite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

		// 1. the "Select All" button
		selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_SELECTALL);
		selectAllButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectAllButton.addSelectionListener(this);

		// 2. the "Deselect All" button
		selectNoneButton = new Button(buttonComposite, SWT.PUSH);
		selectNoneButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectNoneButton.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_DESELECTALL);
		selectNoneButton.addSelectionListener(this);

		// 3. the "Add Work Item" button
		addWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		addWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addWorkItemButton.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_ADD);
		addWorkItemButton.addSelectionListener(this);


		// 4. the "Run Query" button
		queryWorkItemButton = new Button(buttonComposite, SWT.PUSH);
		queryWorkItemButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		queryWorkItemButton.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_WORKITEM_TABLE_BUTTON_RUNQUERY);
		queryWorkItemButton.addSelectionListener(this);
	}

	/**
	 * Fetches the complete process area that owns the build definition, or returns null when there
	 * is no working copy or it names no process area.
	 */
	protected IProcessArea getProcessArea() throws TeamRepositoryException {
		IProcessAreaHandle paHandle = getProcessAreaHandle();
		if (paHandle != null) {
			return (IProcessArea)fTeamRepository.itemManager().fetchCompleteItem(paHandle, 0, null);
		}
		return null;
	}

	protected IProcessAreaHandle getProcessAreaHandle() {
		if (fWorkingCopy != null) {
			return fWorkingCopy.getProcessArea();
		}
		return null;
	}

	/**
	 * Handles all four buttons, then updates the Select All and Deselect All states from the new
	 * check counts.
	 */
	public void widgetSelected(SelectionEvent event) {
		Object eventSource = event.getSource();
		if (eventSource == addWorkItemButton) {
			// A new chooser is opened each time; nothing changes unless it closes with OK and
			// returns at least one item.
			AbstractWorkItemChooser chooserDialog = getWorkItemChooser();
			if (chooserDialog.open() == Window.OK) {
				List<IWorkItemHandle> chosenItems = chooserDialog.getChosenWorkItems();
				if ((chosenItems != null) && (!chosenItems.isEmpty())) {
					// get current contents
					List<IWorkItemHandle> currentContents =
							((AbstractWorkItemTableContentProvider)workItemTableViewer.getContentProvider()).getElementsAsList();
					// Indexes the current rows by UUID so chosen items already in the table are
					// skipped. With rows A and B and a choice of B and C, only C is appended and
					// checked, and B keeps its current check state.
					HashMap<String, IWorkItemHandle> currentMap = new HashMap<String, IWorkItemHandle>();
					if (currentContents != null) {
						for (IWorkItemHandle existingItem : currentContents) {
							currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
						}
					}

					// add to viewer
					List<IWorkItemHandle> itemsToCheck = new ArrayList<IWorkItemHandle>();
					// With no rows yet, the chosen list becomes the input as is and every chosen
					// item is checked.
					if ((currentContents == null) || currentContents.isEmpty()) {
						// empty input, just set contents
						workItemTableViewer.setInput(chosenItems);
						workItemTableViewer.setCheckedElements(chosenItems.toArray());
					} else {
						// non-empty input
						for (IWorkItemHandle newItem : chosenItems) {
							String newItemID = newItem.getItemId().getUuidValue();
							if (!currentMap.containsKey(newItemID)) {
								currentMap.put(newItemID, newItem);
								// Appends straight to the provider's live list instead of calling
								// setInput, so the rows already there keep their check states
								// after the refresh.
								currentContents.add(newItem);
								itemsToCheck.add(newItem);
							}
						}
					}
					workItemTableViewer.refresh();

					if (!itemsToCheck.isEmpty()) {
						List<Object> allItemsToCheck = new ArrayList<Object>();
						// setCheckedElements replaces the whole checked set, so the items already
						// checked are merged with the new ones before the call.
						Object[] existingCheckedElements = workItemTableViewer.getCheckedElements();
						allItemsToCheck.addAll(Arrays.asList(existingCheckedElements));
						allItemsToCheck.addAll(itemsToCheck);
						workItemTableViewer.setCheckedElements(allItemsToCheck.toArray());
						workItemTableViewer.refresh();
					}
				}
			}
		} else if (eventSource == selectAllButton) {
			workItemTableViewer.setAllChecked(true);
		} else if (eventSource == selectNoneButton) {
			workItemTableViewer.setAllChecked(false);
		} else if (eventSource == queryWorkItemButton) {
			// Opens a query picker restricted to the project areas connected for this repository.
			QuerySelectionDialog queryDialog =
					new QuerySelectionDialog(getShell());
			queryDialog.setTitle(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemWizardPage_QUERYSELECTION_DIALOG_TITLE);
			ITeamRepository currentRepo = fTeamRepository;
			if (currentRepo != null) {
				List connectedProjectAreas =
						ConnectedProjectAreaRegistry.getDefault().
						getConnectedProjectAreas(currentRepo);
				queryDialog.configureProjectAreas(connectedProjectAreas);
			}
			if (queryDialog.open() == org.eclipse.jface.window.Window.OK) {
				final List<IWorkItemHandle> workItemList = new ArrayList<IWorkItemHandle>();
				final List<IQueryDescriptorHandle> queryList = queryDialog.getSelectedQueries();
				IProgressService ps = PlatformUI.getWorkbench().getProgressService();
				try {
					// busyCursorWhile runs the work off the UI thread while showing a busy cursor;
					// results are gathered in the final workItemList. Each selected query is
					// resolved and its results read one by one; if one query fails, its exception
					// is printed and the loop moves on to the next query.
					ps.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							for (IQueryDescriptorHandle query : queryList) {
								IQueryClient queryClient =
										(IQueryClient) fTeamRepository.getClientLibrary(IQueryClient.class);
								IQueryDescriptor queryDescriptor = null;
								try {
									queryDescriptor =
											(IQueryDescriptor) queryClient.getAuditableCommon().resolveAuditable(query, IQueryDescriptor.FULL_PROFILE, null);
								} catch (TeamRepositoryException e1) {
									e1.printStackTrace();
								}
								if (queryDescriptor != null) {
									// SMALL_PROFILE is enough here because only each result's
									// handle is kept.
									IQueryResult<IResolvedResult<IWorkItem>> queryResults = queryClient.getResolvedQueryResults(queryDescriptor, IWorkItem.SMALL_PROFILE);
									IResolvedResult<IWorkItem> resolvedItems = null;
									try {
										while (queryResults.hasNext(null)) {
											resolvedItems = queryResults.next(null);
											workItemList.add((IWorkItemHandle) resolvedItems.getItem().getItemHandle());
										}
									} catch (TeamRepositoryException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Merges the query results exactly as the add branch merges chooser results. When
				// the table is empty, the whole list is set as input without removing repeats;
				// repeats are filtered only when the table already has rows.
				if ((workItemList != null) && (!workItemList.isEmpty())) {
					// get current contents
					List<IWorkItemHandle> currentContents =
							((AbstractWorkItemTableContentProvider)workItemTableViewer.getContentProvider()).getElementsAsList();
					HashMap<String, IWorkItemHandle> currentMap = new HashMap<String, IWorkItemHandle>();
					if (currentContents != null) {
						for (IWorkItemHandle existingItem : currentContents) {
							currentMap.put(existingItem.getItemId().getUuidValue(), existingItem);
						}
					}

					// add to viewer
					List<IWorkItemHandle> itemsToCheck = new ArrayList<IWorkItemHandle>();
					if ((currentContents == null) || currentContents.isEmpty()) {
						// empty input, just set contents
						workItemTableViewer.setInput(workItemList);
						workItemTableViewer.setCheckedElements(workItemList.toArray());
					} else {
						// non-empty input
						for (IWorkItemHandle newItem : workItemList) {
							String newItemID = newItem
									.getItemId().getUuidValue();
							if (!currentMap.containsKey(newItemID)) {
								currentMap.put(newItemID, newItem);
								currentContents.add(newItem);
								itemsToCheck.add(newItem);
							}
						}
					}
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
			}
		}
		updateSelectionState();
	}

	/**
	 * Returns a new packaging chooser bound to this dialog's shell and repository on each call.
	 */
	public AbstractWorkItemChooser getWorkItemChooser() {
		return new PackagingWorkItemChooser(getShell(), this.fTeamRepository);
	}

	/**
	 * Creates the content provider once and returns the same instance afterwards, so the viewer
	 * and later lookups share one list.
	 */
	public AbstractWorkItemTableContentProvider getCommonContentProvider() {
		if (fWorkItemTableContentProvider == null) {
			fWorkItemTableContentProvider = new WorkItemTableContentProvider();
		}
		return fWorkItemTableContentProvider;
	}

	/**
	 * Creates the label provider once and returns the same instance on every later call.
	 */
	public AbstractWorkItemTableLabelProvider getCommonLabelProvider() {
		if (fWorkItemTableLabelProvider == null) {
			fWorkItemTableLabelProvider = new WorkItemTableLabelProvider();
		}
		return fWorkItemTableLabelProvider;
	}

	@Override
	protected String getScheduleDialogHelpId() {
		return null;
	}

	@Override
	protected String getSchedulePropertyEditorTitle() {
		return Messages.PackageWorkItemSchedulePropertyDialog_TITLE;
	}

	@Override
	public String getSchedulePropertyValue() {
		return selectionValue;
	}

	/**
	 * Returns the live map rather than a copy, so entries added by later rendering show up in it.
	 */
	public Map<String, String> getWorkItemUUIDToLabelMap() {
		return this.fUUIDLabelMap;
	}

	public void widgetDefaultSelected(SelectionEvent e) {}


	public void checkStateChanged(CheckStateChangedEvent event) {
		updateSelectionState();
	}

	/**
	 * Select All is enabled unless every row is checked, and Deselect All is enabled while any row
	 * is checked. With three rows all checked, Select All is off and Deselect All is on; with no
	 * rows, both are off.
	 */
	private void updateSelectionState() 
	{
		int numberChecked = workItemTableViewer.getCheckedElements().length;
		int totalItems = workItemTableViewer.getTable().getItemCount();

		selectAllButton.setEnabled(numberChecked != totalItems);
		selectNoneButton.setEnabled(numberChecked != 0);
	}

	@Override
	protected void okPressed() {
		updateSelectionValue();	
		setReturnCode(OK);
		close();
	}

	/**
	 * Joins the UUIDs of the checked items with ";" in the order the viewer reports them, adding
	 * the separator only once the string is non-empty. Checked A and B give "A;B", and nothing
	 * checked gives "".
	 */
	private void updateSelectionValue() {
		String workItemList = new String("");
		List<? extends IWorkItemHandle> checkedList = (List<? extends IWorkItemHandle>)Arrays.asList(this.workItemTableViewer.getCheckedElements());
		for (IWorkItemHandle checkedWorkItem : checkedList) {
			if (!workItemList.equalsIgnoreCase("")) {
				workItemList = workItemList.concat(";");
			}
			UUID workItemUUID = checkedWorkItem.getItemId();
			String workItemUUIDValue = workItemUUID.getUuidValue();
			workItemList = workItemList.concat(workItemUUIDValue);
		}
		selectionValue = workItemList;
	}

	@Override
	protected int getDialogWidthHint() {
		return 500;
	}
}
