package com.ibm.team.enterprise.systemdefinition.common;

import java.util.List;

/**
 * A language definition as builds read it: how the files of one language are built.
 */
public interface ILanguageDefinition extends ISystemDefinition {

	String getDefaultPatterns();

	void setDefaultPatterns(String defaultPatterns);

	List<IDependencyType> getDependencyTypes();

	String getLanguageCode();

	void setLanguageCode(String languageCode);

	List<IScopedProperty> getScopedProperties();

	List<String> getSourceCodeDataScanners();

	List<ITranslatorEntry> getTranslators();

	boolean isCalculateImpacts();

	boolean isConsolidateLogs();
}
