/*
 * Turns a quick-query token for the estimate attribute into a work item query expression that
 * filters on the duration property. getParameterProposals offers the keywords set and unset.
 * buildExpression maps those keywords, or a duration parsed together with a comparison operator,
 * onto an AttributeExpression against the queryable attribute looked up for
 * IWorkItem.DURATION_PROPERTY. The value -1 is what the code compares against to tell set
 * estimates from unset ones, and input it cannot interpret yields null rather than an exception.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class EstimateAttribute extends AbstractQuickQueryAttribute {

    /**
     * Keyword, matched ignoring case, that selects work items whose duration is not -1.
     */
    private static final String PARAMETER_SET = "set"; //$NON-NLS-1$

    /**
     * Keyword, matched ignoring case, that selects work items whose duration equals -1.
     */
    private static final String PARAMETER_UNSET = "unset"; //$NON-NLS-1$

    /**
     * Passes the keyword estimate and its localized description to the base attribute.
     */
    public EstimateAttribute(IQuickQueryContext context) {
        super("estimate", Messages.EstimateAttribute_DESCRIPTION, context); //$NON-NLS-1$
    }

    /**
     * Proposals are offered only when the caller wants more than the important ones and the
     * operator is DEFAULT, since buildExpression accepts set and unset only under DEFAULT;
     * otherwise the returned list is empty, never null.
     */
    @Override
    public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly,
            QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>(2);
        if (!importantOnly && QuickQueryOperator.DEFAULT == operator) {
            result.add(new SimpleQuickQueryParameter(PARAMETER_SET,
                    Messages.EstimateAttribute_DESCRIPTION_PROPOSAL_SET, ImagePool.DURATION));
            result.add(new SimpleQuickQueryParameter(PARAMETER_UNSET,
                    Messages.EstimateAttribute_DESCRIPTION_PROPOSAL_UNSET, ImagePool.DURATION));
        }
        return result;
    }

    /**
     * Null or empty input returns null before any lookup; under DEFAULT only set or unset are
     * understood, and under the other operators the parameter is parsed as a duration. The task
     * has two units but only one goes to the attribute lookup, and done() in finally closes the
     * monitor on every return path.
     */
    @Override
    public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor.beginTask(Messages.EstimateAttribute_MONITOR_BUILD_EXPRESSION, 2);
        try {
            if (parameter == null || parameter.length() == 0)
                return null;

            IQueryableAttribute estimateAttribute = findWorkItemQueryableAttribute(
                    IWorkItem.DURATION_PROPERTY, new SubProgressMonitor(monitor, 1));

            // DEFAULT never parses durations, so a bare duration typed with no operator returns
            // null here.
            if (QuickQueryOperator.DEFAULT == operator) {
                if (PARAMETER_SET.equalsIgnoreCase(parameter)) {
                    // The comparison ignores case, so SET and Set also reach this branch.
                    return new AttributeExpression(estimateAttribute,
                            AttributeOperation.NOT_EQUALS, Long.valueOf(-1));
                }
                if (PARAMETER_UNSET.equalsIgnoreCase(parameter)) {
                    return new AttributeExpression(estimateAttribute,
                            AttributeOperation.EQUALS, Long.valueOf(-1));
                }
                return null;
            }

            try {
                // For text that DurationFormat accepts, longValue() gives the number compared with
                // the stored duration.
                Duration duration = DurationFormat.getInstance().parse(parameter);
                if (QuickQueryOperator.EQ == operator) {
                    return new AttributeExpression(estimateAttribute,
                            AttributeOperation.EQUALS, Long.valueOf(duration.longValue()));
                }
                // LT and GT both include the boundary: LT becomes SMALLER_OR_EQUALS and GT becomes
                // GREATER_OR_EQUALS.
                if (QuickQueryOperator.LT == operator) {
                    return new AttributeExpression(estimateAttribute,
                            AttributeOperation.SMALLER_OR_EQUALS, Long.valueOf(duration
                                    .longValue()));
                }
                if (QuickQueryOperator.GT == operator) {
                    return new AttributeExpression(estimateAttribute,
                            AttributeOperation.GREATER_OR_EQUALS, Long.valueOf(duration.longValue()));
                }
            } catch (ParseException e) {
                // Text that DurationFormat rejects gives null instead of propagating
                // ParseException.
                return null;
            }
        } finally {
            monitor.done();
        }
        // Reached when the duration parsed but the operator is none of EQ, LT or GT.
        return null;
    }
}
