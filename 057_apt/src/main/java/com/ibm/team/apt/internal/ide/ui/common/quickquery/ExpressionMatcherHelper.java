/*
 * Decides whether a plan item satisfies an expression tree by recursing through AND/OR terms down
 * to two kinds of leaf. Attribute expressions need a lookup in the repository and project area of
 * the item's plan. PlanExpression leaves read their value straight from the item. Repository
 * errors are logged and count as a non-match.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.IAttribute;

/**
 * Evaluates an Expression against plan items.
 */
public class ExpressionMatcherHelper {

	/**
	 * Answers whether or not the given plan item matches the expression.
	 *
	 * @param element
	 *            the plan item to check
	 * @param expression
	 *            an attribute expression, a plan expression or an AND/OR term
	 * @return true if the element matches the expression
	 */
	public boolean matches(PlanItem element, Expression expression) {
		try {
			if (expression instanceof AttributeExpression) {
				ResolvedPlan plan = element.getPlan();
				AttributeExpression attrExpression = (AttributeExpression) expression;
				// The attribute is looked up through the work item client each time an attribute
				// expression is evaluated; the result is not kept.
				IAttribute attribute = getAttribute(plan.getTeamRepository(), plan.getProjectArea(), attrExpression.getAttributeIdentifier());
				// if attribute doesn't apply to the element
				if (!element.isAttributeSet(attribute)) {
					return false;
				}
				Object thisVal = element.getAttributeValue(attribute);
				Object thatVal = attrExpression.getResolvedValue(new ClientEvaluationContext(plan.getProjectArea()), null);
				// The item's own value is the first operand and the resolved expected value the
				// second, so the order matters for operations that are not symmetric.
				return attrExpression.getOperation().evaluate(thisVal, thatVal);
			} else if (expression instanceof PlanExpression) {
				PlanExpression attrExpression = (PlanExpression) expression;
				// No repository access here: the plan Attribute reads the value directly from the
				// element.
				Object thisVal = attrExpression.getAttribute().getValue(element);
				Object thatVal = attrExpression.getValue();
				return attrExpression.getOperation().evaluate(thisVal, thatVal);
			} else if (expression instanceof Term) {
				Term term = (Term) expression;
				switch (term.getOperator()) {
				case AND: {
					// Stops at the first failing subexpression; a term with no subexpressions
					// returns true.
					for (Expression subExpression : term.getExpressions()) {
						if (!matches(element, subExpression)) {
							return false;
						}
					}
					return true;
				}
				case OR: {
					// For OR(a, b) where a fails and b matches, the loop returns true on b; an
					// empty OR term returns false.
					for (Expression subExpression : term.getExpressions()) {
						if (matches(element, subExpression)) {
							return true;
						}
					}
					return false;
				}
				}
				// An operator other than AND or OR leaves the switch and reaches this exception.
				throw new IllegalArgumentException("ViewerQuickFilter.matches: unexpected operator for Term"); //$NON-NLS-1$
			}
			// Reached for any expression that is neither an attribute expression, a PlanExpression
			// nor a Term.
			throw new IllegalArgumentException(NLS.bind("ViewerQuickFilter.matches: unexpected expression type: ", //$NON-NLS-1$
					new Object[] { expression.getClass().getName() }));
		} catch (TeamRepositoryException e) {
			// Each recursive call has its own try block, so a failing subexpression yields false
			// only for itself: an enclosing OR still tries its other branches.
			PlanningUIPlugin.log("Error evaluating expression", e); //$NON-NLS-1$
			return false;
		}
	}

	private IAttribute getAttribute(ITeamRepository repository, IProjectAreaHandle context, String identifier) throws TeamRepositoryException {
		// getClientLibrary returns Object, so the result is cast to the requested client type.
		IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		return client.findAttribute(context, identifier, null);
	}
}
