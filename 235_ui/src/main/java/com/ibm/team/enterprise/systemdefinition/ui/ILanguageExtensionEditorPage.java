package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Interface for extending the System Definition editor with custom language
 * extension pages.
 */
public interface ILanguageExtensionEditorPage extends IFormPage {
    
    /**
     * Initialize page
     * @param editor The System Definition editor
     */
    public void initialize(AbstractSystemDefinitionEditor editor);
    
    /**
     * Returns whether this extension page is visible.
     */
    public boolean isVisible();
    
    /**
     * Returns whether this extension page is visible for the given repository.
     * @param repo team repository used to read the specified system definition
     */
    public boolean isVisible(ITeamRepository repo);
    
    /**
     * Returns whether this extension page is required for the given system definition.
     * @param def system definition 
     */
    public boolean isRequired(ISystemDefinition def);
    
    /**
     * Method to support extending the Editor
     */
    public void createContent(Composite parent, FormToolkit toolkit);
    
    /**
     * Method to support extending the Editor
     */
    public boolean validate();

    /**
     * Method to support extending the Editor title
     */
    public void setEditorPartName();

    /**
     * Method to support extending the Editor working copy
     */
    public void setWorkingCopy(ISystemDefinition def);

    /**
     * Method to support extending the Editor
     */
    public void removeExtension();
}
