/*
 * Base for search-result tree nodes. By default a node supports no actions and performAction does
 * nothing, so subclasses override both to enable open or properties in the results page. getPath
 * builds a slash path from the labels of the node's ancestors.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.process.common.IProjectArea;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Base reference tree node used to represent a reference object
 *
 */
public abstract class ReferenceTreeNode extends TreeNode implements IReferenceTreeNode {

	/**
	 * These keys are what the results page passes to supportsAction and performAction.
	 */
	public static final String OPEN_ACTION = "open";
	public static final String OPEN_PROPERTIES = "edit_properties";

	public ReferenceTreeNode(Object value) {
		super(value);
	}
	@Override
	public abstract void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea);
	@Override
	public boolean supportsAction(String actionKey) {
		return false;
	}
	@Override
	public void performAction(String actionKey, IWorkbenchSite site) {
		return;
	}
	@Override
	public void setValue(Object value) {
		this.value = value;
	}
	/**
	 * A root returns "", and each lower level adds "/" plus its own label, so the root's label
	 * never appears. For a root R with child B and grandchild C, C's path is "/B/C". Each parent
	 * must be a ReferenceTreeNode or the cast fails.
	 */
	@Override
	public String getPath() {
		String path = "";
		if (getParent() != null){
			path = ((ReferenceTreeNode)getParent()).getPath();
			return path + "/" + getLabel();
		}
		return path;
	}
	@Override
	public abstract Image getArchivedImage();
	@Override
	public abstract Image getActiveImage();
	@Override
	public abstract String getLabel();
	@Override
	public abstract Image getImage();
}
