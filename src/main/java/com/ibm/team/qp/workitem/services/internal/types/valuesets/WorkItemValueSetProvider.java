/*
 * Supplies work item handles for a value set, choosing among an unfiltered lookup, a lookup by id
 * and a full-text search according to the filter text. Each path builds a WorkItemCriteria, scopes
 * it to the project area when one is given, and asks the data provider for at most ten results.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public class WorkItemValueSetProvider extends WorkItemTypeService implements IQueryableValueSetProvider<IWorkItemHandle>{

	@Override
	public List<IWorkItemHandle> fetchValueSet(String attribute, FilterOptions options, IProjectAreaHandle projectArea,
			ISessionContext context) throws TeamRepositoryException {
		// Null options or an empty filter give unrestricted results; the filter is not trimmed, so
		// text of only spaces goes to the full-text path.
		if (options == null || options.containsFilter == null ||options.containsFilter.isEmpty()) {
			return fetchData(null, new WorkItemCriteria(), projectArea, context);
		}
		Integer value = getIntegerValue(options.containsFilter);
		// Non-numeric text, or a number of zero or less, is used for full-text search, while '42'
		// becomes an id lookup for work item 42.
		if (value == null || value <= 0) {
			return fetchData(options.containsFilter, new WorkItemCriteria(), projectArea, context);
		}
		
		return fetchData(null, new WorkItemCriteria().id(new Integer[]{value}), projectArea, context);
	}
	
	private List<IWorkItemHandle> fetchData(String fullText, 
			WorkItemCriteria workItemCriteria, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException {
		if (projectArea != null) {
			workItemCriteria = workItemCriteria.scope(projectArea);
		}
		// The results are capped at ten on every path.
		IDataProvider.DataProviderCriteria criteria = new IDataProvider.DataProviderCriteria().criteria(workItemCriteria).limit(10);
		IDataProvider dataProvider = (IDataProvider)getService(IDataProvider.class);
		// A non-null fullText selects full-text search, and null lists what matches the criteria
		// alone.
		if (fullText != null) {
			return dataProvider.getAllDataWithFullText(fullText, criteria, context.getServiceProvider());
		}
		return dataProvider.getAllData(criteria, context.getServiceProvider());
	}

	private Integer getIntegerValue(String numericString) {
		// Returns null for non-numeric text, so the caller falls back to full-text search.
		if(!StringUtils.isNumeric(numericString)) {
			return null;
		}
		return Integer.parseInt(numericString);
	}

}
