package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.query.ImagePool;

import org.eclipse.jface.action.Action;

/**
 * An action to add a condition to a query
 */
public class AddConditionAction extends Action {

	private Expression expression;
	private Term term;

	/**
	 * Construct the action
	 * 
	 * @param term
	 *            The term to which the condition/expression will be added
	 * @param expression
	 *            The condition to add
	 */
	public AddConditionAction(Term term, Expression expression) {
		// The label is the same one AddConditionsAction uses, so both actions show the same menu
		// text.
		this.term = term;
		this.expression = expression;
		setImageDescriptor(ImagePool.ADD_CONDITION_ICON);
		setText(Messages.AddConditionsAction_LABEL);
	}

	/**
	 * Every run passes the same expression object from the constructor to the term, so running
	 * twice adds it twice.
	 */
	public void run() {
		term.addExpression(expression);
	}
}
