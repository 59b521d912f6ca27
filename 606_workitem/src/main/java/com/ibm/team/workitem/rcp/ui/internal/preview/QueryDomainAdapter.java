/*
 * Domain adapter for queries that accepts either a Query or a query descriptor handle, tested in
 * that order through ClientUtils.castObject. Domain conversion, HTML generation and titles follow
 * the same two branches. HTML goes to QueryHTMLGenerator, while a handle's title is read by
 * resolving its descriptor from the origin repository. Text content equals the title, and no go-to
 * action is offered.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.HashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;

public class QueryDomainAdapter extends DomainAdapter {

	/*
	 * @see com.ibm.team.jface.preview.DomainAdapter#convertToDomainObject(java.lang.Object)
	 */
	@Override
	protected Object convertToDomainObject(Object input) {
		// A null result means the input is not a Query, so the handle form is tried next.
		Query query = (Query) ClientUtils.castObject(input, Query.class);
		if (query != null)
			return query;
			
		IQueryDescriptorHandle handle = (IQueryDescriptorHandle) ClientUtils.castObject(input, IQueryDescriptorHandle.class);
		if (handle != null)
			return handle;
	    
		// unknown
		return null;
	}

	public void generateContentAsHTML(HashMap headDefinitions, StringBuffer buffer, Object input, IDomainAdapter.Info info) {
		Query query = (Query) ClientUtils.castObject(input, Query.class);
		if (query != null) {
			new QueryHTMLGenerator(query).generate(headDefinitions, buffer, info);
			// Returns so that a Query input is not also rendered through the handle branch.
			return;
		}
		
		IQueryDescriptorHandle handle = (IQueryDescriptorHandle) ClientUtils.castObject(input, IQueryDescriptorHandle.class);
		if (handle != null) {
			// Input of neither form leaves the buffer unchanged.
			new QueryHTMLGenerator(handle).generate(headDefinitions, buffer, info);
		}
	}

	public String generateContentAsText(Object input) {
		// Same value as the title, so unsupported input gives null here as well.
		return generateTitle(input);
	}

	public String generateTitle(Object input) {
		Query query = (Query) ClientUtils.castObject(input, Query.class);
		if (query != null)
			return query.getName();
			
		IQueryDescriptorHandle handle = (IQueryDescriptorHandle) ClientUtils.castObject(input, IQueryDescriptorHandle.class);
		if (handle != null) {
			try {
				ITeamRepository repo = (ITeamRepository) handle.getOrigin();
				IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
				// The small profile is enough to read the name; the fetch blocks because it runs
				// with a NullProgressMonitor.
				IQueryDescriptor queryDescriptor = (IQueryDescriptor) auditableClient.resolveAuditable(handle, IQueryDescriptor.SMALL_PROFILE, new NullProgressMonitor());
				
				return queryDescriptor.getName();
			} catch (PermissionDeniedException e) {
				// Resolution failures become display strings, so the title call never throws; only
				// failures other than permission denial are logged.
				return Messages.QueryDomainAdapter_PERMISSION_DENIED;
			} catch (TeamRepositoryException e) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.QueryDomainAdapter_EXCEPTION_GENERATING_TITLE, e);
				return Messages.QueryDomainAdapter_EXCEPTION_OCCURED_SEE_ERROR_LOG;
			}
		}

		// Null marks input this adapter cannot title.
		return null;
	}

	public IAction getGotoInputAction() {
		// No navigation action is offered for query previews.
		return null;
	}

    public String generateJobInfo(Object input, IDomainAdapter.Info info) {
        
        String queryName = getName(input);
        // The name fills the message's placeholder: a query named "Open bugs" gives the processing
        // message bound with "Open bugs"; input that cannot be resolved binds an empty string.
        return NLS.bind(Messages.QueryDomainAdapter_PROCESSING_QUERY, queryName);
    }
    
    /**
     * gets the name of the given query
     * 
     * @param input
     *            the query domain input
     * @return the name, or an empty string if the query cannot be resolved
     */
    private String getName(Object input) {
        Query query = (Query) ClientUtils.castObject(input, Query.class);
        if (query != null) {
            return query.getName();
        }

        IQueryDescriptor descriptor = (IQueryDescriptor) ClientUtils.castObject(input, IQueryDescriptor.class);
        if (descriptor != null) {
            return descriptor.getName();
        }
        return ""; //$NON-NLS-1$
    }
}
