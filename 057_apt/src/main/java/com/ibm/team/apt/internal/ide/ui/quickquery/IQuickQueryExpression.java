package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.internal.client.PlanItem;

/**
 * A filter condition in a filter parsed from user input. Can be evaluated
 * to determine whether a plan item should be included in the results.
 *
 */
public interface IQuickQueryExpression {

	/**
	 * Returns true when the item satisfies this condition and belongs in the results.
	 */
	boolean evaluate(PlanItem item);	
}
