/*
 * Builds the overview page of a project area editor: a horizontal sash splits the form body into a
 * left column (details, team members, administrators and process sharing sections) and a right
 * column (process description and iterations sections). Each section wraps one TeamFormPart, is
 * registered with addPart and then receives the editor input through setFormInput. The team,
 * administrators and description sections show a plain title when expanded and a title carrying
 * their part's summary when collapsed. setInput picks the initial expansion of the team and
 * administrators sections from the process area's members, so it relies on createFormContent
 * having already built those sections.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ProjectAreaPage extends ProcessItemOverviewPage {
	private DetailsPart fDetailsPart;
	private ProcessProviderPart fProcessProviderPart;

	private AdministratorsPart fAdministratorsPart;
	private TeamPart fTeamPart;
	private ProcessDescriptionPart fDescriptionPart;
	
	/**
	 * Kept as fields because the expansion listeners, setInput and setUnexpandedSectionsText
	 * change their titles and expansion after creation; the details, process sharing and
	 * iterations sections are only locals.
	 */
	private TeamFormSectionPart fAdministratorsSection;
	private TeamFormSectionPart fTeamSection;
	private TeamFormSectionPart fDescriptionSection;

	public ProjectAreaPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Create the form content
	 * 
	 * @param managedForm
	 */
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm scrolledForm = managedForm.getForm();
		HelpContextIds.hookHelpListener(scrolledForm, "com.ibm.team.process.ide.ui.csh_project_area_overview"); //$NON-NLS-1$
		Composite body = scrolledForm.getBody();

		FormToolkit toolkit = managedForm.getToolkit();
		
		// Only the body gets a 10 pixel margin; the sash and both columns use zero margins, so
		// this is the page's only outer padding.
		GridLayout gl = new GridLayout();
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		body.setLayout(gl);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The sash's first child becomes the left column and its second the right column, so
		// leftColumn must be created before rightColumn.
		SashForm mainSash = new SashForm(body, SWT.HORIZONTAL | SWT.SMOOTH);
		mainSash.setBackground(toolkit.getColors().getBackground());
		mainSash.setSashWidth(10);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		mainSash.setLayout(gl);
		mainSash.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite leftColumn = toolkit.createComposite(mainSash);
		leftColumn.setBackground(toolkit.getColors().getBackground());
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		leftColumn.setLayout(gl);
		leftColumn.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The summary limit passed here comes from getMaxSummaryLength, so it follows the size the
		// item type allows for the stored description summary.
		fDetailsPart = new DetailsPart(1, 8, getMaxSummaryLength());
		TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm, leftColumn,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaPage_0,
				new TeamFormPart[] {fDetailsPart});
		detailsSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Each section follows the same two steps: addPart registers it with this page, then
		// setFormInput hands it the current editor input.
		this.addPart(detailsSection);
		detailsSection.setFormInput(getEditorInput());
		
		fTeamPart = new TeamPart(getEditorSite().getId() + ".teamPart", 8); //$NON-NLS-1$
		// The team and administrators sections are constructed here, ahead of the process sharing
		// section, but are wired up further down; without Section.EXPANDED the administrators
		// section starts collapsed, while the team section starts expanded.
		fTeamSection = new TeamFormSectionPart(managedForm, leftColumn, Section.DESCRIPTION
				| Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaPage_7,
				new TeamFormPart[] {fTeamPart});
		fAdministratorsPart = new AdministratorsPart(getEditorSite().getId() + ".administratorsPart", 3); //$NON-NLS-1$
		fAdministratorsSection = new TeamFormSectionPart(managedForm, leftColumn,
				Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE,
				Messages.ProjectAreaPage_2, new TeamFormPart[] { fAdministratorsPart });

		fProcessProviderPart = new ProcessProviderPart();
		TeamFormSectionPart processSection = new TeamFormSectionPart(managedForm, leftColumn, Section.TITLE_BAR | Section.DESCRIPTION
				| Section.TWISTIE | Section.EXPANDED,
				Messages.ProjectAreaPage_PROCESS_SHARING_SECTION_TITLE,
				new TeamFormPart[] { fProcessProviderPart });
		processSection.getSection().setDescription(Messages.ProjectAreaPage_PROCESS_SHARING_SECTION_TEXT);
		processSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		addPart(processSection);
		processSection.setFormInput(getEditorInput());

		HelpContextIds.hookHelpListener(fAdministratorsSection.getSection(),
				"com.ibm.team.process.ide.ui.csh_project_area_administrators"); //$NON-NLS-1$
		fAdministratorsSection.getSection().setDescription(Messages.ProjectAreaPage_3);
		fAdministratorsSection.getSection().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false));
		// expansionStateChanging fires before the change and getState() gives the new state, so
		// expanding restores the plain title and collapsing puts the summary into the title.
		fAdministratorsSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fAdministratorsPart.getSummary();
				// trim() makes a summary of only whitespace count as empty, so a collapsed section
				// with nothing to summarise keeps the plain title instead of binding a blank
				// value.
				if (e.getState() || summary.trim().length() == 0) {
					fAdministratorsSection.getSection().setText(Messages.ProjectAreaPage_4);
				} else {
					fAdministratorsSection.getSection().setText(
							NLS.bind(Messages.ProjectAreaPage_5, fAdministratorsPart.getSummary()));
				}

			}
		});
		this.addPart(fAdministratorsSection);
		fAdministratorsSection.setFormInput(getEditorInput());

		HelpContextIds.hookHelpListener(fTeamSection.getSection(), "com.ibm.team.process.ide.ui.csh_project_area_members"); //$NON-NLS-1$
		fTeamSection.getSection().setDescription(Messages.ProjectAreaPage_8);
		fTeamSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fTeamSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fTeamPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fTeamSection.getSection().setText(Messages.ProjectAreaPage_9);
				} else {
					fTeamSection.getSection().setText(
							NLS.bind(Messages.ProjectAreaPage_10, fTeamPart.getSummary()));
				}
			}
		});
		this.addPart(fTeamSection);
		fTeamSection.setFormInput(getEditorInput());

		Composite rightColumn = toolkit.createComposite(mainSash);
		rightColumn.setBackground(toolkit.getColors().getBackground());
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		rightColumn.setLayout(gl);
		rightColumn.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fDescriptionPart = new ProcessDescriptionPart(3, Messages.ProjectAreaPage_11);
		fDescriptionSection = new TeamFormSectionPart(managedForm, rightColumn,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaPage_12, new TeamFormPart[] { fDescriptionPart });
		HelpContextIds.hookHelpListener(fDescriptionSection.getSection(), "com.ibm.team.process.ide.ui.csh_project_area_process_description"); //$NON-NLS-1$
		fDescriptionSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Same title rule as the two listeners above, except that the summary already read into
		// the local is reused for the bound text.
		fDescriptionSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fDescriptionPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fDescriptionSection.getSection().setText(Messages.ProjectAreaPage_13);
				} else {
					fDescriptionSection.getSection().setText(
							NLS.bind(Messages.ProjectAreaPage_14, summary));
				}
			}
		});
		
		this.addPart(fDescriptionSection);
		fDescriptionSection.setFormInput(getEditorInput());
		
		// The iterations part depends on the hosting editor and is built by createIterationsPart.
		TeamFormPart iterationsPart = createIterationsPart(); 
		TeamFormSectionPart iterationsSection = new TeamFormSectionPart(managedForm, rightColumn,
				Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaPage_16,
				new TeamFormPart[] {iterationsPart});
		iterationsSection.getSection().setDescription(Messages.ProjectAreaPage_18);
		// This is the only section that grabs vertical space, so the iterations section takes up
		// whatever height is left in the right column.
		iterationsSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		HelpContextIds.hookHelpListener(iterationsSection.getSection(), "com.ibm.team.process.ide.ui.csh_process_iterations"); //$NON-NLS-1$
		this.addPart(iterationsSection);
		iterationsSection.setFormInput(getEditorInput());
	}
	
	private int getMaxSummaryLength() {
		// Reads the maximum size the project area item type allows for the process area's
		// description summary attribute and narrows it to an int.
		return (int) IProjectArea.ITEM_TYPE.getMaxSize(ProcessPackage.eINSTANCE.getProcessArea_DescSummary().getName());
	}

	private TeamFormPart createIterationsPart() {
		// The cast means this page must be hosted by a ProjectAreaEditor; any other editor throws
		// a ClassCastException here.
		ProjectAreaEditor projectAreaEditor = (ProjectAreaEditor) this.getEditor();
		
		return new ProjectAreaIterationsPart(
				projectAreaEditor, "processConfiguration", 3, //$NON-NLS-1$
				"com.ibm.team.process.ProcessSpecificationEditor"); //$NON-NLS-1$
	}
	
	/**
	 * Input other than a ProjectAreaEditorInput leaves every section in the expansion state it was
	 * given at creation.
	 */
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		if (input instanceof ProjectAreaEditorInput) {
			ProjectAreaEditorInput paei = (ProjectAreaEditorInput) input;
			IProcessArea processArea = paei.getProcessAreaWorkingCopy().getUnderlyingProcessArea();
			IContributorHandle[] members = processArea.getMembers();
			// A null member array counts as empty. Example: zero members and two administrators
			// collapse the team section and expand the administrators section; zero members and
			// zero administrators collapse both; with any members, both keep their creation state.
			if (members == null || members.length == 0) {
				fTeamSection.getSection().setExpanded(false);
				IContributorHandle[] administrators = processArea.getAdministrators();
				if (administrators != null && administrators.length > 0) {
					fAdministratorsSection.getSection().setExpanded(true);
				}
			}
			// Runs after the expansion changes so that the titles match the final states.
			setUnexpandedSectionsText();
		}
	
	}
	
	/**
	 * Gives every collapsed section its summary title, since the listeners only set titles when
	 * the state changes. Unlike the listeners, this does not check for a blank summary. layout()
	 * lets the header resize to fit the new text.
	 */
	private void setUnexpandedSectionsText() {
		if (!fAdministratorsSection.getSection().isExpanded()) {
			fAdministratorsSection.getSection().setText(
					NLS.bind(Messages.ProjectAreaPage_5, fAdministratorsPart.getSummary()));
			fAdministratorsSection.getSection().layout();
		}
		if (!fTeamSection.getSection().isExpanded()) {
			fTeamSection.getSection().setText(
					NLS.bind(Messages.ProjectAreaPage_10, fTeamPart.getSummary()));
			fTeamSection.getSection().layout();
		}
		if (!fDescriptionSection.getSection().isExpanded()) {
			fDescriptionSection.getSection().setText(
					NLS.bind(Messages.ProjectAreaPage_14, fDescriptionPart.getSummary()));
			fDescriptionSection.getSection().layout();
		}
	}

	/**
	 * Both accessors return null until createFormContent has run.
	 */
	public DetailsPart getDetailsPart() {
		return fDetailsPart;
	}

	public TeamPart getTeamPart() {
		return fTeamPart;
	}
}
