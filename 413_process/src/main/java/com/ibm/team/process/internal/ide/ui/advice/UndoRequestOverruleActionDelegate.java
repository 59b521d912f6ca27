package com.ibm.team.process.internal.ide.ui.advice;

/**
 * Action delegate for "undo request overrule" action for advice markers
 * 
 */
public class UndoRequestOverruleActionDelegate extends RequestOverruleActionDelegate {

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.advice.RequestOverruleActionDelegate#isRequestOverule()
	 */
	protected boolean isRequestOverule() {
		// False selects the undo variant of the inherited request-overrule action.
		return false;
	}
}
