package com.ibm.team.enterprise.automation.ui.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used as category nodes in the TreeViewer. Contains the category name and
 * the list of children.
 */
public class AutomationCategoryNode {

	private final List children;
	private final String name;
	private final int sortOrder;
	
	public AutomationCategoryNode(String name, int i) {
	    this.name = name;
	    this.sortOrder = i;
		children = new ArrayList();
	}
	
	public String getName() {
		return name;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * Returns the live list, not a copy; content providers add to it and clear it directly.
	 */
	public List getChildren() {
		return children;
	}
	
}
