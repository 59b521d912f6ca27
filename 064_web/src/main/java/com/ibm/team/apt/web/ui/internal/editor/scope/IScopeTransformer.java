package com.ibm.team.apt.web.ui.internal.editor.scope;

import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryProposal;

/**
 * Interface for transforming between a scope expression and its representation in dojo stores
 * 
 * @param <F> the type to transform <strong>from</strong>
 * @param <T> the type to transform <strong>to</strong>
 */
public interface IScopeTransformer<F, T> extends ITransformer<F, T> {
	
	/**
	 * Get available quick query proposals for completing a given scope expression.
	 * 
	 * @param scopeExpression the scope expression that is being composed
	 * @param caretPosition the current caret position in the expression
	 * @return array of available quick query proposals
	 */
	QuickQueryProposal[] getProposals(String scopeExpression, int caretPosition);

}
