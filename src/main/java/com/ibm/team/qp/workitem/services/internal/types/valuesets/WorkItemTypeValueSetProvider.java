/*
 * Returns the work item types of a project area, optionally narrowed to those whose display name
 * passes a contains filter. It reads the server's cached types first and queries the server only
 * when the cache gives nothing. Filtering runs on a copy, which is returned unmodifiable.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.internal.valueset.ContainsFilter;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WorkItemTypeValueSetProvider extends WorkItemTypeTypeService implements IQueryableValueSetProvider<IWorkItemType> {
	
	@Override
	public List<IWorkItemType> fetchValueSet(String attributeId, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context)
	throws TeamRepositoryException {
		 // attributeId is not used, so every attribute of this type gets the project area's full
		 // set of types.
		 List<IWorkItemType> list = resolveWorkItemTypes(projectArea, context);
		 
		 // Without options, the resolved list is returned as is, without the unmodifiable wrapper.
		 if (options == null) {
				return list;
			}
			
			List<IWorkItemType> filteredResults = new ArrayList<IWorkItemType>(list);
			// A null filter keeps every type; matching uses the display name, not the type id.
			if (options.containsFilter != null) {
				ContainsFilter aux = new ContainsFilter();
				for (Iterator<IWorkItemType> it = filteredResults.iterator(); it.hasNext();) {
					IWorkItemType str = it.next();
					if (!aux.apply(str.getDisplayName(), options.containsFilter)) {
						it.remove();
					}
				}
			}
			return Collections.unmodifiableList(filteredResults);
		 
	}

	/**
	 * A null or empty cached list triggers a direct query on the server, so a project area with no
	 * types is looked up twice.
	 */
	private List<IWorkItemType> resolveWorkItemTypes(IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer)context.getServiceProvider().getService(IWorkItemServer.class);
		List<IWorkItemType> list = workItemServer.findCachedWorkItemTypes(projectArea);
		if (list == null || list.isEmpty()) {
			list = workItemServer.findWorkItemTypes(projectArea, null);
		}
		return list;
	}
}
