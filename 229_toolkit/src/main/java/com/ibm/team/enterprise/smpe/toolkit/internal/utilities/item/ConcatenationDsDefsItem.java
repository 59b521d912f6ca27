/*
 * Names the concatenationDsDefs task item and links it to ConcatenationDsDefsTask; both values are
 * static constants, so getName and getItemClass return the same answer on every call.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task.ConcatenationDsDefsTask;

public class ConcatenationDsDefsItem implements IBuildExtensionsTaskItem {

	private static final String itemName = "concatenationDsDefs";
	private static final Class<?> itemClass = ConcatenationDsDefsTask.class;
	
	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
