/*
 * Lets a user pick a deployment definition, its package definition, an active build agent and a
 * package result from four editable combos, each of which also offers the wildcard "*". Each combo
 * is filled by a reusable UIUpdaterJob: runInBackground queries the repository into a list held by
 * the job, then runInUI adds the ids or labels to the combo and registers each item under its text
 * with setData. Selection listeners map the chosen text back to an item with getData, store it in
 * a field and refresh the combos that depend on it. Callers read the chosen items through the
 * getters.
 */
package com.ibm.team.enterprise.deployment.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for querying deployed packages. The dialog lists the deployment
 * definitions and the package definitions with package results. When a
 * deployment definition is selected, the active build agents supporting it
 * are listed. When a package definition is selected, the list of package
 * results is loaded.
 * 
 */
public class QueryDeployedPackagesDialog extends TitleAreaDialog {

	/**
	 * Each combo's visible text doubles as the setData key of its item, so two items with the same
	 * id or label leave only the last one retrievable.
	 */
	private Combo deploymentDefinitionCombo;
	private Combo buildEngineCombo;
	private Combo packageResultCombo;
	private Combo packageDefinitionCombo;

	/**
	 * The current selections, returned by the getters; picking "*" changes only combo text and
	 * leaves these fields holding their previous values.
	 */
	private IBuildDefinition deploymentDefinition;
	private IBuildDefinition packageDefinition;
	private IBuildEngine buildEngine;
	private IPackageHandle packageHandle;
	/**
	 * Used for the definition queries and the package client; the build agent query and the
	 * package definition fetch use the repository the definition came from instead.
	 */
	private final ITeamRepository repository;
	
	/**
	 * Orders definitions by case-sensitive String.compareTo of their ids, so "Zeta" sorts before
	 * "alpha" because upper-case letters have lower char codes.
	 */
	class BuildDefinitionComparator implements Comparator<IBuildDefinition> {
		public int compare(IBuildDefinition def1, IBuildDefinition def2) {
			return def1.getId().compareTo(def2.getId());
		}
	}
	
	/**
	 * One lazily created job per combo: job1 build agents, job2 deployment definitions, job3
	 * package results, job4 package definitions; a job is built on first use and later requests
	 * cancel and reschedule the same instance.
	 */
	private UIUpdaterJob job1 = null;
	private UIUpdaterJob job2 = null;
	private UIUpdaterJob job3 = null;
	private UIUpdaterJob job4 = null;

	/**
	 * Constructor
	 * @param parentShell the parent shell
	 * @param repository the team repository
	 * @param deploymentDefinition the deployment definition to use to bootstrap the dialog
	 */
	public QueryDeployedPackagesDialog(Shell parentShell, ITeamRepository repository,
			IBuildDefinition deploymentDefinition) {
		super(parentShell);
		// Adds resize and maximize to the default style; this must happen before the shell is
		// created on open for it to take effect.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.repository = repository;
		this.deploymentDefinition = deploymentDefinition;
		// Resolves the package definition synchronously on the caller's thread, so constructing
		// the dialog waits for a repository fetch; a null deployment definition gives null.
		this.packageDefinition = getPackageDefinition(deploymentDefinition);
		// Hides the help button that the JFace dialog would otherwise add.
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the window caption; the title area heading is set separately in createDialogArea.
		newShell.setText(Messages.QueryDeployedPackagesDialog_DIALOG_TITLE);
	}

	/**
	 * @return the deployment definition selected, or <code>null</code>
	 */
	public IBuildDefinition getDeploymentDefinition() {
		return deploymentDefinition;
	}

	/**
	 * @return the build agent selected, or <code>null</code>
	 */
	public IBuildEngine getBuildEngine() {
		return buildEngine;
	}
	
	/**
	 * @return the package handle selected, or <code>null</code>
	 */
	public IPackageHandle getPackageHandle() {
		return packageHandle;
	}

