package com.ibm.team.foundation.rcp.core.text;

import com.ibm.team.foundation.common.text.XMLString;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * An extension to IDocument which maintains a list of style and other
 * positions. It provides methods to convert into and from HTML format.
 */
public interface IStyledDocument extends IDocument {

	/**
	 * Position in this category are of type <code>StylePosition</code>.
	 * Default styled positions are not stored, i.e. upon insertion / removal
	 * of texts there will be no remaining position of type <code>StylePosition<code> with 
	 * the default style.
	 * 
	 * @see StylePosition
	 */
	String STYLE_POSITION_CATEGORY= "__stylePosition"; //$NON-NLS-1$

	/**
	 * Position in this category are of type <code>ReferencePosition</code>.
	 * 
	 * @see ReferencePosition
	 */
	String REFERENCE_POSITION_CATEGORY= "__referencePosition"; //$NON-NLS-1$
	
	/**
	 * Positions in this category are of type {@link ReferencePosition}.
	 * They represent positions that have temporarily added the style of a hyperlink to for 
	 * appearance sake. For example a URL that was automatically put as a hyperlink to make
	 * it clickable: These positions are only valid in the editor and their placement inside the HTML representation
	 * is not accurate. So they have to be removed on save.
	 * 
	 * @see ReferencePosition
	 * 
	 */
	String TEMPORARY_REFERENCE_POSITION_CATEGORY = "__temporaryReferencePosition"; //$NON-NLS-1$


	
	/**
	 * Returns the textual part of the document in HTML format.
	 * 
	 * @return the HTML representation of this document's textual content
	 */
	XMLString getHTML();
	
	/**
	 * Returns the textual part of the document in HTML format.
	 * 
	 * @return the HTML2 representation of this document's textual content
	 */
	XMLString getHTML2();
	
	/**
	 * Returns the textual and style part of this document denoted by <code>offset</code>
	 * and <code>length</code> in HTML format. <code>offset</code> counts from the beginning
	 * of the document.
	 * 
	 * @param offset the offset from where to get the HTML representation from
	 * @param length the length of the region to get
	 * @return the HTML representation of the requested text region
	 * @throws BadLocationException if the given offset is not valid in the receiver
	 */
	 XMLString getHTML(int offset, int length) throws BadLocationException;
	 	 
	/**
	 * Sets the content of textual and style part of this document.
	 * 
	 * @param html the string in HTML format that replaces the content of this document
	 * @return the length of the text replaced as a result of
	 *         the content substitution
	 */
	int setHTML(XMLString html);
	
	/**
	 * Replaces the textual and style part of this document denoted by <code>offset</code>
	 * and <code>length</code> by the given HTML string.
	 * <code>offset</code> counts from the
	 * beginning of the document.
	 * Returns the number of characters of this text that origin from the HTML string -
	 * i.e. stripped from html formatting information.
	 * 
	 * @param offset the offset from where to replace the content
	 * @param length the length of the region to replace
	 * @param html the substitution in HTML format
	 * @return the length of the text replaced as a result of
	 *         the content substitution
	 * @throws BadLocationException if the given offset is not valid in the receiver
	 *			or the given range specifies a non existing part of the receiver
	 */
	int replaceHTML(int offset, int length, XMLString html) throws BadLocationException;

	/**
	 * Returns the style positions of this document denoted by <code>offset</code> and
	 * <code>length</code>.
	 * 
	 * @param offset the offset from where to get the style positions from
	 * @param length the length of the region to get position from
	 * @return array of style positions
	 * @throws BadLocationException if the given offset is not valid in the receiver
	 */
	StylePosition[] getStylePositions(int offset, int length) throws BadLocationException;

	/**
	 * Returns the style positions of this document.
	 * 
	 * @return array of style positions
	 */
	StylePosition[] getStylePositions();
	
	/**
	 * Sets the style of a given position. To remove a style pass a position with
	 * style <code>SWT.NORMAL</code> to this method.
	 * 
	 * @param styledPosition the styled position
	 * @exception BadLocationException if the style position is not valid in this document
	 */
	void setStylePosition(StylePosition styledPosition) throws BadLocationException; 

	/**
	 * Removes the given position from the document.
	 * 
	 * @param position the position to remove
	 */
	void removeStylePosition(StylePosition position);

	/**
	 * Returns the reference positions of this document.
	 * 
	 * @param temporary if <code>true</code> all temporary reference positions are returned,
	 * otherwise all non temporary reference positions are returned.
	 * 
	 * @return array of reference positions
	 * 
	 * @see ReferencePosition
	 */
	ReferencePosition[] getReferencePositions(boolean temporary);

	/**
	 * Returns the reference positions of this document denoted by <code>offset</code>
	 * and <code>length</code>.
	 * 
	 * @param offset the offset from where to get the reference positions from
	 * @param length the length of the region to get position from
	 * @param temporary if <code>true</code> temporary reference positions are returned,
	 * otherwise non temporary reference positions are returned.
	 * 
	 * @return array of reference positions
	 * @throws BadLocationException if the given offset is not valid in the receiver
	 * 
	 * @see ReferencePosition
	 */
	ReferencePosition[] getReferencePositions(int offset, int length, boolean temporary) throws BadLocationException;


	/**
	 * Sets/adds the given reference position to this document
	 * 
	 * @param referencePosition the reference position to set
	 * @exception BadLocationException if the reference position is not valid in this document
	 */
	void setReferencePosition(ReferencePosition referencePosition) throws BadLocationException;
	

	/**
	 * Removes the given reference position from the document.
	 * 
	 * @param position the position to remove
	 */
	void removeReferencePosition(ReferencePosition position);
	
}
