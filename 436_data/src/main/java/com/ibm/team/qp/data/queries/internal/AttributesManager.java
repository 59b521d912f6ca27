/*
 * Looks up work-item queryable attributes by identifier within a project area. The first request
 * for an area loads all of that area's attributes through the context's auditable server and keeps
 * them for later calls. getAttribute() is the only public entry point; the private loader fills
 * and reuses the per-area map.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;
import java.util.List;

public class AttributesManager {

    private final IQPContext fContext;
    /**
     * Keyed by project area item ID, each value maps attribute identifier to attribute; entries
     * are only ever added, so attributes created in an area after its first lookup are not seen by
     * this instance.
     */
    private final HashMap<UUID, HashMap<String, IQueryableAttribute>> fAttributes= new HashMap<UUID, HashMap<String, IQueryableAttribute>>();

    public AttributesManager(IQPContext context) {
        fContext = context;
    }

    /**
     * Returns null when the area has no attribute with that identifier.
     */
    public IQueryableAttribute getAttribute(String attrId, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        return getAttributes(projectArea).get(attrId);
    }

    private HashMap<String, IQueryableAttribute> getAttributes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        HashMap<String, IQueryableAttribute> result = fAttributes.get(projectArea.getItemId());
        if (result == null) {
            result = new HashMap<String, IQueryableAttribute>();
            fAttributes.put(projectArea.getItemId(), result);

            IQueryableAttributeFactory attrFactory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
            List<IQueryableAttribute> attrs = attrFactory.findAllAttributes(projectArea, fContext.getAuditableServer(), null);

            for (IQueryableAttribute attr : attrs) {
                result.put(attr.getIdentifier(), attr);
            }
        }

        return result;
    }
}
