package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.common.Term;

import org.eclipse.jface.action.Action;

/**
 * Sub menu item actions for changing the operator of a term
 */
public class ChangeTermOperatorAction extends Action {

	private final Term.Operator operator;
	private final Term term;

	/**
	 * Construct the action
	 * 
	 * @param term
	 *            the term to have the operator changed
	 * @param operator
	 *            the operator to be changed to
	 */
	public ChangeTermOperatorAction(Term term, Term.Operator operator) {
		// The operator's own label is the menu text, so a submenu can list one action per
		// operator.
		super(operator.getLabel());
		this.term = term;
		this.operator = operator;
	}

	/**
	 * Choosing the operator the term already has sets it again.
	 */
	public void run() {
		term.setOperator(operator);
	}
}
