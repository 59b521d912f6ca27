package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.ProgressExpressionVisitor;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.AcceptAllFilter;
import org.eclipse.jface.viewers.IFilter;

/**
 * A filter which works with the viewers from com.ibm.team.workitem.rcp.ui.explorer.
 * <p>
 * This class is not intended to be subclassed by clients.
 * </p>
 */
public class WorkItemFilter implements IFilter {

    /**
     * The ID of this filter.
     */
    public static final String ID= "WorkItemFilter"; //$NON-NLS-1$

    /**
     * Creates a WorkItemFilter which will accept every work item.
     * 
     * @return a filter which accepts every work item.
     */
    public static IFilter createAcceptAllFilter() {
        return AcceptAllFilter.getInstance();
    }

    /**
     * Creates a WorkItemFilter which will check the summary, description and id of a work item
     * against the given text.
     * 
     * @param projectArea the project area it supports filtering on.
     * @param filter the filter text to be checked.
     * @param monitor the monitor to track progress.
     * @return a WorkItemFilter which will check the summary, description and id of a work item
     *         against the given text.
     * @throws TeamRepositoryException
     */
    public static IFilter createAttributeFilter(IProjectAreaHandle projectArea, String filter, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea,
                IAuditableClient.class);
        IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

        IQueryableAttribute summaryAttribute = factory.findAttribute(projectArea, IWorkItem.SUMMARY_PROPERTY,
                auditableClient, monitor);
        IQueryableAttribute descriptionAttribute = factory.findAttribute(projectArea, IWorkItem.DESCRIPTION_PROPERTY,
                auditableClient, monitor);
        IQueryableAttribute idAttribute = factory.findAttribute(projectArea, IWorkItem.ID_PROPERTY, auditableClient,
                monitor);

