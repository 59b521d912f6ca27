package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A translator: one step of a language definition's build.
 */
public interface ITranslator extends ISystemDefinition, ITranslatorHandle {

	/**
	 * The item type of Translator items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Translator", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	String getAntSnippet();

	List<IVariable> getVariables();

	void setAntSnippet(String antSnippet);
}
