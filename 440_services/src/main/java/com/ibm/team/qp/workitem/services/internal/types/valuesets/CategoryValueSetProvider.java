/*
 * Loads every category of the project area in the small profile through the work item server's
 * internal common API. When filter options are given, it drops archived categories if these are
 * excluded and categories whose names fail the contains filter. Without options, it returns the
 * server's list as it came, unfiltered and not wrapped.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.internal.valueset.ContainsFilter;
import com.ibm.team.qp.workitem.services.types.CategoryTypeService;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provides value sets for categories by fetching them from the respective repository.
 */
public class CategoryValueSetProvider extends CategoryTypeService implements IQueryableValueSetProvider<ICategory> {

	@Override
	public List<ICategory> fetchValueSet(String attributeId, FilterOptions filterOptions, IProjectAreaHandle projectArea, ISessionContext sessionContext)
					throws TeamRepositoryException {

		IWorkItemServer workItemServer = (IWorkItemServer)sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		WorkItemCommon common = workItemServer.getInternal();
		List<ICategory> categories = common.findAllCategories(projectArea, ICategory.SMALL_PROFILE, null);

		// Null options skip every filter, so archived categories are included.
		if(filterOptions == null) {
			return categories;
		}

		// Filtering runs on a copy so the server's list is never changed. The caller receives the
		// copy as a read-only list.
		List<ICategory> result = new ArrayList<ICategory>(categories);
		for (Iterator<ICategory> iterator = result.iterator(); iterator.hasNext();) {
			ICategory category = (ICategory) iterator.next();
			if(!include(category, filterOptions)) {
				iterator.remove();
			}
		}

		return Collections.unmodifiableList(result);
	}


	/**
	 * A category is kept only if it passes both checks. includeArchived starts true in
	 * FilterOptions, so archived categories are hidden only after includeArchived(false). With a
	 * null containsFilter the name check is skipped. For example, includeArchived false and an
	 * archived category returns false before the name is looked at.
	 */
	private boolean include(ICategory category, FilterOptions filterOptions) {

		if(!filterOptions.includeArchived && category.isArchived()) {
			return false;
		}

		if(filterOptions.containsFilter != null &&
				!new ContainsFilter().apply(category.getName(), filterOptions.containsFilter)) {
			return false;
		}

		return true;
	}
}
