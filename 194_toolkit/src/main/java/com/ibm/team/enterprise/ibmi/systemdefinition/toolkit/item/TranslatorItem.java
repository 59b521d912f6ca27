package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.TranslatorTask;

/**
 * The {@code <translator>} Toolkit task item. 
 *
 */
public class TranslatorItem implements IBuildExtensionsTaskItemI {
	/**
	 * Task item for TranslatorTask; translatorNameRule is a separate type element backed by
	 * ResourceNameRule.
	 */
	private static final String itemName = "translator"; // This name must match the build definition
	private static final Class<?> itemClass = TranslatorTask.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
