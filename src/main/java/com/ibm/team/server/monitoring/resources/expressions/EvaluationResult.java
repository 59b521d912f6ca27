/*
 * Pairs a fixed Result with its own list of IAction entries; the two-argument constructor adds the
 * given actions to that list, and a null list throws NullPointerException.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.util.ArrayList;
import java.util.List;

public class EvaluationResult implements IEvaluationResult {

	private final Result result;
	private List<IAction> actions = new ArrayList<IAction>();
	
	public EvaluationResult(Result result) {
		this.result = result;
	}
	
	public EvaluationResult(Result result, List<IAction> newActions) {
		this(result);
		this.actions.addAll(newActions);
	}
	
	public Result getResult() {
		return result;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller change this object's actions.
	 */
	public List<IAction> getActions() {
		return actions;
	}

}
