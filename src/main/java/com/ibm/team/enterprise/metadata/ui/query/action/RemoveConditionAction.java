/*
 * JFace Action bound to one query Expression, labelled and given the remove-condition icon when
 * built; running it asks that expression to remove itself.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.ui.query.ImagePool;

import org.eclipse.jface.action.Action;

public class RemoveConditionAction extends Action {

	private final Expression expression;

	public RemoveConditionAction(Expression expression) {
		this.expression = expression;

		setImageDescriptor(ImagePool.REMOVE_CONDITION_ICON);

		setText(Messages.RemoveConditionAction_LABEL);

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// The action keeps no parent reference, so removal is left to the expression itself.
		expression.remove();
	}

}
