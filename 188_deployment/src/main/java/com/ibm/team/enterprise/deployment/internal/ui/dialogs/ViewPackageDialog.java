/*
 * Shows the packages passed in as a sortable table so the user can pick one, and shows the
 * contents of whichever row is selected. Each row starts as a pending entry. A background job
 * finds the build engine that supports the deployment definition, reads that deployment's load and
 * deploy records, and fills in the loaded and deployed columns of the shared row list. Selecting a
 * row starts a second background job that fetches the package and builds a tree of its resources,
 * grouped by container type. Both jobs hand their results to the UI thread through a UIJob that
 * first checks whether the widgets were disposed.
 */
package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.automation.ui.table.AutomationCategoryNode;
import com.ibm.team.enterprise.automation.ui.table.AutomationViewerComparator;
import com.ibm.team.enterprise.build.client.deployment.IDeploymentJFSClient;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;

/**
 * SelectionStatusDialog whose result is a one-element list holding the chosen SelectPackageMember
 * row, set in okPressed rather than in computeResult.
 */
public class ViewPackageDialog extends SelectionStatusDialog
{
	private final ITeamRepository repo;
	/**
	 * Used twice: to find the engine whose supported definitions include it, and as a key when
	 * fetching the deployment record.
	 */
	private final UUID deploymentDefinitionUUID;
	private final UUID packageDefinitionUUID;
	private final String template;
	/**
	 * One row per package handle, in handle order. The background query job changes the loaded and
	 * deployed values of these rows in place, then a UI refresh redraws them.
	 */
	private final ArrayList<SelectPackageMember> querying = new ArrayList<SelectPackageMember>();
	private AutomationViewerComparator comparatorPackage;
	private AutomationViewerComparator comparatorPackageDetails;
	/**
	 * Starts as the first handle passed to the constructor, if there is one, and is replaced each
	 * time the table selection changes.
	 */
	private IPackageHandle packageHandle;
	private IPackageJFSClient client;
	private Iterator<Resource> resource;
	private Composite detailsComposite;
	private IPackage pkg;
	private Label packageDef;
	private Label locationLabel;
	private Label timestampLabel;
	private Table selectPackageTable;
	private TableViewer selectPackageTableViewer;
	private Tree packageDetailsTree;
	private TreeViewer packageDetailsTreeViewer;
	/**
	 * Texts from the last package fetched by the details job, empty until a row has been selected.
	 * The UI thread copies them through final locals.
	 */
	private String packageL = "";
	private String locationL = "";
	private String timestampL = "";
	/**
	 * Only picks which description text is shown above the table.
	 */
	private boolean isSelectingForRollback = false;
	private List<Container> packageContainer;
	private List<IDeployInfo> deployInfo;
	private List<ILoadInfo> loadInfo;
	/**
	 * Never null once the constructor has run, because a null argument is replaced with an empty
	 * list.
	 */
	private List<IPackageHandle> packageHandles = null;

	/**
	 * A null handle list gives the "unavailable" title and an empty table. Any other list, even an
	 * empty one, gives the normal title.
	 */
	public ViewPackageDialog(Shell parent, ITeamRepository repo, List<IPackageHandle> packageHandles, UUID element, UUID packageDefinitionUUID, String template, boolean isSelectingForRollback)
	{
		super(parent);
		setHelpAvailable(false);
		this.repo = repo;
		this.deploymentDefinitionUUID = element;
		this.packageDefinitionUUID = packageDefinitionUUID;
		this.template = template;
		this.isSelectingForRollback = isSelectingForRollback;
		if(packageHandles != null)
		{
			this.packageHandles = packageHandles;
			setTitle(Messages.ViewPackageDialog_TITLE);
		}
		else
		{
			this.packageHandles = Collections.emptyList();
			setTitle(Messages.ViewPackageDialog_TITLE_UNAVAILABLE);
		}
		if(this.packageHandles.size() > 0)
		{
		this.packageHandle = packageHandles.get(0);
		}
	}

	/**
	 * Left empty because okPressed sets the result directly from the table selection.
	 */
	@Override
	protected void computeResult()
	{
	}

