/*
 * Groups IPackagingBuildOptions leaves under a labelled node for the packaging build options tree,
 * with an optional parent link. Each node also holds a per-column map of the last image
 * PackagingBuildOptionsLabelProvider drew for it, which PackagingBuildOptionsListener reads to
 * interpret clicks.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingBuildOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class PackagingBuildOptionsTreeNode {

	private PackagingBuildOptionsTreeNode parent;
	private List<IPackagingBuildOptions> children;

	private final String id;
	private final String label;
	/**
	 * Keys are tree column indexes; the map starts empty and is filled only by painting.
	 */
	private final Map<Integer, Image> imageMap = new HashMap<Integer, Image>();

	/**
	 * The shorter constructors default the parent to null and the children to a new empty
	 * ArrayList.
	 */
	public PackagingBuildOptionsTreeNode(String id, String label) {
		this(id, label, null, new ArrayList<IPackagingBuildOptions>());
	}

	public PackagingBuildOptionsTreeNode(String id, String label,
			PackagingBuildOptionsTreeNode parent) {
		this(id, label, parent, new ArrayList<IPackagingBuildOptions>());
	}

	public PackagingBuildOptionsTreeNode(String id, String label,
			List<IPackagingBuildOptions> children) {
		this(id, label, null, children);
	}

	public PackagingBuildOptionsTreeNode(String id, String label,
			PackagingBuildOptionsTreeNode parent,
			List<IPackagingBuildOptions> children) {
		this.id = id;
		this.label = label;
		this.parent = parent;
		// The given list is stored as is, and getChildren returns that same list, so the
		// listener's flag changes act on the caller's own option objects.
		this.children = children;
	}

	public Map<Integer, Image> getImageMap() {
		return imageMap;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public PackagingBuildOptionsTreeNode getParent() {
		return parent;
	}

	public void setParent(PackagingBuildOptionsTreeNode parent) {
		this.parent = parent;
	}

	public List<IPackagingBuildOptions> getChildren() {
		return children;
	}

	public void setChildren(List<IPackagingBuildOptions> children) {
		this.children = children;
	}

}
