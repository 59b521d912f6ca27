package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

public class PackagedObjectContributionProvider extends AbstractBuildResultContributionProvider {
	
	//create the arrays to hold the contributions
	private IBuildResultContribution[] fContributions;
	private IBuildResultContribution summaryContribution;
	private IProgressMonitor monitor;
	private boolean isZosWorkItemPackaging = false;
	
	public PackagedObjectContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext buildResultContext) {
		super(buildEditor, extensionId, buildResultContext);
	}
	
	/**
	 * @return - the array ids of the extended contribution this is interested in (situation packaged objects is concerned with 2)
	 */
	public String[] getExtendedContributionIds() {
		return new String[] { 
				AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID,
				AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID
		};
	}

	/**
	 * Loads the packaged object, work item and overview contributions.
	 */
	public void initializeContributionProvider(final IProgressMonitor monitor) throws Exception {
		
		//retrieve all the custom extended contributions that have the id given and
		//place them into an array so you can use it later.
		fContributions = getBuildResultContext().getBuildResultContributions(new String[] {AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID });
		
		//check if it has a workItem ID
		IBuildResultContribution[] fContribution = getBuildResultContext().getBuildResultContributions(new String[] {"fixedWorkItems" });
		
		// Any "fixedWorkItems" contribution marks the result as work item packaging. The flag is
		// passed on to the packaged objects page.
		if(fContribution != null){
			if(fContribution.length > 0){
				isZosWorkItemPackaging = true;
			}
		}
		
		//now get the summary contribution if exists, it will be at index 0 in the array when retrieved
		IBuildResultContribution[] temp;
		
		// Only the first overview contribution is used. summaryContribution stays null when there
		// is none.
		temp=getBuildResultContext().getBuildResultContributions(new String[] {AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID});
		
		if(temp.length > 0 ){
			summaryContribution = getBuildResultContext().getBuildResultContributions(
					new String[] {AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID})[0];
		}
		
		// The monitor is kept only so that getBuildResultPage can pass it to the page.
		this.monitor = monitor;		
	}

	/**
	 * @return - the only status it will display is information
	 */
	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	/**
	 * @return - true if a packaging overview contribution exists
	 */
	public boolean isSummaryLink() {
		return (summaryContribution != null) ? true : false;
	}

	/**
	 * Shows the overview page when the link is clicked.
	 */
	public void summaryLinkActivated () {
		// This opens the editor page registered under this provider's extension id.
		getBuildResultEditor().setActivePage(getExtensionId());
	}
	
	/**
	 * @return - always set the Link name
	 */
	public String getSummaryTitle() {
		return Messages.PackagedObjects_SUMMARY_TITLE;
	}
	
	/**
	 * @return - set the summary text as is shown if the links can be viewed
	 */
	public String getSummaryText() {
		// This expects initializeContributionProvider to have run, and expects an overview
		// contribution to exist whenever at least one packaged object contribution does. The
		// message varies with the count: more than one, exactly one, or none.
		if(fContributions.length > 1){
			if (summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME) != null) {
				return NLS.bind(Messages.PackagedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS, 
					new Object[] {
						fContributions.length,
						summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME),
						summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION)});
			} else {
				return NLS.bind(Messages.PackagedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS_NO_APPNAME, new Object[] {fContributions.length});
			}
		}
		else if(fContributions.length == 1){
			if (summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME) != null) {
				return NLS.bind(Messages.PackagedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION, 
						summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME),
						summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION));
			} 
			else {
				return Messages.PackagedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION_NO_APPNAME;
			}
		}
		else{
			return Messages.PackagedObjectsContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTION;
		}

	}
	
	/**
	 * @return - create the page object which will be displayed when the link is clicked
	 */
	public AbstractBuildResultPage getBuildResultPage() {			
		return new PackagedObjectsPage(getBuildResultEditor(), getExtensionId(), Messages.PackagedObjectsContributionProvider_SUMMARY_TITLE, getExtendedContributionIds(), getBuildResultContext(), fContributions, summaryContribution, monitor, isZosWorkItemPackaging);
	}
}
