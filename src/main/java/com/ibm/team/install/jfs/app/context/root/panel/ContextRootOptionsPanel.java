package com.ibm.team.install.jfs.app.context.root.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.team.install.jfs.check.options.util.JfsAppData;
import com.ibm.team.install.jfs.check.options.util.JfsAppDataManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A custom panel for selecting migration options.
 * 
 * Migration option are shown and stored as pairs of Context Root value and Application name.  
 * If we are migrate from a 2.x application then the 2.x default context root is used for that application.  
 */
public class ContextRootOptionsPanel extends CustomPanel
{

	/**
	 * Comes from the installer UI in createControl; every section and button is created through
	 * it.
	 */
	private FormToolkit toolkit;

	private ScrolledForm form;

	private Composite formBody;

	private Link infocenterLink;

	private Section selectMigrateOptionsSection;

	private Section contextRootValuesSection;

	private Table contextRootValuesTable;

	private Label contextRootValuesTableLabel; 

	/**
	 * Gates the table's selection listener, so cells can be edited only while the custom context
	 * roots option is selected. Every other option and every rebuild set it back to false.
	 */
	private boolean isSelectingCustomContextRoots = false;

	private TableEditor tableEditor;

	/**
	 * Maps app id to its table row so setContextRoots can refresh the shown values. It is cleared
	 * and refilled on each rebuild. Apps hidden from the UI have no entry.
	 */
	Hashtable<String, TableItem> tableItems = new Hashtable<String, TableItem>();

	/**
	 * Profile key flagging that the context roots have been overridden.
	 */
	public static final String PROFILE_KEY_CONTEXT_ROOT_OVERRIDE = "user.com.ibm.team.install.context-root-override"; //$NON-NLS-1$

	public static final String HREF_UPGRADE = "HREF_UPGRADE"; //$NON-NLS-1$
	public static final String HREF_SILENT_INSTALL = "HREF_SILENT_INSTALL"; //$NON-NLS-1$
	public static final String INFO_CENTER_URL_UPGRADE = "http://help.example/install/topics/upgrade_overview.html"; //$NON-NLS-1$
	public static final String INFO_CENTER_URL_SILENT_INSTALL = "http://help.example/install/topics/command-line_installation.html"; //$NON-NLS-1$

	/**
	 * The constructor
	 */
	public ContextRootOptionsPanel()
	{
		super(Messages.MigrationPanel_Title);
	}

	/**
	 * Called from the install UI framework to build the UI
	 * 
	 * @param parent The parent composite
	 */
	@Override
	public void createControl(Composite parent)
	{
		IAdaptable adaptable = getCustomPanelData();
		IAgentUI agentUI = (IAgentUI) adaptable.getAdapter(IAgentUI.class);
		toolkit = agentUI.getFormToolkit();

		form = toolkit.createScrolledForm(parent);

		formBody = form.getBody();
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 5;
		gridLayout.numColumns = 1;
		formBody.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		formBody.setLayoutData(gridData);

		form.pack();

		setControl(form);
	}

