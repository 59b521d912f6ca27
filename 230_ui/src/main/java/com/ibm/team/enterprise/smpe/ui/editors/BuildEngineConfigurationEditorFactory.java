/*
 * Maps an engine configuration element id to an editor. Only the build orchestrator engine element
 * id yields a new BuildOrchestratorEngineConfigEditor, built with the caller's id and title.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;
import com.ibm.team.build.ui.editors.buildengine.IEngineConfigurationElementEditorFactory;

/**
 * Factory class for RTC BUILD Editor engine configuration plugins.
 */
public class BuildEngineConfigurationEditorFactory 
	implements IEngineConfigurationElementEditorFactory {

	/**
	 * Class constructor.
	 */
	public BuildEngineConfigurationEditorFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.buildengine.IEngineConfigurationElementEditorFactory#createElementEditor(java.lang.String, java.lang.String)
	 */
	public AbstractEngineConfigurationElementEditor createElementEditor(String editorId, String editorTitle) {
		// equals is called on editorId, so a null id throws NullPointerException instead of
		// returning null.
		if (editorId
				.equals("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement")) { //$NON-NLS-1$
			return new BuildOrchestratorEngineConfigEditor(editorId,
					editorTitle);
		}
		// Any other id falls through to null, meaning no editor from this factory.
		return null;
	}

}
