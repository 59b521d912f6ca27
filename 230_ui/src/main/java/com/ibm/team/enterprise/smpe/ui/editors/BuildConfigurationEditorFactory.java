/*
 * Maps a configuration element id to an editor. Only the build orchestrator element id yields a
 * BuildOrchestratorConfigurationEditor, built with the given id and title.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * Factory class for BUILD Editor plugins
 *
 */
public class BuildConfigurationEditorFactory 
	implements IConfigurationElementEditorFactory {

	/**
	 * Class constructor.
	 */
	public BuildConfigurationEditorFactory() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory#createElementEditor(java.lang.String, java.lang.String)
	 */
	public AbstractConfigurationElementEditor createElementEditor(String editorId, String editorTitle) {
		// The match is exact and case-sensitive, and equals is called on editorId, so a null id
		// throws.
		if (editorId.equals("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement")) //$NON-NLS-1$
			return new BuildOrchestratorConfigurationEditor(editorId, editorTitle);
		// null means this factory has no editor for the id.
		return null;
	}

}
