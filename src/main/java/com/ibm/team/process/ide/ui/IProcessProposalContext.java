package com.ibm.team.process.ide.ui;

import org.eclipse.jface.text.IDocument;

/**
 * Context for process completion proposal.
 * 
 */
public interface IProcessProposalContext {
	
	/**
	 * Source type: process specification xml document. Value of 1.
	 */
	int SPECIFICATION_SOURCE_TYPE = 1;
	
	/**
	 * Source type: configuration customization
	 */
	int CUSTOMIZATION_SOURCE_TYPE = 2;
	
	/**
	 * @return the source type
	 */
	int getSourceType();
	
	/**
	 * @return the document being edited
	 */
	IDocument getDocument();
	
	/**
	 * Returns offset into the document at which content assist is invoked.
	 * 
	 * @return the offset in the document
	 */
	int getOffset();
	
	/**
	 * @return the selection length
	 */
	int getSelectionLength();
	
	/**
	 * @return the container element, or <code>null</code> if none
	 */
	String getElement();

	/**
	 * @return the container element offset, or <code>-1</code> if the
	 * element could not be found
	 */
	int getElementOffset();
	
	/**
	 * @return the {@link ConfigurationElement} containing the contentassist
	 * request, or <code>null</code> if in the document this constituted a
	 * new element
	 */
	Object getContainingConfigurationElement();
	
	/**
	 * Returns whether or not the element containing the cursor was complete or not.
	 * 
	 * @return whether or not the element containing the cursor was complete or not
	 */
	boolean isElementIncomplete();

	/**
	 * @return the attribute name where content assist is being invoked, or
	 * <code>null</code> if not invoked on an attribute.
	 */
	String getAttribute();

	/**
	 * @return the namespace
	 */
	String namespaceURI();
	
	/**
	 * @return the text leading up to the cursor offset in the string
	 * 			the cursor is on, or an empty string if the cursor is pointing at the
	 * 			space between quotes
	 */
	String getPrefixText();

}
