package com.ibm.team.process.common;

import java.util.List;

/**
 * An element of a process configuration as parsed from its XML source: its name, attributes and
 * child elements, and where it stands in the source text.
 */
public abstract class ModelElement implements IProcessConfigurationElement {

	/**
	 * @return the local name of the element
	 */
	public abstract String getName();

	/**
	 * @return the value of the attribute, or null where it is not set
	 */
	public abstract String getAttribute(String name);

	/**
	 * @return the child elements, or an empty list
	 */
	public abstract List<ModelElement> getChildElements();

	/**
	 * @return the child elements, as an array
	 */
	public IProcessConfigurationElement[] getChildren() {
		List<ModelElement> children = getChildElements();
		return children.toArray(new IProcessConfigurationElement[children.size()]);
	}

	/**
	 * @return the offset of the element's first character (the opening angle bracket)
	 */
	public abstract int getStartOffset();

	/**
	 * @return the offset of the closing angle bracket of the element's start tag
	 */
	public abstract int getStartTagEndOffset();

	/**
	 * @return the offset just past the element's end
	 */
	public abstract int getEndOffset();
}
