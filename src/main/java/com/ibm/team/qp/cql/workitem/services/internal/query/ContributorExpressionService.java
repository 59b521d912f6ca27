package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IContributorTypeService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A service for creating CQL expressions for contributors. It extends the default behavior by returning an expression
 * with the contributor's id. The default behavior is to return an expression with the contributor itself. More
 * precisely, in CQL, the query "Owner = User A" will become "Owner.userId = User A".
 */
public class ContributorExpressionService extends AbstractExpressionService implements IExpressionServiceByType {

    /**
     * Attribute and type matching is delegated entirely to the contributor type service.
     */
    public boolean handlesAttribute(IQueryableAttribute attribute) {
        return getService(IContributorTypeService.class).handlesAttribute(attribute);
    }

    public boolean handlesAttributeType(String attributeType) {
        return getService(IContributorTypeService.class).handlesAttributeType(attributeType);
    }

    @Override
    public Expression createAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation,
            List<String> valueLabels, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // Value labels are used as user ids on the userId child attribute, without resolving
        // labels to contributors.
        return createExpression(attribute.getChildAttribute(IContributor.USERID_PROPERTY), operation,
                new ArrayList<Object>(valueLabels));
    }

    @Override
    public String createCqlQuery(IQueryableAttribute attribute, AttributeOperation operation, Object value,
            IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // Only child attributes are accepted here, because the label is taken from the parent. A
        // top-level attribute throws IllegalArgumentException carrying its identifier.
        if (attribute.getParent() == null) {
            throw new IllegalArgumentException(attribute.getIdentifier());
        }
        // The parent's label is used, so the query text names the contributor attribute rather
        // than its userId child.
        String attributeLabel = getAttributeLabel(attribute.getParent(), projectArea, sessionContext);
        List<String> valueLabels = getValueLabels(attribute.getIdentifier(), value, projectArea, sessionContext);
        return createCqlQuery(attributeLabel, operation, valueLabels, sessionContext);
    }

    /**
     * The value can be either be a single property value or a list of property values. If it is a single property value,
     * just create a singleton list for generic processing.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List<String> getValueLabels(String attributeId, Object value, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        // Values are taken as-is, with no resolver lookup. Each value, or each element of a
        // collection, must already be a String, or a ClassCastException follows.
        List<String> valueLabels = new ArrayList<String>();
        if (value instanceof Collection) {
            valueLabels.addAll((Collection<String>) value);
        } else {
            valueLabels.add((String) value);
        }
        return valueLabels;
    }
}
