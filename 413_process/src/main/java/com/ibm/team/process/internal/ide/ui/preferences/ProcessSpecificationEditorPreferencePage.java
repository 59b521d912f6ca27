/*
 * Builds the preference page where users pick syntax colors for the process specification editor.
 * createContents stacks two wrapped description labels and a spacer in a single-column composite,
 * then hands that composite to the inherited builder for the color controls. The inherited page
 * draws its data from the hook methods here. createPreferenceModel groups the generic XML color
 * keys and the specification tag keys into two categories. getPreviewerContent loads sample XML
 * from the bundle, and getSourceViewerConfiguration supplies the viewer configuration.
 */
package com.ibm.team.process.internal.ide.ui.preferences;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceViewerConfiguration;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditorSourceViewerConfiguration;
import com.ibm.team.repository.common.FileLocator;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Preference page for the color settings in the process specification editor.
 */
public class ProcessSpecificationEditorPreferencePage extends AbstractSyntaxColorPreferencePage {

	/**
	 * Each row pairs an XML tag name (element 0) with the preference key that stores that tag's
	 * color (element 1). Several key strings are identical to those in
	 * TeamCustomizationEditorPreferencePage. The timeline row uses the developmentLine key, not a
	 * timeline-named one.
	 */
	public static final String[][] PROCESS_SPECIFICATION_PREFERENCES = {
		{"action", "com.ibm.team.process.client.ui.editor.config.actionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"behavior", "com.ibm.team.process.client.ui.editor.config.behaviorTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"change-event", "com.ibm.team.process.client.ui.editor.config.changeEventTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"client-initialization", "com.ibm.team.process.client.ui.editor.config.clientInitializationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"configuration-data", "com.ibm.team.process.client.ui.editor.config.configDataTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"configuration-data-delta", "com.ibm.team.process.client.ui.editor.config.configDataDeltaTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"add-element", "com.ibm.team.process.client.ui.editor.config.addElementTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"path", "com.ibm.team.process.client.ui.editor.config.pathTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"addition", "com.ibm.team.process.client.ui.editor.config.additionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"modify-element", "com.ibm.team.process.client.ui.editor.config.modifyElementTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"set-attribute", "com.ibm.team.process.client.ui.editor.config.setAtributeTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"remove-attribute", "com.ibm.team.process.client.ui.editor.config.removeAttributeTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"set-text", "com.ibm.team.process.client.ui.editor.config.setTextTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"data", "com.ibm.team.process.client.ui.editor.config.dataTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"followup-action", "com.ibm.team.process.client.ui.editor.config.followupActionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"followup-actions", "com.ibm.team.process.client.ui.editor.config.followupActionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"initialization", "com.ibm.team.process.client.ui.editor.config.initializationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"iteration", "com.ibm.team.process.client.ui.editor.config.iterationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"operation", "com.ibm.team.process.client.ui.editor.config.operationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"permissions", "com.ibm.team.process.client.ui.editor.config.permissionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"precondition", "com.ibm.team.process.client.ui.editor.config.preconditionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"preconditions", "com.ibm.team.process.client.ui.editor.config.preconditionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"process-specification", "com.ibm.team.process.client.ui.editor.config.processSpecificationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"project-change-event", "com.ibm.team.process.client.ui.editor.config.projectChangeEventTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"project-configuration", "com.ibm.team.process.client.ui.editor.config.projectConfigurationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"project-operation", "com.ibm.team.process.client.ui.editor.config.projectOperationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role", "com.ibm.team.process.client.ui.editor.config.roleTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role-definition", "com.ibm.team.process.client.ui.editor.config.roleDefinitionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role-definitions", "com.ibm.team.process.client.ui.editor.config.roleDefinitionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"server-initialization", "com.ibm.team.process.client.ui.editor.config.serverInitializationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"team-configuration", "com.ibm.team.process.client.ui.editor.config.teamConfigurationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"timeline", "com.ibm.team.process.client.ui.editor.config.developmentLineTagColor"} //$NON-NLS-1$ //$NON-NLS-2$
	};

	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Registers context help on the parent before any child control is built, using the
		// specification page's help id.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_specification_preferences"); //$NON-NLS-1$

		Composite pageControl = new Composite(parent, SWT.NONE);
		// One equal-width column with zero margins, so each child takes its own row in creation
		// order and this composite adds no inset beyond the parent's.
		GridLayout gridLayout = new GridLayout(1, true /* equalWidth */);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		pageControl.setLayout(gridLayout);
		pageControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label description = new Label(pageControl, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// A wrapping label otherwise asks for the width of its whole text on one line. The hint of
		// 60 average characters, converted with the current font, makes long descriptions wrap
		// instead of widening the preference dialog.
		data.widthHint = convertWidthInCharsToPixels(60);
		description.setLayoutData(data);
		description.setText(Messages.ProcessSpecificationEditorPreferencePage_0);

		Label description2 = new Label(pageControl, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(60);
		description2.setLayoutData(data);
		description2.setText(Messages.ProcessSpecificationEditorPreferencePage_1);
		
		// spacer
		new Label(pageControl, SWT.NONE);
		
		// Called last so that whatever the inherited builder adds to pageControl is placed in rows
		// below the two labels and the spacer.
		super.createContents(pageControl);
		
		// The new outer composite, not the parent passed in, is returned as the page's control.
		return pageControl;
	}
	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createPreferenceModel()
	 */
	protected ColorPreferenceModel createPreferenceModel() {
		// A new model is built on each call. The first category takes the inherited
		// XML_COLOR_PREFERENCES, and the second takes this page's tag table.
		ColorPreferenceModel model = new ColorPreferenceModel();

		model.addCategory(Messages.ProcessSpecificationEditorPreferencePage_2, XML_COLOR_PREFERENCES);
		model.addCategory(Messages.ProcessSpecificationEditorPreferencePage_3, PROCESS_SPECIFICATION_PREFERENCES);
		
		return model;
	}
	
	protected String getPreviewerContent() {
		// The relative path is resolved inside the com.ibm.team.process.ide.ui bundle, and the
		// located resource goes to the inherited overload that turns it into preview text.
		return getPreviewerContent(FileLocator.find("com.ibm.team.process.ide.ui", new Path("data/specificationPreviewText.xml"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected AbstractProcessSourceViewerConfiguration getSourceViewerConfiguration() {
		// Returns a new configuration object on each call, built with null as its only constructor
		// argument.
		return new ProcessSpecificationEditorSourceViewerConfiguration(null);
	}
}
