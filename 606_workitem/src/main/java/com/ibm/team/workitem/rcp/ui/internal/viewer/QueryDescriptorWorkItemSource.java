/*
 * Serves a stored work item query as a source of work items, giving access to its name, project
 * area, expression and view. A handle that already carries full state is used directly. Otherwise
 * resolve must run first; it fetches the descriptor and switches to a working copy. The name,
 * strategy, project area, scoring, view and expression accessors all assert that the source is
 * resolved.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.expression.ExpressionSerializerFactory;
import com.ibm.team.workitem.common.internal.expression.IExpressionSerializer;
import com.ibm.team.workitem.common.internal.query.QueryDescriptor;
import com.ibm.team.workitem.common.internal.query.impl.DefaultSerializationContext;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.UnboundQueryParameterException;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class QueryDescriptorWorkItemSource extends AbstractWorkItemSource {

    private IQueryDescriptorHandle fQueryDescriptorHandle;
    private IQueryDescriptor fQueryDescriptor;
    private IWorkItemRetrievalStrategy fRetrievalStrategy;
    private boolean fIsResolved = false;
    
    public QueryDescriptorWorkItemSource(IQueryDescriptorHandle queryDescriptorHandle) {
        fQueryDescriptorHandle = queryDescriptorHandle;
        if(fQueryDescriptorHandle.hasFullState()){
        	// Full state found here is kept as is, without the working-copy step that resolve
        	// applies.
        	fQueryDescriptor = (IQueryDescriptor) fQueryDescriptorHandle.getFullState();
        	fIsResolved = true;
        }
    }

    
    public Object getDefinition() {
        return fQueryDescriptorHandle;
    }

    
    public String getName() {
        Assert.isTrue(isResolved());
        return fQueryDescriptor.getName();
    }

    
    public IWorkItemRetrievalStrategy getRetrievalStrategy() {
        Assert.isTrue(isResolved());
        try {
            // Built once and then cached. If the expression has an unbound parameter, the
            // exception is logged and the method returns null until a later call succeeds.
            if (fRetrievalStrategy == null) {
                Expression resolvedExpression = fQueryDescriptor.getResolvedExpression();
                fRetrievalStrategy = new QueryWorkItemRetrievalStrategy(getTeamRepository(), fQueryDescriptor.getProjectArea(), resolvedExpression, fQueryDescriptor.getName());
            }
        } catch (UnboundQueryParameterException ex) {
            WorkItemRCPUIPlugin.getDefault().log(ex.getMessage(), ex);
        }

        return fRetrievalStrategy;
    }


	@Override
	public ITeamRepository getTeamRepository() {
		// Reads the handle's origin and needs no resolution; resolve itself relies on this to
		// reach the auditable client.
		return (ITeamRepository) fQueryDescriptorHandle.getOrigin();
	}


	@Override
	public IProjectAreaHandle getProjectArea() {
        Assert.isTrue(isResolved());
        return fQueryDescriptor.getProjectArea();
	}

	@Override
	public boolean isScored() {
		Assert.isTrue(isResolved());
		// A source counts as scored when its query expression is a full-text expression.
		return QueryUtils.isFullTextExpression(fQueryDescriptor.getExpression());
	}


	@Override
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		if (isResolved()) {
			return;
		}
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(Messages.QueryDescriptorWorkItemSource_FETCHING_QUERY, 10);
		IAuditableClient auditableClient = (IAuditableClient) getTeamRepository().getClientLibrary(IAuditableClient.class);
		fQueryDescriptor = (IQueryDescriptor) auditableClient.fetchCurrentAuditable(fQueryDescriptorHandle, IQueryDescriptor.FULL_PROFILE, new SubProgressMonitor(monitor, 10));
		// A fetched descriptor that is not a working copy is replaced by its working copy. A null
		// result is left as it is, and the source is still marked resolved.
		if(fQueryDescriptor!=null && !fQueryDescriptor.isWorkingCopy()) {
			fQueryDescriptor = (IQueryDescriptor) fQueryDescriptor.getWorkingCopy();
		}
		fIsResolved = true;
		
	}


	@Override
	public boolean isResolved() {
		return fIsResolved;
	}


	@Override
	public QueryView getView(String defaultViewId) {
        Assert.isTrue(isResolved());
        return computeView(fQueryDescriptor.getExpression(), defaultViewId,fQueryDescriptor.getItemId().getUuidValue());
    }


	public Expression getExpression() {
        Assert.isTrue(isResolved());
        return fQueryDescriptor.getExpression();
	}


	@Override
	public void clearCache() {
		// Requires the descriptor to be the QueryDescriptor implementation, because the stored
		// internal expression is read through that class; no resolved check is made here.
		IExpressionSerializer serializer = ExpressionSerializerFactory.getSerializer("XML"); //$NON-NLS-1$
		// Clear the serialized cache and restore up to date version of the expression
		Expression orgExpr = serializer.deserialize(((QueryDescriptor)fQueryDescriptor).getInternalExpression(),new DefaultSerializationContext(fQueryDescriptor));
		fQueryDescriptor.setExpression(orgExpr);
	}

}
