/*
 * Builds the syntax color preference page for the process state editor, following the same pattern
 * as the specification page. A margin-free composite holding two description labels and a spacer
 * is passed to the inherited builder. The hook methods below supply the color model, the preview
 * XML and the viewer configuration.
 */
package com.ibm.team.process.internal.ide.ui.preferences;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceViewerConfiguration;
import com.ibm.team.process.internal.ide.ui.settings.ProcessStateEditorSourceViewerConfiguration;
import com.ibm.team.repository.common.FileLocator;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Preference page for the color settings in the process state editor.
 */
public class ProcessStateEditorPreferencePage extends AbstractSyntaxColorPreferencePage {

	/**
	 * Tag name to preference key pairs. Iteration and timeline use state-specific keys that differ
	 * from the keys the specification page uses for the same tag names, so their colors are stored
	 * separately.
	 */
	public static final String[][] PROCESS_STATE_COLOR_PREFERENCES = {
		{"iteration", "com.ibm.team.process.client.ui.editor.config.iterationStateTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"process-state", "com.ibm.team.process.client.ui.editor.config.processStateTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"timeline", "com.ibm.team.process.client.ui.editor.config.developmentLineStateTagColor"}, //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Uses the template preferences help id rather than one named for the state editor.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_template_preferences"); //$NON-NLS-1$

		Composite pageControl = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true /* equalWidth */);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		pageControl.setLayout(gridLayout);
		pageControl.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label description = new Label(pageControl, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Bounds the wrapping label at 60 average characters so its text wraps instead of widening
		// the dialog.
		data.widthHint = convertWidthInCharsToPixels(60);
		description.setLayoutData(data);
		description.setText(Messages.ProcessStateEditorPreferencePage_0);

		Label description2 = new Label(pageControl, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(60);
		description2.setLayoutData(data);
		description2.setText(Messages.ProcessStateEditorPreferencePage_1);
		
		// spacer
		new Label(pageControl, SWT.NONE);
		
		// Runs after the labels and spacer, so the inherited controls appear beneath them in the
		// single-column grid.
		super.createContents(pageControl);
		
		return pageControl;
	}
	/*
	 * @see com.ibm.team.process.internal.ide.ui.preferences.AbstractSyntaxColorPreferencePage#createPreferenceModel()
	 */
	protected ColorPreferenceModel createPreferenceModel() {
		ColorPreferenceModel model = new ColorPreferenceModel();

		// Category labels come from message entries 5 and 3. The first category holds the
		// inherited XML keys, and the second holds the state tag keys.
		model.addCategory(Messages.ProcessStateEditorPreferencePage_5, XML_COLOR_PREFERENCES);
		model.addCategory(Messages.ProcessStateEditorPreferencePage_3, PROCESS_STATE_COLOR_PREFERENCES);
		
		return model;
	}

	protected String getPreviewerContent() {
		// Loads statePreviewText.xml from the com.ibm.team.process.ide.ui bundle as the preview
		// sample.
		return getPreviewerContent(FileLocator.find("com.ibm.team.process.ide.ui", new Path("data/statePreviewText.xml"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected AbstractProcessSourceViewerConfiguration getSourceViewerConfiguration() {
		return new ProcessStateEditorSourceViewerConfiguration(null);
	}
}
