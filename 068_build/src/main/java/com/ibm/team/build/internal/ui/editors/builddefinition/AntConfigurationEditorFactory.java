/*
 * Implements IConfigurationElementEditorFactory by returning a new AntConfigurationEditor on each
 * createElementEditor call. The element id and section title pass through unchanged, so one
 * factory instance can produce any number of independent editors.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

public class AntConfigurationEditorFactory implements
		IConfigurationElementEditorFactory {

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory#createElementEditor(java.lang.String, java.lang.String)
	 */
	public AbstractConfigurationElementEditor createElementEditor(
			String elementId, String editorTitle) {

		return new AntConfigurationEditor(elementId, editorTitle);

	}
	
}
