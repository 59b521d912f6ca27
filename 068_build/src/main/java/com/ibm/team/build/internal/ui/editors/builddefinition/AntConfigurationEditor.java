/*
 * Builds the form page that edits an Ant build configuration element. createContent stacks two
 * sections on the parent: the first holds the build file and targets fields, the second the
 * toolkit checkbox and the optional Ant, Java, working directory and properties file fields. Each
 * widget comes from createConfigPropertyTextField or createConfigPropertyCheckboxField with a
 * "com.ibm.team.build.ant.*" property key, and is kept in a protected field so validate and
 * getFocusControl can reach it later. createContent must run before validate or getFocusControl,
 * because those methods read fBuildFileText, which is null until the widgets exist.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class AntConfigurationEditor extends BasicConfigurationElementEditor {

	/**
	 * Text field for the build file property; validate checks only this field, and getFocusControl
	 * returns it.
	 */
	protected Text fBuildFileText;
	protected Text fBuildTargetsText;
	protected Text fAntHomeText;
	protected Text fAntArgsText;
	protected Text fJavaHomeText;
	protected Text fJavaArgsText;
	protected Text fWorkingDirText;
	protected Text fPropertiesFileText;
	/**
	 * Checkbox bound to the includeToolkit property in the second section.
	 */
	protected Button fIncludeToolkitButton;

	/**
	 * Constructor
	 * @param elementId The element identifier of the configuration element this editor is for.
	 * @param title The title of the section which will be displayed in the editor.
	 */
	public AntConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		// TableWrapLayout defaults to one column, so the two sections and the spacer between them
		// stack vertically.
		parent.setLayout(new TableWrapLayout());
		
		Section section = createSection(parent, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_SECTION_TITLE,
				BuildDefinitionEditorMessages.AntConfigurationEditor_SECTION_DESCRIPTION, false);
		// Fields are added to the section's client composite rather than to the section itself;
		// the cast assumes createSection gave the section a Composite client.
		Composite composite = (Composite)section.getClient();
		
		createBuildFileWidgets(composite);
		createBuildTargetWidgets(composite);
		
		// The spacer goes on the parent, between the two sections, not inside either of them.
		createSpacer(parent, 15, 1);

		section = createSection(parent, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_CONFIG_SECTION_TEXT,
				BuildDefinitionEditorMessages.AntConfigurationEditor_CONFIG_SECTION_DESCRIPTION, true);
		composite = (Composite)section.getClient();
		
		// The order of these calls sets the on-screen order of the configuration fields; every
		// helper except the toolkit one adds its own spacer before its field.
		createIncludeToolkitWidgets(composite);
		createAntHomeWidgets(composite);
		createAntArgsWidgets(composite);		
		createWorkingDirWidgets(composite);		
		createJavaHomeWidgets(composite);
		createJavaArgsWidgets(composite);
		createPropertiesFileWidgets(composite);
	}
	
	private void createBuildFileWidgets(Composite parent) {
		// This is the only text field created with true as its last argument; every other field in
		// this editor passes false.
		fBuildFileText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.buildFile", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_BUILD_FILE_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_BUILD_FILE_DESC, true);
	}
	
	private void createBuildTargetWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fBuildTargetsText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.targets", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_BUILD_TARGETS_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_BUILD_TARGETS_DESCRIPTION, false);
	}
		
	private void createIncludeToolkitWidgets(Composite parent) {
		fIncludeToolkitButton = createConfigPropertyCheckboxField(parent, "com.ibm.team.build.ant.includeToolkit", true, //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_TOOLKIT_LABEL, BuildDefinitionEditorMessages.AntConfigurationEditor_INCLUDE_TOOLKIT_BUTTON, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_TOOLKIT_DESCRIPTION, false);
	}
	
	private void createWorkingDirWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fWorkingDirText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.workingDir", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_WORKING_DIR_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_WORKING_DIR_DESC, false);		
	}
	
	private void createPropertiesFileWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fPropertiesFileText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.propertiesFile", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_PROPERTIES_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_PROPERTIES_DESC, false);
	}
	
	private void createAntHomeWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fAntHomeText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.antHome", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_ANT_HOME_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_ANT_HOME_DESC, false);
	}
	
	private void createAntArgsWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fAntArgsText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.antArgs", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_ANT_ARGS_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_ANT_ARGS_DESC, false);
	}
	
	private void createJavaHomeWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fJavaHomeText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.javaHome", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_JAVA_HOME_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_JAVA_HOME_DESC, false);
	}

	private void createJavaArgsWidgets(Composite parent) {
		createSpacer(parent, 10, 2);
		
		fJavaArgsText = createConfigPropertyTextField(parent, "com.ibm.team.build.ant.javaVMArgs", //$NON-NLS-1$
				BuildDefinitionEditorMessages.AntConfigurationEditor_VM_ARGS_LABEL, 
				BuildDefinitionEditorMessages.AntConfigurationEditor_VM_ARGS_DESC, false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#validate()
	 */
	@Override
	public boolean validate() {
		boolean isValid = true;
		// Trimming makes whitespace-only input count as blank, so "   " fails just as "" does;
		// fBuildFileText serves as both the message key and the control the message attaches to.
		if (fBuildFileText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessageForRequiredField(fBuildFileText, 
					BuildDefinitionEditorMessages.AntConfigurationEditor_BUILD_FILE_REQUIRED, fBuildFileText);
			isValid = false;
		}
		else {
			// Removes a message left by an earlier failed check once a non-blank value is present;
			// without this the error would stay after the user corrects the field.
			removeMessage(fBuildFileText, fBuildFileText);
		}		
		// Passes the inverse of isValid, so the page shows an error only when the build file is
		// blank.
		setPageStatusIndicator(!isValid, false);
		return isValid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#getFocusControl()
	 */
	@Override
	public Control getFocusControl() {
		// Focus goes to the one field that validate requires.
		return fBuildFileText;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#getContextHelpId()
	 */
	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitionant"; //$NON-NLS-1$
	}
}
