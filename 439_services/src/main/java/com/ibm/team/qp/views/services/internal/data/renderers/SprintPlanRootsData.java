/*
 * Tree-view renderer for the roots of a sprint plan. On top of the base checks it requires an
 * iteration. Its starting criteria is scoped to the request's project area and to work items
 * planned for that iteration, and a team area is added when one is given.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.renderers.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

public class SprintPlanRootsData extends ProjectDataRenderer
{
    @Override
    protected void validateRequest(IRequest request) throws TeamRepositoryException
    {
        super.validateRequest(request);
        // Checked here because getCriteria reads the iteration without testing whether it is set.
        if (!request.isParameterSet("iteration"))
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "iteration")); //$NON-NLS-1$
    }
    
    @Override
    protected WorkItemCriteria getCriteria(IRequest request)
    {
        IIterationHandle iteration = (IIterationHandle)IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("iteration")), null); //$NON-NLS-1$
        // Scope and plannedFor both take arrays, but exactly one project area and one iteration
        // are passed.
        WorkItemCriteria criteria = new WorkItemCriteria().scope(new IProjectAreaHandle[] { getProjectArea(request) }).plannedFor(new IIterationHandle[]{ iteration });
        if (request.isParameterSet("teamArea"))
            criteria.teamArea(new IProcessAreaHandle[] {(ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("teamArea")), null) });
        return criteria;
    }
    
    @Override
    protected IDataConverter.ViewType getViewType()
    {
        // Makes the base class call the provider's getRoots and convert the result as a tree.
        return IDataConverter.ViewType.TREE_VIEW;
    }
}
