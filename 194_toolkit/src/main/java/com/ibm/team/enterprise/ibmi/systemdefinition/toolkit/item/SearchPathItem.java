package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.SearchPathTask;

/**
 * The {@code <searchpath>} task item.
 *
 */
public class SearchPathItem implements IBuildExtensionsTaskItemI {

	/**
	 * Element name for SearchPathTask; both constants are static final, so getName and
	 * getItemClass never return null.
	 */
	private static final String itemName = "searchpath";
	private static final Class<?> itemClass = SearchPathTask.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
