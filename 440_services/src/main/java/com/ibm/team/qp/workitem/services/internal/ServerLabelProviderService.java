/*
 * Builds one label provider per project area and attribute id and caches it in the session
 * context. On a cache miss it resolves the work item attribute through
 * IQueryableAttributesService's cached attribute map. It then creates a provider from that
 * attribute, the request locale and the work item server, and stores it under a key made from this
 * class name, the project area UUID and the attribute id.
 */
package com.ibm.team.qp.workitem.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.AttributeServerLabelProviderFactory;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.Map;

/**
 * Caches IServerLabelProvider instances for a session.
 */
public class ServerLabelProviderService extends AbstractService implements IServerLabelProviderService {

	@Override
	public IServerLabelProvider getLabelProvider(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// The parts are joined without a separator, so the UUID runs straight into the attribute
		// id.
		ISessionContext.Key<IServerLabelProvider> key = new ISessionContext.Key<IServerLabelProvider>(this.getClass().getName() + projectArea.getItemId().getUuidValue() +
						attributeId);
		IServerLabelProvider labelProvider = (IServerLabelProvider) sessionContext.get(key);
		if(labelProvider == null) {
			IWorkItemServer workItemServer = (IWorkItemServer)sessionContext.getServiceProvider().getService(IWorkItemServer.class);
			IAttribute attribute = getAttribute(attributeId,projectArea,sessionContext);
			// The factory is always handed a null queryable attribute here, so only the resolved
			// IAttribute feeds it.
			IQueryableAttribute queryableAttribute = null;
			// The locale is taken from the request that first builds the provider. Later calls in
			// the same session get the cached provider with that locale.
			labelProvider = AttributeServerLabelProviderFactory.createLabelProvider(attribute, queryableAttribute, sessionContext.getRequest().getLocale(), workItemServer);
			sessionContext.set(key, labelProvider);
		}
		return labelProvider;
	}

	/**
	 * The id must be in the project area's attribute map and map to a QueryableWorkItemAttribute.
	 * With an unknown id, the map lookup gives null and the getAttribute call throws a
	 * NullPointerException. Any other attribute type fails the cast.
	 */
	private IAttribute getAttribute(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryableAttributesService service = (IQueryableAttributesService)getService(IQueryableAttributesService.class);
		Map<String, IQueryableAttribute> attributes = service.getAttributes(projectArea, sessionContext);
		IQueryableAttribute queryableAttribute = attributes.get(attributeId);
		IAttribute attribute = ((QueryableWorkItemAttribute) queryableAttribute).getAttribute();
		return attribute;
	}

}