	/**
	 * May be overwritten from job4's background run whenever the package definition combo is
	 * refreshed with a deployment definition set.
	 */
	public IBuildDefinition getPackageDefinition() {
		return this.packageDefinition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.QueryDeployedPackagesDialog_DIALOG_TITLE);
		setMessage(Messages.QueryDeployedPackagesDialog_DIALOG_DESCRIPTION);

		// Create the container that will hold all the controls
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		Composite mainComposite = new Composite(dialogAreaComposite, SWT.NONE);

		// Lets the form grow in both directions when the resizable shell is enlarged.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);

		// Two columns of unequal width: labels on the left, combos on the right.
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false)
				.applyTo(mainComposite);

		/*
		 * Provide a little space so the fields don't touch the top border
		 */
		Label label = new Label(mainComposite, SWT.NONE);
		// Empty label spanning both columns; the 10 pixel height hint keeps the first row off the
		// title area border.
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.heightHint = 10;
		label.setLayoutData(gridData);
		
		/*
		 * Deployment definition combo
		 */
		label = new Label(mainComposite, SWT.NONE);
		label.setText(Messages.QueryDeployedPackagesDialog_DEPLOYMENT_DEFINITION_LABEL);
		label.setLayoutData(new GridData());

		// SWT.NONE makes the combo editable, so typed text that matches no setData key makes
		// getData return null.
		deploymentDefinitionCombo = new Combo(mainComposite, SWT.NONE);
		deploymentDefinitionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Runs before the other combos exist, which is only workable because the listener below
		// cannot fire until the whole dialog area is built.
		fillDeploymentDefinitionCombo();
		
		deploymentDefinitionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// "*" in this combo only resets the other three combos' text; no query runs and no
				// field is cleared.
				if (deploymentDefinitionCombo.getText().equals("*")) { //$NON-NLS-1$
					packageDefinitionCombo.setText("*"); //$NON-NLS-1$
					buildEngineCombo.setText("*"); //$NON-NLS-1$
					packageResultCombo.setText("*"); //$NON-NLS-1$
				} else {
					String selectedDefinitionId = (String)deploymentDefinitionCombo.getText();
					// Looks up the definition that runInUI of job2 stored under this id.
					deploymentDefinition =  (IBuildDefinition)deploymentDefinitionCombo.getData(selectedDefinitionId);
					
					// Both refreshes read the deploymentDefinition field just set, so this
					// assignment must come first; the package result combo is not refreshed here.
					fillPackageDefinitionCombo();
					fillBuildEngineCombo();
				}
			}
		});
		
		/*
		 * Package definition combo
		 */
		label = new Label(mainComposite, SWT.NONE);
		label.setText(Messages.QueryDeployedPackagesDialog_PACKAGE_DEFINITION_LABEL);
		label.setLayoutData(new GridData());

		packageDefinitionCombo = new Combo(mainComposite, SWT.NONE);
		packageDefinitionCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		fillPackageDefinitionCombo();
		
		packageDefinitionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (packageDefinitionCombo.getText().equals("*")) { //$NON-NLS-1$
					deploymentDefinitionCombo.setText("*"); //$NON-NLS-1$
					buildEngineCombo.setText("*"); //$NON-NLS-1$
					packageResultCombo.setText("*"); //$NON-NLS-1$
				} else {
					// Selecting a package definition reloads the package results for it through
					// job3.
					packageDefinition = (IBuildDefinition)packageDefinitionCombo.getData(packageDefinitionCombo.getText());
					fillPackageResultCombo();
				}
			}
		});

		/*
		 * Build engines combo
		 */
		label = new Label(mainComposite, SWT.NONE);
		label.setText(Messages.QueryDeployedPackagesDialog_BUILD_AGENT_LABEL);
		label.setLayoutData(new GridData());

		buildEngineCombo = new Combo(mainComposite, SWT.NONE);
		buildEngineCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// At creation this uses the deployment definition passed to the constructor; with none,
		// only "*" is listed.
		fillBuildEngineCombo();

		buildEngineCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (buildEngineCombo.getText().equals("*")) { //$NON-NLS-1$
					deploymentDefinitionCombo.setText("*"); //$NON-NLS-1$
					packageDefinitionCombo.setText("*"); //$NON-NLS-1$
					packageResultCombo.setText("*"); //$NON-NLS-1$
				} else {
					String selectedBuildEngineId = (String)buildEngineCombo.getText();
					// The stored agent is whatever engine runInUI of job1 registered under this
					// id.
					buildEngine =  (IBuildEngine)buildEngineCombo.getData(selectedBuildEngineId);					
				}
			}
		});

		/*
		 * Package results
		 */
		label = new Label(mainComposite, SWT.NONE);
		label.setText(Messages.QueryDeployedPackagesDialog_PACKAGES_LABEL);
		label.setLayoutData(new GridData());

		packageResultCombo = new Combo(mainComposite, SWT.NONE);
		packageResultCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Reads packageDefinition as it stands now, which at creation is the value resolved in the
		// constructor.
		fillPackageResultCombo();
		
		packageResultCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// "*" here affects no other combo and keeps the previously chosen package handle.
				if (!packageResultCombo.getText().equals("*")) { //$NON-NLS-1$
					String packageLabel = (String)packageResultCombo.getText();
					packageHandle =  (IPackageHandle)packageResultCombo.getData(packageLabel);					
				}
			}
		});
		
		return dialogAreaComposite;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// Only delegates; the selections were already stored by the listeners, so closing with OK
		// needs no further work.
		super.okPressed();
	}

	/**
	 * Fill the deployment definition combo
	 */
	private void fillDeploymentDefinitionCombo() {
		// Cancelling the existing job before scheduling it again means a new request replaces one
		// still running.
		if (job2 != null) {
			job2.cancel();
		} else {
			job2 = new UIUpdaterJob("") { //$NON-NLS-1$

				List<IBuildDefinition> deploymentDefinitions = null;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try {
						deploymentDefinitions = queryDeploymentDefinitions();
						// Sorts ids so the combo lists definitions in comparator order.
						Collections.sort(deploymentDefinitions, new BuildDefinitionComparator());
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// "*" is inserted first and selected, so the wildcard stays at index 0 above
					// the sorted ids.
					deploymentDefinitionCombo.add("*"); //$NON-NLS-1$
					deploymentDefinitionCombo.select(0);
					for (IBuildDefinition deploymentDefinition : deploymentDefinitions) {
						deploymentDefinitionCombo.add(deploymentDefinition.getId());
						deploymentDefinitionCombo.setData(deploymentDefinition.getId(), deploymentDefinition);
					}
					// Preselects the definition the dialog was opened with, if any.
					if (deploymentDefinition != null) {
						deploymentDefinitionCombo.setText(deploymentDefinition.getId());
					}
					return super.runInUI(monitor);
				}
			};
		}
		job2.schedule();		
	}
	
	/**
	 * Fill the build engine combo
	 */
	private void fillBuildEngineCombo() {
		// Clears old entries and shows "*" right away, before the background query returns.
		buildEngineCombo.removeAll();
		buildEngineCombo.add("*"); //$NON-NLS-1$
		buildEngineCombo.select(0);


		// Without a deployment definition there is nothing to filter agents by, so the wildcard
		// alone remains.
		if (deploymentDefinition == null)
			return;
		
		if (job1 != null) {
			job1.cancel();
		} else {
			job1 = new UIUpdaterJob("") { //$NON-NLS-1$

				List<IBuildEngine> buildEngines = null;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try {
						buildEngines = queryBuildEngines(deploymentDefinition);
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// An empty entry follows "*", then one entry per agent id.
					buildEngineCombo.add(""); //$NON-NLS-1$
					for (IBuildEngine buildEngine : buildEngines) {
						buildEngineCombo.add(buildEngine.getId());
						buildEngineCombo.setData(buildEngine.getId(), buildEngine);
					}
					return super.runInUI(monitor);
				}
			};
		}
		job1.schedule();		
	}
	
	/**
	 * Query all the active build engines supporting a deployment definition
	 * 
	 * @param buildDefinitionHandle
	 *            the deployment definition
	 * @return a list of available build engines
	 * @throws TeamRepositoryException
	 */
	private List<IBuildEngine> queryBuildEngines(IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {

		// Builds a query for engines whose supported definitions include the item id given as
		// argument and whose active flag is true.
		BaseBuildEngineQueryModel.BuildEngineQueryModel model = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate pred1 = model.supportedBuildDefinitions().itemId()
				._eq(query.newUUIDArg());
		IPredicate pred2 = model.active()._isTrue();

		query.filter(pred1._and(pred2));

		// The repository is taken from the handle's origin, so the handle must have come from a
		// repository.
		ITeamRepository repository = (ITeamRepository) buildDefinitionHandle
				.getOrigin();

		// The query service is reached through the TeamRepository implementation class, so this
		// cast requires that implementation.
		IQueryService queryService = ((TeamRepository) repository)
				.getQueryService();

		// The single UUID argument fills the newUUIDArg placeholder; a page size of
		// Integer.MAX_VALUE lets one page hold every matching handle.
		IItemQueryPage queryPage = queryService.queryItems(query,
				new Object[] { buildDefinitionHandle.getItemId() },
				Integer.MAX_VALUE);

		IItemHandle[] itemHandles = queryPage.handlesAsArray();

		// Turns the handles into full engine items with one fetch.
		return repository.itemManager().fetchCompleteItems(
				Arrays.asList(itemHandles), 0, null);
	}

	/**
	 * Retrieve the package definition for a given deployment definition
	 * 
	 * @param deploymentDefinition
	 *            the deployment definition
	 * @return the package definition or <code>null</code> if a package
	 *         definition cannot be identified
	 */
	private IBuildDefinition getPackageDefinition(
			IBuildDefinition deploymentDefinition) {

		// A dialog opened without a deployment definition has no package definition to resolve.
		if (deploymentDefinition == null)
			return null;

		try {

			/*
			 * Retrieve the package definition
			 */
			IBuildProperty packageDefinitionUUIDProperty = deploymentDefinition
					.getProperty("team.deploy.common.packagedefinitionUUID"); //$NON-NLS-1$
			// Definitions without the package definition UUID property give null rather than an
			// error.
			if (packageDefinitionUUIDProperty == null)
				return null;

			String packageDefinitionUUIDValue = packageDefinitionUUIDProperty
					.getValue();

			// The property's string value is parsed into a UUID and turned into a build definition
			// handle.
			UUID packageDefinitionUUID = UUID
					.valueOf(packageDefinitionUUIDValue);

			IBuildDefinitionHandle packageDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
					.createItemHandle(packageDefinitionUUID, null);

			// Fetches the full package definition from the deployment definition's own repository.
			return (IBuildDefinition) ((ITeamRepository) deploymentDefinition
					.getOrigin()).itemManager().fetchCompleteItem(
					packageDefinitionHandle, 0, null);

		} catch (TeamRepositoryException e) {
			// Repository failures are treated like a missing property: the caller sees null.
			return null;
		}
	}

	/**
	 * Fill the package results combo box
	 */
	private void fillPackageResultCombo() {
		// After removeAll the list is empty, so select(0) has no effect and the editable text "*"
		// is what shows until the job adds items.
		packageResultCombo.removeAll();
		packageResultCombo.setText("*"); //$NON-NLS-1$
		packageResultCombo.select(0);
		
		// No package definition means no results to load, so only the "*" text remains.
		if (packageDefinition == null) {
			return;
		}
		
		if (job3 != null) {
			job3.cancel();
		} else {
			job3 = new UIUpdaterJob("") { //$NON-NLS-1$

				List<IPackageHandle> packageHandles = null;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try {
						IPackageJFSClient client = (IPackageJFSClient) repository
								.getClientLibrary(IPackageJFSClient.class);
						// Loads every package handle recorded for the current package definition's
						// item id through the package client library.
						packageHandles = client.getAllPackageHandles(packageDefinition.getItemId());
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// Adds "*" as an item, then each package label keyed to its handle.
					packageResultCombo.add("*"); //$NON-NLS-1$
					for (IPackageHandle packageHandle : packageHandles) {
						packageResultCombo.add(packageHandle.getLabel());
						packageResultCombo.setData(packageHandle.getLabel(), packageHandle);
					}
					return super.runInUI(monitor);
				}
			};
		}
		job3.schedule();		
	}
	
	/**
	 * Fill the package definition combo
	 */
	private void fillPackageDefinitionCombo() {
		// Reset and wildcard first, as in the other fill methods, before the job repopulates the
		// list.
		packageDefinitionCombo.removeAll();
		packageDefinitionCombo.add("*"); //$NON-NLS-1$
		packageDefinitionCombo.select(0);

		if (job4 != null) {
			job4.cancel();
		} else {
			job4 = new UIUpdaterJob("") { //$NON-NLS-1$

				List<IBuildDefinition> packageDefinitions = null;
				
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try {
						// With a deployment definition the combo shows only its own package
						// definition; without one it lists every package definition.
						if (deploymentDefinition != null) {
							packageDefinition = getPackageDefinition(deploymentDefinition);	
						} else {
							packageDefinitions = queryPackageDefinitions();
							Collections.sort(packageDefinitions, new BuildDefinitionComparator());
						}
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// The same null check as in runInBackground selects the branch, so the UI
					// branch matches the list or field that the background run filled.
					if (deploymentDefinition == null) {
						for (IBuildDefinition packageDefinition : packageDefinitions) {
							packageDefinitionCombo.add(packageDefinition.getId());
							packageDefinitionCombo.setData(packageDefinition.getId(), packageDefinition);
						}
					} else {
						// Shows the resolved package definition as the combo text and registers
						// it, without adding it as a list item.
						packageDefinitionCombo.setText(packageDefinition.getId());
						packageDefinitionCombo.setData(packageDefinition.getId(), packageDefinition);
					}
					return super.runInUI(monitor);
				}
			};
		}
		job4.schedule();		
	}
	
	/**
	 * Query all the package definitions available
	 * 
	 * @return a list of available package definitions
	 * @throws TeamRepositoryException
	 */
	private List<IBuildDefinition> queryPackageDefinitions()
			throws TeamRepositoryException {
		// Package definitions are recognised by this configuration element id.
		return queryDefinitions(
				"com.ibm.team.enterprise.packaging.nonseq"); //$NON-NLS-1$
	}

	/**
	 * Query all the deployment definitions available
	 * 
	 * @return a list of available deployment definitions
	 * @throws TeamRepositoryException
	 */
	private List<IBuildDefinition> queryDeploymentDefinitions()
			throws TeamRepositoryException {
		// Deployment definitions are recognised by this configuration element id.
		return queryDefinitions(
				"com.ibm.team.enterprise.deployment.nonseq"); //$NON-NLS-1$
	}

	/**
	 * Query definitions with a specific build configuration element ID
	 * 
	 * @param buildConfigurationElementId
	 *            the build configuration element ID to filter for
	 * @return a list of available build definitions with the specified element
	 *         ID
	 * @throws TeamRepositoryException
	 */
	private List<IBuildDefinition> queryDefinitions(
			String buildConfigurationElementId) throws TeamRepositoryException {
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel model = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// Matches definitions that have any configuration element with the given id.
		IPredicate pred = model.configurationElements().elementId()
				._eq(buildConfigurationElementId);

		query.filter(pred);

		IQueryService queryService = ((TeamRepository) repository)
				.getQueryService();

		// The id is a literal in the predicate, so no query arguments are needed; one page of
		// Integer.MAX_VALUE holds all matches.
		IItemQueryPage queryPage = queryService.queryItems(query,
				IQueryService.EMPTY_PARAMETERS, Integer.MAX_VALUE);

		IItemHandle[] itemHandles = queryPage.handlesAsArray();

		// Uses the dialog's repository, unlike the build agent query.
		return repository.itemManager().fetchCompleteItems(
				Arrays.asList(itemHandles), 0, null);
	}
}
