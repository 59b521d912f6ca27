/*
 * Builds the overview page of the process definition editor. A details section fills the left 60%
 * of the body and an iterations section fills the rest, and both receive the editor input. The
 * iterations section is attached to the details section's right edge, so the details section must
 * exist first. The page casts its editor to ProcessDefinitionEditor and reads STATE_PAGE_INDEX, so
 * it works only inside that editor.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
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

/**
 * A page showing an overview of a process definition.
 */
public class ProcessDefinitionPage extends ProcessItemOverviewPage {

    /**
     * Create a new ProcessDefinitionPage.
     *
     * @param editor  the editor that will contain this page
     * @param id      the page id
     * @param title   the page title text
     */
    public ProcessDefinitionPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    /*
     * @see ProcessItemOverviewPage#createFormContent(IManagedForm)
     */
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        HelpContextIds.hookHelpListener(form, "com.ibm.team.process.ide.ui.csh_template_overview"); //$NON-NLS-1$
        Composite parent = form.getBody();
        FormLayout layout = new FormLayout();
        // A 10-pixel margin on all sides of the body.
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        parent.setLayout(layout);

        // Add the details section form part
        ProcessDefinitionDetailsPart detailsPart = new ProcessDefinitionDetailsPart(3, 8);
        // The details part shows 3 summary lines and at least 8 description lines.
        TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm,
                Section.TITLE_BAR|Section.EXPANDED|Section.TWISTIE, Messages.ProcessDefinitionPage_0, new TeamFormPart[]{detailsPart});
        FormData detailsFormData = new FormData();
        detailsFormData.left = new FormAttachment(0, 100, 0);
        // The left edge is at 0% and the right edge at 60% of the body. For a 1000-pixel body, the
        // section spans pixels 0 to 600 inside the margins.
        detailsFormData.right = new FormAttachment(60, 100, 0);
        detailsFormData.top = new FormAttachment(0, 100, 0);
        detailsFormData.bottom = new FormAttachment(100, 100, 0);
        detailsSection.getSection().setLayoutData(detailsFormData);
        addPart(detailsSection);
        // The input is passed only after the section is added to the page.
        detailsSection.setFormInput(getEditorInput());

        // Add the iterations section form part
        ProcessDefinitionEditor definitionEditor = (ProcessDefinitionEditor)getEditor();
        // Passes the configuration page ID, the specification page index 3 and the state page
        // index used by the editor.
        ProcessDefinitionIterationsPart iterationsPart = new ProcessDefinitionIterationsPart(definitionEditor, "processConfiguration", 3, definitionEditor.STATE_PAGE_INDEX); //$NON-NLS-1$
        TeamFormSectionPart iterationsSection = new TeamFormSectionPart(managedForm,
                Section.TITLE_BAR|Section.DESCRIPTION|Section.EXPANDED|Section.TWISTIE, Messages.ProcessDefinitionPage_1,
                new TeamFormPart[]{ iterationsPart });
        FormData processFormData = new FormData();
        processFormData.left = new FormAttachment(detailsSection.getSection());
        // The section starts 10 pixels right of the details section, which matches the page
        // margin.
        processFormData.left.offset = 10;
        processFormData.right = new FormAttachment(100, 100, 0);
        processFormData.top = new FormAttachment(0, 100, 0);
        processFormData.bottom = new FormAttachment(100, 100, 0);
        HelpContextIds.hookHelpListener(iterationsSection.getSection(), "com.ibm.team.process.ide.ui.csh_template_iterations"); //$NON-NLS-1$
        iterationsSection.getSection().setLayoutData(processFormData);
        // Setting a description works because the section was created with the DESCRIPTION style.
        iterationsSection.getSection().setDescription(Messages.ProcessDefinitionPage_4);
        addPart(iterationsSection);
        iterationsSection.setFormInput(getEditorInput());

    }

}
