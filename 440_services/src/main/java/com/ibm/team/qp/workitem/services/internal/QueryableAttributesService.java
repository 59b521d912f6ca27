/*
 * Caches the work item queryable attributes of a project area in the session context, one map per
 * session and project area. getAttributesMap loads the full list from the work item attribute
 * factory on first use and stores it. getAttributes returns a read-only view of that map.
 * getAttribute looks up one identifier and, on a miss, asks the factory for just that attribute
 * and adds it to the same cached map, so both public methods read and grow one shared map.
 */
package com.ibm.team.qp.workitem.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches IQueryableAttributes per session and project area.
 */
public class QueryableAttributesService extends AbstractService implements IQueryableAttributesService {


	/**
	 * The view wraps the live cached map, so attributes that getAttribute adds later also show up
	 * through a view returned earlier.
	 */
	@Override
	public Map<String, IQueryableAttribute> getAttributes(IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		Map<String, IQueryableAttribute> map = getAttributesMap(projectArea, sessionContext);
		return Collections.unmodifiableMap(map);
	}


	@Override
	public IQueryableAttribute getAttribute(String identifier, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		Map<String, IQueryableAttribute> map = getAttributesMap(projectArea, sessionContext);
		IQueryableAttribute queryableAttribute = map.get(identifier);
		// A miss triggers a factory lookup for the single identifier, and a found attribute is
		// cached for later calls. A null result is not stored, so each lookup of an unknown
		// identifier queries the factory again.
		if(queryableAttribute == null) {
			IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
			IAuditableCommon auditable = (IAuditableCommon) sessionContext.getServiceProvider().getService(IAuditableServer.class);
			queryableAttribute = factory.findAttribute(projectArea, identifier, auditable, null);
			if(queryableAttribute != null) {
				map.put(identifier, queryableAttribute);
			}
		}
		return queryableAttribute;
	}


	@SuppressWarnings("unchecked")
	private Map<String, IQueryableAttribute> getAttributesMap(IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// The key joins this class name, the IQueryableAttribute class name and the project area
		// UUID, which keeps a separate map for each project area within one session.
		ISessionContext.Key<Map<String, IQueryableAttribute>> key = new ISessionContext.Key<Map<String, IQueryableAttribute>>(
						this.getClass().getName() + IQueryableAttribute.class.getName() + projectArea.getItemId().getUuidValue());
		Map<String, IQueryableAttribute> map = (Map<String, IQueryableAttribute>) sessionContext.get(key);
		// The first call for this project area in a session loads every attribute. If two
		// attributes share an identifier, the later one in the list replaces the earlier in the
		// map.
		if(map == null) {
			map = new HashMap<String, IQueryableAttribute>();
			IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
			IAuditableCommon auditable = (IAuditableCommon) sessionContext.getServiceProvider().getService(IAuditableServer.class);
			List<IQueryableAttribute> attributes = factory.findAllAttributes(projectArea, auditable, null);
			for (IQueryableAttribute queryableAttribute : attributes) {
				map.put(queryableAttribute.getIdentifier(), queryableAttribute);
			}
			sessionContext.set(key, map);
		}
		return map;
	}
}
