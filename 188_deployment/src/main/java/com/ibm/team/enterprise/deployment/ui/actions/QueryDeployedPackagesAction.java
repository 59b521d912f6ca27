/*
 * Lets the user pick query criteria for deployed packages and shows the matching results in the
 * select-result view. The context comes from the first selected element: a deployment definition
 * node supplies both a definition and a repository, and any other enterprise extensions node
 * supplies only a repository. After the dialog is confirmed, a UIUpdaterJob runs the query in the
 * background and then hands the wrapped results to the view on the UI thread. The calling thread
 * waits on that job before returning, and each run cancels any job left from an earlier run.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.enterprise.automation.internal.ui.view.SelectResultView;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.enterprise.build.client.deployment.IDeploymentJFSClient;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.deployment.dialogs.QueryDeployedPackagesDialog;
import com.ibm.team.enterprise.deployment.internal.ui.DeploymentSelectResultInput;
import com.ibm.team.enterprise.deployment.ui.DeploymentDefinitionQueryNode;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Action that opens query deployed packages Dialog
 */
public class QueryDeployedPackagesAction extends Action implements IMenuAction {

	/**
	 * Set by the two-argument constructor, or filled from the part site on the first run when no
	 * selection was given.
	 */
	private ISelection selection;
	private Shell shell;

	private IWorkbenchPartSite _partSite = null;

	public QueryDeployedPackagesAction(ISelection selection, Shell shell) {
		super(Messages.QueryDeployedPackagesAction_LABEL);
		this.selection = selection;
		this.shell = shell;
	}

	public QueryDeployedPackagesAction() {
		super(Messages.QueryDeployedPackagesAction_LABEL);
	}

	@Override
	public void run() {
		// The page selection and shell are copied into the fields, so later runs reuse that
		// selection instead of reading the page again.
		if (selection == null && _partSite != null) {
			IWorkbenchPage workbenchPage = _partSite.getPage();
			selection = workbenchPage.getSelection();
			shell = workbenchPage.getWorkbenchWindow().getShell();
		}

		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			IBuildDefinition deploymentDefinition = null;
			ITeamRepository repository = null;
			Object object = ((IStructuredSelection) selection).getFirstElement();

			// The definition is only a starting value for the dialog; the definition actually
			// queried is read back from the dialog afterwards.
			if (object instanceof DeploymentDefinitionQueryNode) {
				DeploymentDefinitionQueryNode deploymentNode = (DeploymentDefinitionQueryNode) object;
				deploymentDefinition = deploymentNode.getBuildDefinition();
				repository = deploymentNode.getTeamRepository();
			} else if (object instanceof IEnterpriseExtensionsNode) {
				IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode) object;
				repository = node.getTeamRepository();
			}

			// Without a repository no dialog opens and the action does nothing.
			if (repository != null) {
				QueryDeployedPackagesDialog dlg = new QueryDeployedPackagesDialog(shell, repository, deploymentDefinition);
				if (dlg.open() == Window.OK) {
					try {

						deploymentDefinition = dlg.getDeploymentDefinition();
						IBuildEngine buildEngine = dlg.getBuildEngine();
						IBuildDefinition packageDefinition = dlg.getPackageDefinition();
						IPackageHandle packageHandle = dlg.getPackageHandle();

						// Each criterion the user left unset becomes a null UUID and is passed to
						// the query unchanged.
						final UUID deploymentDefinitionUUID = (deploymentDefinition == null ? null :
							   deploymentDefinition.getItemId());
						final UUID packageDefinitionUUID = (packageDefinition == null ? null : packageDefinition.getItemId());
						final UUID buildEngineUUID = (buildEngine == null ? null : buildEngine.getItemId());
						final UUID packageResultUUID = (packageHandle == null ? null : packageHandle.getBuildResultUUID());

						final IDeploymentJFSClient deploymentJFSClient = (IDeploymentJFSClient) repository.getClientLibrary(IDeploymentJFSClient.class);
						final ITeamRepository finalRepository = repository;

						// An earlier job that is still held is cancelled first, so two runs never
						// both push input to the view through this field.
						if (_uiJob != null) {
							_uiJob.cancel();
							_uiJob = null;
						}

						// The background and UI phases share the results and input fields below;
						// runInBackground fills them and runInUI reads them.
						_uiJob = new UIUpdaterJob("") { //$NON-NLS-1$

							List<SelectResult> results = null;
							DeploymentSelectResultInput input = null;

							@Override
							public IStatus runInBackground(IProgressMonitor monitor) {
								try {
									results = deploymentJFSClient.queryAllDeployedPackages(packageDefinitionUUID, deploymentDefinitionUUID,
											packageResultUUID, buildEngineUUID);

									// If the query throws, input stays null and the view is still
									// opened, with a null input.
									input = new DeploymentSelectResultInput(results, finalRepository);

								} catch (TeamRepositoryException e) {
									e.printStackTrace();
								}
								return super.runInBackground(monitor);
							}

							/*
							 * (non-Javadoc)
							 * 
							 * @see
							 * com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse
							 * .core.runtime.IProgressMonitor)
							 */
							@Override
							public IStatus runInUI(IProgressMonitor monitor) {
								// Runs on the UI thread, so the view can be opened and its input
								// set directly.
								SelectResultView view = Util.openQueryView();
								view.setInput(input);
								return super.runInUI(monitor);
							}

						};
						_uiJob.schedule();
						// join blocks the calling thread until both phases finish; an interrupt or
						// any other failure lands in the catch below and is only printed.
						_uiJob.join();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The job from the most recent run, kept so the next run can cancel it.
	 */
	UIUpdaterJob _uiJob = null;

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.ui.IMenuAction#setPartSite(org.eclipse.ui.IWorkbenchPartSite)
	 */
	public void setPartSite(IWorkbenchPartSite partSite) {
		_partSite = partSite;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.ui.IMenuAction#getActionForID()
	 */
	public String getActionForID() {
		// Returns the fixed id string this menu action is registered under.
		return "com.ibm.team.enterprise.deployment.ui.deployment"; //$NON-NLS-1$
	}
}
