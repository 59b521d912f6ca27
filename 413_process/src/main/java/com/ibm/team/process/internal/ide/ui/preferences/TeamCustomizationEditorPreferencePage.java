/*
 * Builds the syntax color preference page for the team customization editor. createContents lays
 * out two wrapped description labels and a spacer in a margin-free single-column composite. It
 * then lets the inherited builder add the color controls inside that composite. The inherited page
 * uses createPreferenceModel, getPreviewerContent and getSourceViewerConfiguration to fill its
 * color categories and preview.
 */
package com.ibm.team.process.internal.ide.ui.preferences;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceViewerConfiguration;
import com.ibm.team.process.internal.ide.ui.settings.ProcessCustomizationEditorSourceViewerConfiguration;
import com.ibm.team.repository.common.FileLocator;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Preference page for the color settings in the team customization editor.
 */
public class TeamCustomizationEditorPreferencePage extends AbstractSyntaxColorPreferencePage {

	/**
	 * Pairs each customization tag name with its color preference key. Every key string except the
	 * one for team-customization also appears in the specification page's table. Editing a shared
	 * tag on either page therefore targets the same preference key.
	 */
	public static final String[][] TEAM_CUSTOMIZATION_PREFERENCES = {
		{"action", "com.ibm.team.process.client.ui.editor.config.actionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"behavior", "com.ibm.team.process.client.ui.editor.config.behaviorTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"change-event", "com.ibm.team.process.client.ui.editor.config.changeEventTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"followup-action", "com.ibm.team.process.client.ui.editor.config.followupActionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"followup-actions", "com.ibm.team.process.client.ui.editor.config.followupActionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"iteration", "com.ibm.team.process.client.ui.editor.config.iterationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"operation", "com.ibm.team.process.client.ui.editor.config.operationTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"permissions", "com.ibm.team.process.client.ui.editor.config.permissionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"precondition", "com.ibm.team.process.client.ui.editor.config.preconditionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"preconditions", "com.ibm.team.process.client.ui.editor.config.preconditionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role", "com.ibm.team.process.client.ui.editor.config.roleTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role-definition", "com.ibm.team.process.client.ui.editor.config.roleDefinitionTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"role-definitions", "com.ibm.team.process.client.ui.editor.config.roleDefinitionsTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"team-customization", "com.ibm.team.process.client.ui.editor.config.teamCustomizationTagColor"} //$NON-NLS-1$ //$NON-NLS-2$
	};

	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Hooks the customization help id onto the parent before the page's own controls are
		// created.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_customization_preferences"); //$NON-NLS-1$

		Composite pageControl = new Composite(parent, SWT.NONE);
		// Zero margins keep the composite flush with the parent. The single column stacks children
		// top to bottom in creation order.
		GridLayout gridLayout = new GridLayout(1, true /* equalWidth */);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		pageControl.setLayout(gridLayout);
		pageControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label description = new Label(pageControl, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The 60-character width hint limits the wrapping label's preferred width, so its text
		// wraps instead of stretching the dialog.
		data.widthHint = convertWidthInCharsToPixels(60);
		description.setLayoutData(data);
		description.setText(Messages.TeamCustomizationEditorPreferencePage_0);

		Label description2 = new Label(pageControl, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(60);
		description2.setLayoutData(data);
		description2.setText(Messages.TeamCustomizationEditorPreferencePage_1);
		
		// spacer
		new Label(pageControl, SWT.NONE);
		
		// Must follow the labels and spacer, since rows in the grid follow the order in which
		// children are created.
		super.createContents(pageControl);
		
		return pageControl;
	}
	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createPreferenceModel()
	 */
	protected ColorPreferenceModel createPreferenceModel() {
		ColorPreferenceModel model = new ColorPreferenceModel();

		// Shared XML colors form the first category and this page's tag colors the second.
		model.addCategory(Messages.TeamCustomizationEditorPreferencePage_2, XML_COLOR_PREFERENCES);
		model.addCategory(Messages.TeamCustomizationEditorPreferencePage_3, TEAM_CUSTOMIZATION_PREFERENCES);
		
		return model;
	}
	
	protected String getPreviewerContent() {
		// customizationPreviewText.xml is located in the com.ibm.team.process.ide.ui bundle and
		// converted to text by the inherited overload.
		return getPreviewerContent(FileLocator.find("com.ibm.team.process.ide.ui", new Path("data/customizationPreviewText.xml"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected AbstractProcessSourceViewerConfiguration getSourceViewerConfiguration() {
		// Returns a fresh ProcessCustomizationEditorSourceViewerConfiguration, built with a null
		// argument, to the inherited page on each call.
		return new ProcessCustomizationEditorSourceViewerConfiguration(null);
	}
}
