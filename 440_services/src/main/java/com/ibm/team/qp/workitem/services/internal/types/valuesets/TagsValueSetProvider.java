/*
 * Returns the tag values recorded for a work item attribute, optionally narrowed by a contains
 * filter. fetchValueSet resolves the attribute from the server cache, falling back to the
 * queryable attributes service. It then asks the work item server for the attribute's tags and
 * filters a copy. The result is always an unmodifiable list, whether or not a filter was applied.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.internal.valueset.ContainsFilter;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.qp.workitem.services.types.TagsTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TagsValueSetProvider extends TagsTypeService implements IQueryableValueSetProvider<String> {

	public TagsValueSetProvider() {
		super();
	}

	@Override
	public List<String> fetchValueSet(String attributeId, FilterOptions options, IProjectAreaHandle projectArea,
			ISessionContext context) throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer)context.getServiceProvider().getService(IWorkItemServer.class);
		IAttribute attribute = resolveAttribute(attributeId, projectArea, workItemServer, context);	
		List<String> tags = workItemServer.findTags2(attribute, null);
		// The copy lets the filter remove entries without touching the list returned by the
		// server.
		List<String> filteredResults = new ArrayList<String>(tags);
		// Missing options, a null filter or an empty filter all return every tag.
		if(options == null || options.containsFilter == null || options.containsFilter.isEmpty()) {
			return Collections.unmodifiableList(filteredResults);
		}
		for (Iterator<String> it = filteredResults.iterator(); it.hasNext();) {
			String tag = it.next();
			// A new ContainsFilter is created for each tag, and each tag is tested directly
			// against the filter text.
			ContainsFilter aux = new ContainsFilter();
			if (!aux.apply(tag, options.containsFilter)) {
				it.remove();
			}
		}
		return Collections.unmodifiableList(filteredResults);
	}

	

	/**
	 * Looks up the attribute by id in the server's attribute cache for the project area. On a
	 * miss, it casts the queryable attributes service's entry for that id to
	 * QueryableWorkItemAttribute to get the IAttribute.
	 */
	private IAttribute resolveAttribute(String attributeId, IProjectAreaHandle projectAreaHandle, IWorkItemServer server, ISessionContext iSessionContext) throws TeamRepositoryException {
		IAttribute attribute = server.getInternal().findCachedAttribute(projectAreaHandle, attributeId);
		if(attribute == null) {
			IQueryableAttribute queryableAttribute = ((IQueryableAttributesService)getService(IQueryableAttributesService.class)).getAttributes(projectAreaHandle, iSessionContext).get(attributeId);
			attribute = ((QueryableWorkItemAttribute)queryableAttribute).getAttribute();
		}
		return attribute;
	}

}
