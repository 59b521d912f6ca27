/*
 * Builds the editor page for a contributor's absences. It places a bordered information bar across
 * the top and, below it, a titled section that holds a ContributorAbsencesFormPart, laid out in a
 * two-column grid with no margins. The page's editor input is handed to the section after the
 * section is added to the page, and a help context is attached to the form.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.apt.internal.ide.ui.resource.parts.ContributorAbsencesFormPart;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationBar;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Section;

public final class ContributorAbsencesFormPage extends AbstractContributorResourceFormPage {

	public ContributorAbsencesFormPage(FormEditor editor) {
		super(editor, "com.ibm.team.apt.resource.contributor.absences", Messages.ContributorAbsencesFormPage_ABSENCES_PAGE_TITLE);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {

		Assert.isNotNull(managedForm);

		Composite parentComposite = managedForm.getForm().getBody();

		// The information bar is assigned to the inherited field so the inherited message setters
		// take effect. It spans both grid columns and does not grow vertically.
		fInformationBar = new InformationBar(parentComposite, SWT.BORDER);
		GridData layout = new GridData(GridData.FILL, SWT.TOP, true, false);
		layout.horizontalSpan = 2;
		fInformationBar.setLayoutData(layout);

		// Assigned to the inherited field so that doSave saves through this part.
		fResourceFormPart = new ContributorAbsencesFormPart(this);
		TeamFormSectionPart section = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE, Messages.ContributorAbsencesFormPage_ABSENCES_PART_TITLE,
				new TeamFormPart[] { fResourceFormPart });

		layout = new GridData(GridData.FILL, GridData.FILL, true, true);
		layout.verticalIndent = 5;
		layout.horizontalIndent = 5;

		Section libSection = section.getSection();
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		parentComposite.setLayout(gridLayout);
		libSection.setLayoutData(layout);
		addPart(section);

		// The input is set after addPart, once the section has been added to the page.
		section.setFormInput(getEditorInput());
		UI.hookHelpListener(managedForm.getForm(), "com.ibm.team.apt.ide.ui.page_ueSchedAbsences"); //$NON-NLS-1$
	}
}
