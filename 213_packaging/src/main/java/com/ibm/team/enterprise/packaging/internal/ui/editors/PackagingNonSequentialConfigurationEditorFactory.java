package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * A factory which allows the build system to create the Non-Sequential editor.
 */
public class PackagingNonSequentialConfigurationEditorFactory implements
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
		// Same as the sequential factory, but this one creates the non-sequential packaging
		// editor.
		return new PackagingNonSequentialConfigurationEditor(elementId, editorTitle);
	}

}
