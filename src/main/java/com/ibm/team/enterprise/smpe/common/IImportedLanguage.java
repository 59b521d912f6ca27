package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * The root container of the language system interface description.
 * 
 */
public interface IImportedLanguage extends IPackagingLanguage {

	/**
	 * Returns the list of directly-linked language translators.
	 */
	public List<ILanguageTranslator> getTranslators();

}
