/*
 * Builds the contributor editor's overview page as a two-column form. The left column stacks the
 * details section above the photo section. The right column stacks repository permissions, team
 * areas and licenses. Each section wraps a single part in a collapsible TeamFormSectionPart, is
 * registered with the page through addPart and then receives the editor input through
 * setFormInput. Sections are placed with FormLayout attachments that refer to sections built
 * earlier, so they must be created in the order shown.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.editors.ProcessItemOverviewPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ContributorPage extends ProcessItemOverviewPage {
	/**
	 * Each part field is assigned only inside createFormContent, so the getters below return null
	 * until the page's form content has been created.
	 */
	private TeamAreaPart fTeamAreaPart;
	private ContributorDetailsPart fDetailsPart;
	private RepositoryPermissionsPart fRepositoryPermissionsPart;
	private PhotoPart fPhotoPart;
	private ContributorLicensePart fLicensePart;

	public ContributorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		// The help context set here covers the whole form, while the photo, permissions, team area
		// and license sections each hook their own context below.
		HelpContextIds.hookHelpListener(form, "com.ibm.team.process.ide.ui.csh_user_overview"); //$NON-NLS-1$

		
		Composite body = form.getBody();
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);
		
		// The cast requires the page to be hosted by a ContributorEditor, and any other FormEditor
		// causes a ClassCastException here; four of the five parts take this editor, but
		// TeamAreaPart is built without it.
		ContributorEditor contributorEditor = (ContributorEditor)getEditor();
		
		fDetailsPart = new ContributorDetailsPart(contributorEditor);
		TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm, 
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, 
				Messages.ContributorPage_0,
				new TeamFormPart[]{fDetailsPart});
		FormData formData = new FormData();
		// FormAttachment(numerator, 100, 0) places an edge at that percentage of the body, so top
		// and left sit at 0% and the right edge at 50%, giving the left column half of the body's
		// inner width.
		formData.top = new FormAttachment(0, 100, 0);
		formData.left = new FormAttachment(0, 100, 0);
		formData.right = new FormAttachment(50, 100, 0);
		detailsSection.getSection().setLayoutData(formData);
		addPart(detailsSection);
		// Registering with addPart and then passing the editor input is repeated for every
		// section, which lets the section's part receive the ContributorEditorInput it reads.
		detailsSection.setFormInput(getEditorInput());
		
		fPhotoPart = new PhotoPart(contributorEditor);
		TeamFormSectionPart photoSection = new TeamFormSectionPart(managedForm, 
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED,
				Messages.ContributorPage_1,
				new TeamFormPart[]{fPhotoPart});
		formData = new FormData();
		// A FormAttachment on a control alone attaches to that control's adjacent edge, so the
		// photo section starts directly below the details section and stretches to the bottom of
		// the body.
		formData.top = new FormAttachment(detailsSection.getSection());
		formData.bottom = new FormAttachment(100, 100, 0);
		formData.left = new FormAttachment(0, 100, 0);
		formData.right = new FormAttachment(50, 100, 0);
		HelpContextIds.hookHelpListener(photoSection.getSection(), "com.ibm.team.process.ide.ui.csh_user_photo"); //$NON-NLS-1$
		photoSection.getSection().setLayoutData(formData);
		addPart(photoSection);
		photoSection.setFormInput(getEditorInput());
		
	
		fRepositoryPermissionsPart = new RepositoryPermissionsPart(contributorEditor);
		TeamFormSectionPart repositoryPermissionsSection = new TeamFormSectionPart(managedForm, 
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED,
				Messages.ContributorPage_2,
				new TeamFormPart[]{fRepositoryPermissionsPart});
		formData = new FormData();
		formData.top = new FormAttachment(0, 100, 0);
		// The left edge attaches to the right edge of the details section, and the offset of 10
		// leaves a gap between the two columns that matches the layout margin.
		formData.left = new FormAttachment(detailsSection.getSection());
		formData.left.offset = 10;
		formData.right = new FormAttachment(100, 100, 0);
		HelpContextIds.hookHelpListener(repositoryPermissionsSection.getSection(), "com.ibm.team.process.ide.ui.csh_user_groups"); //$NON-NLS-1$
		repositoryPermissionsSection.getSection().setLayoutData(formData);
		addPart(repositoryPermissionsSection);
		repositoryPermissionsSection.setFormInput(getEditorInput());
		
		fTeamAreaPart = new TeamAreaPart();
		TeamFormSectionPart teamAreaSection = new TeamFormSectionPart(managedForm, 
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, 
				Messages.ContributorPage_3,
				new TeamFormPart[]{fTeamAreaPart});
		formData = new FormData();
		formData.top = new FormAttachment(repositoryPermissionsSection.getSection());
		// The team area runs from the bottom of the permissions section down to 70% of the body
		// height, which leaves roughly the lower 30% to the license section attached beneath it.
		formData.bottom = new FormAttachment(70, 100, 0);
		formData.left = new FormAttachment(detailsSection.getSection());
		formData.left.offset = 10;
		formData.right = new FormAttachment(100, 100, 0);
		HelpContextIds.hookHelpListener(teamAreaSection.getSection(), "com.ibm.team.process.ide.ui.csh_user_team_areas"); //$NON-NLS-1$
		teamAreaSection.getSection().setLayoutData(formData);
		addPart(teamAreaSection);
		teamAreaSection.setFormInput(getEditorInput());
		
		fLicensePart = new ContributorLicensePart(contributorEditor);
		TeamFormSectionPart licenseSection = new TeamFormSectionPart(managedForm, 
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, 
				Messages.ContributorPage_4,
				new TeamFormPart[]{fLicensePart});
		formData = new FormData();
		// The license section is stacked under the team area and fills the remaining height down
		// to the bottom of the body.
		formData.top = new FormAttachment(teamAreaSection.getSection());
		formData.bottom = new FormAttachment(100, 100, 0);
		formData.left = new FormAttachment(detailsSection.getSection());
		formData.left.offset = 10;
		formData.right = new FormAttachment(100, 100, 0);
		HelpContextIds.hookHelpListener(licenseSection.getSection(), "com.ibm.team.process.ide.ui.csh_user_licenses"); //$NON-NLS-1$
		licenseSection.getSection().setLayoutData(formData);
		addPart(licenseSection);
		licenseSection.setFormInput(getEditorInput());
	}
	
	/**
	 * These accessors expose four of the five parts created above; they return null before
	 * createFormContent has run.
	 */
	public TeamAreaPart getTeamAreaPart() {
		return fTeamAreaPart;
	}
	
	public ContributorDetailsPart getDetailsPart() {
		return fDetailsPart;
	}
	
	public RepositoryPermissionsPart getRepositoryPermissionsPart() {
		return fRepositoryPermissionsPart;
	}
	
	public PhotoPart getPhotoPart() {
		return fPhotoPart;
	}
}
