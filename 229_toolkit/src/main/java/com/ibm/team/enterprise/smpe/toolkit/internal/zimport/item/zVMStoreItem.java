/*
 * Returns the fixed task item name zVMStore and the class zVMStoreTask from static constants, so
 * every instance reports the same pairing.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMStoreTask;

public class zVMStoreItem implements IBuildExtensionsTaskItem {

	private static final String itemName = "zVMStore";
	private static final Class<?> itemClass = zVMStoreTask.class;
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