	/**
	 * Called from the install UI framework to display the UI
	 * 
	 * @param visible True if visible
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// The content is rebuilt every time the panel is shown, so returning to it resets the
		// choice to No Migration and rewrites the defaults into the profile.
		if (visible)
		{
			rebuildControl();	
			// The new children are added after the initial pack, so formBody must lay them out
			// again.
			formBody.layout();
		}

		super.setVisible(visible);
	}

	/**
	 * Called when the panel is made active and builds the UI components
	 */
	private void rebuildControl()
	{
		// Widgets from the previous showing are disposed first; otherwise each visit would add
		// another copy under formBody.
		if (infocenterLink != null) {
			infocenterLink.dispose();
		}
		if (selectMigrateOptionsSection != null) {
			selectMigrateOptionsSection.dispose();
		}
		if (contextRootValuesSection != null) {
			contextRootValuesSection.dispose();
		}
		if (contextRootValuesTable != null) {
			contextRootValuesTable.dispose();
		}
		if (contextRootValuesTableLabel != null) {
			contextRootValuesTableLabel.dispose();
		}
		isSelectingCustomContextRoots = false;
		// The Text editor is disposed before the TableEditor because disposing a TableEditor does
		// not dispose its editor control.
		if (tableEditor != null) {
			disposeTableEditor();
			tableEditor.dispose();
		}

		/* ---------------------------------------------------------------------------
		 * Static information about how to migrate 
		 * ---------------------------------------------------------------------------
		 */
		infocenterLink = new Link(formBody, SWT.WRAP);		
		
		GridData infocenterLinkLayout = new GridData ();
		infocenterLinkLayout.widthHint = 100;
		infocenterLinkLayout.horizontalAlignment = GridData.FILL;
		infocenterLink.setLayoutData(infocenterLinkLayout);
		infocenterLink.setText(Messages.MigrationPanel_InformationLinkText);
		infocenterLink.addListener(SWT.Selection, new Listener()
		{
			
			@Override
			public void handleEvent(Event event)
			{
				if(HREF_UPGRADE.equals(event.text))
				{
					showURL( INFO_CENTER_URL_UPGRADE );
				}
				else if (HREF_SILENT_INSTALL.equals(event.text))
				{
					showURL( INFO_CENTER_URL_SILENT_INSTALL );
				}
			}
		});
		

		/* ---------------------------------------------------------------------------
		 * Migration Options Section
		 * ---------------------------------------------------------------------------
		 */
		final IProfile profile = getProfile();
		// Known apps come from the profile's installed apps plus the apps of every job. The
		// resulting array drives both the radio buttons and the table.
		IAgentJob []agentJobs = getAgentJobs();
		final JfsAppDataManager appDataManager = new JfsAppDataManager();
		appDataManager.registerInstalledApps(profile);
		for(IAgentJob job : agentJobs)
		{
			appDataManager.registerInstallingApps(job,profile);
		}
		final JfsAppData[] jfsAppDataInstalling = appDataManager.getAppData(false);

		selectMigrateOptionsSection = toolkit.createSection(formBody, 
				Section.TITLE_BAR);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		selectMigrateOptionsSection.setLayoutData(gridData);

		selectMigrateOptionsSection.setText(Messages.MigrationPanel_SelectOptions);

		Composite radioButtonComposite = toolkit.createComposite(selectMigrateOptionsSection);
		GridLayout radionButtonGridLayout = new GridLayout();
		radionButtonGridLayout.verticalSpacing = 5;
		radioButtonComposite.setLayout(radionButtonGridLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		radioButtonComposite.setLayoutData(gridData);

		final Button noMigrationButton = toolkit.createButton(radioButtonComposite, Messages.MigrationPanel_NoMigration, SWT.RADIO);
		noMigrationButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// hide any active editors 
				disposeTableEditor();
				// update Values Panel with selection
				if (contextRootValuesTableLabel != null) {
					contextRootValuesTableLabel.setText(Messages.MigrationPanel_AppContextRootValues);
				}
				// A null app id means no app takes its 2.x default, so every app goes back to its
				// current default context root.
				setContextRoots(profile, jfsAppDataInstalling,null);
				validateContextRootUsage(appDataManager, profile, true);

				isSelectingCustomContextRoots = false;
			}
		});

		/*
		 * Populate Context Roots section with available JFS 2.0 apps
		 */
		for ( final JfsAppData jfsAppData : jfsAppDataInstalling )
		{
			// Don't provide a 2.x default if the app has never been a 2.x app
			String defaultContextRoot2x = jfsAppData.getDefaultContextRoot2x();
			// Only apps with a non-empty 2.x default get a migration option.
			if ( defaultContextRoot2x != null && !defaultContextRoot2x.equals("") )
			{
				String productName = jfsAppData.getProductName();
				String buttonLabel = Messages.bind( Messages.MigrationPanel_MigrationFrom2xApp, productName );

				Button radioButton = toolkit.createButton(radioButtonComposite,
						buttonLabel, SWT.RADIO);
				radioButton.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// hide any active editors
						disposeTableEditor();
						// update Values Panel with selection
						if (contextRootValuesTableLabel != null) {
							contextRootValuesTableLabel.setText(Messages.MigrationPanel_AppContextRootValues);
						}
						
						// Only this app takes its 2.x default; all the others are reset to their
						// current defaults.
						setContextRoots(profile, jfsAppDataInstalling,jfsAppData.getAppId());
						validateContextRootUsage(appDataManager, profile, false);

						isSelectingCustomContextRoots = false;							
					}
				});
			}
		}


		// This option writes nothing to the profile. It keeps the values last applied and only
		// turns on cell editing.
		final Button selectCustomContextRootsButton = toolkit.createButton(radioButtonComposite, Messages.MigrationPanel_SelectCustomContextRoots, SWT.RADIO);
		selectCustomContextRootsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// hide any active editors 
				disposeTableEditor();

				// update Values Panel with selection
				if (contextRootValuesTableLabel != null) {
					contextRootValuesTableLabel.setText(Messages.MigrationPanel_AppContextRootValues_EditCustomValues);
				}
				
				// indicate we are in custom mode for use in values table
				isSelectingCustomContextRoots = true;
			}
		});


		selectMigrateOptionsSection.setClient(radioButtonComposite);


		/* ---------------------------------------------------------------------------
		 * Context Root Values Section
		 * ---------------------------------------------------------------------------
		 */

		contextRootValuesSection = toolkit.createSection(formBody, 
				Section.TITLE_BAR);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		contextRootValuesSection.setLayoutData(gridData);
		contextRootValuesSection.setText(Messages.MigrationPanel_AppContextRootValuesDesc);

		Composite contextRootValuesComposite = toolkit.createComposite(contextRootValuesSection);
		GridLayout contextRootValuesGridLayout = new GridLayout();
		contextRootValuesGridLayout.verticalSpacing = 5;
		contextRootValuesComposite.setLayout(contextRootValuesGridLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		contextRootValuesComposite.setLayoutData(gridData);

		contextRootValuesTableLabel = toolkit.createLabel(contextRootValuesComposite, Messages.MigrationPanel_AppContextRootValues);


		contextRootValuesSection.setClient(contextRootValuesComposite);

		contextRootValuesTable = toolkit.createTable(contextRootValuesComposite, SWT.SINGLE);
		// Any row selection is cleared whenever the table repaints, so the edited row is marked
		// only by the overlaid Text.
		contextRootValuesTable.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				if(e.getSource() instanceof Table) {
					Table table = (Table)e.getSource();
					if(!table.isDisposed()) {
						// deselect items on repaint
						table.deselectAll();
					}
				}
			}

		});

		gridData = new GridData(GridData.BEGINNING);
		gridData.verticalIndent = 5;
		contextRootValuesTable.setLayoutData(gridData);
		contextRootValuesTable.setHeaderVisible(false);
		contextRootValuesTable.setLinesVisible(false);

		// Column 0 holds the context root, the only editable cell; column 1 holds the app name.
		TableColumn column1 = new TableColumn(contextRootValuesTable,
				SWT.LEFT);
		column1.setWidth(100);

		TableColumn column2 = new TableColumn(contextRootValuesTable,
				SWT.LEFT);
		column2.setWidth(400);


		// One TableEditor serves the whole table; its editor control is replaced on each row
		// selection.
		tableEditor = new TableEditor(contextRootValuesTable);
		tableEditor.horizontalAlignment = SWT.LEFT;
		tableEditor.grabHorizontal = true;
		tableEditor.minimumWidth = 100;

		contextRootValuesTable.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Outside custom mode, clicks change nothing, because the values come from the
				// chosen radio option.
				if ( !isSelectingCustomContextRoots ) {
					return;
				}
				// hide any active editors 
				disposeTableEditor();
				final TableItem selItem = (TableItem)e.item;
				if (selItem == null) {
					return;
				}

				// Starts from the row's current context root, which is selected in full so that
				// typing replaces it.
				final Text newEditor = new Text(contextRootValuesTable, SWT.NONE);
				// now place into the editor field
				newEditor.setText(selItem.getText(0));
				// setup listener to update model when it changes
				newEditor.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent me) {
						// Reads from the TableEditor, so the change goes to the row the editor is
						// attached to. Each keystroke writes the profile and revalidates, so
						// errors appear while typing.
						Text text = (Text)tableEditor.getEditor();
						TableItem item = tableEditor.getItem();
						String newText = text.getText();
						item.setText(0, newText);
						// Must use the same key as the setData call when the row is created.
						JfsAppData data = (JfsAppData)item.getData("jfsAppData");
						setContextRoot(profile,data,newText);
						validateContextRootUsage(appDataManager, profile, false);
					}
				});
				// place the selected cell value into the editor
				newEditor.selectAll();
				newEditor.setFocus();
				tableEditor.setEditor(newEditor, selItem, 0);								
			}
		});

		/*
		 * Populate Context Roots Values Table with JFS 2.0 apps
		 */
		tableItems.clear();
		for ( JfsAppData jfsAppData : jfsAppDataInstalling )
		{
			// Apps flagged as hidden are not shown in the table
			String contextRootHideInUI = jfsAppData.getContextRootHideInUI();
			// Only the exact string "true" hides an app. Hidden apps still get profile values from
			// setContextRoots; they just have no row.
			if ("true".equals(contextRootHideInUI)) { //$NON-NLS-1$
				continue;
			}
			
			TableItem item = new TableItem(contextRootValuesTable, SWT.NONE);
			String defaultContextRoot = jfsAppData.getDefaultContextRoot();
			String appName = jfsAppData.getAppName();
			item.setText( new String[] { defaultContextRoot , appName } );
			item.setData("jfsAppData", jfsAppData); 
			tableItems.put(jfsAppData.getAppId(), item);
		}

		// Select No Migration Option & reflect the values of the table
		noMigrationButton.setSelection(true);
		setContextRoots(profile, jfsAppDataInstalling, null);
		validateContextRootUsage(appDataManager, profile, true);
	}

	/**
	 * Validates values used for context roots of JFS apps
	 * @param profile The current profile 
	 * @param autoCorrect Currently unused
	 */
	private void validateContextRootUsage(JfsAppDataManager appDataManager, IProfile profile, boolean autoCorrect) {
		// Invalid values are checked before conflicts, and only the first problem found is
		// reported. An incomplete page blocks moving on.
		String invalidContextRoot = appDataManager.checkForInvalidContextRoots(profile);
		if (invalidContextRoot != null) {
			String invalidContextRootMessage = Messages.bind( Messages.MigrationPanel_ContextRootInvalid, invalidContextRoot);
			setErrorMessage(invalidContextRootMessage);
			setPageComplete(false);
			return;
		}
		String contextRootConflict = appDataManager.checkForContextRootConflicts(profile);
		if (contextRootConflict != null) {
			String contextRootConflictMessage = Messages.bind( Messages.MigrationPanel_ContextRootConflict, contextRootConflict);
			setErrorMessage(contextRootConflictMessage);
			setPageComplete(false);
			return;
		}	
		// Reached only when both checks pass.
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Closes the active Table Editor (of context root text) if 
	 * one exists.
	 */
	private void disposeTableEditor()
	{
		if( tableEditor != null )
		{
			Control oldEditor = tableEditor.getEditor();
			if (oldEditor != null)
			{
				oldEditor.dispose();
			}    			
		}
	}

	/**
	 * Override to use installer page complete state in the event of validation errors
	 */
	@Override
	public boolean isPageComplete() 
	{		
		boolean isPageComplete = super.isPageComplete();
		return isPageComplete;
	}

	/**
	 * Called by the panel system initiated by the Next or Finish operations
	 * 
	 * 
	 * @param monitor The progress monitor
	 * @return The status
	 */
	@Override
	public IStatus performFinish(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}

	/**
	 * Called by the framework to indicate whether you should not be displayed.
	 * 
	 * @return True to not be displayed
	 */
	public boolean shouldSkip()
	{
		// Do we have any JFS apps?
		IAgentJob []agentJobs = getAgentJobs();
		JfsAppDataManager appDataManager = new JfsAppDataManager();
		for(IAgentJob job : agentJobs)
		{
			appDataManager.registerInstallingApps(job);
		}
		final JfsAppData[] jfsAppDataInstalling = appDataManager.getAppData(false);
		// The panel is skipped when no job brings any app data.
		if ( jfsAppDataInstalling.length == 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Return the profile for the install
	 * 
	 * @return The profile
	 */
	private IProfile getProfile()
	{
		IAdaptable adaptable = getCustomPanelData();

		// A profile supplied by the panel data wins. Otherwise the first job with an associated
		// profile is used, and null is returned when there is none.
		IProfile profile = (IProfile) adaptable.getAdapter(IProfile.class);
		if (profile != null)
		{
			return profile;
		}

		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		if (agentJobs == null)
		{
			return null;
		}

		for (IAgentJob job : agentJobs)
		{
			IProfile intendedProfile = job.getAssociatedProfile();
			if (intendedProfile != null)
			{
				return intendedProfile;
			}
		}

		return null;
	}

	private IAgentJob[] getAgentJobs()
	{
		IAdaptable adaptable = getCustomPanelData();

		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		if (agentJobs == null)
		{
			// An empty array lets callers loop without a null check.
			return new IAgentJob[0];
		}

		return agentJobs;
	}

	/**
	 * Set the context root for the given JFS app 
	 * @param jfsAppData The jfs app
	 * @param contextRoot The context root to store in the profile
	 */
	private void setContextRoot(IProfile profile, JfsAppData jfsAppData, String contextRoot )
	{
		// Any manual edit marks the context roots as overridden.
		profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_OVERRIDE, "true"); //$NON-NLS-1$
		String contextRootProfileKey = jfsAppData.getContextRootProfileKey();
		profile.setUserData(contextRootProfileKey, contextRoot);	
	}

	/**
	 * Set the context root for the given JFS apps 
	 * @param jfsAppData
	 */	
	private void setContextRoots(IProfile profile, JfsAppData[] jfsAppData, String defaultContextRoot2xAppId )
	{
		for (JfsAppData appData : jfsAppData) {
			// The override flag is written only when at least one app is present.
			profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_OVERRIDE, "true"); //$NON-NLS-1$
			String contextRootProfileKey = appData.getContextRootProfileKey();
			String defaultContextRoot;
			// equals with a null id is false, so a null id gives every app its current default.
			if ( appData.getAppId().equals(defaultContextRoot2xAppId)  ){
				// The app being migrated from 2.x keeps its 2.x default
				defaultContextRoot = appData.getDefaultContextRoot2x();
			} else {
				defaultContextRoot = appData.getDefaultContextRoot();
			}
			profile.setUserData(contextRootProfileKey, defaultContextRoot);
			TableItem tableItem = tableItems.get(appData.getAppId());
			// Hidden apps have no row, so they get only the profile value.
			if (tableItem != null) {
				tableItem.setText(new String[] { defaultContextRoot , appData.getAppName() });
			}

		}
	}

	public ILogger getIMLogger()
	{
		return IMLogger.getLogger( getClass().getName() );
	}

	/*
	 * Launch & Open the given URL
	 */
	private void showURL(String urlName)
	{

		URL url = null;
		try
		{
			// Parsed only to check the string and to give the browser fallback a URL; launching
			// the program uses the raw string.
			url = new URL(urlName);
		}
		catch (MalformedURLException e1)
		{
			// Would indicate a coding error, check that all the supplied URLs are valid.
			// Give up if we have a Bad URL
			return;			
		}

		try
		{
			// The operating system's handler is tried first; the workbench external browser is
			// used only when that launch reports failure.
			boolean canOpenEditor = Program.launch(urlName);
			if(!canOpenEditor)
			{
				IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
				IWebBrowser browser = support.getExternalBrowser();
				browser.openURL(url);
			}
		}
		catch(PartInitException e)
		{
			// The URL could not be opened; ignore
		}
	}

}
