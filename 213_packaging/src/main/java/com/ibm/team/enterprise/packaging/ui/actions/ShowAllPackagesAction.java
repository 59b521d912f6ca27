/*
 * Lists every package produced for a packaging definition in the query result view. The selection
 * is fixed when the action is built. On run, the first selected node supplies the build definition
 * and the repository. The view is opened and cleared right away, then a background job fetches the
 * packages through the repository's package client. A second job, on the UI thread, puts the
 * results into that view.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.automation.internal.ui.view.SelectResultView;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.packaging.internal.ui.PackageSelectResultInput;
import com.ibm.team.enterprise.packaging.ui.PackagingDefinitionQueryNode;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class ShowAllPackagesAction extends Action {
    /**
     * Fixed at construction: run acts on this stored selection, not on whatever is selected when
     * the action fires.
     */
    private ISelection selection;

    public ShowAllPackagesAction(ISelection selection, Shell shell) {
        setText(Messages.ShowAllPackagesAction_LABEL);
        this.selection = selection;
    }

    public void run() {
        // A selection that is not structured, or is empty, makes run do nothing; if the first
        // element is not a packaging definition node, nothing happens either.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            final Object firstSel = ((IStructuredSelection) selection).getFirstElement();
            if (firstSel instanceof PackagingDefinitionQueryNode) {
                final BuildQueryByDefinition query = (BuildQueryByDefinition) ((PackagingDefinitionQueryNode) firstSel)
                        .getQuery();
                // Only the first build definition of the node's query is used, so the query must
                // hold at least one handle; an empty list makes get(0) throw.
                final IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) query
                        .getBuildDefinitionHandles().get(0);

                final ITeamRepository repository = ((PackagingDefinitionQueryNode) firstSel).getTeamRepository();
                final IPackageJFSClient client = (IPackageJFSClient) (repository).getClientLibrary(IPackageJFSClient.class);

                SelectResultView view = Util.openQueryView();
                // Clearing the input first means results from an earlier query are not shown while
                // the new fetch is running.
                view.setInput(null);

                // The remote package query runs in a background job so the UI thread is not
                // blocked while it waits on the repository.
                Job job = new Job(Messages.ShowAllPackagesAction_JOB_NAME) {
                    protected IStatus run(final IProgressMonitor monitor) {
                        try {
                            List<SelectResult> packages = client.queryAllPackages(buildDefinitionHandle.getItemId());
                            PackageSelectResultInput input = new PackageSelectResultInput(packages, repository);
                            // The view may only be changed on the UI thread, so the fetched input
                            // is handed back through a UIJob instead of being set here.
                            UIJob job = new UIJob(Messages.ShowAllPackagesAction_JOB_UI_UPDATE_NAME) {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    view.setInput(input);
                                    return Status.OK_STATUS;
                                }
                            };
                            job.schedule();
                        } catch (TeamRepositoryException e) {
                            e.printStackTrace();
                        }
                        // OK is returned even after a TeamRepositoryException, which is only
                        // printed; in that case the view keeps the null input set before the job
                        // started.
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        }
    }
}
