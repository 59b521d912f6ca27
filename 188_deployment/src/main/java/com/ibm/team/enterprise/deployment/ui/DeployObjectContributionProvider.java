/*
 * Gives the build result editor a page and a summary entry for deployed objects.
 * initializeContributionProvider reads the deployed-object contributions, then takes the first
 * overview contribution, checking deployment, rollback and load in that order, and sets the
 * matching mode flag. The flags then choose the summary title, summary text and page label.
 * getBuildResultPage builds the DeployedObjectsPage on first request from this state, and any
 * later initialization pushes fresh state into that page through reset.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

public class DeployObjectContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Deployed-object contributions of the result; their count picks the wording in
	 * getSummaryText.
	 */
	private IBuildResultContribution[] fContributions;
	/**
	 * First overview contribution of the detected kind; it is left unchanged when no overview kind
	 * is present.
	 */
	private IBuildResultContribution summaryContribution;
	/**
	 * Mode flags: each branch of initializeContributionProvider sets one and clears the other two;
	 * if no overview is found, they keep their earlier values.
	 */
	boolean isDeployment;
	boolean isRollback;
	boolean isLoad = false;
	private IProgressMonitor monitor;
	private boolean isZosWorkItemDeploy = false;
	/**
	 * Created once by getBuildResultPage and reused; initializeContributionProvider refreshes it
	 * through reset only after it exists.
	 */
	private DeployedObjectsPage page;

	public DeployObjectContributionProvider(FormEditor buildEditor, String extensionId,
			IBuildResultContext buildResultContext) {
		super(buildEditor, extensionId, buildResultContext);
	}


	public void initializeContributionProvider(IProgressMonitor progressMonitor)
			throws Exception {

		fContributions = getBuildResultContext().getBuildResultContributions(
				new String[] { AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID });
		
		// Kept so the same monitor can be handed to the page, both at creation and on reset.
		monitor = progressMonitor;		

		// Any fixed work item contribution marks this as a z/OS work item deployment.
		IBuildResultContribution[] fixedWorkItems = getBuildResultContext().getBuildResultContributions(
				new String[] { "fixedWorkItems" }); //$NON-NLS-1$
		isZosWorkItemDeploy = (fixedWorkItems != null && fixedWorkItems.length > 0);
		
		// The order of these checks matters: a result carrying both a deployment and a rollback
		// overview is treated as a deployment.
		if (getBuildResultContext().getBuildResultContributions(
				new String[] { AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID }).length > 0){
			summaryContribution = getBuildResultContext().getBuildResultContributions(
					new String[] { AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID })[0];
			isDeployment = true;
			isRollback = false;
			isLoad  = false;
		}
		else if (getBuildResultContext().getBuildResultContributions(
				new String[] { AutomationResultContribution.ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID }).length > 0){
			summaryContribution=  getBuildResultContext().getBuildResultContributions(
					new String[] { AutomationResultContribution.ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID })[0];
			isRollback = true;
			isDeployment = false;
			isLoad = false;
		}
		else if (getBuildResultContext().getBuildResultContributions(
				new String[] { AutomationResultContribution.LOAD_OVERVIEW_EXTENDED_CONTRIBUTION_ID }).length > 0){
			summaryContribution=  getBuildResultContext().getBuildResultContributions(
					new String[] { AutomationResultContribution.LOAD_OVERVIEW_EXTENDED_CONTRIBUTION_ID })[0];
			isLoad = true;
			isDeployment = false;
			isRollback = false;
		}
				
		// Before the first getBuildResultPage call there is nothing to reset; the page picks up
		// this state when it is created.
		if (page != null)
			page.reset(getPageLabel(), fContributions, summaryContribution, isZosWorkItemDeploy, monitor);
	}

	
	/**
	 * All four contribution kinds this provider reads; the same list is passed to the page.
	 */
	public String[] getExtendedContributionIds() {
		return new String[] {AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID,
							 AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID,
							 AutomationResultContribution.LOAD_OVERVIEW_EXTENDED_CONTRIBUTION_ID,
							 AutomationResultContribution.ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID};
	}

	public BuildStatus getStatus() {
		return BuildStatus.OK;
	}

	public boolean isSummaryLink() {

		// The summary link is offered only when one of the three overview kinds was found.
		if (isDeployment || isRollback || isLoad){
			return true;
		} else {
			return false;
		}
	}

	public void summaryLinkActivated() {
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	/**
	 * Falls through to the load title whenever neither deployment nor rollback is set, including
	 * when no overview was found.
	 */
	public String getSummaryTitle() {
		
		if(isDeployment){
			return Messages.DeployedObjects_SUMMARY_TITLE;
		} else if (isRollback){
			return Messages.RollbackObjects_SUMMARY_TITLE;
		} else {
		return com.ibm.team.enterprise.deployment.internal.ui.nls.Messages.LoadPackage_SUMMARY_TITLE;
		}
	}

	public String getSummaryText() {

		// Deployment and rollback wording depends on the deployed-object count and on whether an
		// application name is set. For example, 3 contributions with a name bind 3, the name and
		// the version; 1 with a name binds name and version; 0 uses the no-contribution text.
		if ((isDeployment || isRollback)) {
			if (fContributions.length > 1) {
				if (summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME) != null) {
					return NLS
							.bind(Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS, new Object[] {
									Integer.valueOf(fContributions.length),
									summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME),
									summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION) });
				} else {
					return NLS
							.bind(Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS_NO_APPNAME, new Object[] {
										Integer.valueOf(fContributions.length)});
				}
			} else if (fContributions.length == 1) {
				if (summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME) != null) {
					return NLS.bind(
							Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION, summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME), summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION));
				} else {
					return Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION_NO_APPNAME ;
				}
			} else {
				return Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTION;
			}
		} else if (isLoad){
			
			if (summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME) != null) {
			return NLS.bind( Messages.LoadPackage_SUMMARY_TEXT_LOADED_PACKAGE,summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME), summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION));
			} else {
				// Without an application name, the raw timestamp property value itself becomes the
				// summary text.
				String msg = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP);
				return msg;
			}
			} 
		else{
			return  Messages.DeployedObjectsContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTION;
		}

	}

	/**
	 * Same selection as getSummaryTitle: load is the fallback whenever neither deployment nor
	 * rollback is set.
	 */
	private String getPageLabel(){
		if(isDeployment){
			return Messages.DeployedObjectsContributionProvider_TAB_SUMMARY_TITLE;
		} else if (isRollback){
			return Messages.RollbackObjectsContributionProvider_TAB_SUMMARY_TITLE;
		} else {
		return com.ibm.team.enterprise.deployment.internal.ui.nls.Messages.LoadPackageContributionProvider_TAB_SUMMARY_TITLE;
		}
	}

	public AbstractBuildResultPage getBuildResultPage() {
		// The page is built from the state of the latest initialization; later changes reach it
		// only through reset.
		if (page == null)
			page = new DeployedObjectsPage(getBuildResultEditor(), getExtensionId(),
				getPageLabel(), getExtendedContributionIds(),
				getBuildResultContext(), fContributions, summaryContribution, isZosWorkItemDeploy, monitor);
		
		return page;
	}
}
