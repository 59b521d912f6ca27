/*
 * Supplies the build-definition UI with a DeploymentNonSequentialConfigurationEditor through the
 * IConfigurationElementEditorFactory interface.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * Factory for generating a Non Sequential Configuration Editor
 */
public class DeploymentNonSequentialConfigurationEditorFactory implements IConfigurationElementEditorFactory {

	public AbstractConfigurationElementEditor createElementEditor(String id, String title) {
		// The id and title pass through unchanged, and a new editor is built on each call, with
		// nothing cached.
		return new DeploymentNonSequentialConfigurationEditor(id, title);
	}

}
