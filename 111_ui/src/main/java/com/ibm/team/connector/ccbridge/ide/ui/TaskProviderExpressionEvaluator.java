/*
 * Checks whether a single work item satisfies a query expression tree. evaluate dispatches on the
 * node type. Terms combine their children with AND or OR and stop early, statements are evaluated
 * through their conditions, and attribute expressions compare the work item's value with the
 * expression's resolved value. Other node types, internal terms, excluded attributes, child
 * attributes and link attributes all count as satisfied. When a comparison fails, the evaluator
 * keeps a readable message, which is more detailed when verbose is set.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class TaskProviderExpressionEvaluator {

	public static final String EMPTY_STR = ""; //$NON-NLS-1$
	private final IEvaluationContext fContext;
	private final IWorkItem fWorkItem;
	/**
	 * Attribute identifiers listed here are skipped and treated as matching; the list may be null.
	 */
	private final List<String> exceptions;
	private boolean verbose = false;
	/**
	 * Holds the message for the most recent failed comparison: each failure overwrites it, later
	 * successes leave it as is, and it stays null if nothing failed.
	 */
	private String errorMsg;

	public TaskProviderExpressionEvaluator(IWorkItem task, IEvaluationContext context, List<String> exceptions) {
		fWorkItem = task;
		fContext = context;
		this.exceptions = exceptions;
	}

	public boolean evaluate(Expression exp, IProgressMonitor monitor) throws TeamRepositoryException {
		if (exp instanceof Term) {
			return evaluateTerm((Term) exp, monitor);
		} else if (exp instanceof AttributeExpression) {
			return evaluateAttr((AttributeExpression) exp, monitor);
		} else if (exp instanceof Statement) {
			return evaluate(((Statement) exp).getConditions(), monitor);
		}

		return true;
	}

	private boolean evaluateTerm(Term term, IProgressMonitor monitor) throws TeamRepositoryException {
		if (term.isInternal()) {
			return true;
		}

		Term.Operator op = term.getOperator();
		List<Expression> expressions = term.getExpressions();

		// Children are evaluated in order until one decides the result: for AND [true, false, x]
		// the result is false and x is never evaluated, and for OR [false, true, x] it is true
		// after the second child.
		for (Expression exp : expressions) {
			boolean result = evaluate(exp, monitor);

			if (result) {
				if (op == Term.Operator.OR) {
					return true;
				}
			} else {
				if (op == Term.Operator.AND) {
					return false;
				}
			}
		}

		// Reaching here means no child decided the result, so AND over all-true children or no
		// children is true, and OR over all-false children or no children is false.
		return op == Term.Operator.AND ? true : false; // did not terminate
														// early
	}

	private boolean evaluateAttr(AttributeExpression expression, IProgressMonitor monitor) throws TeamRepositoryException {
		// Exclusion is by attribute identifier and is checked before the attribute is resolved.
		if (exceptions != null && exceptions.contains(expression.getAttributeIdentifier())) {
			return true;
		}

		AttributeOperation operator = expression.getOperation();

		IQueryableAttribute attribute = expression.getAttribute(fContext, monitor);

		IQueryableAttribute parentAttr = attribute.getParent();
		// link attributes are not evaluated
		if(parentAttr == null && !attribute.getIdentifier().startsWith("link:")) { //$NON-NLS-1$ // top-level attribute

			// left is the work item's own value and right is the query's resolved value; the
			// operation decides the match.
			Object left = attribute.getValue(fWorkItem, fContext, monitor);

			Object right = expression.getResolvedValue(fContext, monitor);

			boolean result = operator.evaluate(left, right, fContext, monitor);

			// A failure inside an OR still records a message, even if a sibling later makes the
			// term true.
			if (!result) {
				errorMsg = NLS.bind(Messages.TaskProviderExpressionEvaluator_ERROR_WORK_ITEM_UNMATCH_CONDITION, attribute
						.getDisplayName());
				if (verbose) {
					// work item not saved yet
					if (fWorkItem.getId() < 0) {
						errorMsg = NLS.bind(Messages.TaskProviderExpressionEvaluator_INFO_QUERY_UNMATCH_NEW,
							new Object[] {
									attribute.getDisplayName(),
									left != null ? left.toString() : EMPTY_STR,
									right != null ? right.toString() : EMPTY_STR,
									operator.getDisplayName(null) });
					} else {
						errorMsg = NLS.bind(Messages.TaskProviderExpressionEvaluator_INFO_QUERY_UNMATCH,
							new Object[] {
									attribute.getDisplayName(),
									left != null ? left.toString() : EMPTY_STR,
									right != null ? right.toString() : EMPTY_STR,
									operator.getDisplayName(null),
									Integer.toString(fWorkItem.getId()) });
					}
				}
			}

			return result;
		}

		return true;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	protected boolean isVerbose() {
		return verbose;
	}

	/**
	 * Chooses whether failures record the detailed message, with values and operator, instead of
	 * the short one naming only the attribute.
	 */
	protected void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
}
