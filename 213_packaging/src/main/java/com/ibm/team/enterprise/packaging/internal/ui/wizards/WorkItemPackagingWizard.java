/*
 * Drives a packaging wizard that starts from a selection, picks which pages to add from the chosen
 * build definition's template property, and steers Next, Back and Finish by the package type
 * ("workitem" or "shiplist"). init builds the shared configuration object that every page
 * receives. addPages then reads the chosen definition's working copy: a template id containing
 * "nonseq" gets six pages, any other template id gets only the work item and summary pages, and no
 * template property gets the three default pages. On finish, per-definition choices are stored as
 * plugin preferences and the build definition properties are collected into workingCopyProperties.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemAutomationWizard;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard to configure building for workitem based packaging
 */
public class WorkItemPackagingWizard extends AbstractWorkItemAutomationWizard {

    /**
     * Shared with every page through its constructor; pages write their choices here and the
     * wizard reads them back in getNextPage, canFinish and performFinish.
     */
    private IPackagingWizardConfiguration configuration;
    
    //This is the property which signifies what type of template the package def was defined.
    private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$
   
    //indicates what type of shiplist the 'selected' definition is using
    private String fPackageDefinitionTemplateId = null;
    
    /**
     * Page fields stay null until addPages runs; the restore mapping and include/exclude shiplist
     * pages are only created for a "nonseq" template.
     */
    protected IWizardPage packageTypeSelectionPage;
    protected IWizardPage workItemSelectionPage;
    protected IWizardPage packagingSummaryPage;
    protected IWizardPage packageRestMapPage;
    protected IWizardPage packageIncShipPage;
    protected IWizardPage packageExcShipPage;
    
	/**
	 * Starts empty so equals checks cannot fail before a type is chosen; getNextPage and canFinish
	 * overwrite it.
	 */
	private String packageType = ""; //$NON-NLS-1$

	/**
	 * Filled by performFinish with the build definition's properties, appended on every call, and
	 * exposed through getWorkingCopyProperties.
	 */
	public List<IBuildProperty> workingCopyProperties = new ArrayList<IBuildProperty>();
    
    protected IStructuredSelection selection;
    
    /**
     * Set in addPages only when a definition is already chosen; while it is null canFinish skips
     * every UCD check.
     */
    IBuildDefinition fBuildDefinitionWorkingCopy;
  
    /**
     * Creates a new wizard
     * 
     * @param selection
     */
    
    public WorkItemPackagingWizard(IStructuredSelection selection) {
        // init must run first so the selection and configuration exist before any page is created.
        init(selection);
        setWindowTitle(Messages.PackageWorkItemDialog_DIALOG_TITLE);
    }
    
   
    /**
     * When the wizard was opened on a work item, Back is disabled from every page by returning
     * null.
     */
    @Override
	public IWizardPage getPreviousPage(IWizardPage page) {
    	
    	Object obj = selection.getFirstElement();
		if (obj instanceof IWorkItemHandle) {
			return null;
		}
    	else
    		return super.getPreviousPage(page);
	}


	/**
	 * For a work item selection, the wizard opens on the second page, which is the work item
	 * selection page in both layouts that begin with the type selection page.
	 */
	@Override
	public IWizardPage getStartingPage() {
		
		Object obj = selection.getFirstElement();
		if (obj instanceof IWorkItemHandle) {
			IWizardPage[] pages = getPages();
			return pages[1];
		}
		else
			return super.getStartingPage();
	}

    
    /**
     * {@inheritDoc}
     */
    
    public IWizardPage getNextPage(IWizardPage page) {
    	
    	// With no chosen definition yet, Next always goes to index 2, the summary page in both the
    	// three-page and six-page layouts.
    	if(configuration.getChosenDefinition() != null){
	    	if (page instanceof PackagingTypeSelectionWizardPage) {
	    		// The type is read from the page as the user leaves it, so later Next calls branch
	    		// on the latest choice.
	    		packageType = ((PackagingTypeSelectionWizardPage)page).getPackageType();
	    		
	    		if(packageType.equals("workitem")){ //$NON-NLS-1$
	    			return super.getNextPage(page);
	    		}
	    		else{
	    			IWizardPage[] pages = getPages();
	    			// Any type other than "workitem" jumps to index 3, the restore mapping page in
	    			// the six-page layout, skipping the work item and summary pages.
	    			return pages[3];   		
	    		}
	    	}  
	    	else if(packageType.equals("workitem")){ //$NON-NLS-1$
	    		IWizardPage nextPage = super.getNextPage(page);
				if(nextPage instanceof PackagingWorkItemSummaryWizardPage){
					// The summary page is skipped when the configuration asks for it, by stepping
					// one page further.
					if(configuration.skipWISummary()){
						nextPage = super.getNextPage(nextPage);
					}
					return nextPage;
				}
				return nextPage;
	    	}
	    	else
	    		return super.getNextPage(page);
    	}
		else{
    		IWizardPage[] pages = getPages();
			return pages[2];   		
		}
    }

