/*
 * Defines what a view showing work item query results must offer: it can show a stored query, a
 * query object, an ad hoc expression or a fixed list of work item handles, optionally scoped to a
 * project area.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;

import org.eclipse.ui.IViewPart;

public interface IShowsQuery {

    public void showQuery(final IQueryDescriptorHandle queryDescriptor);

    public void showQuery(Query query);

    public void showExpression(ITeamRepository teamRepository, String name, Expression expression);

    public void showExpression(ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle, String name, Expression expression);

    /**
     * Queries.findWorkItemExplorer passes over pinned views and only calls openNewView on one when
     * no unpinned explorer exists.
     */
    public boolean isPinned();

    public IViewPart openNewView();

    public void showWorkItems(String title, IWorkItemHandle[] handles);

    public void showWorkItems(IProjectAreaHandle projectAreaHandle, String title, IWorkItemHandle[] handles);

}
