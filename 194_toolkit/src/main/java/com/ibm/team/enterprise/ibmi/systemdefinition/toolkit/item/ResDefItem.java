/*
 * Pairs the element name resdef with ResDefTask, the class that carries it out; both are
 * constants, and the two getters return them unchanged on every call.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.ResDefTask;

/**
 * The {@code <resdef>} toolkit task item.
 *
 */
public class ResDefItem implements IBuildExtensionsTaskItemI {

	private static final String itemName = "resdef";
	private static final Class<?> itemClass = ResDefTask.class;

	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
