/*
 * Builds the editor page for JUnit publishing settings in a build definition. createContent gives
 * the parent a TableWrapLayout and adds one section through the inherited createSection. It then
 * fills that section's client composite with a single text field, made by
 * createConfigPropertyTextField for the property key com.ibm.team.build.junit.publishing.log.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Configuration editor page for the JUnit publishing contribution.
 */
public class JUnitPublishingConfigurationEditor extends BasicConfigurationElementEditor {
    /**
     * Set by createLogWidgets; getFocusControl returns it, so it is null until createContent has
     * run.
     */
    protected Text fLogOrDirectoryText;

    public JUnitPublishingConfigurationEditor(String id, String label) {
        super(id, label);
    }

    public void createContent(Composite parent, FormToolkit toolkit) {
        parent.setLayout(new TableWrapLayout());

        createLogSection(parent);
    }

    /**
     * Create the UI for specifying the output logDir.
     */
    private void createLogSection(Composite parent) {
        Section section = createSection(parent,
                BuildDefinitionEditorMessages.JUnitPublishingConfigurationEditor_SECTION_TITLE,
                BuildDefinitionEditorMessages.JUnitPublishingConfigurationEditor_SECTION_DESCRIPTION,
                false);

        // The cast relies on createSection having given the section a Composite as its client.
        Composite composite = (Composite) section.getClient();
        createLogWidgets(composite);
    }

    private void createLogWidgets(Composite parent) {
        fLogOrDirectoryText = createConfigPropertyTextField(parent, "com.ibm.team.build.junit.publishing.log", //$NON-NLS-1$
                        BuildDefinitionEditorMessages.JUnitPublishingConfigurationEditor_LOG_LABEL,
                        BuildDefinitionEditorMessages.JUnitPublishingConfigurationEditor_LOG_DESCRIPTION,
                        true);
    }

    /**
     * Any value in the log field is accepted; the page has no checks of its own.
     */
    public boolean validate() {
        return true;
    }

    /**
     * Hands out the single text field, so focus lands on the log entry.
     */
    public Control getFocusControl() {
        return fLogOrDirectoryText;
    }

    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_builddefinitionjunit"; //$NON-NLS-1$
    }
}
