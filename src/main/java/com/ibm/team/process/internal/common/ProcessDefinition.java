package com.ibm.team.process.internal.common;

import java.util.Map;

import com.ibm.team.process.common.IProcessDefinition;

/**
 * The process definition (template) item as the process component itself sees it, with its
 * translated names and summaries.
 */
public interface ProcessDefinition extends IProcessDefinition {

	/**
	 * @param locale a locale, such as "de_DE"; <code>null</code> for the default
	 * @return the name in that locale, else the untranslated name
	 */
	public String getTranslatedName(String locale);

	/**
	 * @param locale a locale, such as "de_DE"; <code>null</code> for the default
	 * @return the summary in that locale, else the untranslated summary
	 */
	public String getTranslatedSummary(String locale);

	/**
	 * @return the locales the definition is translated to
	 */
	public String[] getSupportedLocales();

	public boolean hasTranslations();

	/**
	 * @param translatedNames locale to name
	 */
	public void setTranslatedNames(Map translatedNames);

	/**
	 * @param translatedSummaries locale to summary
	 */
	public void setTranslatedSummaries(Map translatedSummaries);
}