	@Override
	protected void okPressed()
	{
		// Takes only the first selected row, so the result always has exactly one entry. The
		// double-click listener uses this same path.
		ArrayList<SelectPackageMember> resultList = new ArrayList<SelectPackageMember>();
		resultList.add((SelectPackageMember) ((IStructuredSelection) selectPackageTableViewer.getSelection()).getFirstElement());
			setResult(resultList);
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setMinimumSize(550,330); //make the minimum width of the dialog 550
		Display display = Display.getCurrent();
		final Monitor primary = display.getPrimaryMonitor ();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on the primary monitor, not on the parent. For example, with monitor
		// x=0, width=1920 and shell width 550: x = 0 + (1920-550)/2 = 685.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	private ITeamBuildClient getBuildClient() throws IOException, TeamRepositoryException
	{
		// Needed by the query iterator in getBuildEngines.
		return ClientFactory.getTeamBuildClient(repo);
	}

	@SuppressWarnings("synthetic-access")
	protected SelectionListener getPackageColumnSelectionListener(final Table table, final TableColumn column, final int columnNum)
	{
		SelectionListener l = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				comparatorPackage.setColumn(columnNum);
				if(table.getSortColumn() == column)
				{
					// currently sorted by same column - switch sort direction
					if(table.getSortDirection() == SWT.DOWN)
					{
						table.setSortDirection(SWT.UP);
					}
					else
					{
						table.setSortDirection(SWT.DOWN);
					}
				}
				else
				{
					// sort column changed - switch ascending/descending to default
					table.setSortColumn(column);
					table.setSortDirection(SWT.UP);
				}

				selectPackageTableViewer.refresh();
			}
		};

