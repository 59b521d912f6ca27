/*
 * Declares a Result with a list of IAction entries, and provides shared TRUE and FALSE constants
 * that carry no actions.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.util.Collections;
import java.util.List;

public interface IEvaluationResult {

	
	public final IEvaluationResult TRUE = new IEvaluationResult () {
		public Result getResult() {
			return Result.TRUE;
		}

		public List<IAction> getActions() {
			// Collections.EMPTY_LIST is shared and immutable, so adding an action to either
			// constant throws UnsupportedOperationException.
			return Collections.EMPTY_LIST;
		}
	};
	
	public final IEvaluationResult FALSE = new IEvaluationResult () {
		public Result getResult() {
			return Result.FALSE;
		}

		public List<IAction> getActions() {
			return Collections.EMPTY_LIST;
		}
	};

	public Result getResult();
	public List<IAction> getActions();
}
