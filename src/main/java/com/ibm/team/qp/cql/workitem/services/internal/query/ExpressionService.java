package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

/**
 * Routes each request to a type-specific expression service when one is registered, and otherwise
 * handles it generically.
 */
public class ExpressionService extends AbstractExpressionService implements IExpressionService {

    @Override
    public Expression createAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation,
            List<String> valueLabels, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // A type-specific service takes precedence. Its result is returned without further
        // processing.
        IExpressionServiceByType expressionServiceByType = getExpressionServiceByType(attribute, sessionContext);
        if (expressionServiceByType != null) {
            return expressionServiceByType.createAttributeExpression(attribute, operation, valueLabels, projectArea,
                    sessionContext);
        }
        
        // Lookup attribute values based on labels
        List<Object> values = getService(IResolverService.class).resolveLabelsToValues(attribute.getIdentifier(),
                valueLabels, projectArea, sessionContext);

        // The resolved values decide the shape: one value gives a plain expression, and any other
        // count gives a multi-value expression.
        return createExpression(attribute, operation, values);
    }

    @Override
    public String createCqlQuery(IQueryableAttribute attribute, AttributeOperation operation, Object value,
            IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // The same precedence applies when producing CQL text, so both directions use the same
        // service for a given attribute.
        IExpressionServiceByType expressionServiceByType = getExpressionServiceByType(attribute, sessionContext);
        if (expressionServiceByType != null) {
            return expressionServiceByType.createCqlQuery(attribute, operation, value, projectArea, sessionContext);
        }
        // In the generic path, the attribute's own label and the resolver's value labels are used.
        String attributeLabel = getAttributeLabel(attribute, projectArea, sessionContext);
        List<String> valueLabels = getValueLabels(attribute.getIdentifier(), value, projectArea, sessionContext);
        return createCqlQuery(attributeLabel, operation, valueLabels, sessionContext);
    }

    /**
     * Looks up the IExpressionServiceByType that is applicable for the given attribute.
     * 
     * The attribute could be a child of another attribute and in that case the corresponding parent attribute is used
     * to look up the applicable IExpressionServiceByType.
     * 
     * @param attribute
     * @param sessionContext
     * @return the applicable IExpressionServiceByType for the given attribute or null if the attribute hasn't
     *         registered an IExpressionServiceByType
     */
    private IExpressionServiceByType getExpressionServiceByType(IQueryableAttribute attribute,
            ISessionContext sessionContext) {
        IAttributeTypeServiceProvider attributeTypeServiceProvider = getService(IAttributeTypeServiceProvider.class);
        // A child attribute is dispatched by its parent. This is why ContributorExpressionService
        // receives child attributes and reads their parent.
        IQueryableAttribute attributeToUseForServiceLookup = attribute.getParent() != null ? attribute.getParent() : attribute;
        return (IExpressionServiceByType) attributeTypeServiceProvider.getServiceFor(
                attributeToUseForServiceLookup, IExpressionServiceByType.class, this, sessionContext);
    }
}
