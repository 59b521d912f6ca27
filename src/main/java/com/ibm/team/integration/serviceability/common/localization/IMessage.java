package com.ibm.team.integration.serviceability.common.localization;

import javax.servlet.http.HttpServletRequest;

/**
 * A message of a {@link MessageBundle}: a key with the arguments bound to it, read in English for
 * the log and in the client's language for a response. A key may come with an explanation (the
 * key followed by ".explanation") and a user action (the key followed by ".useraction").
 */
public interface IMessage {

	/**
	 * @return the text of the message in English, with the arguments bound
	 */
	String getEnglishString();

	/**
	 * @return the text of the message in the locale of the request (English when there is no
	 *         request), with the arguments bound
	 */
	String getClientString(HttpServletRequest request);

	/**
	 * @return the explanation of the message in the locale of the request, or null when the
	 *         bundle gives none
	 */
	String getClientStringExplanation(HttpServletRequest request);

	/**
	 * @return what the user can do about the message, in the locale of the request, or null when
	 *         the bundle gives nothing
	 */
	String getClientStringUserAction(HttpServletRequest request);

	/**
	 * @return the explanation of the message in the server's locale, or null when the bundle
	 *         gives none
	 */
	String getServerStringExplanation();
}