    @Override
    public boolean canFinish() {
       	
    	// The type is refreshed from the configuration because canFinish can be called before
    	// getNextPage has ever run.
    	packageType = configuration.getPackageType();
    	
    	if (fBuildDefinitionWorkingCopy != null) {
    		// UCD checks only apply when "team.package.ucd.generate" parses as true; a missing
    		// property or any other value skips them.
    		IBuildProperty genUcdApplViProperty = fBuildDefinitionWorkingCopy.getProperty("team.package.ucd.generate"); //$NON-NLS-1$
    		if (genUcdApplViProperty != null ){
    			if (Boolean.valueOf(genUcdApplViProperty.getValue())){
    				IBuildProperty ucdVerNameConvProperty = fBuildDefinitionWorkingCopy.getProperty("team.package.ucd.versionName.convention"); //$NON-NLS-1$
    				if (ucdVerNameConvProperty !=null ){
    					// Convention "WORKITEM" needs a work item selection result; "PROMPT" needs
    					// a non-blank version name, so a prompt of "  " trims to "" and blocks
    					// Finish.
    					if ("WORKITEM".equals(ucdVerNameConvProperty.getValue())){ //$NON-NLS-1$
    						if (configuration.getSelectionResult() == null)
    							return false;     						
    					} else if ("PROMPT".equals(ucdVerNameConvProperty.getValue())){ //$NON-NLS-1$
    						String prompted = configuration.getUcdVersionNamePrompt();
    						if ( prompted == null || "".equals(prompted.trim()) ) //$NON-NLS-1$
    							return false;    						
    					} 
    				}
    			}
    		}
    	}
    	// For a shiplist, the work item and summary pages are ignored and every other page must
    	// report complete.
    	if(packageType.equals("shiplist")){ //$NON-NLS-1$
    		IWizardPage[] pages = getPages();
    		for (int i = 0; i < pages.length; i++) {
    			IWizardPage page = pages[i];
				if(! (page instanceof PackagingWorkItemWizardPage) && ! (page instanceof PackagingWorkItemSummaryWizardPage))
					if (! page.isPageComplete()){
						return false;
					}
			}
    		return true;
    	}
    	else{ 
    		return super.canFinish();
    	}
    }
        
    /*
	 * *************************************************************************
	 * A little PUBLIC API
	 * *************************************************************************
	 */


 	public void init (IStructuredSelection selection) {
        
 	    this.selection = selection;
 	    
 	    configuration = new PackagingWizardConfiguration();
        
        // A null selection or an empty one is treated like a work item selection and defaults the
        // type to "workitem".
        Object firstSelection = (selection == null) ? null : selection.getFirstElement();
        if (firstSelection == null || firstSelection instanceof IWorkItemHandle) {
            configuration.setPackageType("workitem"); //$NON-NLS-1$
        }
    }   
    
    public void addPages () {
		
		// add pages
    	packageTypeSelectionPage = createPackageTypeSelectionPage();
		workItemSelectionPage = createWorkItemSelectionPage();
		packagingSummaryPage = createPackageSummaryPage();
		
		/* If a selection is made, we need to know what type of build definition (sequential, non-sequental, workitem) was made
		 * 
		 * 1. Check for property which tells us what definition this represents
		 * 2. If the definition is non-seq, add new pages. Otherwise, do nothing new and finish
		 */
    	if(configuration.getChosenDefinition() != null){
			
    		// The working copy is kept in a field so canFinish can read its UCD properties later.
    		fBuildDefinitionWorkingCopy = (IBuildDefinition)(configuration.getChosenDefinition()).getWorkingCopy();
		    	
    		if(fBuildDefinitionWorkingCopy != null){
    			
    			IBuildProperty propDefTemplate = fBuildDefinitionWorkingCopy.getProperty(templateDefPropertyId);
				
				if (propDefTemplate != null) {
					
					this.fPackageDefinitionTemplateId = propDefTemplate.getValue();
					
					//if we are using a non-sequential build definition, add the restore mapping and include/exclude pages
	    			if(this.fPackageDefinitionTemplateId.contains("nonseq")){
	    				// The template id is passed on so the restore mapping page knows which
	    				// template the definition uses.
	    				this.packageRestMapPage = createRestoreMappingPage( this. fPackageDefinitionTemplateId);
	    				this.packageIncShipPage = createIncludeShiplistPage();
	    				this.packageExcShipPage = createExcludeShiplistPage();
	    				
	    				addPage(packageTypeSelectionPage);
	    				addPage(workItemSelectionPage);
	    				addPage(packagingSummaryPage);  				
	    				addPage(packageRestMapPage);
	    				addPage(packageIncShipPage);
	    				addPage(packageExcShipPage);
	    				
	    				return;
	    			}
	    			else{
	    				// Non-"nonseq" templates never add the type selection page, although it is
	    				// still created and performFinish still casts it.
	    				addPage(workItemSelectionPage);
	    				addPage(packagingSummaryPage);
	    				
	    				return;
	    			}
				}
	    	}
    	}
		
		// Default layout, used when no definition is chosen or it has no template property.
		addPage(packageTypeSelectionPage);
		addPage(workItemSelectionPage);
		addPage(packagingSummaryPage);

    }

