/*
 * Builds the first page of the promotion wizard, where the user picks work items, a promotion
 * build definition and promotion options. Option controls are seeded from the plugin's dialog
 * settings, and each change to them is pushed straight into the shared wizard configuration, which
 * later pages and the wizard read. A nested dialog narrows the build definition choices to those
 * carrying one of the two promotion configuration elements. Nested table providers turn work item
 * handles into rows showing id and summary. At finish, unless build options were customized, a
 * credential request-build section is created from an extension and run against a working copy of
 * the chosen definition, and that copy becomes the chosen definition.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtension;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialogSectionExtensionManager;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationWorkItemWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemChooser;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableContentProvider;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractWorkItemTableLabelProvider;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class PromotionWorkItemWizardPage extends AbstractAutomationWorkItemWizardPage
{
	/**
	 * Plugin dialog settings; when null, each option falls back to its hard-coded default and the
	 * configuration setters in the seeding branches are skipped.
	 */
	private IDialogSettings settings;
	/**
	 * Shared with the wizard and its other pages; each option control on this page writes its
	 * state here.
	 */
	private IPromotionWizardConfiguration configuration;
	private Button sourceOnlyButton, sourceAndBinariesButton;
	private Button includeChildrenButton;
	private Button considerIgnoreChangesButton;
	private Button includeImpactedFilesButton;
	/**
	 * Both providers are created lazily by their getters, so the same instance is handed back on
	 * each call.
	 */
	private WorkItemTableContentProvider fWorkItemTableContentProvider = null;
	private WorkItemTableLabelProvider fWorkItemTableLabelProvider = null;
	
	public PromotionWorkItemWizardPage(Shell parent, IStructuredSelection selection, IPromotionWizardConfiguration config)
	{
		super(parent, selection, config);
		this.configuration = config;
	  	this.settings = PromotionUIPlugin.getDefault().getDialogSettings();
	}

	/**
	 * Build definition chooser that filters the list it is given before showing it.
	 */
	protected class PromotionDefinitionSelectionDialog extends BuildDefinitionSelectionDialog
	{
		public PromotionDefinitionSelectionDialog( Shell parent )
		{
			super( parent, Messages.PromotionSelectDefinitionDialogTitle, Messages.PromotionSelectDefinitionDialogDescription, false, false );
		}		
		
		/**
		 * Keeps only build definitions that have the promotion element or the IBM i promotion
		 * element. If the input held definitions but none qualified, an empty list is shown; if it
		 * held no build definitions at all, the input is shown unchanged. Example: three
		 * definitions where only one has either element give a one-item list.
		 */
		public void setListElements( Object[] elements )
		{
			ArrayList <IBuildDefinition> buildDefs = null;
			
			boolean isAtLeastOneBuildDefinition = false;
			for( Object currObject : elements )
			{
				if( currObject instanceof IBuildDefinition )
				{
					if( !isAtLeastOneBuildDefinition )
					{
						isAtLeastOneBuildDefinition = true;
					}
					if( buildDefs == null )
					{
						buildDefs = new ArrayList <IBuildDefinition> ();
					}							
					// The standard promotion element is checked first and the IBM i element only
					// when it is absent, so a definition is added at most once.
					if( ( (IBuildDefinition) currObject ).getConfigurationElement( getConfigurationElementID() ) != null )
					{
						buildDefs.add( (IBuildDefinition) currObject );
					}
					else {
					 if( ( (IBuildDefinition) currObject ).getConfigurationElement( getConfigurationElementIDIBMi()) != null )
					{
					 buildDefs.add((IBuildDefinition) currObject);
					}}				
				}
			}
			
			if( buildDefs != null && !buildDefs.isEmpty() )
			{
				super.setListElements( buildDefs.toArray() );
			}
			else if( isAtLeastOneBuildDefinition )
			{
				super.setListElements( buildDefs.toArray() );
			}
			else
			{
				super.setListElements( elements );
			}
		}
	}
	
	/**
	 * Holds the work item handles currently shown in the table.
	 */
	protected class WorkItemTableContentProvider extends AbstractWorkItemTableContentProvider
	{
		private List <IWorkItemHandle> contentList = null;
		
		/**
		 * Returns null until a non-null input has been set.
		 */
		public Object[] getElements(Object inputElement)
		{
			return contentList == null ? null : contentList.toArray();
		}
		
		public void dispose()
		{
			if( contentList != null )
			{
				contentList.clear();
			}
		}
		
		/**
		 * A null input leaves the current contents alone. Otherwise the list is emptied and
		 * refilled: a single handle becomes one row, and a non-empty list is copied whole when its
		 * first element is a handle (later elements are not checked). Any other input leaves the
		 * table empty.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			Object input = newInput;
			
			if( input != null )
			{
				if( contentList == null )
				{
					contentList = new ArrayList <IWorkItemHandle> ();
				}
				else if( !contentList.isEmpty() )
				{
					contentList.clear();
				}
				if( input instanceof IWorkItemHandle )
				{
					contentList.add( (IWorkItemHandle) input );
				}
				else if( input instanceof List && !( (List) input ).isEmpty() && ( (List) input ).get( 0 ) instanceof IWorkItemHandle )
				{
					contentList.addAll( (List)input );
				}				
			}	
		}

		/**
		 * Returns the live list rather than a copy, so callers see later input changes.
		 */
		public List <IWorkItemHandle> getElementsAsList()
		{
			return contentList;
		}
	};
	
	/**
	 * Resolves each work item from the repository to label two columns: column 0 gets the numeric
	 * id, any other column the plain-text summary.
	 */
	protected class WorkItemTableLabelProvider extends AbstractWorkItemTableLabelProvider
	{
		/**
		 * Carries the text out of the runnable, since an anonymous class cannot assign a local
		 * variable of the enclosing method.
		 */
		private String currentText = null;
		
		public Image getColumnImage(Object item, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object item, final int col)
		{	
			final IWorkItemHandle itemHandle = (IWorkItemHandle) item;
			final IWorkItemClient workItemClient = (IWorkItemClient) configuration.getTeamRepository().getClientLibrary( IWorkItemClient.class );
			
			try
			{
				// The container runs the runnable in a forked thread without cancel and returns
				// only when it ends, so the text is set before getCurrentText is read. If
				// resolving fails, the exception is printed and the text left from the previous
				// cell is returned.
				getContainer().run(true, false, new IRunnableWithProgress()
					{
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
						{
							IWorkItem workItem;

							try
							{
								// The full profile is requested so that both the id and the HTML
								// summary are available.
								workItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(itemHandle, IWorkItem.FULL_PROFILE, null);
								if( col == 0 )
								{
									int itemId = workItem.getId();
									setCurrentText( String.valueOf( itemId ) );
								}
								else
								{
									setCurrentText( workItem.getHTMLSummary().getPlainText() );
								}
							}
							catch (TeamRepositoryException e)
							{
								e.printStackTrace();
							}
						}
					});
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		
			return getCurrentText();
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void dispose()
		{
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}

		private String getCurrentText()
		{
			return currentText;
		}

		private void setCurrentText( String currentText )
		{
			this.currentText = currentText;
		}
	}
	
	/**
	 * Builds the option group: two radio buttons choosing source and outputs or source only, and
	 * three check boxes. Saved values are read as strings under the same keys the wizard writes on
	 * finish.
	 */
	public void createCustomContentUpper(Composite parent)
	{
		Composite promotionComposite = new Composite(parent, SWT.NONE);
		promotionComposite.setLayout( GridLayoutFactory.fillDefaults().margins( 5, 5 ).create() );
		promotionComposite.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		
		Group optionsGroup = new Group( promotionComposite, SWT.NONE );
		optionsGroup.setText( Messages.PromotionWorkItemWizardPage_GROUP_PROMOTION_OPTIONS );
		optionsGroup.setLayout( GridLayoutFactory.fillDefaults().create() );
		optionsGroup.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		
		sourceAndBinariesButton = new Button( optionsGroup, SWT.RADIO );
		sourceAndBinariesButton.setText( Messages.PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS );
		sourceAndBinariesButton.setLayoutData( GridDataFactory.fillDefaults().indent( 5, 5 ).create() );
		
		sourceOnlyButton = new Button( optionsGroup, SWT.RADIO );
		sourceOnlyButton.setText( Messages.PromotionWorkItemWizardPage_TEXT_SOURCEONLY );
		sourceOnlyButton.setLayoutData( GridDataFactory.fillDefaults().indent( 5, 0 ).create() );
		
		// With no settings, source and outputs is selected; with settings but no saved key it is
		// also selected. Example: a saved value of false selects source only and sets source-only
		// to true in the configuration.
		if( settings == null )
		{
			sourceAndBinariesButton.setSelection( true );
		}
		else
		{
			String keyValue = settings.get( "isSourceAndBinaries" ); //$NON-NLS-1$
			sourceAndBinariesButton.setSelection(keyValue == null ? true : (Boolean.valueOf(keyValue)).booleanValue());
			sourceOnlyButton.setSelection(keyValue == null ? false : !(Boolean.valueOf(keyValue)).booleanValue());
			configuration.setSourceOnly( sourceOnlyButton.getSelection() );
		}		
		
		includeChildrenButton = new Button( optionsGroup, SWT.CHECK );
		includeChildrenButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN);
		includeChildrenButton.setLayoutData( GridDataFactory.fillDefaults().indent( 5, 0 ).create() );
		
		considerIgnoreChangesButton = new Button( optionsGroup, SWT.CHECK );
		considerIgnoreChangesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_IGNORECHANGES);
		considerIgnoreChangesButton.setLayoutData( GridDataFactory.fillDefaults().indent( 5, 0 ).create() );
		
		includeImpactedFilesButton = new Button( optionsGroup, SWT.CHECK );
		includeImpactedFilesButton.setText(Messages.PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED);
		includeImpactedFilesButton.setLayoutData( GridDataFactory.fillDefaults().indent( 5, 0 ).create() );

		if( settings == null )
		{
			includeChildrenButton.setSelection( false );
		}
		else
		{
			String keyValue = settings.get( "isIncludeChildren" ); //$NON-NLS-1$
			includeChildrenButton.setSelection( keyValue == null ? false : (Boolean.valueOf( keyValue )).booleanValue() );
			configuration.setIncludeChildren( includeChildrenButton.getSelection() );
			keyValue = settings.get( "isConsiderIgnoreChanges" ); //$NON-NLS-1$
			// parseBoolean gives false for a missing key, so these two boxes start unchecked
			// unless true was saved.
			considerIgnoreChangesButton.setSelection( Boolean.parseBoolean( keyValue ) ); 
			configuration.setConsiderIgnoreChanges( considerIgnoreChangesButton.getSelection() );
			keyValue = settings.get( "isIncludeImpactedFiles" ); //$NON-NLS-1$
			includeImpactedFilesButton.setSelection( Boolean.parseBoolean( keyValue ) ); 
			configuration.setIncludeImpactedFiles( includeImpactedFilesButton.getSelection() );
		}
		
		// Runs after both radio buttons and the impacted-files box are set, since it reads the
		// radio state and that box's selection.
		updateIncludeImpactedFilesEnablement();
			
		// Listeners are added only after all controls are seeded; from here on widgetSelected
		// keeps the configuration in step with the controls.
		sourceOnlyButton.addSelectionListener( this );
		sourceAndBinariesButton.addSelectionListener( this );
		includeChildrenButton.addSelectionListener( this );
		considerIgnoreChangesButton.addSelectionListener( this );
		includeImpactedFilesButton.addSelectionListener( this );
	}
	
	/**
	 * Lazily created and reused, so the table always works with one provider instance.
	 */
	public AbstractWorkItemTableContentProvider getCommonContentProvider()
	{
		if( fWorkItemTableContentProvider == null )
		{
			fWorkItemTableContentProvider = new WorkItemTableContentProvider();
		}
		return fWorkItemTableContentProvider;
	}
	
	public AbstractWorkItemTableLabelProvider getCommonLabelProvider()
	{
		if( fWorkItemTableLabelProvider == null )
		{
			fWorkItemTableLabelProvider = new WorkItemTableLabelProvider();
		}
		return fWorkItemTableLabelProvider;
	}
	
	public String getDialogFinishLabel()
	{
		return Messages.PromotionWorkItemWizardPage_LABEL_FINISH;
	}
	
	public String getDialogTitle()
	{
		return Messages.PromotionWorkItemWizardPage_TITLE;
	}
	
	/**
	 * Both element ids are used by the definition dialog's filter.
	 */
	public String getConfigurationElementID()
	{
		return "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
	}
	
	public String getConfigurationElementIDIBMi()
	{
		return "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$
	}
	
	/**
	 * A new chooser is created on each call.
	 */
	public AbstractWorkItemChooser getWorkItemChooser()
	{
		return new PromotionWorkItemChooser( getShell(), configuration.getTeamRepository() );
	}
	
	/**
	 * Dispatches control events: each option writes its state into the configuration, the browse
	 * button opens the filtered definition dialog, and any other source goes to the superclass.
	 */
	public void widgetSelected( SelectionEvent event )
	{
	  Object eventSource = event.getSource();
	  
	  if( eventSource == includeChildrenButton )
	  {
	  	configuration.setIncludeChildren( includeChildrenButton.getSelection() );
	  }
	  else if( eventSource == sourceOnlyButton || eventSource == sourceAndBinariesButton )
	  {
	  	// Both radio buttons send events on a toggle; reading sourceOnlyButton gives the same
	  	// result for either, and impacted files are then re-enabled or forced off.
	  	configuration.setSourceOnly( sourceOnlyButton.getSelection() );
	  	updateBuildOptionsState();
	  	updateIncludeImpactedFilesEnablement();
	  }
	  else if ( eventSource == considerIgnoreChangesButton )
	  {
		  configuration.setConsiderIgnoreChanges( considerIgnoreChangesButton.getSelection() );
	  }
	  else if ( eventSource == includeImpactedFilesButton )
	  {
		  configuration.setIncludeImpactedFiles( includeImpactedFilesButton.getSelection() );
	  }
	  else 
	  { 
	  	if( eventSource == browseDefinitionButton )
		  {
		  	PromotionDefinitionSelectionDialog selectionDialog = new PromotionDefinitionSelectionDialog( getShell() );
				
			// Zero is the OK return code; cancelling leaves the current definition unchanged.
			if( selectionDialog.open() == 0 )
			{
		  		IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
		  		// The text field keeps the definition's UUID as data and shows its id.
		  		definitionText.setData( definition.getItemId().getUuidValue() );
		  		definitionText.setText( definition.getId() );
		  		configuration.setChosenDefinition( definition );	  			
			}
			
			// Build options are enabled only while a definition id is shown, whether or not the
			// dialog was confirmed.
			buildOptionsButton.setEnabled( !( definitionText.getText().equalsIgnoreCase( "" ) ? true : false ) ); //$NON-NLS-1$
			validate();
		  }
		  else
		  {
		  	super.widgetSelected( event );
		  }
	  }	  
	}
	
	/**
	 * Impacted files apply only to source-and-outputs promotion. When disabled, the configuration
	 * is forced to false but the box keeps its check, so switching back restores the earlier
	 * choice; the wizard skips the impacted files page while the value is false.
	 */
	private void updateIncludeImpactedFilesEnablement() 
	{
		if ( sourceAndBinariesButton.getSelection() )
		{
		  includeImpactedFilesButton.setEnabled( true );
		  configuration.setIncludeImpactedFiles( includeImpactedFilesButton.getSelection() );
		}
		else
		{
		  includeImpactedFilesButton.setEnabled( false );
		  configuration.setIncludeImpactedFiles( false );
		}
	}
	
	public String getDialogDescription()
	{
		return Messages.PromotionWorkItemWizardPage_DESCRIPTION;
	}
	
	/**
	 * Uses the radio state once it exists and is not disposed; before the controls are built or
	 * after disposal the superclass answer is used.
	 */
	protected boolean getBuildOptionsState()
	{
		if( sourceAndBinariesButton != null && !sourceAndBinariesButton.isDisposed() )
		{
			return sourceAndBinariesButton.getSelection();
		}
		
		return super.getBuildOptionsState();
	}

	protected String getHelpText()
	{
		return "com.ibm.team.filesystem.ide.ui.wizard_enterprise_promotion_workitem_selection"; //$NON-NLS-1$
	}
	
	/**
	 * Sets the inherited report work item button, which must already exist. When the process
	 * configuration disables result work items it is forced off and locked; otherwise it defaults
	 * to checked unless a saved value says otherwise.
	 */
	public void createCustomContentLower( Composite parent )
	{
		if( isDisableWorkItemCreation() )
		{
			openReportWorkItemButton.setSelection( false );
			openReportWorkItemButton.setEnabled( false );
			configuration.setOpenReportWorkItem( false );
		}
		else
		{		
			if( settings == null )
			{
				openReportWorkItemButton.setSelection( true );
			}
			else
			{
				String keyValue = settings.get( "isOpenReportWorkItem" ); //$NON-NLS-1$
				openReportWorkItemButton.setSelection( keyValue == null ? true : (Boolean.valueOf( keyValue )).booleanValue() );
				configuration.setOpenReportWorkItem( openReportWorkItemButton.getSelection() );
			}
		}
	}

	/**
	 * Reads the project's promotion result work item configuration. Returns false when there is no
	 * process area, no such configuration, no matching element, no disable attribute, or a
	 * repository error. If several resultWorkItem elements exist, the last one decides.
	 */
	private boolean isDisableWorkItemCreation()
	{
		boolean disabled = false;
		try
		{
			IProcessArea processArea = getProcessArea();
			if( processArea == null )
			{
				return disabled;
			}
			IProcessClientService processService = (IProcessClientService)getTeamRepository().getClientLibrary( IProcessClientService.class );
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);
			IProcessConfigurationData data = clientProcess.getProjectConfigurationData( "com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem", null); //$NON-NLS-1$
			if( data != null )
			{
				IProcessConfigurationElement[] elements = data.getElements();
				for( int i=0; i< elements.length; i++ )
				{
					IProcessConfigurationElement element = elements[i];
					if( "resultWorkItem".equals( element.getName() ) ) //$NON-NLS-1$
					{
						disabled = Boolean.parseBoolean( element.getAttribute( "disable" ) ); //$NON-NLS-1$
					}
				}
			}
		}
		catch (TeamRepositoryException ex)
		{
			ex.printStackTrace();
		}
		return disabled;
	}
	
	/*
	 * Unless the build options were customized, applies the credential properties
	 * to a working copy of the chosen definition.
	 */
    public void performFinish() {
    	// Customized build options are left as they are and the credential step is skipped.
    	if (buildOptionsAreCustomized)
    		return;
    	
    	// Create a credential section to collect and save the properties.
		List<IBuildProperty> originalProperties = configuration.getChosenDefinition().getProperties();
		
		// Create our definition to change.
    	IBuildDefinition workingCopy = 
    			(IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
    	
    	RequestBuildSection credentialSection = null;
		// Only the extension with the credential section factory class is used; if creating it
		// throws, the error is logged and the search moves on to later matches, stopping at the
		// first success.
		RequestBuildDialogSectionExtension[] extensions = RequestBuildDialogSectionExtensionManager.getInstance().getRequestBuildDialogSectionExtensions();
		for (RequestBuildDialogSectionExtension extension: extensions) {
			if (extension.getClassAttribute().equals("com.ibm.rational.brinonix.buildagent.internal.ui.dialogs.ClientCredentialSection$Factory")) { //$NON-NLS-1$
				try {
					credentialSection = extension.createSectionFactory().createRequestBuildSection(createRequestBuildSectionSite(workingCopy, originalProperties));
					break;
				} catch (Exception e) {
					PromotionUIPlugin.log(e);
				}
			}
		}
		
		// Without a credential section the original definition stays chosen.
		if (credentialSection == null)
			return;
		
		// Now let's submit this off to the build section...
		try {
			// The section's life cycle runs in this order: controls under this page, initialize,
			// signal completion, then write its properties into the working copy. Because the
			// chosen definition is replaced last, any failure is logged and leaves the original
			// definition chosen.
			credentialSection.createContent((Composite) getControl());
			credentialSection.initialize(new NullProgressMonitor());
			credentialSection.initializationComplete();
			credentialSection.applyProperties(workingCopy);
			configuration.setChosenDefinition(workingCopy);
		} catch (Exception e) {
			PromotionUIPlugin.log(e);
			return;
		}
	}
    
    /**
     * Minimal site for a section used outside a build request dialog: it supplies only the
     * definition, its origin as the repository and the original properties. Property, message and
     * layout callbacks are ignored, there is no engine, request or result, and the build is
     * neither a rebuild nor personal.
     */
    private RequestBuildSectionSite createRequestBuildSectionSite(final IBuildDefinition buildDefinition, final List<IBuildProperty> originalProperties) {
    	return new RequestBuildSectionSite() {

			public void setProperty(String propertyName, Object value) {
			}

			public void revalidate() {
			}

			public void removeWarningMessage(Object id) {
			}

			public void removeErrorMessage(Object id) {
			}

			public void layoutChanged() {
			}

			public boolean isRebuild() {
				return false;
			}

			public boolean isPersonalBuild() {
				return false;
			}

			public ITeamRepository getTeamRepository() {
				return (ITeamRepository) buildDefinition.getOrigin();
			}

			public List<IBuildProperty> getOriginalBuildProperties() {
				return originalProperties;
			}

			public IBuildEngine getHandlingEngine() {
				return null;
			}

			public IBuildResult getBuildResult() {
				return null;
			}

			public IBuildRequest getBuildRequest() {
				return null;
			}

			public IBuildDefinition getBuildDefinition() {
				return buildDefinition;
			}

			public void addWarningMessage(Object id, String warningMessage) {
			}

			public void addErrorMessage(Object id, String errorMessage) {
			}
    	};
    }

}
