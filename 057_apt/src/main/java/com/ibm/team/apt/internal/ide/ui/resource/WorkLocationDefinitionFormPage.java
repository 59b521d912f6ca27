/*
 * Builds and saves the work location page of the contributor resource editor. createFormContent
 * lays out an information bar and three sections (work location, work assignments and work days)
 * on a three-column grid. It also lets the location part notify the days part, registers the
 * sections with the page and gives each the editor input. doSave works only after that content
 * exists. It saves the location and days parts inside a long-running operation and clears the
 * dirty state only when both succeed.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.apt.internal.ide.ui.resource.parts.WorkDaysDefinitionFormPart;
import com.ibm.team.apt.internal.ide.ui.resource.parts.WorkLocationDefinitionPart;
import com.ibm.team.apt.internal.ide.ui.resource.parts.WorkResourceDetailsPart;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationBar;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class WorkLocationDefinitionFormPage extends AbstractContributorResourceFormPage {

    /**
     * These three parts stay null until createFormContent runs; doSave checks them so it skips a
     * page whose content was never built.
     */
    private WorkDaysDefinitionFormPart fDaysPart;
    private WorkLocationDefinitionPart fLocationPart;
    private WorkResourceDetailsPart fWorkPart;

    public WorkLocationDefinitionFormPage(FormEditor editor) {
        super(editor, "com.ibm.team.apt.resource.work.location.page", Messages.WorkLocationDefinitionFormPage_WORK_LOCATION_PAGE_TITLE); //$NON-NLS-1$
    }

    protected void createFormContent(IManagedForm form) {
        Assert.isNotNull(form);
        final FormToolkit toolkit = form.getToolkit();
        final Composite container = form.getForm().getBody();

        // First grid row: the bar spans all three columns.
        fInformationBar = new InformationBar(container, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.horizontalSpan = 3;
        fInformationBar.setLayoutData(gridData);

        fLocationPart = new WorkLocationDefinitionPart(this);
        fWorkPart = new WorkResourceDetailsPart(this);
        fDaysPart = new WorkDaysDefinitionFormPart(this);

        // Lets the days part react to work location changes made in the location part.
        fLocationPart.addWorkLocationListener(fDaysPart);

        // First column of the second row, beside the work assignments section.
        final TeamFormSectionPart locationPart = new TeamFormSectionPart(form,
                ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | ExpandableComposite.FOCUS_TITLE,
                Messages.WorkLocationDefinitionFormPage_WORK_LOCATION_PART_TITLE, new TeamFormPart[] { fLocationPart });
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.verticalIndent = 5;
        gridData.horizontalIndent = 5;
        locationPart.getSection().setLayoutData(gridData);

        // Second column of that row; unlike the other two sections it gets no horizontal indent.
        final TeamFormSectionPart workPart = new TeamFormSectionPart(form,
                ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | ExpandableComposite.FOCUS_TITLE,
                Messages.WorkLocationDefinitionFormPage_WORK_ASSIGNMENTS, new TeamFormPart[] { fWorkPart });
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.verticalIndent = 5;
        workPart.getSection().setLayoutData(gridData);

        // zero-width filler in the third grid column
        Composite fillerComposite = toolkit.createComposite(container);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        gridData.widthHint = 0;
        fillerComposite.setLayoutData(gridData);

        // Spans the first two columns of the third row, under both sections above, and the second
        // filler completes that row.
        final TeamFormSectionPart daysPart = new TeamFormSectionPart(form,
                ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | ExpandableComposite.FOCUS_TITLE,
                Messages.WorkLocationDefinitionFormPage_WORK_DAYS, new TeamFormPart[] { fDaysPart });
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        gridData.verticalIndent = 5;
        gridData.horizontalIndent = 5;
        daysPart.getSection().setLayoutData(gridData);

        // zero-width filler in the third grid column
        fillerComposite = toolkit.createComposite(container);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        gridData.widthHint = 0;
        fillerComposite.setLayoutData(gridData);

        // Three columns, matching the spans above; all margins are zero except a 10-pixel gap at
        // the bottom.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 10;
        container.setLayout(layout);

        addPart(locationPart);
        addPart(workPart);
        addPart(daysPart);

        // Each section receives the same editor input, so all three parts read and edit one
        // ContributorResourceEditorInput.
        locationPart.setFormInput(getEditorInput());
        workPart.setFormInput(getEditorInput());
        daysPart.setFormInput(getEditorInput());

        UI.hookHelpListener(form.getForm(), "com.ibm.team.apt.ide.ui.page_ueWorkEnvironment"); //$NON-NLS-1$
    }

    public void doSave(IProgressMonitor monitor) {
        if (fDaysPart != null && fLocationPart != null && fWorkPart != null && isDirty()) {
            // A one-element array lets the anonymous runnable hand its result back; it starts
            // false, so a run that never sets it counts as a failure.
            final boolean[] result = new boolean[1];
            runLongOperation(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    // The && short-circuits: the days part is not saved when the location save
                    // fails, and the work assignments part is not saved here.
                    result[0] = fLocationPart.save(monitor) && fDaysPart.save(monitor);
                }
            });
            if (result[0]) {
                setDirty(false);
            } else {
                // Cancelling the caller's monitor signals that the save did not complete, and the
                // page stays dirty.
                monitor.setCanceled(true);
            }
        }
    }
}