        // The filter text is converted to its XML text form so that it is compared in the same
        // form as the HTML summary and description, which matches() also reads as XML text.
        String htmlFilter = XMLString.createFromPlainText(filter).getXMLText();
        Expression summaryExpression = new AttributeExpression(summaryAttribute, AttributeOperation.CONTAINS, htmlFilter);
        Expression descriptionExpression = new AttributeExpression(descriptionAttribute, AttributeOperation.CONTAINS,
                htmlFilter);
        Expression idExpression = new AttributeExpression(idAttribute, AttributeOperation.CONTAINS, htmlFilter);
        // The three CONTAINS checks are grouped into one term. matches() accepts only AND and OR
        // term operators, so the operator given here must be one of those or every select()
        // throws.
        Expression expression = new Term(1, new Expression[] { summaryExpression, descriptionExpression, idExpression });
        // The caller's plain filter text is kept for getFilterText(); only the expression uses the
        // XML form.
        return createFilter(filter, projectArea, expression, monitor);
    }

    /**
     * Creates a {@link IFilter} from the given expression.
     * 
     * @param filterText the filter text of the expression
     * @param projectArea the project area the filter should be used for
     * @param expression the expression which should be transformed to a WorkItemFilter
     * @param monitor the progress monitor to display progress
     * @return a {@link IFilter}
     * @throws TeamRepositoryException if an exception occurs
     */
    public static IFilter createFilter(String filterText, IProjectAreaHandle projectArea, Expression expression,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Attributes are resolved once, here, so that select() does not look them up again for
        // every work item.
        AttributeVisitor visitor = new AttributeVisitor(projectArea);
        expression.accept(visitor, monitor);
        // The map holds exactly the attribute identifiers that occur in this expression, so
        // matches() can look up each leaf it meets.
        return new WorkItemFilter(filterText, expression, visitor.getAttributeMap());
    }

    /**
     * An ExpressionVisitor which will visit every AttributeExpression or VariableAttributeExpression
     * and add the corresponding IQueryableAttribute to an internal map which can be requested using
     * {@link #getAttributeMap()}.
     */
    private static class AttributeVisitor extends ProgressExpressionVisitor {

        private final Map<String, IQueryableAttribute> fAttributeMap;
        private final ClientEvaluationContext fContext;

        /**
         * Attributes are resolved in the context of the filter's project area, not in that of the
         * items filtered later.
         */
        public AttributeVisitor(IProjectAreaHandle projectArea) {
            fAttributeMap = new HashMap<String, IQueryableAttribute>();
            fContext = new ClientEvaluationContext(projectArea);
        }

        public Map<String, IQueryableAttribute> getAttributeMap() {
            return fAttributeMap;
        }

        @Override
        public boolean visit(AttributeExpression expression, IProgressMonitor monitor) throws TeamRepositoryException {
            // The attribute is recorded first. Delegating to super keeps its return value, which
            // decides whether the traversal goes on.
            handleExpression(expression, monitor);
            return super.visit(expression, monitor);
        }

        @Override
        public boolean visit(VariableAttributeExpression expression, IProgressMonitor monitor)
                throws TeamRepositoryException {
            // A VariableAttributeExpression is handled as an AttributeExpression, of which it is a
            // subtype.
            handleExpression(expression, monitor);
            return super.visit(expression, monitor);
        }

        private void handleExpression(AttributeExpression expression, IProgressMonitor monitor)
                throws TeamRepositoryException {
            IQueryableAttribute attribute = expression.getAttribute(fContext, monitor);
            // If an identifier occurs twice, the later lookup replaces the earlier one. The stored
            // value may be null, so a lookup cannot tell an absent key from a null attribute.
            fAttributeMap.put(expression.getAttributeIdentifier(), attribute);
        }
    }

    private final Expression fExpression;

    private final Map<String, IQueryableAttribute> fAttributeMap;

    private final String fFilterText;

    /**
     * Creates a filter based on the given values.
     * 
     * @param filterText the text of the filter.
     * @param expression the expression of the filter which can be evaluated on a work item.
     * @param attributeMap a mapping of each queryable attribute to its attribute identifier.
     */
    private WorkItemFilter(String filterText, Expression expression, Map<String, IQueryableAttribute> attributeMap) {
        // Only the expression is required; the filter text and the attribute map are stored
        // without checks.
        Assert.isNotNull(expression);
        fFilterText = filterText;
        fExpression= expression;
        fAttributeMap = attributeMap;
    }

    @Override
    public boolean select(Object toTest) {
        // A ResolvedWorkItem is unwrapped, so it is matched exactly like a plain IWorkItem.
        if (toTest instanceof ResolvedWorkItem) {
            return matches(((ResolvedWorkItem) toTest).getWorkItem(), fExpression);
        } else if (toTest instanceof IWorkItem) {
            return matches((IWorkItem) toTest, fExpression);
        }
        // Elements that are not work items always pass, so this filter never hides them.
        return true;
    }

    /**
     * The text filter.
     * 
     * @return the text filter.
     */
    public String getFilterText() {
        return fFilterText;
    }

    /**
     * Returns the queryable attribute of <code>attributeIdentifier</code>. Please note that the
     * value <code>null</code> does not indicate, that the attribute does not exist. Thus the
     * {@link Map#containsKey(Object)} functionality can not be used on the return value.
     * 
     * @param attributeIdentifier the identifier of the attribute to retrieve.
     * @return returns the queryable attribute of <code>attributeIdentifier</code> which might be
     *         <code>null</code>.
     */
    private IQueryableAttribute getAttribute(String attributeIdentifier) {
        return fAttributeMap.get(attributeIdentifier);
    }

    /**
     * Returns whether <code>expr</code> is true for <code>item</code>.
     * 
     * @param item the work item which should match.
     * @param expr the expression tree to evaluate.
     * @return <code>true</code> if <code>item</code> matches <code>expr</code>.
     */
    private boolean matches(IWorkItem item, Expression expr) {
        try {
            if (expr instanceof AttributeExpression) {
                AttributeExpression ae = (AttributeExpression) expr;
                // The context is built from the item's own project area, which may differ from the
                // one the filter was built for.
                ClientEvaluationContext context = new ClientEvaluationContext(item.getProjectArea());
                Object left;
                // "all" is not in the attribute map. Its value is the summary and description text
                // joined by a newline, so that the end of one and the start of the other do not
                // run together.
                if ("all".equals(ae.getAttributeIdentifier())) { //$NON-NLS-1$
                    /* Special case: use text from Summary and Description */
                    left = item.getHTMLSummary().getXMLText() + "\n" + item.getHTMLDescription().getXMLText(); //$NON-NLS-1$
                } else {
                    // This relies on the map built by AttributeVisitor from this same expression.
                    IQueryableAttribute attribute = getAttribute(ae.getAttributeIdentifier());
                    left = attribute.getValue(item, context, null);
                }
                // The right-hand value is resolved again for each item, with no progress monitor.
                Object right = ae.getResolvedValue(context, null);
                return ae.getOperation().evaluate(left, right, context, null);
            } else if (expr instanceof Term) {
                Term term = (Term) expr;
                switch (term.getOperator()) {
                // AND stops at the first failing child. A term with no children matches.
                case AND: {
                    for (Expression e : term.getExpressions()) {
                        if (!matches(item, e)) {
                            return false;
                        }
                    }
                    return true;
                }
                // OR stops at the first matching child. A term with no children does not match.
                case OR: {
                    for (Expression e : term.getExpressions()) {
                        if (matches(item, e)) {
                            return true;
                        }
                    }
                    return false;
                }
                default:
                    throw new IllegalArgumentException(Messages.WorkItemFilter_UNEXPECTED_OPERATOR);
                }
            }
        } catch (TeamRepositoryException e) {
            // A repository error is logged and counts as no match for this node only. Under OR, a
            // sibling can still match. The IllegalArgumentExceptions thrown here are not caught
            // and reach the caller.
            WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemFilter_ERROR_MATCHING, e);
            return false;
        }
        // This is reached only when the node is neither an attribute expression nor a term.
        throw new IllegalArgumentException(Messages.WorkItemFilter_UNEXPECTED_TYPE);
    }

}
