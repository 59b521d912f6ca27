/*
 * Returns the literals of the enumeration behind a work item attribute, optionally narrowed to
 * those whose names pass a contains filter. fetchValueSet takes the work item server from the
 * session context, resolves the attribute, asks the server for its enumeration and then reads the
 * literals. The options drive two choices: whether archived literals are included and whether the
 * name filter runs. Attribute resolution tries the server's attribute cache first and falls back
 * to the queryable attributes service.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.internal.valueset.ContainsFilter;
import com.ibm.team.qp.workitem.services.types.EnumerationTypeService;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EnumerationValueSetProvider extends EnumerationTypeService implements IQueryableValueSetProvider<ILiteral> {

	@Override
	public List<ILiteral> fetchValueSet(String attributeId, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context)
			throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer)context.getServiceProvider().getService(IWorkItemServer.class);
		IAttribute attribute = resolveAttribute(attributeId, projectArea, workItemServer, context);			
		IEnumeration <ILiteral> enumeration = resolveEnumeration(attribute, workItemServer);
		// With no options, archived literals are included; otherwise the options decide.
		List<ILiteral> list = enumeration.getEnumerationLiterals(options != null ? options.includeArchived : true);
		// Without options, the enumeration's list is returned as received, not wrapped as
		// unmodifiable.
		if (options == null) {
			return list;
		}
		// The filter removes entries from this copy, leaving the enumeration's own list untouched.
		List<ILiteral> filteredResults = new ArrayList<ILiteral>(list);
		// A null filter keeps every literal, and the copy is still returned unmodifiable.
		if (options.containsFilter != null) {
			ContainsFilter aux = new ContainsFilter();
			for (Iterator<ILiteral> it = filteredResults.iterator(); it.hasNext();) {
				ILiteral str = it.next();
				// Literals are matched on their name, not their id.
				if (!aux.apply(str.getName(), options.containsFilter)) {
					it.remove();
				}
			}
		}
		return Collections.unmodifiableList(filteredResults);
		
	}

	/**
	 * Looks the attribute up by id in the cached attributes of the project area. On a cache miss,
	 * it takes the entry for attributeId from the queryable attributes map and casts it to
	 * QueryableWorkItemAttribute to reach the underlying IAttribute.
	 */
	private IAttribute resolveAttribute(String attributeId, IProjectAreaHandle projectAreaHandle, IWorkItemServer server, ISessionContext iSessionContext) throws TeamRepositoryException {
		IAttribute attribute = server.getInternal().findCachedAttribute(projectAreaHandle, attributeId);
		if(attribute == null) {
			IQueryableAttribute queryableAttribute = ((IQueryableAttributesService)getService(IQueryableAttributesService.class)).getAttributes(projectAreaHandle, iSessionContext).get(attributeId);
			attribute = ((QueryableWorkItemAttribute)queryableAttribute).getAttribute();
		}
		return attribute;
	}

	private IEnumeration<ILiteral> resolveEnumeration(IAttribute attribute, IWorkItemServer server) throws TeamRepositoryException {
		return server.resolveEnumeration(attribute, null);
	}

}
