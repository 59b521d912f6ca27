/*
 * Builds a form page that stacks a process content section above an attachments section, each with
 * its own help context. The attachments section does not sit directly in the body: it is placed in
 * a two-column composite whose first column is a zero-width placeholder and whose second column is
 * a ConstrainedComposite that is given that outer composite.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.editors.ConstrainedComposite;
import com.ibm.team.process.internal.ide.ui.editors.ProcessAttachmentPart;
import com.ibm.team.process.internal.ide.ui.editors.ProcessContentPart;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ProcessDefinitionLinksPage extends TeamFormPage {

	public ProcessDefinitionLinksPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm scrolledForm = managedForm.getForm();
		
		HelpContextIds.hookHelpListener(scrolledForm, "com.ibm.team.process.ide.ui.csh_process_template_links_page");

		Composite body = scrolledForm.getBody();
		// Single-column body with 10-pixel margins and 15 pixels between the two sections.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 15;
		body.setLayout(layout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		ProcessContentPart processContentPart = new ProcessContentPart();
		TeamFormSectionPart processContentSection = new TeamFormSectionPart(managedForm, 
				ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED, 
				Messages.ProcessDefinitionLinksPage_1,
				new TeamFormPart[] { processContentPart });
		// The content section fills horizontally only, so it keeps its natural height and the
		// attachments area below takes the remaining space.
		GridData contentGridData = new GridData(GridData.FILL_HORIZONTAL);
		HelpContextIds.hookHelpListener(processContentSection.getSection(), "com.ibm.team.process.ide.ui.csh_template_content_url");
		processContentSection.getSection().setLayoutData(contentGridData);
		addPart(processContentSection);
		processContentSection.setFormInput(getEditorInput());
		
		FormToolkit toolkit = managedForm.getToolkit();
		Composite attachmentComposite = toolkit.createComposite(body);
		// Zero margins keep the attachments column aligned with the content section's edges.
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		attachmentComposite.setLayout(layout);
		attachmentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Place temporary composite in order to calculate constraints width of
		// processAttachmentsPart
		{
			Composite temp = toolkit.createComposite(attachmentComposite);
			temp.setLayout(new GridLayout());
			GridData gridData = new GridData();
			// A width hint of 0 keeps the placeholder column from taking visible width.
			gridData.widthHint = 0;
			temp.setLayoutData(gridData);
		}
		
		// The third argument hands the outer two-column composite to the constrained composite.
		Composite constrained = new ConstrainedComposite(attachmentComposite, SWT.NONE, attachmentComposite);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		constrained.setLayout(layout);
		constrained.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		TeamFormPart attachmentPart = new ProcessAttachmentPart();
		// Unlike the content section, this section is created inside the constrained composite
		// rather than in the form body.
		TeamFormSectionPart attachmentSection = new TeamFormSectionPart(managedForm, constrained,
				ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED, 
				Messages.ProcessDefinitionLinksPage_0, new TeamFormPart[] { attachmentPart });
		GridData attachmentsGridData = new GridData(GridData.FILL_BOTH);
		HelpContextIds.hookHelpListener(attachmentSection.getSection(), "com.ibm.team.process.ide.ui.csh_template_attachments");
		attachmentSection.getSection().setLayoutData(attachmentsGridData);
		addPart(attachmentSection);
		attachmentSection.setFormInput(getEditorInput());
	}
	
}
