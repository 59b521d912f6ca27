package com.ibm.team.workitem.common.importer;

import com.ibm.team.foundation.common.text.XMLString;

/**
 * Read access to the text of an imported comment: its HTML, in whole or in part, and its lines.
 * Offsets count the characters of the comment's plain text.
 */
public interface IWorkItemImporterCommentText {

	/**
	 * @return the comment as HTML
	 */
	XMLString getHTML();

	/**
	 * @param offset the offset of the first character
	 * @param length the number of characters
	 * @return the HTML of that range of the comment, <code>null</code> if the range is not in the comment
	 */
	XMLString getHTML(int offset, int length);

	/**
	 * @return the number of characters of the comment
	 */
	int getLength();

	/**
	 * @param line a line number, from 0
	 * @return the offset of the first character of the line
	 */
	int getLineOffset(int line);

	/**
	 * @param offset an offset in the comment
	 * @return the number of the line that holds the offset, from 0
	 */
	int getLineOfOffset(int offset);
}
