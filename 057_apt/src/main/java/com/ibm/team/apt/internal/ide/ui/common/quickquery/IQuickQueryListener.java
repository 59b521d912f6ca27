/*
 * Callback handed a quick query expression to evaluate.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;

public interface IQuickQueryListener {

	void evaluateQuery(IQuickQueryExpression expression);
	
}
