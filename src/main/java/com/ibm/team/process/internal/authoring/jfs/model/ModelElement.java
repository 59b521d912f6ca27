package com.ibm.team.process.internal.authoring.jfs.model;

import java.util.List;

/**
 * Accessors for a parsed element: its name and namespace, character offsets into the source text,
 * its parent and children, and its attributes.
 */
public abstract class ModelElement {

	public abstract String getNamespaceURI();
	/**
	 * FeedElement compares this with unprefixed local names such as "entry".
	 */
	public abstract String getName();

	/**
	 * Returns the start offset of this element, including the <code>&lt;</code> character.
	 *
	 * @return the start offset
	 */
	public abstract int getStartOffset();
	/**
	 * Returns the start offset of this element end tag, including the <code>&lt;</code> character.
	 *
	 * @return the start offset
	 */
	public abstract int getStartTagEndOffset();

	/**
	 * Returns the end offset of this element, including the <code>&gt;</code> character.
	 *
	 * @return the end offset
	 */
	public abstract int getEndOffset();
	/**
	 * Returns the parent logic element.
	 *
	 * @return the parent element or <code>null</code>
	 */
	public abstract ModelElement getParentElement();
	/**
	 * Returns a list containing all child logic elements.
	 *
	 * @return an list of child elements, or an empty list
	 */
	public abstract List getChildElements();
	/**
	 * Returns the attribute value for the given name, if defined.
	 * <p>
	 * The attribute name is namespace-prefixed name.
	 * </p>
	 *
	 * @param attributeName
	 *            the name of the attribute
	 * @return the attribute value, or <code>null</code> if not defined
	 */
	public abstract String getAttribute(String attributeName);
}
