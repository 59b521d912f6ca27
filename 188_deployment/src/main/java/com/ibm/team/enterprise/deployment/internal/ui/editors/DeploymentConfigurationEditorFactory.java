/*
 * Supplies the build-definition UI with a DeploymentConfigurationEditor through the
 * IConfigurationElementEditorFactory interface.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * The factory that create a {@link DeploymentConfigurationEditor}.
 */
public class DeploymentConfigurationEditorFactory implements IConfigurationElementEditorFactory {

    public AbstractConfigurationElementEditor createElementEditor(String id,
            String title) {
        // The id and title pass through unchanged, and a new editor is built on each call, with
        // nothing cached.
        return new DeploymentConfigurationEditor(id,title);
    }

}
