/*
 * Pairs the fixed name updateMvsexecAttribute with UpdateMvsexecAttributeTask as a task item; the
 * field called taskName holds that name, and neither value changes after class loading.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task.UpdateMvsexecAttributeTask;

public class UpdateMvsexecAttributeItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "updateMvsexecAttribute";
	private static final Class<?> itemClass = UpdateMvsexecAttributeTask.class;
	
	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
