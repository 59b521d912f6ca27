package com.ibm.team.social.common.contentlibrary.social;

/**
 * Provides methods for managing (and get/set) <code>Wiki</code> related information and interactions. <br>
 */
public interface IWikiManager {
	/**
	 * Gets the wiki HTML preview content
	 * @param markup the markup to preview
	 * @return Returns the HTML formatted markup.
	 */
	public String getWikiPreviewMarkup(String markup) throws Exception;
}
