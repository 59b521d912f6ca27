package com.ibm.team.build.logging.ui.editors;

import com.ibm.team.build.logging.internal.ui.editors.LiveLoggingConfigurationEditor;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * Factory to create editors for configuration elements.
 */
public class ConfigurationEditorFactory implements IConfigurationElementEditorFactory {

	/**
	 * Creates an editor for a configuration element.
	 * 
	 * @param elementId The identifier of the configuration element.
	 * @param editorTitle The title for the editor to display.
	 * @return an editor for the configuration element.
	 */
	@Override
	public AbstractConfigurationElementEditor createElementEditor(String elementId, String editorTitle) {
		// No element id is checked here: every call returns a new live logging editor, with the id
		// and title passed through unchanged.
		return new LiveLoggingConfigurationEditor(elementId, editorTitle);
	}
}
