/*
 * Handles the severity keyword by resolving the severity literals of the context's project area
 * and matching typed text against their names. getSeverities supplies both the proposals and the
 * candidates in buildExpression, so every offered name can be matched. DEFAULT and EQ produce one
 * EQUALS test on the matched severity's identifier. GT and LT build a Term with one EQUALS test
 * for every severity ranked above or below the matched one.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SeverityAttribute extends AbstractQuickQueryAttribute {

    /**
     * One constant drives both the queryable lookup and the literal resolution, keeping them on
     * the same property.
     */
    private static final String ATTRIBUTE_IDENTIFIER = IWorkItem.SEVERITY_PROPERTY;

    public SeverityAttribute(IQuickQueryContext context) {
        super("severity", Messages.SeverityAttribute_DESCRIPTION, context); //$NON-NLS-1$
    }

    /**
     * Builds one proposal per severity, with its icon, in the order getSeverities returns; neither
     * importantOnly nor operator affects the result.
     */
    @Override
    public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly,
            QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
        List<ISeverity> severities = getSeverities(monitor);
        List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>(severities.size());
        for (ISeverity severity : severities) {
            String label = severity.getName();
            // The severity name fills the {0} placeholder of the proposal pattern.
            String description = MessageFormat.format(
                    Messages.SeverityAttribute_DESCRIPTION_PROPSAL, label);
            result.add(new SimpleQuickQueryParameter(label, description, WorkItemUI
                    .getImageDescriptor(severity.getIconURL())));
        }
        return result;
    }

    /**
     * Two monitor units: the first covers the queryable lookup and the second covers resolving
     * severities. Matching is by name, ignoring case, and the first match is the reference. If
     * nothing matches, or if the operator is not DEFAULT, EQ, GT or LT, the result is null.
     */
    @Override
    public Expression buildExpression(QuickQueryOperator operator, String parameter,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.SeverityAttribute_MONITOR_BUILD_EXPRESSION, 2);
        try {
            IQueryableAttribute severityAttribute = findWorkItemQueryableAttribute(
                    ATTRIBUTE_IDENTIFIER, new SubProgressMonitor(monitor, 1));

            List<ISeverity> severities = getSeverities(new SubProgressMonitor(monitor, 1));

            ISeverity referenceSeverity = null;
            for (ISeverity severity : severities) {
                if (severity.getName().equalsIgnoreCase(parameter)) {
                    referenceSeverity = severity;
                    break;
                }
            }
            if (referenceSeverity != null) {
                if (operator.is(QuickQueryOperator.DEFAULT, QuickQueryOperator.EQ)) {
                    // The filter uses getIdentifier2 of the matched severity rather than its
                    // display name.
                    return new AttributeExpression(severityAttribute, AttributeOperation.EQUALS,
                            referenceSeverity.getIdentifier2());
                }
                // relation = reference.compareTo(severity): GT collects severities with relation
                // below 0, and LT those with relation above 0; the reference gives 0 and is left
                // out. For example, if the reference is the highest-ranked severity, GT collects
                // nothing and an empty Term comes back rather than null.
                if (operator.is(QuickQueryOperator.GT, QuickQueryOperator.LT)) {
                    Term result = new Term(1, null);
                    for (ISeverity severity : severities) {
                        int relation = referenceSeverity.compareTo(severity);
                        if ((QuickQueryOperator.GT == operator && relation < 0)
                                || (QuickQueryOperator.LT == operator && relation > 0)) {
                            result.add(new AttributeExpression(severityAttribute,
                                    AttributeOperation.EQUALS, severity.getIdentifier2()));
                        }
                    }
                    return result;
                }
            }
        } finally {
            monitor.done();
        }
        return null;
    }

    /**
     * Resolves the severity IAttribute in the current project area and then its values through the
     * base class; each step takes one of the two units, and the finally block closes the monitor
     * even on exceptions.
     */
    private List<ISeverity> getSeverities(IProgressMonitor monitor)
            throws TeamRepositoryException {
        try {
            monitor.beginTask(Messages.SeverityAttribute_MONITOR_RESOLVE_ITEMS, 2);
            IAttribute attribute = getWorkItemClient().findAttribute(getContext().getProjectArea(),
                    ATTRIBUTE_IDENTIFIER, new SubProgressMonitor(monitor, 1));
            return getValues(attribute, new SubProgressMonitor(monitor, 1));
        } finally {
            monitor.done();
        }
    }
}