    /**
     * Include and exclude share one page class; the mode string passed in selects the behaviour.
     */
    public IWizardPage createExcludeShiplistPage() {
		return new PackagingIncludeShiplistWizardPage(getShell(), configuration, "exclude"); //$NON-NLS-1$
	}
	
	public IWizardPage createIncludeShiplistPage() {
		return new PackagingIncludeShiplistWizardPage(getShell(), configuration, "include"); //$NON-NLS-1$
	}

	protected IWizardPage createRestoreMappingPage(String packageDefType) {
		return new PackagingRestoreMappingWizardPage(getShell(), configuration, packageDefType);
	}

	protected IWizardPage createPackageSummaryPage() {
		return new PackagingWorkItemSummaryWizardPage(getShell(), configuration);
	}

	protected IWizardPage createWorkItemSelectionPage() {
        return new PackagingWorkItemWizardPage(this, getShell(), selection, configuration);
    }
	
	protected IWizardPage createPackageTypeSelectionPage() {
		return new PackagingTypeSelectionWizardPage(getShell(), configuration);  
	}
	
	protected IWizardPage getRestoreMapppingPage() {
		return packageRestMapPage;
	}

	protected IWizardPage getPackageTypeSelectionPage() {
		return packageTypeSelectionPage;
	}
	
	protected IWizardPage getWorkItemSelectionPage() {
		return workItemSelectionPage;
	}
	
	protected IWizardPage getPackageSummaryPage() {
		return packagingSummaryPage;
	}	
	
	protected IWizardPage getPackageIncludeShiplistPage() {
		return packageIncShipPage;
	}
	
	protected IWizardPage getPackageExcludeShiplistPage() {
		return packageExcShipPage;
	}

	@Override
	public IPackagingWizardConfiguration getConfiguration() {
		return configuration;
	}

	public List<IBuildProperty> getWorkingCopyProperties() {
		return workingCopyProperties;
	}
	
	/**
	 * Pages are inspected only by type, so the steps below run only for pages actually added in
	 * addPages.
	 */
	public boolean performFinish(){
		for(IWizardPage page: getPages()) {
			if(page instanceof PackagingTypeSelectionWizardPage){
				Object obj = selection.getFirstElement();
				if (obj instanceof IWorkItemHandle) {
					// A wizard opened on a work item always saves the "workitem" type, whatever
					// the type page shows.
					getConfiguration().setPackageType("workitem"); //$NON-NLS-1$
				}
				// store the chosen options as preferences for this definition
				
				PackagingUIPlugin.getDefault().getPreferenceStore().setValue("typeOfPackage" + getConfiguration().getChosenDefinition().getId(), getConfiguration().getPackageType()); //$NON-NLS-1$
				PackagingUIPlugin.getDefault().getPreferenceStore().setValue("includeChildren" + getConfiguration().getChosenDefinition().getId(), getConfiguration().isIncludeChildren()); //$NON-NLS-1$
				PackagingUIPlugin.getDefault().getPreferenceStore().setValue("includeImpacted" + getConfiguration().getChosenDefinition().getId(), getConfiguration().isIncludeImpactedObjects()); //$NON-NLS-1$
				PackagingUIPlugin.getDefault().getPreferenceStore().setValue("openSummaryWI" + getConfiguration().getChosenDefinition().getId(), getConfiguration().isOpenReportWorkItem()); //$NON-NLS-1$
				PackagingUIPlugin.getDefault().savePluginPreferences();
			}
			else if(page instanceof  PackagingWorkItemWizardPage){
				if(fPackageDefinitionTemplateId != null){
					// Any template other than "nonseq" supports only work item packaging, so the
					// type is forced to "workitem".
					if( ! fPackageDefinitionTemplateId.contains("nonseq")){
						getConfiguration().setPackageType("workitem"); //$NON-NLS-1$
					}
				}
			}
			
		}
		
		// When the type page holds its own working copy, each request build section writes its
		// values into it first, and only then are its properties copied out.
		if (((PackagingTypeSelectionWizardPage)packageTypeSelectionPage).returnBuildDefWorkingCopy() != null){
			for(RequestBuildSection section : 
					(((PackagingTypeSelectionWizardPage)packageTypeSelectionPage).getSections()))
				section.applyProperties(	
						((PackagingTypeSelectionWizardPage)packageTypeSelectionPage).returnBuildDefWorkingCopy());
			
			workingCopyProperties.addAll(
					((PackagingTypeSelectionWizardPage)packageTypeSelectionPage).returnBuildDefWorkingCopy().getProperties());
			return true;
		}
		else{
			// Otherwise the chosen definition's own working copy supplies the properties; both
			// branches return true.
			workingCopyProperties.addAll(
					((IBuildDefinition)((getConfiguration().getChosenDefinition()).getWorkingCopy())).getProperties());
			return true;
		}
		
	}
}
