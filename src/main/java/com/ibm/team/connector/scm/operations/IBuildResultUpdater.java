package com.ibm.team.connector.scm.operations;

import javax.wvcm.WvcmException;

/**
 * Callers report the sync outcome, a top-level label and failures through this contract.
 */
public interface IBuildResultUpdater {	
	/**
	 * @param syncEndedWithoutConflicts
	 * @throws WvcmException 
	 */
	void setCompletionStatus(boolean syncEndedWithoutConflicts) throws WvcmException;

	/**
	 * Quick and dirty way to show a message/label as a top-level build result action item.
	 *
	 * @param labelToDisplay
	 */
	void setCurrentActivityLabel(String labelToDisplay);

	/**
	 * @param wvcmException
	 */
	void contributeExceptionStackTrace(WvcmException wvcmException);
}