		return l;
	}

	@SuppressWarnings("synthetic-access")
	protected SelectionListener getDetailsColumnSelectionListener(final Tree tree, final TreeColumn column, final int columnNum)
	{
		SelectionListener l = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				comparatorPackageDetails.setColumn(columnNum);
				if(tree.getSortColumn() == column)
				{
					// currently sorted by same column - switch sort direction
					if(tree.getSortDirection() == SWT.DOWN)
					{
						tree.setSortDirection(SWT.UP);
					}
					else
					{
						tree.setSortDirection(SWT.DOWN);
					}
				}
				else
				{
					// sort column changed - switch ascending/descending to default
					tree.setSortColumn(column);
					tree.setSortDirection(SWT.UP);
				}

				packageDetailsTreeViewer.refresh();
			}
		};

		return l;
	}

	/**
	 * Fetches all build engines in the repository, skipping any that could not be fetched.
	 * @param monitor progress monitor
	 * @return the build engines
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected List<IBuildEngine> getBuildEngines(IProgressMonitor monitor) throws TeamRepositoryException, IOException
	{
		// Reads the engine handles in pages of 512 and fetches the full item for each page, so a
		// large repository is never fetched in one call.
		IItemManager itemManager = repo.itemManager();

		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);

		// Create the query iterator
		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
				getBuildClient(),
				itemQuery,
				IQueryService.EMPTY_PARAMETERS);

		// fetch the engines in batches
		List<IBuildEngineHandle> engineHandles = null;
		// A LinkedList keeps removal cheap in the null-filtering pass below.
		LinkedList<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();

		while (iter.hasNext(monitor)) {
			engineHandles = iter.next(512, monitor);
			buildEngines.addAll(itemManager.fetchCompleteItems(engineHandles, 1, monitor));
		}

		// Entries that fetchCompleteItems could not return come back as null and are dropped here,
		// so callers can read each engine without checking for null.
		Iterator<IBuildEngine> enginesIter = buildEngines.iterator();
		while (enginesIter.hasNext()) {
			IBuildEngine next = enginesIter.next();
			if (next == null) {
				enginesIter.remove();
			}
		}

		return buildEngines;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// apply the font to the whole dialog
		Dialog.applyDialogFont(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		// Grabs vertical space only, so extra height goes to this composite and the width follows
		// the contents.
		GridData data =
			GridDataFactory.fillDefaults().grab(false, true).create();
		composite.setLayoutData(data);

		// Add label for describing this dialog box
		Label viewPackageLabel = new Label(composite, SWT.NONE);

		// Only the label text differs between the rollback and normal modes; the table and details
		// layout are the same.
		if(isSelectingForRollback == false)
		{
			viewPackageLabel.setText(Messages.ViewPackageDialog_DIALOG_DESCRIPTION);
		}
		else
		{
			viewPackageLabel.setText(Messages.ViewPackageDialog_DIALOG_DESCRIPTION_ROLLBACK);
		}

		//get Select Package Table
		Composite selectPackageTableComposite = new Composite(composite,SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		selectPackageTableComposite.setLayout(tableColumnLayout);
		// Sets a height hint of 150 pixels so the table does not grow with the number of rows.
		GridDataFactory.fillDefaults().indent(5,0).hint(-1, 150).grab(true, false).applyTo(selectPackageTableComposite);

		selectPackageTable = new Table(selectPackageTableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);

		TableColumn packageColumn = new TableColumn (selectPackageTable, SWT.LEFT, 0);
		packageColumn.setText(Messages.ViewPackageDialog_PACKAGE_COLUMN);
		// The column weights 35/30/30 are relative shares of the table width that
		// TableColumnLayout spreads out when the table is resized.
		tableColumnLayout.setColumnData(packageColumn, new ColumnWeightData(35));
		packageColumn.addSelectionListener(getPackageColumnSelectionListener(selectPackageTable, packageColumn, 0));

		TableColumn loadColumn = new TableColumn (selectPackageTable, SWT.LEFT, 1);
		loadColumn.setText(Messages.ViewPackageDialog_LOADED_COLUMN);
		tableColumnLayout.setColumnData(loadColumn, new ColumnWeightData(30));
		loadColumn.addSelectionListener(getPackageColumnSelectionListener(selectPackageTable, loadColumn, 1));

		TableColumn deployColumn = new TableColumn (selectPackageTable, SWT.LEFT, 2);
		deployColumn.setText(Messages.ViewPackageDialog_PREVIOUSLY_DEPLOYED_COLUMN);
		tableColumnLayout.setColumnData(deployColumn, new ColumnWeightData(30));
		deployColumn.addSelectionListener(getPackageColumnSelectionListener(selectPackageTable, deployColumn, 2));

		selectPackageTable.pack ();

		selectPackageTableViewer = new TableViewer(selectPackageTable);
		selectPackageTable.setHeaderVisible (true);
		selectPackageTable.setLinesVisible (true);
		// The header starts as column 0 DOWN, and the comparator below is set to column 0, not
		// ascending, so the first drawn order matches the indicator.
		selectPackageTable.setSortColumn(selectPackageTable.getColumn(0));

		// Set the default sort direction
		selectPackageTable.setSortDirection(SWT.DOWN);

		SelectPackageTableContentProvider contentProvider = new SelectPackageTableContentProvider();
		SelectPackageTableLabelProvider labelProvider = new SelectPackageTableLabelProvider();
		selectPackageTableViewer.setContentProvider(contentProvider);
		selectPackageTableViewer.setLabelProvider(labelProvider);
		comparatorPackage = new AutomationViewerComparator();
		comparatorPackage.setColumn(0);
		comparatorPackage.setAscending(false);
		selectPackageTableViewer.setComparator(comparatorPackage);

		//listen to selection change on package table
		selectPackageTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				//get selected package
				SelectPackageMember selection = (SelectPackageMember) ((IStructuredSelection) selectPackageTableViewer.getSelection()).getFirstElement();

				//use handle to get UUIDs
				packageHandle = selection.getPackageHandle();

				//method to update Package Details from Selected Package from Select Package Table
				updatePackageDetailsSection(packageHandle);
			}
		});

		//double click to accept selection
		selectPackageTableViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				okPressed();
			}
		});

		//initialize table with Pending labels
		for(IPackageHandle packageHandle : packageHandles)
		{
		querying.add(new SelectPackageMember(packageHandle.getLabel(), Messages.ViewPackageDialog_PENDING_MSG, Messages.ViewPackageDialog_PENDING_MSG, packageHandle));
		selectPackageTableViewer.setInput(querying);
		}

		//Get the deployment information so we could update the table based on load and deploy
		Job job = new Job(Messages.ViewPackageDialog_QUERYING_DATA_JOB_NAME)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
				// Stays null when no engine lists the deployment definition; each row then ends
				// with the No label in both columns. The break only leaves the inner definition
				// loop, so the last matching engine found wins.
				UUID buildAgentUUID = null;
				try
				{
					for(IBuildEngine engine : getBuildEngines(new NullProgressMonitor()))
					{
						for(Object object : engine.getSupportedBuildDefinitions())
						{
							IBuildDefinitionHandle definition = (IBuildDefinitionHandle) object;
							if(definition.getItemId().equals(deploymentDefinitionUUID))
							{
								buildAgentUUID = engine.getItemId();
								break;
							}
						}
					}
				}
				catch (TeamRepositoryException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

				// Fetched once per handle with the same three UUIDs. Only the package handle
				// differs between the passes.
				IDeployment deploy = null;
				IDeploymentJFSClient deployJFS = (IDeploymentJFSClient)repo.getClientLibrary(IDeploymentJFSClient.class);

				for(IPackageHandle packageHandle : packageHandles)
				{
				String packages = packageHandle.getLabel();
				String hasLoaded = Messages.ViewPackageDialog_NO_LABEL;
				String hasDeployed = Messages.ViewPackageDialog_NO_LABEL;

				// Both columns start at No and switch to Yes only when a record matches. A package
				// with no matching records keeps No.
				if(buildAgentUUID != null)
				{
					try
					{
								deploy = deployJFS.getDeployment(packageDefinitionUUID, deploymentDefinitionUUID, buildAgentUUID);
						}
					catch (TeamRepositoryException e)
					{
						e.printStackTrace();
					}

					loadInfo = deploy.getLoadInfo();
					deployInfo = deploy.getDeployInfos();
					// Matches by comparing the handle's build result UUID with each record's
					// package result UUID. One matching load record is enough to mark the row as
					// loaded.
					for(ILoadInfo info : loadInfo)
					{
								//check to see if it's the same package
								if(packageHandle.getBuildResultUUID().equals(info.getPackageResultUUID())){
							hasLoaded = Messages.ViewPackageDialog_YES_LABEL;
						}
					}
					for(IDeployInfo infoD : deployInfo)
					{
								//check to see if it's the same package
								if(packageHandle.getBuildResultUUID().equals(infoD.getPackageResultUUID())){
							hasDeployed = Messages.ViewPackageDialog_YES_LABEL;
						}
					}
					}

					//find the same package in the table and set loaded and deployed
					for(SelectPackageMember query : querying)
					{
						if(query.getPackages().equals(packages))
				{
					query.setLoaded(hasLoaded);
					query.setPreviouslyDeployed(hasDeployed);
				}
					}
				}

				// Update the UI
				UIJob job = new UIJob(Messages.ViewPackageDialog_UPDATING_TABLE_JOB_NAME)
				{
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						if(!selectPackageTableViewer.getControl().isDisposed()) // check for disposal of the UI
						{
							selectPackageTableViewer.refresh();
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

		//initialize package details section
		Section detailsSection = new Section(composite, Section.TITLE_BAR);
		detailsSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(1));
		GridDataFactory.fillDefaults().grab(true, false).span(1,1).applyTo(detailsSection);
		detailsSection.setText(Messages.ViewPackageDialog_PACKAGE_DETAILS_SECTION_NAME);
		detailsComposite = new Composite(detailsSection, SWT.NONE);
		detailsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout detailsLayout = new GridLayout(3, false);
		layout.marginLeft = 10;
		detailsComposite.setLayout(detailsLayout);
		Label packageDefL = new Label(detailsComposite, SWT.NONE);
		packageDefL.setLayoutData(GridDataFactory.fillDefaults().span(1,0).create());
		packageDefL.setText(Messages.ViewPackageDialog_PACKAGE_LABEL);
		// Empty at creation, because packageL is only set once a row is selected and the details
		// job finishes.
		packageDef = new Label(detailsComposite, SWT.WRAP);
		packageDef.setLayoutData(GridDataFactory.fillDefaults().span(2,0).create());
		packageDef.setText(packageL);
		Label locationLabelL = new Label(detailsComposite, SWT.NONE);
		locationLabelL.setLayoutData(GridDataFactory.fillDefaults().span(1,0).create());
		locationLabelL.setText(Messages.ViewPackageDialog_LOCATION_LABEL);
		locationLabel = new Label(detailsComposite, SWT.WRAP);
		locationLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2,0).create());
		locationLabel.setText(locationL);
		Label timestampLabelL = new Label(detailsComposite, SWT.NONE);
		timestampLabelL.setLayoutData(GridDataFactory.fillDefaults().span(1,0).create());
		timestampLabelL.setText(Messages.ViewPackageDialog_TIMESTAMP_LABEL);
		timestampLabel = new Label(detailsComposite, SWT.NONE);
		timestampLabel.setLayoutData(GridDataFactory.fillDefaults().span(2,0).create());
		timestampLabel.setText(timestampL);

		//get Package Details Container
		Composite packageDetailsTreeComposite = new Composite(detailsComposite, SWT.NONE);
		final TreeColumnLayout treeColumnLayoutDetails = new TreeColumnLayout();
		packageDetailsTreeComposite.setLayout(treeColumnLayoutDetails);
		// Spans all 3 columns of the details grid, so the tree sits under both the captions and
		// the values.
		GridDataFactory.fillDefaults().indent(5,0).hint(-1, 150).grab(true, false).span(3, 1).applyTo(packageDetailsTreeComposite);

		//get Package Details Table
		packageDetailsTree = new Tree(packageDetailsTreeComposite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);

		//get Library Col
		if(template.contains("ibmi"))
		{
		TreeColumn containerColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 0);
		containerColumn.setText(Messages.ViewPackageDialog_LIBRARY_COLUMN);
		treeColumnLayoutDetails.setColumnData(containerColumn, new ColumnWeightData(40));
		containerColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, containerColumn, 0));

		TreeColumn objectColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 1);
		objectColumn.setText(Messages.ViewPackageDialog_OBJECT_COLUMN);
		treeColumnLayoutDetails.setColumnData(objectColumn, new ColumnWeightData(30));
		objectColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, objectColumn, 1));

		TreeColumn objectTypeColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 2);
		objectTypeColumn.setText(Messages.ViewPackageDialog_OBJECT_TYPE_COLUMN);
		treeColumnLayoutDetails.setColumnData(objectTypeColumn, new ColumnWeightData(30));
		objectTypeColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, objectTypeColumn, 2));
		}
		else if(template.contains("zos"))
		{
			TreeColumn containerColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 0);
			containerColumn.setText(Messages.ViewPackageDialog_PDS_COLUMN);
			treeColumnLayoutDetails.setColumnData(containerColumn, new ColumnWeightData(60));
			containerColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, containerColumn, 0));

			TreeColumn memberColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 1);
			memberColumn.setText(Messages.ViewPackageDialog_MEMBER_COLUMN);
			treeColumnLayoutDetails.setColumnData(memberColumn, new ColumnWeightData(20));
			memberColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, memberColumn, 1));

			TreeColumn changeTypeColumn = new TreeColumn(packageDetailsTree, SWT.LEFT, 2);
			changeTypeColumn.setText(Messages.ViewPackageDialog_CHANGE_TYPE_COLUMN);
			treeColumnLayoutDetails.setColumnData(changeTypeColumn, new ColumnWeightData(20));
			changeTypeColumn.addSelectionListener(getDetailsColumnSelectionListener(packageDetailsTree, changeTypeColumn, 2));
		}

		packageDetailsTree.pack ();

		packageDetailsTree.setHeaderVisible (true);
		packageDetailsTree.setLinesVisible (true);
		packageDetailsTree.setSortColumn(packageDetailsTree.getColumn(0));

		// Set the default sort direction
		packageDetailsTree.setSortDirection(SWT.UP);

		packageDetailsTreeViewer = new TreeViewer(packageDetailsTree);
		packageDetailsTreeViewer.setContentProvider(new PackageDetailsTreeContentsProvider());

		//set the table with labels
		packageDetailsTreeViewer.setLabelProvider(new PackageDetailsTableLabelProvider(template.contains("ibmi")));
		comparatorPackageDetails = new AutomationViewerComparator();
		// Sorts on column 0 to match the UP indicator set on the tree header.
		comparatorPackageDetails.setColumn(0);
		packageDetailsTreeViewer.setComparator(comparatorPackageDetails);

		detailsSection.setClient(detailsComposite);

		// Spans the full width of the three-column details grid as the last row.
		Label hiddenLabel = new Label(detailsComposite, SWT.NONE);
		hiddenLabel.setLayoutData(GridDataFactory.fillDefaults().span(3,0).create());
		hiddenLabel.setSize(1, 1);

		Dialog.applyDialogFont(parent);

		// Returns the parent, not the composite built above.
		return parent;
	}

	/**
	 *
	 * @param packageL package label
	 * @param locationL location
	 * @param timestampL timestamp
	 */
	public void updateLabels(String packageL, String locationL, String timestampL)
	{
		 packageDef.setText(packageL);
		 locationLabel.setText(locationL);
		 timestampLabel.setText(timestampL);
	        // Re-layout the parent so the labels are resized to their new text.
	        locationLabel.getParent().layout();
	}

	/**
	 *
	 * @param packageHandle package handle to use to get package details
	 */
	@SuppressWarnings("synthetic-access")
	protected void updatePackageDetailsSection(final IPackageHandle packageHandle)
	{
		Job ljob = new Job(Messages.ViewPackageDialog_GETTING_PACKAGE_INFORMATION_JOB_NAME)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// The client and pkg are stored in fields shared with any other running details
				// job.
				client = (IPackageJFSClient)repo.getClientLibrary(IPackageJFSClient.class);
				pkg = null;
				List<PackageDetailsMember> hfsFiles = new ArrayList<PackageDetailsMember>();
				List<PackageDetailsMember> nonHfsFiles = new ArrayList<PackageDetailsMember>();

				try
				{
					// The package is looked up by the handle's build result UUID and build
					// definition UUID.
					pkg = client.getPackage(packageHandle.getBuildResultUUID(), packageHandle.getBuildDefinitionUUID());
				}
				catch (TeamRepositoryException e)
				{
					e.printStackTrace();
				}

				// Written from the background thread. The final copies below carry them into the
				// UIJob.
				packageContainer = pkg.getContainers();
				packageL = pkg.getLabel();
				locationL = pkg.getLocation();
				String formatedTime = TimeFormatHelper.getDateString(pkg.getTimestamp());
				timestampL = formatedTime;
				for (Container container : packageContainer)
				{
					resource = container.getResourcesIterator();
					String containerName = container.getName();
					// The constant is compared first, so a container with a null type is simply
					// treated as not a directory.
					boolean hfs = "directory".equals(container.getType());
					while(resource.hasNext())
					{
						Resource resourceContainer = resource.next();
						String object = resourceContainer.getName();
						String objectType = resourceContainer.getIbmiType();
	   					// Each row keeps the container name, the resource name, the resource's IBM
	   					// i type and the resource itself. That type is read even for a zos
	   					// template.
	   					PackageDetailsMember mapping = new PackageDetailsMember(containerName, object, objectType, resourceContainer);
						if(hfs)
						{
							hfsFiles.add(mapping);
						}
						else
						{
							nonHfsFiles.add(mapping);
						}
					}
				}

				// For example, 3 directory resources and no others gives a flat list of 3 rows.
				// Both kinds present gives two category nodes with the resources as children. No
				// resources at all gives the empty non-directory list.
				final Object result;
				if (hfsFiles.isEmpty())
				{
					result = nonHfsFiles;
				}
				else
				{
					if(nonHfsFiles.isEmpty())
					{
						result = hfsFiles;
					}
					else
					{
						// The non-directory category is labeled for library objects or MVS
						// depending on the template, with rank 1. The directory category gets rank
						// 2.
						AutomationCategoryNode nonHfsCategory = new AutomationCategoryNode(template.contains("ibmi")?com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationConfigurationEditor_ADD_LIBRARY_OBJECTS:com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationConfigurationEditor_ADD_MVS, 1);
						nonHfsCategory.getChildren().addAll(nonHfsFiles);
						AutomationCategoryNode hfsCategory = new AutomationCategoryNode(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationConfigurationEditor_ADD_HFS, 2);
						hfsCategory.getChildren().addAll(hfsFiles);
						result = Arrays.asList(new AutomationCategoryNode[] { nonHfsCategory, hfsCategory });
					}
				}

				// Final copies let the anonymous UIJob read the values captured at this point,
				// even if the fields change later.
				final String packageLfinal = packageL;
				final String locationLfinal = locationL;
				final String timestampLfinal = timestampL;
				// Update the UI
				UIJob job = new UIJob(Messages.ViewPackageDialog_UPDATING_TABLE_JOB_NAME)
				{
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						// Skips the update if the dialog closed before the package was fetched.
						if(!packageDef.isDisposed()) // check for disposal of the UI
						{
							updateLabels(packageLfinal, locationLfinal, timestampLfinal);
							packageDetailsTreeViewer.setInput(result);
							// Opens the category nodes, so resources are visible without the user
							// expanding them.
							packageDetailsTreeViewer.expandAll();
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				return Status.OK_STATUS;
			}
		};
		ljob.schedule();
	}
}
