/*
 * Runs a four-page work item promotion wizard whose pages all share one promotion configuration
 * created in init. The first page fills the configuration from its controls. On finish the wizard
 * saves five options to the plugin dialog settings under keys that page reads back next time, lets
 * the page apply credential properties to the chosen definition, and collects that definition's
 * working-copy properties. Next and back navigation skip the impacted files page while impacted
 * files are not included.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemAutomationWizard;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;

public class WorkItemPromotionWizard extends AbstractWorkItemAutomationWizard
{
	private IPromotionWizardConfiguration configuration;
	//operation page
	private IWizardPage workItemSelectionPage; //page1, selection page for work items 
	private IWizardPage impactedFilesPage; //page2, selection page for impacted files
	private IWizardPage promotionSummaryPage; //page3, promotion details summary
	private IWizardPage previewPromotionPage; //page4, preview promotion
	/**
	 * Public and appended to on each finish, so finishing twice adds the properties twice.
	 */
	public List<IBuildProperty> workingCopyProperties = new ArrayList<IBuildProperty>();
	private IStructuredSelection  selection;  

	public WorkItemPromotionWizard(IStructuredSelection selection )
	{
		init( selection );
		
		setWindowTitle( Messages.WorkItemPromotionWizard_TITLE );
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * A new configuration is created here; pages built in addPages receive whichever instance is
	 * current at that time.
	 */
	public void init( IStructuredSelection selection )
	{
		this.selection = selection;
		this.configuration = new PromotionWizardConfiguration();
	}
	
	/**
	 * Pages are added in the order selection, impacted files, summary, preview; the navigation
	 * overrides below depend on this order.
	 */
	public void addPages()
	{	//work item selection page
		workItemSelectionPage = new PromotionWorkItemWizardPage( getShell(), selection, configuration ); 
        //impactedFiles page
		impactedFilesPage = new PromotionWorkItemImpactedFilesWizardPage(getShell(), configuration);
		promotionSummaryPage = new PromotionWorkItemSummaryWizardPage(getShell(), configuration);
		previewPromotionPage = new PromotionWorkItemPreviewWizardPage(getShell(), configuration);
		addPage(workItemSelectionPage);
		addPage(impactedFilesPage);
		addPage(promotionSummaryPage);
		addPage(previewPromotionPage);		 
	}
	
	public IPromotionWizardConfiguration getConfiguration() 
	{
		return configuration;
	}
	
	public boolean performFinish()
	{
		IDialogSettings dialogSettings = PromotionUIPlugin.getDefault().getDialogSettings();
		
		// With no plugin settings, a new standalone section is filled instead, and it is not kept
		// once this method returns.
		if(dialogSettings == null)
		{
			dialogSettings = new DialogSettings( "promotionSettings" ); //$NON-NLS-1$
		}
				
		// Source only is stored inverted as isSourceAndBinaries, matching the key the selection
		// page reads.
		dialogSettings.put("isSourceAndBinaries", !configuration.isSourceOnly() ); //$NON-NLS-1$
		dialogSettings.put("isIncludeChildren", configuration.isIncludeChildren() ); //$NON-NLS-1$
		dialogSettings.put("isOpenReportWorkItem", configuration.isOpenReportWorkItem()); //$NON-NLS-1$
		dialogSettings.put("isConsiderIgnoreChanges", configuration.isConsiderIgnoreChanges() ); //$NON-NLS-1$
		dialogSettings.put("isIncludeImpactedFiles", configuration.isIncludeImpactedFiles() ); //$NON-NLS-1$
		((PromotionWorkItemWizardPage)workItemSelectionPage).performFinish();
		
      		
		// Read after the page's finish step, which may have replaced the chosen definition with a
		// credential-updated working copy.
		workingCopyProperties.addAll( ( (IBuildDefinition) getConfiguration().getChosenDefinition().getWorkingCopy() ).getProperties() );
		
		return true;
	}
	
	// Needed to handle skipping of a page not required by the current selection
	public IWizardPage getNextPage( IWizardPage page )
	{
    	// Example: with impacted files off, the next page after selection is the impacted files
    	// page, so one more step lands on the summary page.
    	IWizardPage next = super.getNextPage( page );
    	if ( !configuration.isIncludeImpactedFiles() ) {
    		if ( next == impactedFilesPage ) {
    			next = super.getNextPage( next );
    		}
    	}
		return next;
	}
	
	// Needed to handle skipping of a page not required by the current selection
	public IWizardPage getPreviousPage( IWizardPage page )
	{		
		// Mirrors getNextPage: back from the summary page goes to the selection page when impacted
		// files are off.
		IWizardPage prev = super.getPreviousPage( page );
    	if ( !configuration.isIncludeImpactedFiles() ) {
    		if ( prev == impactedFilesPage) {
    			prev = super.getPreviousPage( prev );
    		}
    	}
		return prev;
	}
	
	
	public List<IBuildProperty> getWorkingCopyProperties()
	{
		return workingCopyProperties;
	}
}
