package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.swt.graphics.Image;

/**
 * Common interface for a node in the Build Results page tree
 * 
 */
public interface IBuildTreeNode {
	/**
	 * Returns the children of this node, if any. If there are no
	 * children then return an empty array. The returned array must not
	 * be modified.
	 * 
	 * @return the children elements; an empty array if none
	 */
	Object[] getChildren();

	/**
	 * Returns the parent for this node or
	 * null if not in a hierarchy.
	 * 
	 * @return  the parent element, or null if none
	 */
	IBuildTreeNode getParentNode();

	/**
	 * Returns the image for the label of the given element in the given 
	 *   columnIndex of the build tree for this node
	 * The columnIndex is zero based.
	 * If null is returned then nothing is shown.
	 * 
	 * @param columnIndex the index of the column for which an image should be provided
	 * @return the image, or null
	 */
	Image getColumnImage(int columnIndex);

	/**
	 * Returns the text string used to label the element in the given columnIndex
	 *  of the build tree for this node.
	 * The columnIndex is zero based
	 * If null is returned then no string is shown.
	 * 
	 * @param columnIndex the index of the column for which text should be provided
	 * @return the text, or null
	 */
	String getColumnText(int columnIndex);
	
	/**
	 * Returns the value for the object in the given columnIndex column of
	 * the build tree for this node. Used for sorting.
	 * The columnIndex is zero based.
	 * @param columnIndex the index of the column for which provide a long value
	 * @return the value, or null
	 */
	Long getColumnAsLong(int columnIndex);

	/**
	 * Returns a name for the node that, unlike getColumnText, takes no column index.
	 */
	String getNodeName();

}
