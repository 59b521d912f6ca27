package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * A factory which allows the build system to create the editor.
 */
public class PackagingConfigurationEditorFactory implements
		IConfigurationElementEditorFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.ui.editors.builddefinition.
	 * IConfigurationElementEditorFactory
	 * #createElementEditor(java.lang.String, java.lang.String)
	 */
	public AbstractConfigurationElementEditor createElementEditor(
			String elementId, String editorTitle) {
		// The build system calls this for the packaging element. The id and title are passed
		// through unchanged.
		return new PackagingConfigurationEditor(elementId, editorTitle);
	}

}
