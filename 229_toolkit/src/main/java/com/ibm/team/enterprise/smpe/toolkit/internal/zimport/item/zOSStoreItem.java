/*
 * Exposes the fixed task item name zOSStore together with zOSStoreTask; the name sits in a field
 * called itemName rather than taskName, with the same behavior.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSStoreTask;

public class zOSStoreItem implements IBuildExtensionsTaskItem {

	private static final String itemName = "zOSStore";
	private static final Class<?> itemClass = zOSStoreTask.class;

	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
