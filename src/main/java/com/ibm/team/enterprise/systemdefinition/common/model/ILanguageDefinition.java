package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A language definition: how the files of one language are built.
 */
public interface ILanguageDefinition extends ISystemDefinition, ILanguageDefinitionHandle {

	/**
	 * The item type of LanguageDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("LanguageDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	List<IStringHelper> getDefaultPatterns();

	List<IDependencyType> getDependencyTypes();

	String getLanguageCode();

	void setLanguageCode(String languageCode);

	List<IScopedProperty> getScopedProperties();

	List<IStringHelper> getSourceCodeDataScanners();

	List<ITranslatorEntry> getTranslators();

	boolean isCalculateImpacts();

	void setCalculateImpacts(boolean calculateImpacts);

	boolean isConsolidateLogs();

	void setConsolidateLogs(boolean consolidateLogs);
}
