/*
 * Handles the priority keyword by resolving the priority literals defined for the context's
 * project area and matching typed text against their names. getPriorities feeds both the proposals
 * and buildExpression, so the offered names are exactly the ones that can be matched. DEFAULT and
 * EQ produce a single EQUALS test on the matched priority's identifier. GT and LT expand into a
 * Term holding one EQUALS test for each priority that compares above or below the matched one.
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
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class PriorityAttribute extends AbstractQuickQueryAttribute {

    /**
     * Shared by the queryable-attribute lookup and the value resolution, so both always address
     * the same property.
     */
    private static final String ATTRIBUTE_IDENTIFIER = IWorkItem.PRIORITY_PROPERTY;

    public PriorityAttribute(IQuickQueryContext context) {
        super("priority", Messages.PriorityAttribute_DESCRIPTION, context); //$NON-NLS-1$
    }

    /**
     * One proposal per priority, in the order getPriorities returns them and carrying the
     * priority's icon; the monitor goes straight to getPriorities, and importantOnly and operator
     * are ignored.
     */
    @Override
    public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly,
            QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IPriority> priorities = getPriorities(monitor);
        List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>(priorities.size());
        for (IPriority priority : priorities) {
            String label = priority.getName();
            String description = MessageFormat.format(
                    Messages.PriorityAttribute_DESCRIPTION_PROPOSAL, label);
            result.add(new SimpleQuickQueryParameter(label, description, WorkItemUI
                    .getImageDescriptor(priority.getIconURL())));
        }
        return result;
    }

    /**
     * The monitor is split into two units, one for the attribute lookup and one for resolving
     * priorities. The parameter must equal a priority name ignoring case, and the first match
     * becomes the reference. With no match, or with an operator outside DEFAULT, EQ, GT and LT,
     * the method returns null.
     */
    @Override
    public Expression buildExpression(QuickQueryOperator operator, String parameter,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.PriorityAttribute_MONITOR_BUILD_EXPRESSION, 2);
        try {
            IQueryableAttribute priorityAttribute = findWorkItemQueryableAttribute(
                    ATTRIBUTE_IDENTIFIER, new SubProgressMonitor(monitor, 1));

            List<IPriority> priorities = getPriorities(new SubProgressMonitor(monitor, 1));

            IPriority referencePriority = null;
            for (IPriority priority : priorities) {
                if (priority.getName().equalsIgnoreCase(parameter)) {
                    referencePriority = priority;
                    break;
                }
            }
            if (referencePriority != null) {
                // Matching was done on the name, but the expression compares the stored
                // identifier.
                if (operator.is(QuickQueryOperator.DEFAULT, QuickQueryOperator.EQ)) {
                    return new AttributeExpression(priorityAttribute, AttributeOperation.EQUALS,
                            referencePriority.getIdentifier2());
                }
                // GT keeps each priority p for which reference.compareTo(p) is negative, and LT
                // keeps each one for which it is positive, so the reference itself, which gives 0,
                // is never included. For example, with the reference ranked in the middle of three
                // values, GT yields a Term with only the value above it. When nothing qualifies,
                // an empty Term is returned, not null.
                if (operator.is(QuickQueryOperator.GT, QuickQueryOperator.LT)) {
                    Term result = new Term(1, null);
                    for (IPriority priority : priorities) {
                        int relation = referencePriority.compareTo(priority);
                        if ((QuickQueryOperator.GT == operator && relation < 0)
                                || (QuickQueryOperator.LT == operator && relation > 0)) {
                            result.add(new AttributeExpression(priorityAttribute,
                                    AttributeOperation.EQUALS, priority.getIdentifier2()));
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
     * Finds the IAttribute for the priority property in the context's project area, then asks the
     * base class for its values; the two steps share the two units, and done() runs even if a
     * lookup throws.
     */
    private List<IPriority> getPriorities(IProgressMonitor monitor)
            throws TeamRepositoryException {
        try {
            monitor.beginTask(Messages.PriorityAttribute_MONITOR_RESOLVE_ITEMS, 2);
            IAttribute attribute = getWorkItemClient().findAttribute(getContext().getProjectArea(),
                    ATTRIBUTE_IDENTIFIER, new SubProgressMonitor(monitor, 1));
            return getValues(attribute, new SubProgressMonitor(monitor, 1));
        } finally {
            monitor.done();
        }
    }
}
