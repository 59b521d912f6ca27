package com.ibm.team.enterprise.build.ui.editors.result.internal;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * A row in the build report tree. Leaf nodes return null children and inner nodes hold a list.
 * clone returns a node with no parent, so the caller must attach it with setParentNode. The cloned
 * inner node re-parents its cloned children to itself. Nodes are mutable, so parent and children
 * can change after construction.
 */
public interface IBuildReportNode extends Cloneable {

	/**
	 * Returns the {@link IBuildReportNode} where the current {@link IBuildReportNode} 
	 * is located into. 
	 * 
	 * @return the parent {@link IBuildReportNode}
	 */
	public IBuildReportNode getParentNode();

	/**
	 * Sets the parent {@link IBuildReportNode}. Needed because a
	 * {@link BuildReportTreeNode} may be created before or after its children,
	 * so the parent is associated afterwards; nodes are therefore mutable.
	 * 
	 * @param parent the new parent {@link IBuildReportNode} containing {@code this} {@link IBuildReportNode}.
	 */
	public void setParentNode(IBuildReportNode parent);

	/**
	 * Returns the image for this {@link IBuildReportNode} in the given column.
	 * 
	 * @param columnIndex the index of the column.
	 * 
	 * @return the {@link Image} to associate to a {@link IBuildReportNode}.
	 */
	public Image getColumnImage(int columnIndex);

	/**
	 * Returns the text representation of this node for the given column.
	 * 
	 * @param columnIndex the index of the column in the viewer to retrieve.
	 * @param removePrefix whether a given workspace prefix has to be removed from the build file path.
	 * @param prefix the {@link String} prefix to be removed.
	 * @param isFailed whether the max return code of failed files is to be shown.
	 * 
	 * @return the {@link String} to be inserted into the cell.
	 */
	public String getColumnText(int columnIndex, boolean removePrefix, String prefix, boolean isFailed);

	/**
	 * Returns the list of children of this {@link IBuildReportNode}.
	 * 
	 * @return the {@link List} of {@link IBuildReportNode} children.
	 */
	public List<IBuildReportNode> getChildren();

	/**
	 * Sets the list of children of this {@link IBuildReportNode}.
	 * 
	 * @param children the {@link List} of {@link IBuildReportNode} children.
	 */
	public void setChildren(List<IBuildReportNode> children);

	/**
	 * Creates a deep copy of the given {@link IBuildReportNode} and its children, if any.
	 * 
	 * @return the {@link IBuildReportNode} clone object.
	 */
	public IBuildReportNode clone() throws CloneNotSupportedException;
}
