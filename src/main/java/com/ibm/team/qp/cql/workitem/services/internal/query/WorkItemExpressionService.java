/*
 * Handles the attributes that the work item type service accepts: both handling checks delegate to
 * IWorkItemTypeService. createAttributeExpression resolves CQL value labels to work item ID values
 * and builds the expression on the ID child attribute. createCqlQuery turns an attribute back into
 * CQL using its parent's label as the field name. Building the expression and the query text is
 * inherited from AbstractExpressionService.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IWorkItemTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

public class WorkItemExpressionService extends AbstractExpressionService implements IExpressionServiceByType {

    public boolean handlesAttribute(IQueryableAttribute attr) {
        return ((IWorkItemTypeService) getService(IWorkItemTypeService.class)).handlesAttribute(attr);
    }

    public boolean handlesAttributeType(String type) {
        return ((IWorkItemTypeService) getService(IWorkItemTypeService.class)).handlesAttributeType(type);
    }

    public Expression createAttributeExpression(IQueryableAttribute parentAttribute, AttributeOperation operation, List<String> value,
            IProjectAreaHandle projectScope, ISessionContext ctx) throws TeamRepositoryException {

        IResolverService resolverService = (IResolverService) getService(IResolverService.class);
        // Labels are resolved against the ID property within the project scope, so the expression
        // is built on the ID child of the given attribute rather than on the attribute itself.
        List<Object> realValues = resolverService.resolveLabelsToValues(IWorkItem.ID_PROPERTY, value, projectScope, ctx);
        IQueryableAttribute attr = parentAttribute.getChildAttribute(IWorkItem.ID_PROPERTY);
        return createExpression(attr, operation, realValues);
    }

    /**
     * Calls {@link #createCqlQuery(String, AttributeOperation, List, ISessionContext)} after resolving the label of
     * {@code attribute.getParent()} and the value labels.
     */
    public String createCqlQuery(IQueryableAttribute attribute, AttributeOperation operation, Object value, IProjectAreaHandle projectScope, 
            ISessionContext ctx) throws TeamRepositoryException {

        IQueryableAttribute parentAttribute = attribute.getParent();
        // Only child attributes can be turned into CQL, because the field name comes from the
        // parent; a top-level attribute raises IllegalArgumentException carrying its identifier.
        if (parentAttribute == null) {
            throw new IllegalArgumentException(attribute.getIdentifier());
        }

        String field = getAttributeLabel(parentAttribute, projectScope, ctx);
        // The value labels are resolved with the child attribute's own identifier, while the field
        // label above comes from the parent.
        List<String> vals = getValueLabels(attribute.getIdentifier(), value, projectScope, ctx);

        return createCqlQuery(field, operation, vals, ctx);

    }

}
