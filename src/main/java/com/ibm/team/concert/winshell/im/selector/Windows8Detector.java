package com.ibm.team.concert.winshell.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class will be used to determine whether the code is running on Windows 8
 * and above. Based on this knowledge, the assets can decide to modify some of
 * their roles, or cancel their roles.
 */
public class Windows8Detector implements ISelectionExpression {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.ISelectionExpression#evaluate(com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext)
	 */
	public IStatus evaluate(EvaluationContext context) {
		// The context is ignored; the result depends only on the OS version. CANCEL, not ERROR, is
		// returned so the role is dropped rather than failed.
		if (Util.isWindows8AndAbove()) {
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS; //if we cannot detect that we are on Windows 8 and above, we will leave, and keep the old default behavior.
	}

}
