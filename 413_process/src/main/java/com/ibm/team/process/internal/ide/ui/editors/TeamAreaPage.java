/*
 * Lays out the team area editor's overview page as two sash-divided columns of collapsible form
 * sections, each wrapping one part. Details, team and administrators go on the left; development
 * line, process customization and process description go on the right. Each section except details
 * has an expansion listener that puts the part's summary into the title while collapsing. When an
 * input is set, the page may expand the administrators section and then writes summary titles onto
 * sections still collapsed. setInput uses the section fields, so createFormContent must run before
 * it receives a team area input.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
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

public class TeamAreaPage extends ProcessItemOverviewPage {

	/**
	 * Parts hold each section's content and supply the summary strings used in collapsed titles;
	 * the section fields below wrap them.
	 */
	private DetailsPart fDetailsPart;
	private AdministratorsPart fAdministratorsPart;
	private TeamPart fTeamPart;
	private DevelopmentLinePart fLinePart;
	private ProcessCustomizationPart fCustomizationPart;
	private ProcessDescriptionPart fDescriptionPart;
	
	private TeamFormSectionPart fAdministratorsSection;
	private TeamFormSectionPart fTeamSection;
	private TeamFormSectionPart fLineSection;
	private TeamFormSectionPart fCustomizationSection;
	private TeamFormSectionPart fDescriptionSection;

	public TeamAreaPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Builds the widget tree once. Each section is registered with addPart and given the editor
	 * input right after its own configuration.
	 */
	protected void createFormContent(IManagedForm managedForm) {
	    ScrolledForm scrolledForm = managedForm.getForm();
	    HelpContextIds.hookHelpListener(scrolledForm, "com.ibm.team.process.ide.ui.csh_team_area_overview"); //$NON-NLS-1$
	    Composite body = scrolledForm.getBody();
		FormToolkit toolkit = managedForm.getToolkit();

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The horizontal sash takes leftColumn and rightColumn as its children, so the user can
		// drag the 10 pixel divider between them.
		SashForm mainSash = new SashForm(body, SWT.HORIZONTAL | SWT.SMOOTH);
		mainSash.setBackground(toolkit.getColors().getBackground());
        mainSash.setSashWidth(10);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		mainSash.setLayout(layout);
		mainSash.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite leftColumn = toolkit.createComposite(mainSash);
		leftColumn.setBackground(toolkit.getColors().getBackground());
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		leftColumn.setLayout(layout);
		leftColumn.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The third argument caps the summary length at the limit returned by getMaxSummaryLength.
		fDetailsPart = new DetailsPart(1, 8, getMaxSummaryLength());
		TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm, leftColumn, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.TeamAreaPage_0, new TeamFormPart[] { fDetailsPart });
		detailsSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		addPart(detailsSection);
		detailsSection.setFormInput(getEditorInput());

		// The team section is constructed here, before the administrators section, but its help,
		// description, layout and listener are set up after the administrators section is
		// registered.
		fTeamPart = new TeamPart(getEditorSite().getId() + ".teamPart", 8); //$NON-NLS-1$
		fTeamSection = new TeamFormSectionPart(managedForm, leftColumn, Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED, Messages.TeamAreaPage_7, new TeamFormPart[] { fTeamPart });

		fAdministratorsPart = new AdministratorsPart(getEditorSite().getId() + ".administratorsPart", 3); //$NON-NLS-1$
		// Created without Section.EXPANDED, so the administrators section starts collapsed unless
		// setInput expands it.
		fAdministratorsSection = new TeamFormSectionPart(managedForm, leftColumn, Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE, Messages.TeamAreaPage_2, new TeamFormPart[] { fAdministratorsPart });
		HelpContextIds.hookHelpListener(fAdministratorsSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_administrators"); //$NON-NLS-1$
		fAdministratorsSection.getSection().setDescription(Messages.TeamAreaPage_3);
		fAdministratorsSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fAdministratorsSection.getSection().addExpansionListener(new ExpansionAdapter() {
			// getState is the new state. When expanding, or when the summary trims to empty (for
			// example "  "), the title is the plain TeamAreaPage_4. When collapsing with a
			// non-blank summary, the summary is bound into TeamAreaPage_5.
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fAdministratorsPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fAdministratorsSection.getSection().setText(Messages.TeamAreaPage_4);
				} else {
					fAdministratorsSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_5, fAdministratorsPart.getSummary()));
				}
			}
		});
		addPart(fAdministratorsSection);
		fAdministratorsSection.setFormInput(getEditorInput());
		
		HelpContextIds.hookHelpListener(fTeamSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_members"); //$NON-NLS-1$
		fTeamSection.getSection().setDescription(Messages.TeamAreaPage_8);
		fTeamSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Same rule as the administrators listener, using the team part's summary and its own pair
		// of messages.
		fTeamSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fTeamPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fTeamSection.getSection().setText(Messages.TeamAreaPage_9);
				} else {
					fTeamSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_10, fTeamPart.getSummary()));
				}
			}
		});
		addPart(fTeamSection);
		fTeamSection.setFormInput(getEditorInput());

		Composite rightColumn = toolkit.createComposite(mainSash);
		rightColumn.setBackground(toolkit.getColors().getBackground());
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		rightColumn.setLayout(layout);
		rightColumn.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fLinePart = new DevelopmentLinePart();
		fLineSection = new TeamFormSectionPart(managedForm, rightColumn, Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED, Messages.TeamAreaPage_11, new TeamFormPart[] { fLinePart });
		HelpContextIds.hookHelpListener(fLineSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_dev_line"); //$NON-NLS-1$
		fLineSection.getSection().setDescription(Messages.TeamAreaPage_12);
		fLineSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fLineSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fLinePart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fLineSection.getSection().setText(Messages.TeamAreaPage_13);
				} else {
					fLineSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_14, summary));
				}
			}
		});
		addPart(fLineSection);
		fLineSection.setFormInput(getEditorInput());

		fCustomizationPart = new ProcessCustomizationPart();
		// Customization also starts collapsed, so its title is first filled by
		// setUnexpandedSectionsText when a team area input arrives.
		fCustomizationSection = new TeamFormSectionPart(managedForm, rightColumn, Section.TITLE_BAR | Section.TWISTIE, Messages.TeamAreaPage_15, new TeamFormPart[] { fCustomizationPart });
		HelpContextIds.hookHelpListener(fCustomizationSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_customization"); //$NON-NLS-1$
		fCustomizationSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fCustomizationSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fCustomizationPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fCustomizationSection.getSection().setText(Messages.TeamAreaPage_16);
				} else {
					fCustomizationSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_17, summary));
				}
			}
		});
		addPart(fCustomizationSection);
		fCustomizationSection.setFormInput(getEditorInput());

		fDescriptionPart = new ProcessDescriptionPart(3, Messages.TeamAreaPage_18);
		fDescriptionSection = new TeamFormSectionPart(managedForm, rightColumn, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.TeamAreaPage_19, new TeamFormPart[] { fDescriptionPart });
		HelpContextIds.hookHelpListener(fDescriptionSection.getSection(), "com.ibm.team.process.ide.ui.csh_team_area_process_description"); //$NON-NLS-1$
		fDescriptionSection.getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Like the other four listeners, this one computes its title only from its own part's
		// summary.
		fDescriptionSection.getSection().addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				String summary = fDescriptionPart.getSummary();
				if (e.getState() || summary.trim().length() == 0) {
					fDescriptionSection.getSection().setText(Messages.TeamAreaPage_20);
				} else {
					fDescriptionSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_21, summary));
				}
			}
		});
		addPart(fDescriptionSection);
		fDescriptionSection.setFormInput(getEditorInput());
	}
	
	/**
	 * Only a TeamAreaEditorInput triggers the expansion check and title update; any other input
	 * only reaches the superclass.
	 */
	protected void setInput(IEditorInput input) {
	    super.setInput(input);
	    if (input instanceof TeamAreaEditorInput) {
	        TeamAreaEditorInput taei = (TeamAreaEditorInput)input;
	        IProcessArea processArea = taei.getProcessAreaWorkingCopy().getUnderlyingProcessArea();
	        
	        // Null and empty member arrays are treated alike. Administrators must be non-null and
	        // non-empty to force the section open.
	        IContributorHandle[] members = processArea.getMembers();
	        if (members == null || members.length == 0) {
	            IContributorHandle[] administrators = processArea.getAdministrators();
	            if (administrators != null && administrators.length > 0) {
	                // Expand the administrators section when the team has
	                // no members but has administrators
	                fAdministratorsSection.getSection().setExpanded(true);
	            }
	        }
	        // Runs after the possible expansion, so an administrators section that was just opened
	        // is skipped here.
	        setUnexpandedSectionsText();
	    }
	}
	
    /**
     * Sets the titles of collapsed sections without waiting for an expansion event, then calls
     * layout on each changed section. Unlike the listeners, it binds the summary even when that
     * summary is blank.
     */
    private void setUnexpandedSectionsText() {
        if (!fAdministratorsSection.getSection().isExpanded()) {
            fAdministratorsSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_5, fAdministratorsPart.getSummary()));
            fAdministratorsSection.getSection().layout();
        }
        if (!fTeamSection.getSection().isExpanded()) {
            fTeamSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_10, fTeamPart.getSummary()));
            fTeamSection.getSection().layout();
        }
        if (!fLineSection.getSection().isExpanded()) {
            fLineSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_14, fLinePart.getSummary()));
            fLineSection.getSection().layout();
        }
        if (!fCustomizationSection.getSection().isExpanded()) {
            fCustomizationSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_17, fCustomizationPart.getSummary()));
            fCustomizationSection.getSection().layout();
        }
        if (!fDescriptionSection.getSection().isExpanded()) {
            fDescriptionSection.getSection().setText(NLS.bind(Messages.TeamAreaPage_21, fDescriptionPart.getSummary()));
            fDescriptionSection.getSection().layout();
        }
    }
	
	/**
	 * Returns the team part.
	 * 
	 * @return team part
	 */
	public TeamPart getTeamPart() {
		// Null until createFormContent has run.
		return fTeamPart;
	}
	
	/**
	 * Returns the details part.
	 * 
	 * @return details part
	 */
	public DetailsPart getDetailsPart() {
		return fDetailsPart;
	}

    /**
     * Reads the team area item type's size limit for the process area description summary
     * attribute and narrows it to int for DetailsPart.
     */
    private int getMaxSummaryLength() {
    	return (int)ITeamArea.ITEM_TYPE.getMaxSize(ProcessPackage.eINSTANCE.getProcessArea_DescSummary().getName());
    }
}
