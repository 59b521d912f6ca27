/*
 * Defines a form page that a language extension adds to the system definition editor. It is given
 * the working copy and the owning editor, reports whether it is visible (overall or for a
 * repository) and whether a working copy requires it, validates, removes its extension, sets the
 * editor's part name and builds its controls into a parent composite.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface ILanguageExtensionEditorPage extends IFormPage {

	public void setWorkingCopy(ISystemDefinition workingCopy);
	
	public void initialize(AbstractSystemDefinitionEditor editor);
	
	public boolean isVisible();
	
	public boolean isVisible(ITeamRepository repository);
	
	public boolean isRequired(ISystemDefinition workingCopy);
	
	public void removeExtension();
	
	public boolean validate();
	
	public void setEditorPartName();

	public void createContent(Composite parent, FormToolkit toolkit);
			
	
}
