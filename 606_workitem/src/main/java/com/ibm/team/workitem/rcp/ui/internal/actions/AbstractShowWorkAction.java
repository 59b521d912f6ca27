/*
 * Runs a work item query about the selected contributors, preparing it in a background job and
 * showing its results on the UI thread. The workbench hands this delegate its part through
 * setActivePart and its selection through selectionChanged, and run schedules CreateExpressionJob
 * only when the selection holds contributors. The job first calls the subclass's initialize, which
 * can use getAuditableClient, getNameList and getDefaultProjectArea. It then passes the
 * repository, project area, label and expression to QueriesUI.showQueryResults, so initialize must
 * leave those getters ready.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to create and show queries relating to a contributor
 *
 */
public abstract class AbstractShowWorkAction implements IObjectActionDelegate {
    /**
     * Set by setActivePart; runInUI takes the workbench window for the results from this part's
     * site.
     */
    private IWorkbenchPart fTargetPart;
    /**
     * The last structured selection received; a non-structured selection leaves the earlier one in
     * place.
     */
    private IStructuredSelection fSelection;

    public AbstractShowWorkAction() {
    }

    private class CreateExpressionJob extends UIUpdaterJob {
        public CreateExpressionJob() {
            super(Messages.AbstractShowWorkAction_CREATING_EXPRESSION_JOB_NAME);
        }

        /**
         * A TeamRepositoryException from initialize becomes an ERROR status that carries it, so it
         * does not propagate. Otherwise the superclass's background result is returned.
         */
        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                initialize(monitor);
                return super.runInBackground(monitor);
            } catch (TeamRepositoryException e) {
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.AbstractShowWorkAction_ERROR_CREATING_EXPRESSION, e); //$NON-NLS-1$
            }
        }

        public IStatus runInUI(IProgressMonitor monitor) {
            QueriesUI.showQueryResults(
                fTargetPart.getSite().getWorkbenchWindow(), getTeamRepository(), getProjectAreaHandle(), getLabel(), getExpression());
            return super.runInUI(monitor);
        }
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;
    }

    /**
     * Nothing is scheduled when no selected element is a contributor handle, so subclasses never
     * initialize with an empty contributor list.
     */
    public void run(IAction action) {
        if (!getSelectedContributors().isEmpty()) {
            CreateExpressionJob job = new CreateExpressionJob();
            job.schedule();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }
    }

    protected ITeamRepository getTeamRepository() {
        List<IContributorHandle>contributors = getSelectedContributors();
        // Every contributor that getSelectedContributors returns shares the first one's origin, so
        // this repository stands for all of them; it is null when none are selected.
        return contributors.isEmpty() ? null : (ITeamRepository) contributors.get(0).getOrigin();
    }

    protected IAuditableClient getAuditableClient() {
        ITeamRepository repository = getTeamRepository();
        return repository != null ?
            (IAuditableClient) repository.getClientLibrary(IAuditableClient.class) : null;
    }

    /**
     * Keeps the selected IContributorHandle elements in selection order, but only those whose
     * origin equals the origin of the first contributor found. For example, the selection [A from
     * r1, a string, B from r2, C from r1] yields [A, C]. With no selection yet, the list is empty.
     */
    protected List<IContributorHandle> getSelectedContributors() {
        List<IContributorHandle> contributors = new ArrayList<IContributorHandle>();
        if (fSelection != null) {
            ITeamRepository repository = null;
            for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
                Object next = iter.next();
                if (next instanceof IContributorHandle) {
                    IContributorHandle contributor = (IContributorHandle) next;
                    if (repository == null) {
                        repository = (ITeamRepository)  contributor.getOrigin();
                    }
                    if (repository.equals(contributor.getOrigin())) {
                        contributors.add(contributor);
                    }
                }
            }
        }
        return contributors;
    }

    /**
     * Resolves the selected contributors to full items and joins their names. The first name is
     * used as it is, and each later one is combined with the list so far through the localized
     * pattern. Null results are skipped, so [Ann, null, Bob] binds "Ann" and "Bob" into the
     * pattern. The result is "" when nothing resolves.
     */
    protected String getNameList(IProgressMonitor monitor) throws TeamRepositoryException {
        String nameList = ""; //$NON-NLS-1$
        List<IContributor> contributors = getAuditableClient().resolveAuditables(getSelectedContributors(), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
        for (IContributor contributor : contributors) {
            if (contributor == null)
                continue;
            if (nameList.length() == 0)
                nameList = contributor.getName();
            else
                nameList = NLS.bind(Messages.AbstractShowWorkAction_USER_NAME_LIST, nameList, new Object[]{contributor.getName()});
        }
        return nameList;
    }

    protected IProjectAreaHandle getDefaultProjectArea(IAuditableClient auditableClient, IProgressMonitor monitor) throws TeamRepositoryException {
        return QueryUtils.findSomeProjectArea(auditableClient, monitor);
    }

    /**
     * Called in the background job before the UI half reads getProjectAreaHandle, getLabel and
     * getExpression; it must set up all three.
     */
    protected abstract void initialize(IProgressMonitor monitor) throws TeamRepositoryException;

    protected abstract IProjectAreaHandle getProjectAreaHandle();

    protected abstract Expression getExpression();

    protected abstract String getLabel();
}
