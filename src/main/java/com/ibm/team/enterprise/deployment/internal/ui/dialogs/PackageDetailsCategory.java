package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import java.util.List;

/**
 * 
 * Category of details about a package to be shown in a tree.
 *
 */
public class PackageDetailsCategory {
	
	/**
	 * A name that described the contents of the children.
	 */
	private final String name;
	
	/**
	 * The children of the category.
	 */
	private final List<PackageDetailsMember> children;
	
	/**
	 * The position of the category relative to other categories.
	 * The lower the number, the closer to the top.
	 */
	private final int sortOrder;

	/**
	 * Construct a category of package details.
	 * 
	 * @param name A name that describes the contents of the children.
	 * @param children The children of the category.
	 * @param sortOrder The position of the category relative to other categories.
	 * The lower the number, the closer to the top.
	 */
	public PackageDetailsCategory(String name, List<PackageDetailsMember> children, int sortOrder){
		this.name = name;
		// The list is stored without a copy, so later changes by the caller show through
		// getChildren.
		this.children = children;
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	/**
	 * This is the same list the category holds, so editing it changes the category.
	 */
	public List<PackageDetailsMember> getChildren() {
		return children;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
