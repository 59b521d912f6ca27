/*
 * JFace Action bound to one query Term, labelled and given the clear-section icon when built;
 * running it removes all of that term's expressions.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.query.ImagePool;

import org.eclipse.jface.action.Action;

public class RemoveChildrenAction extends Action {

	private final Term term;

	public RemoveChildrenAction(Term term) {
		this.term = term;

		setImageDescriptor(ImagePool.CLEAR_SECTION_ICON);

		setText(Messages.RemoveChildrenAction_LABEL);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Each run clears the same term held since construction.
		term.removeAllExpressions();
	}

}
