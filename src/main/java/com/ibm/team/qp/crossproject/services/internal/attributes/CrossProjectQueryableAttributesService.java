/*
 * Looks up queryable attributes for a list of project areas and caches the result in the session
 * context, so a repeated request for the same projects reuses one read-only map. getAttributes
 * builds a cache key and checks the context, and only on a miss calls fetchAttributes, which asks
 * the per-project attributes service once for each listed project area.
 */
package com.ibm.team.qp.crossproject.services.internal.attributes;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.crossproject.internal.utils.ProjectAreasHelper;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableAttributesService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrossProjectQueryableAttributesService extends AbstractService implements ICrossProjectQueryableAttributesService {

	/**
	 * Queryable attributes by project within a given context
	 */
	@Override
	public Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> getAttributes(List<IProjectAreaHandle> projectAreaList, ISessionContext context) throws TeamRepositoryException {
		// The key joins this class name, the attribute interface name and the project UUIDs
		// chained by ProjectAreasHelper, tying each cache entry to its set of projects.
		String valueKey = new StringBuilder(this.getClass().getName()).append(IQueryableAttribute.class.getName()).append(ProjectAreasHelper.chainUUIDsSorted(projectAreaList)).toString();
		final ISessionContext.Key<Map<IProjectAreaHandle, Map<String, IQueryableAttribute>>> key = new ISessionContext.Key<Map<IProjectAreaHandle, Map<String, IQueryableAttribute>>>(valueKey);
		Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> values = context.get(key);
		if(values == null) {
			// Only the outer map is wrapped unmodifiable, guarding the copy shared through the
			// context; the per-project inner maps are stored as returned.
			values = Collections.unmodifiableMap(fetchAttributes(projectAreaList, context));
			context.set(key, values);
		}
		return values;
	}

	private Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> fetchAttributes(List<IProjectAreaHandle> projectAreaList, ISessionContext context) throws TeamRepositoryException {
		IQueryableAttributesService attributesService = getService(IQueryableAttributesService.class);
		// LinkedHashMap keeps entries in list order; a duplicate handle is fetched again and
		// overwrites its earlier entry.
		Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> values = new LinkedHashMap<IProjectAreaHandle, Map<String, IQueryableAttribute>>();
		for (IProjectAreaHandle projectAreaHandle : projectAreaList) {
			values.put(projectAreaHandle, attributesService.getAttributes(projectAreaHandle, context));
		}
		return values;
	}

}
