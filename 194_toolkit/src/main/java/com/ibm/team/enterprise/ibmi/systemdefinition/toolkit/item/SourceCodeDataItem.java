package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.SourceCodeDataTask;

/**
 * The {@code <sourceCodeData>} Toolkit task item.
 *
 */
public class SourceCodeDataItem implements IBuildExtensionsTaskItemI {
	/**
	 * Task item for SourceCodeDataTask; the matching rule type is supplied separately by
	 * SourceCodeDataRuleItem.
	 */
	private static final String itemName = "sourceCodeData"; // This name must match the build definition
	private static final Class<?> itemClass = SourceCodeDataTask.class; // This is the corresponding class written in Java
	@Override
	public String getName() {
		return itemName;
	}
	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
