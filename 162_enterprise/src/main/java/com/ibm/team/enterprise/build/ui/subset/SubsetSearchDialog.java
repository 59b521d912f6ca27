/*
 * Lets the user pick contributors and then searches the project area for buildable subsets they
 * own, showing the results in the build subset view. Opening the dialog builds a one-column
 * contributor table with Add and Remove buttons, then schedules a background job that loads and
 * filters build definitions and fetches the full project area into fProjectArea. Add opens a
 * contributor picker, and a background job fetches the chosen contributors into selectedTargets,
 * which the table reads directly. The UI is refreshed afterwards on the display thread. OK stays
 * disabled until selectedTargets is non-null and non-empty. Pressing it schedules the search and
 * closes the dialog at once.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetView;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

@SuppressWarnings("restriction")
public class SubsetSearchDialog extends TitleAreaDialog implements SelectionListener {
	private TableViewer searchTargetsViewer;
	private Table componentTable;
	private Button addTargetButton;
	private Button delTargetButton;

	private ITeamRepository fTeamRepository;
	private IProjectArea fProjectArea;
	private IProjectAreaHandle fPAHandle;

	/**
	 * Null until the first contributor pick completes. Each pick replaces the list rather than
	 * adding to it, and both the table and the OK search read it.
	 */
	private List selectedTargets; // of type IContributor
	/**
	 * Filled by the background load job, then narrowed in place by filterBuildDefinitions.
	 */
	private List<IBuildDefinitionHandle> buildDefinitionHandles;
	/**
	 * Written by the OK job's background phase and read in its UI phase, so it carries the search
	 * result between the two threads.
	 */
	private List<ISubset> fSelectedSubsets;

	/**
	 * Created lazily on first use by getBuildableSubsetClient and reused afterwards.
	 */
	private IBuildableSubsetClient buildableSubsetClient;

	private AbstractEnterpriseExtensionsNode fSelectedNode;

	/**
	 * Filter build definitions to show only Build Dependency build definitions
	 */
	private void filterBuildDefinitions() {
		try {
			// Only the properties attribute is fetched, since that is all the dependency-build
			// checks below need.
			List<IBuildDefinition> definitions = fTeamRepository.itemManager().fetchPartialItems(
					buildDefinitionHandles, IItemManager.DEFAULT,
					Collections.singletonList(IBuildDefinition.PROPERTY_PROPERTIES), null);
			ItemHandleAwareHashSet<IBuildDefinition> dependencyDefinitions = new ItemHandleAwareHashSet<IBuildDefinition>();
			ItemHandleAwareHashSet<IBuildDefinition> removedDefinitions = new ItemHandleAwareHashSet<IBuildDefinition>();
			for (IBuildDefinition bd : definitions) {
				if (IBuildUtility.isDependencyBuild(bd) || IBuildUtility.isOldDependencyBuild(bd)) {
					dependencyDefinitions.add(bd);
				} else {
					removedDefinitions.add(bd);
				}
			}
			// Definitions failing both checks are removed from buildDefinitionHandles in place. If
			// the fetch throws, the list is left unfiltered.
			if (removedDefinitions.size() > 0) {
				buildDefinitionHandles.removeAll(removedDefinitions);
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
	}

	public SubsetSearchDialog(Shell parentShell, ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle,
			AbstractEnterpriseExtensionsNode subsetNode) {
		super(parentShell);
		// Adds resize and maximize to the inherited shell style so the table can be enlarged.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.fTeamRepository = teamRepository;
		this.fPAHandle = projectAreaHandle;
		this.fSelectedNode = subsetNode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.BuildSubsetNode_ACTION_SEARCH); 
	}
	
	/**
	 * Runs off the UI thread. The order matters: handles must be loaded before
	 * filterBuildDefinitions reads them. fProjectArea stays null until this job finishes, and
	 * fetchUserSubsets treats that as no results.
	 */
	private void loadConfigurations() {
		// load build definitions for project area
		new TeamBuildJob(Messages.BuildSubsetFileSelectionDialog_LOAD_CONFIG_JOB, true, fTeamRepository) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				buildDefinitionHandles = BuildableSubsetUtils.getBuildDefinitions(fPAHandle);
				filterBuildDefinitions();
				fProjectArea = (IProjectArea) fTeamRepository.itemManager().fetchCompleteItem(fPAHandle, IItemManager.DEFAULT, monitor);
				return null;
			}
		}.schedule();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
		
		Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(mainComposite);

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.heightHint = 10;

		// Widgets are created before the load job is scheduled. The job itself touches no widgets.
		createTargetSelectionPart(mainComposite);
		
		// load support data
		loadConfigurations();
		
		setTitle(Messages.SubsetSearchDialog_TITLE); 
		setMessage(Messages.SubsetSearchDialog_SEARCH_RULE_3, IMessageProvider.NONE); 

		return dialogAreaComposite;
	}

	@Override
	protected Control createContents(Composite parent) {
		// JFace creates the dialog area before the button bar. The OK button therefore only exists
		// after super.createContents, which is why it is disabled here rather than in
		// createDialogArea.
		Control main = super.createContents(parent);

		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);
		
		return main;
	}

	private TableColumn createTableColumn(String name, String tooltip, int flags, int id, int weight,
			TableColumnLayout layout) {
		// id is the insertion index in the table. The flags argument is not used; alignment is
		// always left.
		final TableColumn targetColumn = new TableColumn(searchTargetsViewer.getTable(), SWT.LEFT, id);
		targetColumn.setText(name);
		targetColumn.setToolTipText(tooltip);
		// Weights are relative to the sum over all columns. With the single column created here,
		// weight 15 out of 15 gives it the full table width.
		layout.setColumnData(targetColumn, new ColumnWeightData(weight));
		return targetColumn;
	}

	private void createTargetSelectionPart(Composite parent) {
		Composite searchTargetComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(SWT.DEFAULT, 200).applyTo(searchTargetComposite);
		GridLayoutFactory.swtDefaults().numColumns(4).equalWidth(false).applyTo(searchTargetComposite);
		
		Composite tableComposite = new Composite(searchTargetComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(tableComposite);
		componentTable = new Table(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		GridDataFactory.fillDefaults().span(3, 1).grab(true, true).indent(10, -1).hint(SWT.DEFAULT, 400).applyTo(componentTable);
		/*
		 * Create the build targets viewer
		 */
		searchTargetsViewer = new TableViewer(componentTable);
		final TableColumnLayout columnLayout = new TableColumnLayout();
		tableComposite.setLayout(columnLayout);
		createTableColumn(Messages.SubsetSearchDialog_TABLE_COLUMN_NAME, null, SWT.LEFT, 0, 15, columnLayout);
		searchTargetsViewer.getTable().setHeaderVisible(true);
		searchTargetsViewer.getTable().setLinesVisible(true);

		searchTargetsViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			// Ignores inputElement and always returns the current selectedTargets. setInput only
			// triggers a refresh and is not the data source.
			public Object[] getElements(Object inputElement) {
				return selectedTargets.toArray();
			}
		});

		searchTargetsViewer.setLabelProvider(new ITableLabelProvider() {

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			// Only column 0 has text, the contributor's name. Any other index yields null.
			public String getColumnText(Object element, int columnIndex) {
				IContributor contributor = (IContributor) element;
				if (columnIndex == 0) {
					return contributor.getName();
				}
				return null;
			}
		});

		componentTable.pack();
		componentTable.layout();

		Composite buttonComposite = new Composite(searchTargetComposite, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().equalWidth(false).applyTo(buttonComposite);

		addTargetButton = new Button(buttonComposite, SWT.PUSH);
		addTargetButton.setText(Messages.SubsetSearchDialog_BUTTON_ADD); 
		GridDataFactory.fillDefaults().applyTo(addTargetButton);
		addTargetButton.addSelectionListener(this);

		delTargetButton = new Button(buttonComposite, SWT.PUSH);
		delTargetButton.setText(Messages.SubsetSearchDialog_BUTTON_DEL); 
		GridDataFactory.fillDefaults().applyTo(delTargetButton);
		delTargetButton.addSelectionListener(this);
		delTargetButton.setEnabled(false);
		
		searchTargetsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove is usable only while at least one table row is selected.
				delTargetButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	/**
	 * One client is shared for the dialog's lifetime, created on first search.
	 */
	private IBuildableSubsetClient getBuildableSubsetClient() {
		if (buildableSubsetClient == null) {
			buildableSubsetClient = ClientFactory.getBuildableSubsetClient(fTeamRepository);
		}
		return buildableSubsetClient;
	}

	/**
	 * Fetch build subsets by given list of owners
	 * @param contributors the owners to search for
	 * @return the subsets found, empty if none
	 */
	private List<ISubset> fetchUserSubsets(IContributorHandle[] contributors) {
		// Returns an empty list when the project area has not loaded yet, when no contributors are
		// given, or when the search throws.
		IBuildableSubsetClient client = getBuildableSubsetClient();
		List<ISubset> subsets = new ArrayList<ISubset>();

		try {
			if (fProjectArea != null && contributors != null && contributors.length > 0) {
				subsets = client.searchBuildableSubsetsByOwner(fProjectArea, contributors, null);
			}
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}

		return subsets;
	}

	/**
	 * Prompt user to select build owners
	 */
	private void selectUsers() {
		// The picker starts with an empty list. Nothing changes if it is cancelled.
		ContributorSelectionDialog dialog = new ContributorSelectionDialog(getShell(), fTeamRepository,
				new ArrayList(), true);
		if (dialog.open() == Window.OK) {
			// The chosen handles are fetched in full, with REFRESH, in a background job, because
			// the label provider needs each contributor's name.
			new TeamBuildJob(Messages.BuildSubsetFileSelectionDialog_LOAD_CONFIG_JOB, true, fTeamRepository) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					@SuppressWarnings("unchecked")
					List<IContributor> contributors = fTeamRepository.itemManager().fetchCompleteItems(
							Arrays.asList(dialog.getContributorResult()), IItemManager.REFRESH, null);
					// Replaces any previously chosen contributors instead of merging with them.
					selectedTargets = contributors;
					return null;
				}
				@Override
				protected void jobFinished(IStatus status) {
					// jobFinished is not on the UI thread here, so viewer and button updates are
					// posted to the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							searchTargetsViewer.setInput(selectedTargets);
							searchTargetsViewer.refresh();
							updateButtonsEnablement();
						}
					});
				}
			}.schedule();
		}
	}

	/**
	 * Both buttons share this listener, so the source widget decides the action.
	 */
	public void widgetSelected(SelectionEvent e) {
		// add
		if (e.widget == addTargetButton) {
			selectUsers();
		}

		// del 
		if (e.widget == delTargetButton) {
			IStructuredSelection deletes = (IStructuredSelection) searchTargetsViewer.getSelection();
			// Removes every contributor selected in the table. If that empties the list,
			// updateButtonsEnablement disables OK.
			selectedTargets.removeAll(deletes.toList());
			searchTargetsViewer.setInput(selectedTargets);
			searchTargetsViewer.refresh();
			updateButtonsEnablement();
		}
	}

	/**
	 * OK is enabled only when at least one contributor is chosen. For example, removing the last
	 * of two contributors disables it.
	 */
	private void updateButtonsEnablement() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (selectedTargets != null) {
			okButton.setEnabled(!selectedTargets.isEmpty());
		} else {
			okButton.setEnabled(false);
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void okPressed() {
		new UIUpdaterJob(Messages.SubsetSearchDialog_SEARCH_SUBSETS_JOB) {
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// The array is sized to the list, so toArray fills it in place and the
				// contributors are passed as handles.
				IContributorHandle[] handleArray = new IContributorHandle[selectedTargets.size()];
				fSelectedSubsets = fetchUserSubsets((IContributorHandle[]) selectedTargets.toArray(handleArray));
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Runs on the UI thread after the background search, passing the possibly empty
				// subset list, repository, project area and originating node to the view.
				BuildSubsetView.displayBuildSubsetView(fSelectedSubsets, fTeamRepository, fProjectArea, fSelectedNode);
				return super.runInUI(monitor);
			}
		}.schedule();
		
		// Closes the dialog without waiting for the job. The job uses only the dialog's fields,
		// not its widgets, so the search continues after the close.
		super.okPressed();
	}
}
