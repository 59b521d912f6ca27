/*
 * Builds a form editor page split by a horizontal sash into two columns: the left column holds one
 * expandable section wrapping a TeamArtifactsPart, and the right column stacks a LinksPart section
 * above a ProcessAttachmentPart section. createFormContent creates the widgets, registers each
 * section with the page through addPart and hands it the editor input. A SashFormWeightPersister
 * tied to the sash and the plugin preference store keeps the column split, and setActive restores
 * it whenever the page becomes active. setActive dereferences that persister, so createFormContent
 * must run before the page is first activated.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.LinksPart;
import com.ibm.team.process.internal.ide.ui.editors.Messages;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Project Area Links page.
 */
public class ProjectAreaLinksPage extends TeamFormPage {
	
	/**
	 * Preference key under which the persister stores the sash weights in the plugin preference
	 * store; every instance of this page reads and writes the same key.
	 */
	private static final String PREF_PROJECTAREA_EDITOR_HORIZONTAL_SASH_WEIGHTS = "projectAreaEditorHorizontalSashWeights"; //$NON-NLS-1$
	/**
	 * Assigned only in createFormContent, so it is null until then and setActive(true) would fail
	 * on it.
	 */
	private SashFormWeightPersister fHorizontalWeightPersister;
	
	public ProjectAreaLinksPage(FormEditor parentEditor, String pageId, String title) {
		super(parentEditor, pageId, title);
	}	
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form= managedForm.getForm();
		HelpContextIds.hookHelpListener(form, "com.ibm.team.process.ide.ui.csh_project_area_links_page"); //$NON-NLS-1$
		Composite formBody= form.getBody();
		FormToolkit toolkit= managedForm.getToolkit();
		
    	GridLayout parentLayout = new GridLayout();
    	parentLayout.marginHeight = 10;
    	parentLayout.marginWidth = 10;
    	parentLayout.makeColumnsEqualWidth = true;
    	formBody.setLayout(parentLayout);
    	formBody.setLayoutData(new GridData(GridData.FILL_BOTH));
    	    	    	    	
    	// Create Top Sash
    	final SashForm sashForm = new SashForm(formBody, SWT.HORIZONTAL | SWT.SMOOTH);
    	// Giving the sash the toolkit background makes the 10 pixel gap between the columns blend
    	// with the form instead of showing the default widget color.
    	sashForm.setBackground(toolkit.getColors().getBackground());
    	sashForm.setSashWidth(10);
    	GridLayout sashFormLayout = new GridLayout();
    	sashFormLayout.marginHeight = 0;
    	sashFormLayout.marginWidth = 0;
    	sashForm.setLayout(sashFormLayout);
    	sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	// Create Left Column
    	Composite leftColumnComposite = toolkit.createComposite(sashForm);
    	leftColumnComposite.setBackground(toolkit.getColors().getBackground());
		GridLayout leftColumnLayout = new GridLayout();
		leftColumnLayout.marginHeight = 0;
		leftColumnLayout.marginWidth = 0;
		leftColumnComposite.setLayout(leftColumnLayout);
		leftColumnComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the Horizontal Sash persister
		fHorizontalWeightPersister = new SashFormWeightPersister(sashForm, ProcessIdeUIPlugin.getDefault().getPreferenceStore(),
				PREF_PROJECTAREA_EDITOR_HORIZONTAL_SASH_WEIGHTS);
		// The persister is attached to the left column, so it is notified each time dragging the
		// sash or resizing the editor changes that column's size.
		leftColumnComposite.addControlListener(fHorizontalWeightPersister);
		
		// Add Team Artifact links part
		TeamArtifactsPart artifactsPart= new TeamArtifactsPart(getEditor());
		TeamFormSectionPart artifactsPartSection= new TeamFormSectionPart(managedForm, leftColumnComposite, 
				ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.TWISTIE,
				Messages.ProjectAreaLinksPage_1, new TeamFormPart[] {artifactsPart});
		// Grabbing space both ways lets the artifacts section take the full height of the left
		// column.
		GridData tblGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		HelpContextIds.hookHelpListener(artifactsPartSection.getSection(), "com.ibm.team.process.ide.ui.csh_project_area_artifacts"); //$NON-NLS-1$
		artifactsPartSection.getSection().setLayoutData(tblGridData);
		// Registering the section with the page puts it under the managed form before it receives
		// its input on the next line; the other two sections follow the same order.
		addPart(artifactsPartSection);
		artifactsPartSection.setFormInput(getEditorInput());

	
		// Create Right Column
    	Composite rightColumnComposite = toolkit.createComposite(sashForm);
    	rightColumnComposite.setBackground(toolkit.getColors().getBackground());
		GridLayout rightColumnLayout = new GridLayout();
		rightColumnLayout.marginHeight = 0;
		rightColumnLayout.marginWidth = 0;
		rightColumnComposite.setLayout(rightColumnLayout);
		rightColumnComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Add Project Area Links Part
		LinksPart linksPart= new LinksPart(getEditorSite().getId() + ".linksPart"); //$NON-NLS-1$
		TeamFormSectionPart linksPartSection= new TeamFormSectionPart(managedForm, rightColumnComposite, 
				ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.EXPANDED | ExpandableComposite.TWISTIE,
				Messages.ProjectAreaLinksPage_2, new TeamFormPart[] {linksPart});
		// The links section does not grab vertical space, so it keeps its preferred height and the
		// attachments section below it, which grabs both ways, takes the rest of the right column.
		GridData linksPartGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		HelpContextIds.hookHelpListener(linksPartSection.getSection(), "com.ibm.team.process.ide.ui.csh_project_area_links"); //$NON-NLS-1$
		linksPartSection.getSection().setLayoutData(linksPartGridData);
		linksPartSection.getSection().setDescription(Messages.ProjectAreaLinksPage_3);
		addPart(linksPartSection);
		linksPartSection.setFormInput(getEditorInput());
	
	
		// Add Attachments part
		TeamFormPart processAttachmentPart= new ProcessAttachmentPart();
		TeamFormSectionPart processAttachmentPartSection= new TeamFormSectionPart(managedForm, rightColumnComposite, 
				ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.TWISTIE,
				Messages.ProjectAreaLinksPage_0, new TeamFormPart[] {processAttachmentPart});
		GridData processAttachmentPartGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		HelpContextIds.hookHelpListener(processAttachmentPartSection.getSection(), "com.ibm.team.process.ide.ui.csh_project_area_attachments"); //$NON-NLS-1$
		processAttachmentPartSection.getSection().setLayoutData(processAttachmentPartGridData);
		addPart(processAttachmentPartSection);
		processAttachmentPartSection.setFormInput(getEditorInput());
		
	
	}
	

	/**
	 * Weights are restored before the superclass activates the page, so the columns already have
	 * their saved split when the page is shown; deactivation only delegates.
	 */
	@Override
	public void setActive(boolean active) {
		if (active) {
			// Restore the persisted sash weights.
			fHorizontalWeightPersister.initializeSashFromPersistedWeights();
		}	
		super.setActive(active);
	}
}
