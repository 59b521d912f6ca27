/*
 * Represents a grouping row of the build report tree for a project and component, holding a list
 * of child nodes and a reference back to its parent. Only column 0 has text: a display name built
 * once at construction as project(component). Equality and hashing use the project name, the
 * parent and the children list. Cloning copies each child through its own clone and then points
 * the copies at the new node.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class BuildReportTreeNode implements IBuildReportNode {
	private String fProjectName = null;
	private String fComponentName = null;

	private IBuildReportNode fParentNode = null;

	private List<IBuildReportNode> fChildren = null;

	private String fName = null;

	public BuildReportTreeNode(IBuildReportNode parentNode, String projectName, String componentName, List<IBuildReportNode> children) {
		super();

		this.fParentNode = parentNode;
		this.fProjectName = projectName;
		this.fComponentName = componentName;

		// String.valueOf and append both turn null into "null". For example, "App" and "Core" give
		// "App(Core)", and a null component gives "App(null)". The name is fixed here because
		// project and component have no setters.
		this.fName = new StringBuilder(String.valueOf(fProjectName)).append("(").append(fComponentName).append(")").toString();

		// The given list is kept by reference, not copied, so later changes to it show up in this
		// node.
		this.fChildren = children;
	}

	@Override
	public IBuildReportNode getParentNode() {
		return fParentNode;
	}

	@Override
	public void setParentNode(IBuildReportNode fParentNode) {
		this.fParentNode = fParentNode;
	}

	@Override
	public Image getColumnImage(int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(int columnIndex, boolean removePrefix, String prefix, boolean isFailed) {
		String result = null;

		// Columns other than 0 yield null. The prefix and failure arguments have no effect on a
		// grouping row.
		if (0 == columnIndex) {
			result = fName;
		}

		return result;
	}

	public String getProjectName() {
		return fProjectName;
	}

	public String getComponentName() {
		return fComponentName;
	}

	@Override
	public List<IBuildReportNode> getChildren() {
		return fChildren;
	}

	@Override
	public void setChildren(List<IBuildReportNode> children) {
		this.fChildren = children;
	}

	@Override
	public int hashCode() {
		// The component name is not part of the hash; project name, parent and children are folded
		// in that order.
		int result = BuildReportConstants.HASHCODE_INITIAL;

		result = BuildReportUtil.hashCode(result, fProjectName);
		result = BuildReportUtil.hashCode(result, fParentNode);
		result = BuildReportUtil.hashCode(result, fChildren);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		boolean result = Boolean.FALSE;

		if (obj instanceof BuildReportTreeNode) {
			BuildReportTreeNode leafNode = (BuildReportTreeNode) obj;

			// Project names, parents and children lists are each compared null-safely. The
			// component name is not compared, so nodes that differ only in component are equal.
			if (((null == fProjectName && null == leafNode.getProjectName()) || (null != fProjectName && fProjectName.equals(leafNode.getProjectName()))) && ((null == fProjectName && null == leafNode.getProjectName()) || (null != fProjectName && fProjectName.equals(leafNode.getProjectName())))
					&& ((null == fParentNode && null == leafNode.getParentNode()) || (null != fParentNode && fParentNode.equals(leafNode.getParentNode()))) && ((null == fChildren && null == leafNode.getChildren()) || (null != fChildren && fChildren.equals(leafNode.getChildren())))) {

				result = Boolean.TRUE;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		if ((null != fProjectName) && (fProjectName.length() > 0)) {
			builder.append("Name: ").append(fProjectName);
		}

		if (null != fParentNode) {
			builder.append(" | Parent Node: ").append(fParentNode.getColumnText(0, false, null, false));
		}

		// Each child is written on its own line inside braces, using the child's own toString.
		if (null != fChildren && fChildren.size() > 0) {
			builder.append(" | Children Nodes [");
			for (IBuildReportNode child : fChildren) {
				builder.append("\n{");
				builder.append(child);
				builder.append("}");
			}

			builder.deleteCharAt(builder.length() - 1);
			builder.append("\n]");
		}

		return builder.toString();
	}

	/** Deep-clones this node and its children, re-parenting the cloned children to the clone. */
	@Override
	public IBuildReportNode clone() throws CloneNotSupportedException {
		// Each child is copied by its own clone, so a leaf returns a parentless copy and a nested
		// tree node recurses through its subtree.
		List<IBuildReportNode> children = this.getChildren();

		List<IBuildReportNode> outputChildren = new LinkedList<IBuildReportNode>();

		for (IBuildReportNode node : children) {
			outputChildren.add(node.clone());
		}

		// The clone starts without a parent. Its display name is rebuilt from the same project and
		// component values.
		BuildReportTreeNode clonedNode = new BuildReportTreeNode(null, this.getProjectName(), this.getComponentName(), outputChildren);
		// The child copies were made before clonedNode existed, so they are attached to it only
		// now.
		for (IBuildReportNode node : outputChildren) {
			node.setParentNode(clonedNode);
		}

		return clonedNode;
	}

}
