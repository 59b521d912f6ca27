package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An exception that is thrown in order to prompt the user for confirmation of
 * an action. The exception message is expected to contain html.
 * 
 */
public class AreYouSureException extends TeamRepositoryException {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -384079092407071029L;

	/**
	 * Creates the exception.
	 * 
	 * @param userPromptHtml
	 *            a message in html that asks the user to confirm the action.
	 */
	public AreYouSureException(String userPromptHtml) {
		// The HTML text becomes the exception message unchanged. Nothing here escapes or checks
		// it.
		super(userPromptHtml);
	}

}
