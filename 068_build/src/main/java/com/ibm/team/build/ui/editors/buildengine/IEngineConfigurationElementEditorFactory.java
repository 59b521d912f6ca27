package com.ibm.team.build.ui.editors.buildengine;

/**
 * Factory that is used to create an {@link AbstractEngineConfigurationElementEditor}
 */
public interface IEngineConfigurationElementEditorFactory {

	/**
	 * Create an {@link AbstractEngineConfigurationElementEditor} given an element id
	 * and editor page title.
	 * 
	 * @param elementId
	 * @param pageTitle
	 * @return {@link AbstractEngineConfigurationElementEditor}
	 */
	AbstractEngineConfigurationElementEditor createElementEditor(String elementId, String pageTitle);
}
