package com.ibm.team.build.ui.editors.builddefinition;

/**
 * Utility factory class to create editor page for each different type of build configuration elements
 * that may be used in the build definition editor page.
 */
public interface IConfigurationElementEditorFactory {

	/**
	 * Implement this method to return an instance of the configuration element editor page.
	 * The <code>elementId</code> parameter should return a unique id of the editor. The title
	 * of the editor page should be i18n translatable.
	 * 
	 * @param elementId The id of the configuration element in string form.
	 * @param title The title of the editor page
	 * @return The configuration element editor for this page
	 */
	public abstract AbstractConfigurationElementEditor createElementEditor(String elementId, String title);

}
