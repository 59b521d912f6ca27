/*
 * Bundles the project area, the session and the services that one CQL evaluation needs. Every
 * lookup passes the same project area and session, which are fixed at construction.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

public class CqlEvaluationContext {
    public final IProjectAreaHandle projectArea;
    public final ISessionContext context;
    private final IQueryableAttributesService fAttributesService;
    public final IExpressionService expressionService;
    private final IResolverService fValueResolverService;
    
    public CqlEvaluationContext(IProjectAreaHandle projectArea,
            ISessionContext context, IQueryableAttributesService attributesService, IExpressionService expressionService, IResolverService valueResolverService) {
        this.projectArea = projectArea;
        this.context = context;
        fAttributesService = attributesService;
        this.expressionService = expressionService;
        fValueResolverService = valueResolverService;
    }
    
    /**
     * An attribute name is resolved through the value resolver service's label lookup, not through
     * the attributes service.
     */
    public IQueryableAttribute resolveAttributeFromName(String attributeName) throws TeamRepositoryException {
        return fValueResolverService.resolveAttributeByLabel(attributeName, projectArea, context);
    }

    public IQueryableAttribute resolveAttributeFromId(String attributeId) throws TeamRepositoryException {
        // The attribute collection for the project area is fetched again on every call and then
        // indexed by id.
        return fAttributesService.getAttributes(projectArea, context).get(attributeId);
    }
    
    /**
     * Value labels are turned into attribute values for this project area through the resolver
     * service.
     */
    public List<Object> resolveAttributeValues(String attributeId, List<String> values) throws TeamRepositoryException {
        return fValueResolverService.resolveLabelsToValues(attributeId, values, projectArea, context);
    }
}
