/*
 * Turns a work item query expression into two results for one project area: a CQL filter string
 * that keeps only a fixed set of attribute conditions, and a map of iteration, team area and
 * project area UUID filters. Both public methods first strip restrictions with
 * QueryUtils.removeRestrictions and then walk the expression tree recursively. getFilterQuery
 * rebuilds a reduced tree from attribute expressions and terms and passes it to the query parser
 * service, while getAdditionalFilters collects target and team area handles from the same tree. An
 * exception thrown during either walk is rethrown as a TeamRepositoryException carrying the JSON
 * of the stripped expression, and services are looked up through getService on every call.
 */
package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.QueryableAttributePath;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegacyFilterProviderService extends AbstractService implements ILegacyFilterProviderService {

    /**
     * Path string for the owner's user id; buildFilterExpressionFromAttribute matches identifiers
     * against it exactly and then resolves the attribute as a child of the owner attribute.
     */
    private static final String USER_ID_ATTRIBUTE = QueryableAttributePath.createPathString(new String[] { IWorkItem.OWNER_PROPERTY, IContributor.USERID_PROPERTY });

    /**
     * Identifiers kept in the filter query with an EQUALS condition; summary is handled on its own
     * with CONTAINS, and any other identifier is dropped from the filter.
     */
    private static final List<String> SUPPORTED_ATTRIBUTES = Arrays.asList(new String[] { IWorkItem.CATEGORY_PROPERTY,
            IWorkItem.FOUND_IN_PROPERTY, IWorkItem.PRIORITY_PROPERTY, IWorkItem.SEVERITY_PROPERTY, IWorkItem.TAGS_PROPERTY, IWorkItem.TYPE_PROPERTY });

    /**
     * Returns null when no node of the expression maps to summary, a supported attribute or the
     * owner user id, so a null result means there is no filter to apply.
     */
    public String getFilterQuery(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // Restrictions are stripped before the try block, so both the walk and the error message
        // work on the stripped expression and not on the caller's input.
        Expression expressionWithOutRestrictions = QueryUtils.removeRestrictions(expression);
        try {
            Expression filterExpression = buildFilterExpression(expressionWithOutRestrictions, projectArea, sessionContext);
            if (filterExpression == null) {
                return null;
            }
            return getService(IQueryParserService.class).parseExpression(filterExpression, projectArea, sessionContext);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("LegacyFilterProviderService.ERROR_FILTER_QUERY"), //$NON-NLS-1$
                    expressionWithOutRestrictions.toJson().toString(), e.getMessage()));
        }
    }

    /**
     * The project area entry is put after the walk and is the only key the walk never writes, so
     * every returned map holds it as a one-element list; for example, a tree with a target
     * iteration and a team area yields three entries, each a one-element list of UUID strings.
     */
    public Map<String, Object> getAdditionalFilters(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        Expression expressionWithOutRestrictions = QueryUtils.removeRestrictions(expression);
        try {
            Map<String, Object> additionalFilters = new HashMap<String, Object>();
            buildAdditionalExpressions(expressionWithOutRestrictions, additionalFilters, projectArea, sessionContext);
            additionalFilters.put(IWorkItem.PROJECT_AREA_PROPERTY, Arrays.asList(new String[] { projectArea.getItemId().getUuidValue() }));
            return additionalFilters;
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("LegacyFilterProviderService.ERROR_ADDITIONAL_FILTER_QUERY"), //$NON-NLS-1$
                    expressionWithOutRestrictions.toJson().toString(), e.getMessage()));
        }
    }

    /**
     * Null and any node that is neither an attribute expression nor a term map to null, which
     * tells the calling term to leave that node out.
     */
    private Expression buildFilterExpression(Expression filterExpression, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        
        if (filterExpression == null) {
            return null;
        }

        if (filterExpression instanceof AttributeExpression) {
            return buildFilterExpressionFromAttribute((AttributeExpression) filterExpression, projectArea, sessionContext);
        }
        
        if (filterExpression instanceof Term) {
            return buildFilterExpressionFromTerm((Term) filterExpression, projectArea, sessionContext);
        }
        
        return null;
    }

    /**
     * Rebuilds the term with the same operator from only the children that survive, then collapses
     * it: no survivors gives null so the parent drops it too, one survivor is returned on its own,
     * and more stay wrapped; for example, a term of summary, priority and an unsupported attribute
     * becomes a two-child term, while priority plus an unsupported attribute becomes the priority
     * expression alone.
     */
    private Expression buildFilterExpressionFromTerm(Term termExpression, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {

        Term term = new Term(termExpression.getOperator());
        for (Expression expression : termExpression.getExpressions()) {
            Expression expressionForFilterQuery = buildFilterExpression(expression, projectArea, sessionContext);
            if (expressionForFilterQuery != null) {
                term.add(expressionForFilterQuery);
            }
        }
        if (term.getExpressions().isEmpty()) {
            return null;
        } else if (term.getExpressions().size() == 1) {
            return (Expression)term.getExpressions().get(0);
        } else {
            return term;
        }
    }

    /**
     * The incoming operator is not kept: summary always becomes CONTAINS, supported attributes and
     * the owner user id become EQUALS, and the value is passed on as it is.
     */
    private AttributeExpression buildFilterExpressionFromAttribute(AttributeExpression attributeExpression,
            IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {

        String identifier = attributeExpression.getAttributeIdentifier();
        Object value = attributeExpression.getValue();
        if (IWorkItem.SUMMARY_PROPERTY.equals(identifier)) {
            return createAttributeExpression(attributeExpression.getAttributeIdentifier(), AttributeOperation.CONTAINS, value, projectArea, sessionContext);
        } else if (SUPPORTED_ATTRIBUTES.contains(identifier)) {
            return createAttributeExpression(attributeExpression.getAttributeIdentifier(), AttributeOperation.EQUALS, value, projectArea, sessionContext);
        } else if (USER_ID_ATTRIBUTE.equals(identifier)) {
            // The owner user id is resolved as a child of the owner attribute taken from the
            // project area's attribute map, rather than by looking up the path string itself.
            IQueryableAttribute ownerAttribute = (IQueryableAttribute) getService(IQueryableAttributesService.class).getAttributes(projectArea, sessionContext).get(IWorkItem.OWNER_PROPERTY);
            return createAttributeExpression(ownerAttribute.getChildAttribute(IContributor.USERID_PROPERTY),
                    AttributeOperation.EQUALS, value, projectArea, sessionContext);
        }

        return null;
    }

    /**
     * Recurses into terms whatever their operator and records target and team area only when the
     * value has the matching handle type; a later match overwrites an earlier one under the same
     * key, so only the last one found in traversal order is kept.
     */
    private void buildAdditionalExpressions(Expression expression, Map<String, Object> additionalFilters, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {

        if (expression instanceof Term) {
            Term term = (Term) expression;
            for (Expression e : term.getExpressions()) {
                buildAdditionalExpressions(e, additionalFilters, projectArea, sessionContext);
            }
        }
        if (expression instanceof AttributeExpression) {
            AttributeExpression e = (AttributeExpression) expression;
            if (IWorkItem.TARGET_PROPERTY.equals(e.getAttributeIdentifier()) && (e.getValue() instanceof IIterationHandle)) {
                additionalFilters.put(IWorkItem.TARGET_PROPERTY,
                        Arrays.asList(new String[] { ((IIterationHandle) e.getValue()).getItemId().getUuidValue() }));
            }
            if ("teamArea".equals(e.getAttributeIdentifier()) && (e.getValue() instanceof ITeamAreaHandle)) {
                additionalFilters.put("teamArea",
                        Arrays.asList(new String[] { ((ITeamAreaHandle) e.getValue()).getItemId().getUuidValue() }));
            }
        }
    }

    /**
     * Looks up the queryable attribute by id in the project area's attribute map and hands the
     * lookup result on unchanged to the overload below.
     */
    private AttributeExpression createAttributeExpression(String attributeId, AttributeOperation op, Object value, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        IQueryableAttribute attribute = (IQueryableAttribute) getService(IQueryableAttributesService.class).getAttributes(projectArea, sessionContext).get(attributeId);
        return createAttributeExpression(attribute, op, value, projectArea, sessionContext);
    }

    /**
     * Overload that takes an already resolved attribute; the owner user id path calls it directly
     * with the child attribute.
     */
    private AttributeExpression createAttributeExpression(IQueryableAttribute attribute, AttributeOperation op, Object value, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
            return new AttributeExpression(attribute, op, value);
    }
}
