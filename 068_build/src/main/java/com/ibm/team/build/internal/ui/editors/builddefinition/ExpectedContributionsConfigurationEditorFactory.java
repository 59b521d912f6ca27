/*
 * Creates a new ExpectedContributionsConfigurationEditor on each createElementEditor call, passing
 * the given id and label straight to its constructor.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

public class ExpectedContributionsConfigurationEditorFactory implements IConfigurationElementEditorFactory {

    public AbstractConfigurationElementEditor createElementEditor(String id, String label) {
        return new ExpectedContributionsConfigurationEditor(id, label);
    }

}
