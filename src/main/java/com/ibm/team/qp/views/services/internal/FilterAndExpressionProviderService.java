/*
 * Builds, and later takes apart, a combined query expression for a view descriptor.
 * getQueryExpression parses the view's CQL filter, lifts out any sort criteria, and joins the
 * filter with a term built from the descriptor's target and team area filters into
 * Statement(AND(filter, additional), sort). getFilterQuery and getAdditionalFilters rely on
 * exactly that shape, reading child 0 as the filter and child 1 as the additional filters term, so
 * an expression built some other way can fail on their casts or index lookups. getFilterQuery
 * turns the filter back into CQL through the query parser service, and getAdditionalFilters turns
 * the additional term back into a map of UUID string lists with the project area added.
 */
package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAndExpressionProviderService extends AbstractService implements IFilterAndExpressionProviderService {

    /**
     * Example: a filter that parses to a Statement with conditions C and sort S yields
     * Statement(null, AND(C, A), S), where A is the additional filters term; an empty filter
     * yields an empty Term and an empty sort list.
     */
    public Expression getQueryExpression(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        List<SortCriteria> sortCriteria = Collections.emptyList();
        Expression filterExpression = getFilterExpression(viewDescriptor, projectArea, sessionContext);
        if (filterExpression instanceof Statement) {
            sortCriteria = ((Statement)filterExpression).getSortCriteria();
            filterExpression = ((Statement)filterExpression).getConditions();
        }
        Expression additionalFiltersExpression = getAdditionalFiltersExpression(viewDescriptor, projectArea, sessionContext);
        Expression conditions = new Term(Term.Operator.AND, new Expression[] {filterExpression, additionalFiltersExpression});
        Statement statement = new Statement(null, conditions, sortCriteria);
        return statement;
    }

    public String getFilterQuery(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // Only a Statement is accepted; anything else raises IllegalArgumentException with the
        // Expression class name as its message.
        if(!(expression instanceof Statement)) {
            throw new IllegalArgumentException(Expression.class.getName());
        }

        Statement statement = (Statement)expression;
        List<SortCriteria> sortCriteria = statement.getSortCriteria();
        Term conditions = (Term)statement.getConditions();
        Expression filterExpression = (Expression)conditions.getExpressions().get(0);
        // Returns null only when the filter is an empty Term and there is no sort, which is what
        // getQueryExpression builds for a view without a CQL filter; with sort criteria, an empty
        // filter is still sent to the parser so the ordering is kept.
        if (filterExpression instanceof Term && ((Term)filterExpression).getExpressions().isEmpty() && sortCriteria.isEmpty()) {
            return null;
        }
        // The filter is wrapped in a Statement only when sort criteria exist, so a filter without
        // ordering is parsed as conditions alone.
        Expression cqlExpression = sortCriteria.isEmpty() ? filterExpression : new Statement(null, filterExpression, sortCriteria);
        return getService(IQueryParserService.class).parseExpression(cqlExpression, projectArea, sessionContext);
    }

    public Map<String, Object> getAdditionalFilters(Expression expression, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        if(!(expression instanceof Statement)) {
            throw new IllegalArgumentException(Expression.class.getName());
        }

        Statement statement = (Statement)expression;
        Term conditions = (Term)statement.getConditions();
        // Child 1 is a Term when the expression came from getQueryExpression, because
        // getAdditionalFiltersExpression returns a Term even when it has no children.
        Term additionalFilterExpression = (Term)conditions.getExpressions().get(1);
        return getAdditionalFilters(additionalFilterExpression, projectArea);
    }

    /**
     * A null or empty filter string gives an empty Term instead of null, which keeps the AND
     * term's first child non-null and lets getFilterQuery recognize that there is no filter.
     */
    private Expression getFilterExpression(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        IQueryParserService queryParserService = getService(IQueryParserService.class);
        Expression filterExpression = new Term();
        if (viewDescriptor.getFilter() != null && !viewDescriptor.getFilter().isEmpty()) {
            filterExpression = queryParserService.parseCqlQuery(viewDescriptor.getFilter(), projectArea,  sessionContext);
        }
        return filterExpression;
    }

    /**
     * Only the first UUID string of each list is read, and the map values are cast to List<String>
     * without a check; for example, {target: [u1], teamArea: [u2]} gives a Term holding target
     * EQUALS u1 followed by team area EQUALS u2.
     */
    private Term getAdditionalFiltersExpression(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        Term additionalFiltersExpression =  new Term();
        Map<String, Object> additionalFilters = viewDescriptor.getAdditionalFilters();
        if (additionalFilters != null) {
            IQueryableAttributesService queryableAttributesService = getService(IQueryableAttributesService.class);
            List<String> iterationFilters = (List<String>)additionalFilters.get(IWorkItem.TARGET_PROPERTY);
            if (iterationFilters != null) {
                IIterationHandle value = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(iterationFilters.get(0)), null);
                AttributeExpression expression = new AttributeExpression((IQueryableAttribute)queryableAttributesService
                        .getAttributes(projectArea, sessionContext).get(IWorkItem.TARGET_PROPERTY), AttributeOperation.EQUALS, value);
                additionalFiltersExpression.add(expression);
            }
            List<String> teamAreaFilters = (List<String>)additionalFilters.get("teamArea");
            if (teamAreaFilters != null) {
                ITeamAreaHandle value = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaFilters.get(0)), null);
                AttributeExpression expression = new AttributeExpression((IQueryableAttribute)queryableAttributesService
                        .getAttributes(projectArea, sessionContext).get("teamArea"), AttributeOperation.EQUALS, value);
                additionalFiltersExpression.add(expression);
            }
        }
        return additionalFiltersExpression;
    }

    /**
     * Reverses getAdditionalFiltersExpression: each child is cast to AttributeExpression and its
     * value to the matching handle type, and the project area entry is always present because it
     * is put first under a key the loop never writes.
     */
    private Map<String, Object> getAdditionalFilters(Term additionalFilterExpression, IProjectAreaHandle projectArea) {
        Map<String, Object> additionalFilters = new HashMap<String, Object>();
        additionalFilters.put(IWorkItem.PROJECT_AREA_PROPERTY, Arrays.asList(new String[] { projectArea.getItemId().getUuidValue() }));
        for(Expression e : additionalFilterExpression.getExpressions()) {
            AttributeExpression attributeExpression = (AttributeExpression)e;
            if (IWorkItem.TARGET_PROPERTY.equals(attributeExpression.getAttributeIdentifier())) {
                additionalFilters.put(IWorkItem.TARGET_PROPERTY,
                        Arrays.asList(new String[] { ((IIterationHandle)attributeExpression.getValue()).getItemId().getUuidValue() }));
            }
            if ("teamArea".equals(attributeExpression.getAttributeIdentifier())) {
                additionalFilters.put("teamArea",
                        Arrays.asList(new String[] { ((ITeamAreaHandle)attributeExpression.getValue()).getItemId().getUuidValue() }));
            }
        }
        return additionalFilters;
    }

}
