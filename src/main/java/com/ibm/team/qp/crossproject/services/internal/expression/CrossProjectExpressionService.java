/*
 * Builds work item query expressions that span several project areas, and turns such expressions
 * back into CQL text. When creating an expression, a type-specific service found through
 * IAttributeTypeServiceProvider takes over if one exists. Otherwise value labels are resolved per
 * project area, and project areas that share an attribute identifier and value string are grouped.
 * Each group yields an attribute expression, and a project-area exclusion is added for areas that
 * resolved nothing. createCqlQuery recursively recognises the shapes it accepts: a plain or
 * multi-value attribute expression, such an expression ANDed with a project-area NOT_EQUALS term,
 * or an OR of pieces each ANDed with a project-area EQUALS term. It returns null for any other
 * shape. Services are fetched through getService on each use, and the class keeps no instance
 * state.
 */
package com.ibm.team.qp.crossproject.services.internal.expression;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.query.builders.CqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractExpressionService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionUtilService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionServiceByType;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrossProjectExpressionService extends AbstractExpressionService implements ICrossProjectExpressionService {

    @Override
    public Expression createAttributeExpression(Map<IProjectAreaHandle, IQueryableAttribute> crossProjectAttributesByProjectArea, AttributeOperation operation,
            List<String> valueLabels, List<IProjectAreaHandle> allProjectAreas, ISessionContext context) throws TeamRepositoryException
    {
        // Rejects empty input before any service lookup, so every later step can rely on at least
        // one label and one attribute.
        if (valueLabels.isEmpty() || crossProjectAttributesByProjectArea.isEmpty())
        {
            throw new IllegalArgumentException(Messages.getString("CrossProjectExpressionService.MISSING_VALUE_OR_ATTRIBUTE")); //$NON-NLS-1$
        }

        // Only the first map value decides whether a type-specific service handles the whole
        // request, including the attributes of all other project areas.
        IQueryableAttribute crossProjectAttribute = crossProjectAttributesByProjectArea.values().iterator().next();
        ICrossProjectExpressionServiceByType expressionService = getCrossProjectExpressionServiceByType(crossProjectAttribute, context);
        if (expressionService != null)
        {
            // The type-specific service receives the original arguments unchanged and its result
            // is returned as is, so no grouping or exclusion is added here.
            return expressionService.createAttributeExpression(crossProjectAttributesByProjectArea, operation, valueLabels, allProjectAreas, context);
        }

        IExpressionService expressionService2 = (IExpressionService) getService(IExpressionService.class);
        IResolverService resolverService = (IResolverService) getService(IResolverService.class);
        // Filled as a side effect of groupByAttrIdAndValue with each project area in which at
        // least one label resolved to a value.
        List<IProjectAreaHandle> usedProjects = new ArrayList<IProjectAreaHandle>();
        Collection<AttrWithProjectAreas> attrsToCreateExpressionsFor = groupByAttrIdAndValue(
            crossProjectAttributesByProjectArea, valueLabels, resolverService, context, usedProjects);

        // Thrown when no label resolved in any project area; the message carries the first
        // attribute's display name and the requested labels.
        if (usedProjects.isEmpty())
        {
            throw new TeamRepositoryException(NLS.bind(Messages
                .getString("CrossProjectExpressionService.MISSING_RESOLVED_VALUES"), crossProjectAttribute.getDisplayName(), new Object[] { valueLabels })); //$NON-NLS-1$
        }

        Expression attributeExpressions = createAttributeExpressions(attrsToCreateExpressionsFor, operation, valueLabels, context, expressionService2, resolverService);

        // Null when every entry of allProjectAreas resolved a value, in which case the attribute
        // expressions are returned without the extra exclusion.
        Expression excludeOtherProjectAreasExpression = getExcludeOtherProjectAreasExpression(usedProjects, allProjectAreas, context);

        return excludeOtherProjectAreasExpression == null ? attributeExpressions : join(Arrays.asList(new Expression[] {
            attributeExpressions, excludeOtherProjectAreasExpression }), 0);
    }

    private Expression createAttributeExpressions(Collection<AttrWithProjectAreas> combinations, AttributeOperation operation, List<String> valueLabels,
            ISessionContext context, IExpressionService expressionService, IResolverService resolverService) throws TeamRepositoryException
    {
        // With a single group no project-area restriction is added to the attribute expression;
        // values are resolved against the group's first project area, and only the exclusion from
        // the caller limits the areas.
        if (combinations.size() == 1)
        {
            AttrWithProjectAreas combination = combinations.iterator().next();
            return expressionService.createAttributeExpression(combination.fAttribute, operation, valueLabels, combination.fProjectAreas.get(0), context);
        }

        List<Expression> expressions = new ArrayList<Expression>();
        for (AttrWithProjectAreas combination : combinations)
        {
            expressions.add(createAttributeExpression(combination, operation, valueLabels, context, expressionService));
        }
        // Each group is already scoped to its own project areas, so the per-group expressions are
        // combined into one alternative list.
        return join(expressions, 1);
    }

    private Expression createAttributeExpression(AttrWithProjectAreas combination, AttributeOperation operation, List<String> valueLabels, ISessionContext context,
            IExpressionService expressionService) throws TeamRepositoryException
    {
        // Values are resolved again by the general expression service, using only the group's
        // first project area; all areas in a group produced the same value string, so the first
        // stands for the rest.
        Expression attributeExpression = expressionService.createAttributeExpression(combination.fAttribute, operation, valueLabels, combination.fProjectAreas.get(0), context);
        return join(Arrays.asList(attributeExpression, createProjectAreasExpression(combination.fProjectAreas, context)), 0);
    }

    private Expression createProjectAreasExpression(List<IProjectAreaHandle> projectAreas, ISessionContext context) throws TeamRepositoryException
    {
        // Builds an EQUALS multi-value expression on the project area attribute, looked up in the
        // first area's queryable attributes; the handles are copied into a List<Object> as the
        // value list.
        return ((IExpressionUtilService) getService(IExpressionUtilService.class)).createMultiValueExpression(
            getProjectAreaAttribute(projectAreas.get(0), context), AttributeOperation.EQUALS, new ArrayList<Object>(projectAreas));
    }

    /**
     * Combinations of attributes and values are organized into groups of sets of project areas. Attribute, value and
     * project area combinations that are exactly the same are factored out into a single group of project areas. This
     * is only possible for lists that contain a value common to all the attribute choices. e.g. Enumeration1 = "foo"
     */
    private Collection<AttrWithProjectAreas> groupByAttrIdAndValue(Map<IProjectAreaHandle, IQueryableAttribute> attributes,
            List<String> valueLabels, IResolverService resolverService, ISessionContext context, List<IProjectAreaHandle> usedProjects) throws TeamRepositoryException
    {
        // A LinkedHashMap keeps groups in first-seen order, which follows the iteration order of
        // the attributes map and in turn fixes the order of the alternatives built from them.
        Map<String, AttrWithProjectAreas> result = new LinkedHashMap<String, AttrWithProjectAreas>();
        for (Map.Entry<IProjectAreaHandle, IQueryableAttribute> entry : attributes.entrySet())
        {
            addEntriesForValues(result, entry.getValue(), entry.getKey(), valueLabels, usedProjects, resolverService, context);
        }
        return result.values();
    }

    private void addEntriesForValues(Map<String, AttrWithProjectAreas> map, IQueryableAttribute attr, IProjectAreaHandle projectArea, List<String> valueLabels,
            List<IProjectAreaHandle> usedProjects, IResolverService resolverService, ISessionContext context) throws TeamRepositoryException
    {

        // Labels that do not resolve in this project area are dropped instead of failing, so a
        // project area may contribute fewer values than labels or none at all.
        List<Object> values = resolverService.resolveLabelsToValuesIgnoreMissing(attr.getIdentifier(), valueLabels, projectArea, context);
        for (Object value : values)
        {
            createEntryOrAddProjectArea(attr, value, projectArea, map);
        }
        // A project area counts as used only if something resolved; areas that resolved nothing
        // end up in the NOT_EQUALS exclusion.
        if (!values.isEmpty())
        {
            usedProjects.add(projectArea);
        }
    }

    private void createEntryOrAddProjectArea(IQueryableAttribute attr, Object value, IProjectAreaHandle projectArea, Map<String, AttrWithProjectAreas> combinations)
    {
        // The grouping key is the attribute identifier followed directly by the value's string
        // form from its attribute type, with null values mapped to an empty string. Example: a
        // label that resolves to the same value in areas A and B gives one group [A, B], while a
        // label resolving only in A gives a separate group [A].
        String valueString = value != null ? AttributeTypes.getAttributeType(attr.getAttributeType()).toString(value) : ""; //$NON-NLS-1$
        String key = new StringBuilder(String.valueOf(attr.getIdentifier())).append(valueString).toString();
        if (combinations.containsKey(key))
        {
            // The project area is appended without a duplicate check, so the group's list keeps
            // the order in which areas resolved this value.
            combinations.get(key).fProjectAreas.add(projectArea);
        }
        else
        {
            // The area that creates the group becomes its first entry, which is later used to
            // resolve values and look up the project area attribute.
            combinations.put(key, new AttrWithProjectAreas(attr, projectArea));
        }
    }

    private Expression getExcludeOtherProjectAreasExpression(List<IProjectAreaHandle> usedProjects, List<IProjectAreaHandle> allProjectAreas, ISessionContext context)
            throws TeamRepositoryException
    {
        // Copied into a List<Object> because the multi-value expression takes a generic value
        // list.
        List<Object> remainingProjectAreas = new ArrayList<Object>(getRemainingProjectAreas(usedProjects, allProjectAreas));
        if (remainingProjectAreas.isEmpty())
        {
            return null;
        }
        // allProjectAreas is non-empty here because at least one remaining area was found, so its
        // first entry supplies the project area attribute.
        return ((IExpressionUtilService) getService(IExpressionUtilService.class)).createMultiValueExpression(getProjectAreaAttribute(allProjectAreas.get(0), context),
            AttributeOperation.NOT_EQUALS, remainingProjectAreas);
    }

    private IQueryableAttribute getProjectAreaAttribute(IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException
    {
        // Reads the project area property from the map of queryable attributes for that project
        // area.
        return ((IQueryableAttributesService) getService(IQueryableAttributesService.class)).getAttributes(projectArea, context).get(IWorkItem.PROJECT_AREA_PROPERTY);
    }

    /**
     * Returns the entries of allProjectAreas that are not in toRemove, keeping their original
     * order; membership is tested through an ItemHandleAwareHashSet built from toRemove.
     */
    private List<IProjectAreaHandle> getRemainingProjectAreas(List<IProjectAreaHandle> toRemove, List<IProjectAreaHandle> allProjectAreas)
    {
        ItemHandleAwareHashSet<IProjectAreaHandle> exclude = new ItemHandleAwareHashSet<IProjectAreaHandle>(toRemove);
        List<IProjectAreaHandle> remaining = new ArrayList<IProjectAreaHandle>(allProjectAreas.size());
        for (IProjectAreaHandle projectArea : allProjectAreas)
        {
            if (!exclude.contains(projectArea))
            {
                remaining.add(projectArea);
            }
        }
        return remaining;
    }

    @Override
    public String createCqlQuery(Expression expression, List<IProjectAreaHandle> projectAreas,
            ISessionContext sessionContext) throws TeamRepositoryException
    {
        if (expression instanceof AttributeExpression)
        {
            // A single attribute expression goes straight to the per-attribute CQL builder with
            // the full project area list.
            return createCqlQuery((AttributeExpression) expression, projectAreas, sessionContext);
        }

        IExpressionUtilService expressionUtilService = (IExpressionUtilService) getService(IExpressionUtilService.class);

        if (expressionUtilService.isMultiValueExpression(expression))
        {
            // A multi-value expression is first resolved into one attribute expression against the
            // first project area, then handled like the plain case.
            AttributeExpression attributeExpression = expressionUtilService.resolveMultiValueExpression(expression, projectAreas.get(0),
                    sessionContext);
            return createCqlQuery(attributeExpression, projectAreas, sessionContext);
        }

        // Shape AND(simple expression, project-area NOT_EQUALS): the excluded areas are subtracted
        // before recursing. Example: areas [A, B, C] with exclusion [C] recurse on the left
        // operand with [A, B].
        if (isWithExcludeCrossProjectExpression(expression, true))
        {
            Term crossProjectTerm = (Term) expression;
            Term excludeProjectsExpression = (Term) crossProjectTerm.getExpressions().get(1);
            List<IProjectAreaHandle> excludedProjects = getProjectAreas(excludeProjectsExpression);

            List<IProjectAreaHandle> remainingProjects = getRemainingProjectAreas(excludedProjects, projectAreas);

            return createCqlQuery(crossProjectTerm.getExpressions().get(0), remainingProjects, sessionContext);
        }
        else if (isWithExcludeCrossProjectExpression(expression, false))
        {
            Term crossProjectTerm = (Term) expression;

            // Shape AND(composite, exclusion): the exclusion is not applied here, because each
            // composite piece carries its own list of included project areas.
            return createCqlQueryFromCompositeCrossProjectExpressions(
                    (Term) crossProjectTerm.getExpressions().get(0), projectAreas, sessionContext);
        }
        else if (isCompositeCrossProjectExpression(expression))
        {
            return createCqlQueryFromCompositeCrossProjectExpressions(
                (Term) expression, projectAreas, sessionContext);
        }

        // Any expression not matching the recognised shapes yields null rather than an error.
        return null;
    }

    /**
     * Matches an AND term with exactly two operands whose second operand is a project-area
     * exclusion; simple selects whether the first operand must be a plain or multi-value
     * expression, or a composite OR.
     */
    private boolean isWithExcludeCrossProjectExpression(Expression expression, boolean simple)
    {
        if (!(expression instanceof Term))
        {
            return false;
        }
        Term term = (Term) expression;

        if (!Term.Operator.AND.equals(term.getOperator()))
        {
            return false;
        }

        List<Expression> expressions = term.getExpressions();

        if (expressions.size() != 2)
        {
            return false;
        }

        // Operand order matters: the exclusion is only recognised in second place, the position
        // createAttributeExpression gives it.
        if (!isExcludeProjectAreaExpression(expressions.get(1)))
        {
            return false;
        }

        Expression crossProjectExpression = expressions.get(0);

        return simple ? isSimpleCrossProjectExpression(crossProjectExpression) :
            isCompositeCrossProjectExpression(crossProjectExpression);
    }

    private boolean isSimpleCrossProjectExpression(Expression expression)
    {
        if (expression instanceof AttributeExpression)
        {
            return true;
        }
        IExpressionUtilService expressionUtilService = (IExpressionUtilService) getService(IExpressionUtilService.class);
        if (expressionUtilService.isMultiValueExpression(expression))
        {
            return true;
        }

        return false;
    }

    /**
     * Matches an OR term whose every operand is an attribute expression ANDed with a project-area
     * inclusion; an OR with no operands passes the loop and counts as composite.
     */
    private boolean isCompositeCrossProjectExpression(Expression expression)
    {
        if (!(expression instanceof Term))
        {
            return false;
        }
        Term compositeCrossProjectExpression = (Term) expression;

        if (!Term.Operator.OR.equals(compositeCrossProjectExpression.getOperator()))
        {
            return false;
        }

        for (Expression e : compositeCrossProjectExpression.getExpressions())
        {
            if (!isProjectsScopedExpression(e))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Matches AND(simple expression, project-area EQUALS) with exactly two operands in that order,
     * the shape built per group in createAttributeExpression.
     */
    private boolean isProjectsScopedExpression(Expression expression)
    {
        if (!(expression instanceof Term))
        {
            return false;
        }
        Term projectsScopedTerm = (Term) expression;

        if (!Term.Operator.AND.equals(projectsScopedTerm.getOperator()))
        {
            return false;
        }

        List<Expression> expressions = projectsScopedTerm.getExpressions();

        if (expressions.size() != 2)
        {
            return false;
        }

        if (!isSimpleCrossProjectExpression(expressions.get(0)))
        {
            return false;
        }

        if (!isIncludeProjectAreaExpression(expressions.get(1)))
        {
            return false;
        }

        return true;
    }

    private boolean isExcludeProjectAreaExpression(Expression expression)
    {
        return isProjectAreaExpression(expression, true);
    }

    private boolean isIncludeProjectAreaExpression(Expression expression)
    {
        return isProjectAreaExpression(expression, false);
    }

    /**
     * Matches a multi-value expression whose first child is an attribute expression on the project
     * area property with EQUALS, or NOT_EQUALS when negation is true.
     */
    private boolean isProjectAreaExpression(Expression expression, boolean negation)
    {
        IExpressionUtilService expressionUtilService = (IExpressionUtilService) getService(IExpressionUtilService.class);

        if (!expressionUtilService.isMultiValueExpression(expression))
        {
            return false;
        }
        // Only the first child is inspected for attribute and operation, and the cast relies on a
        // multi-value expression being a Term of attribute expressions.
        Term projectAreaTerm = (Term) expression;

        AttributeExpression attributeExpression = (AttributeExpression) projectAreaTerm.getExpressions().get(0);
        if (!attributeExpression.getAttributeIdentifier().equals(IWorkItem.PROJECT_AREA_PROPERTY))
        {
            return false;
        }

        AttributeOperation operation = negation ? AttributeOperation.NOT_EQUALS :
            AttributeOperation.EQUALS;

        // Operations are compared by identifier rather than by object identity.
        if (!operation.getIdentifier().equals(attributeExpression.getOperation().getIdentifier()))
        {
            return false;
        }

        return true;
    }

    private String createCqlQueryFromCompositeCrossProjectExpressions(
            Term compositeCrossProjectTerm,
            List<IProjectAreaHandle> projectAreas,
            ISessionContext sessionContext) throws TeamRepositoryException
    {
        // A LinkedHashSet drops identical CQL strings produced by different pieces while keeping
        // their order, so each distinct clause appears once in the joined result.
        Set<String> cqlQueries = new LinkedHashSet<String>();
        for (Expression expression : compositeCrossProjectTerm.getExpressions())
        {
            Term projectsScopedTerm = (Term) expression;
            // The second operand of each piece is the EQUALS project-area term; its values become
            // the project areas for translating the first operand.
            List<IProjectAreaHandle> includedProjectAreas = getProjectAreas(
                (Term) projectsScopedTerm.getExpressions().get(1));

            String cqlQuery = createCqlQuery(projectsScopedTerm.getExpressions().get(0),
                    includedProjectAreas, sessionContext);
            cqlQueries.add(cqlQuery);
        }
        return joinCqlQueries(cqlQueries);
    }

    private List<IProjectAreaHandle> getProjectAreas(Term projectAreaExpression)
    {
        List<Expression> expressions = projectAreaExpression.getExpressions();
        List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>(expressions.size());

        for (Expression e : expressions)
        {
            // Each child attribute expression holds one project area handle as its value.
            projectAreas.add((IProjectAreaHandle) ((AttributeExpression) e).getValue());
        }

        return projectAreas;
    }

    private String createCqlQuery(AttributeExpression attributeExpression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException
    {
        IResolverService resolverService = getService(IResolverService.class);
        IQueryableAttributesService attributesService = getService(IQueryableAttributesService.class);
        Collection<String> cqlQueries = new ArrayList<String>();
        // The attribute as seen by the first project area decides whether a type-specific service
        // produces the CQL for all listed areas.
        IQueryableAttribute attribute = attributesService.getAttribute(
                attributeExpression.getAttributeIdentifier(), projectAreas.get(0), sessionContext);
        ICrossProjectExpressionServiceByType expressionService = getCrossProjectExpressionServiceByType(
            attribute, sessionContext);
        if (expressionService == null)
        {
	        // group identical values per attribute name, so we end up with as few clauses as possible
	        Map<String, Collection<String>> valuesByAttributeName = new LinkedHashMap<String, Collection<String>>();
	        // For each project area the attribute's display label and the expression's value
	        // labels are resolved there, then merged under that label. Example: areas A and B both
	        // labelling the attribute "Severity" with values {"Major"} and {"Major", "Minor"}
	        // produce one clause for Severity with {"Major", "Minor"}.
	        for (IProjectAreaHandle projectArea : projectAreas)
	        {
	            attribute = attributesService.getAttribute(
	                    attributeExpression.getAttributeIdentifier(), projectArea, sessionContext);
	            String attribtueLabel = resolverService.resolveLabelForAttribute(
	                attribute, projectArea, sessionContext);
	
	            List<String> valueLabels = getValueLabels(attributeExpression.getAttributeIdentifier(), attributeExpression.getValue(),
	                projectArea, sessionContext);
	
	            Collection<String> allValueLabels = valuesByAttributeName.get(attribtueLabel);
	            if (allValueLabels == null)
	            {
	                allValueLabels = new LinkedHashSet<String>();
	                valuesByAttributeName.put(attribtueLabel, allValueLabels);
	            }
	            allValueLabels.addAll(valueLabels);
	        }

	        // translate each named attribute+values into a single CQL clause
	        for (Map.Entry<String, Collection<String>> e : valuesByAttributeName.entrySet())
	        {
	            // One clause per distinct attribute label, each using the expression's original
	            // operation and the merged value labels.
	            cqlQueries.add(createCqlQuery(e.getKey(), attributeExpression.getOperation(), e.getValue(), sessionContext));
	        }
        }
        else
        {
            // The type-specific service supplies its own collection of CQL queries for all project
            // areas; they are joined the same way as the generic ones.
            cqlQueries = expressionService.getCqlQueries(attributeExpression, projectAreas, sessionContext);
        }
        return joinCqlQueries(cqlQueries);
    }

    /**
     * A single query is returned unwrapped; otherwise the queries are wrapped in one scope with
     * the builder operator between each pair. Callers pass at least one query, because
     * iterator.next() is called before hasNext is checked.
     */
    private String joinCqlQueries(Collection<String> cqlQueries)
    {
        if (cqlQueries.size() == 1)
        {
            return cqlQueries.iterator().next();
        }

        CqlQueryBuilder builder = new CqlQueryBuilder();
        builder.addOpeningScope();
        Iterator<String> iterator = cqlQueries.iterator();
        do
        {
            String cqlQuery = iterator.next();
            // The operator is added only when another query follows, so none trails the last
            // query.
            if (iterator.hasNext())
            {
                builder.add(cqlQuery);
                builder.addOperator(4);
            }
            else
            {
                builder.add(cqlQuery);
            }
        } while (iterator.hasNext());
        builder.addClosingScope();
        return builder.build();
    }

    /**
     * A sub-attribute is looked up through its parent, so it shares the parent's type-specific
     * service; this instance is passed along to the provider.
     */
    private ICrossProjectExpressionServiceByType getCrossProjectExpressionServiceByType(IQueryableAttribute attribute, ISessionContext sessionContext)
    {
        return getService(IAttributeTypeServiceProvider.class).getServiceFor(
            attribute.getParent() != null ? attribute.getParent() : attribute, ICrossProjectExpressionServiceByType.class, this, sessionContext);
    }

    /**
     * One attribute together with the project areas where it resolved to the same value string;
     * fAttribute comes from the area that created the group.
     */
    private static class AttrWithProjectAreas
    {
        public final IQueryableAttribute fAttribute;
        public final List<IProjectAreaHandle> fProjectAreas;

        public AttrWithProjectAreas(IQueryableAttribute attribute, IProjectAreaHandle projectArea)
        {
            fAttribute = attribute;
            fProjectAreas = new ArrayList<IProjectAreaHandle>();
            fProjectAreas.add(projectArea);
        }
    }
}
