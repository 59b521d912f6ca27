/*
 * Lays out a team area editor page as two columns in a horizontal sash: team artifacts on the left
 * and process attachments on the right. Each column is a collapsible section tied to its own
 * context help id and given the editor input. The sash weights are stored in the plugin's
 * preference store and restored each time the page becomes active. createFormContent has to run
 * before setActive(true), because setActive uses the weight persister created there.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.ProcessAttachmentPart;
import com.ibm.team.process.internal.ide.ui.editors.TeamArtifactsPart;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The links page for a team area editor.
 */
public class TeamAreaLinksPage extends TeamFormPage {
	/**
	 * Preference key under which the sash column weights are stored, so all team area editors
	 * share one layout.
	 */
	private static final String				PREF_TEAMAREA_EDITOR_SASH_WEIGHTS	= "teamAreaEditorSashWeights"; //$NON-NLS-1$
	private SashFormWeightPersister fHorizontalWeightPersister;

	/**
	 * Constructor
	 * @param editor The form editor (not null)
	 * @param id The id (not null)
	 * @param title The title (not null)
	 */
	public TeamAreaLinksPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm scrolledForm = managedForm.getForm();
		// Context help for the whole page; each section below hooks its own id.
		HelpContextIds.hookHelpListener(scrolledForm, "com.ibm.team.process.ide.ui.csh_team_area_links_page"); //$NON-NLS-1$
		final Composite body = scrolledForm.getBody();
		final FormToolkit toolkit = managedForm.getToolkit();
		GridLayout layout;
		
		// Set up the body
		layout = new GridLayout();
		// A ten-pixel margin around the body; the sash and columns below use zero margins, so only
		// this outer margin shows.
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.makeColumnsEqualWidth = true;
		body.setLayout(layout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Set up the parent sash form
		final SashForm mainSash = new SashForm(body, SWT.HORIZONTAL | SWT.SMOOTH);
		// Uses the toolkit background so the ten-pixel gap between the columns blends with the
		// form.
		mainSash.setBackground(toolkit.getColors().getBackground());
		mainSash.setSashWidth(10);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		mainSash.setLayout(layout);
		mainSash.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Set up our left column composite
		final Composite leftColumn = toolkit.createComposite(mainSash);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		leftColumn.setLayout(layout);
		leftColumn.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//  Size the left and right columns based on the persisted weights
		fHorizontalWeightPersister = new SashFormWeightPersister(mainSash, ProcessIdeUIPlugin.getDefault()
				.getPreferenceStore(), PREF_TEAMAREA_EDITOR_SASH_WEIGHTS);
		// Hooked to the left column, whose size changes when the sash is dragged, so the new
		// weights reach the persister.
		leftColumn.addControlListener(fHorizontalWeightPersister);

		// Team Artifacts section
		TeamArtifactsPart artifactsPart = new TeamArtifactsPart(getEditor());
		// Twistie, expanded and title bar: the section starts open but can be collapsed.
		TeamFormSectionPart artifactsSection = new TeamFormSectionPart(managedForm, leftColumn,
			Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR, Messages.TeamAreaLinksPage_1, new TeamFormPart[] { artifactsPart });
		GridData artifactsGridData = new GridData(GridData.FILL_BOTH);
		HelpContextIds.hookHelpListener(artifactsSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_artifacts"); //$NON-NLS-1$
		artifactsSection.getSection().setLayoutData(artifactsGridData);
		// The section is registered with the page first and then given the editor input as its
		// form input.
		addPart(artifactsSection);
		artifactsSection.setFormInput(getEditorInput());
		
		// Set up the right column
		final Composite rightColumn = toolkit.createComposite(mainSash);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		rightColumn.setLayout(layout);
		rightColumn.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Process Attachments section
		TeamFormPart attachmentsPart = new ProcessAttachmentPart();
		TeamFormSectionPart attachmentsSection = new TeamFormSectionPart(managedForm, rightColumn,
			Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR, Messages.TeamAreaLinksPage_0, new TeamFormPart[] { attachmentsPart });
		GridData attachmentsGridData = new GridData(GridData.FILL_BOTH);
		HelpContextIds.hookHelpListener(attachmentsSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_attachments"); //$NON-NLS-1$
		attachmentsSection.getSection().setLayoutData(attachmentsGridData);
		addPart(attachmentsSection);
		attachmentsSection.setFormInput(getEditorInput());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#setActive(boolean)
	 */
	@Override
	public void setActive(boolean active) {
		// The weights are restored on every activation before the superclass runs, so the
		// persisted layout is applied when the page becomes visible.
		if (active) {
			fHorizontalWeightPersister.initializeSashFromPersistedWeights();
		}
		super.setActive(active);
	}
}
