/*
 * Shows the synchronized streams of the chosen Jazz repository and team area in a table, and
 * offers toolbar, menu and context actions on the selected streams. A StackLayout switches between
 * that table and a page of setup links, which is shown when no team area has been chosen.
 * createPartControl builds both pages, creates the actions and then calls initJazzInfo, which
 * decides whether to fill the table now, wait for a repository login, or show the links. Long
 * operations run in background Jobs, and widget updates are sent back to the display thread.
 * Events from ClearCaseInteropManager and login and logout callbacks add or update rows and start
 * or cancel per-stream polling jobs, which poll until a stream's synchronization finishes and then
 * refresh the component sync model.
 */
package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.EventTypes;
import com.ibm.team.connector.scm.cc.ide.ui.IInteropObject;
import com.ibm.team.connector.scm.cc.ide.ui.IInteropStatus;
import com.ibm.team.connector.scm.cc.ide.ui.INotifyEventListener;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.NotifyEvents;
import com.ibm.team.connector.scm.cc.ide.ui.ViewManager;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnContentProvider;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnTableViewer;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnViewerLabelProvider;
import com.ibm.team.connector.scm.cc.ide.ui.editor.SyncStreamEditor;
import com.ibm.team.connector.scm.cc.ide.ui.editor.SyncStreamEditorInput;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.ClearCaseImportWizard;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.StartPage;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.Preferences;

/**
 * Serves three roles: it writes status text for the table columns helper (IStatusLine), receives
 * ClearCaseInteropManager notifications (INotifyEventListener), and acts as a login participant so
 * it can react when the chosen repository logs in or out.
 */
public class SyncStreamView extends ViewPart
    implements SyncStreamTableColumns.IStatusLine, 
    INotifyEventListener, ITeamRepository.ILoginParticipant
{
	//
	// CLASS CONSTANTS
	//
	private static final int MILLIS_PER_SECOND      = 1000;
	/**
	 * Number of seconds a monitoring job sleeps between two status polls of a stream that has not
	 * finished.
	 */
	private static final int SECONDS_TO_WAIT        = 10;
	/**
	 * Poll delay in milliseconds: 1000 * 10 = 10000 ms, passed to Thread.sleep in
	 * continuouslyUpdateStream.
	 */
	private static final int WAIT_INTERVAL          = MILLIS_PER_SECOND * SECONDS_TO_WAIT;
	//
	// MEMBERS
	//
	private ScmConnTableViewer  m_viewer;
	private Action              m_addAction;
	private Action              m_syncAction;
	private Action              m_refreshAction;
	private Action              m_importRootsAction;
	private Action              m_changeJazzRepoAction;
	/**
	 * Parent of both pages; its StackLayout shows only one child at a time, the table or the link
	 * composite.
	 */
	private Composite 			m_parentComposite;
	/**
	 * Kept so setTopComposite can change topControl and lay out the parent again.
	 */
	private StackLayout			m_stackLayout;
	/**
	 * Page holding the help text and setup hyperlinks, shown when no team area is known.
	 */
	private Composite			m_linkComposite;
	/**
	 * Names the two pages that setTopComposite can bring to the top.
	 */
	private static enum composites 
	{
	    /**
	     * Maps to the viewer's Table control.
	     */
	    TABLE_COMPOSITE,
        /**
         * Maps to m_linkComposite.
         */
        LINK_COMPOSITE
	}
	/**
	 * Repository and team area the table shows; refreshTable passes it as the viewer input. It
	 * stays null until a team area is chosen, and updateSyncStreamsFound reads it without a null
	 * check.
	 */
	private JazzInfo            m_jazzInfo = null;
    /**
     * Backs the workbench Properties command for the selection; enabled only for exactly one
     * stream.
     */
    private PropertyDialogAction m_propertyAction;
    private Action 				m_syncHistoryAction;
    private Action 				m_openBuildDefinitionAction;
    private Action 				m_openLatestBuildDetailsAction;
    private Action              m_restartSyncEngineAction;
    private Action              m_deleteSyncStreamAction;
    /**
     * Set to true just before a refresh at startup or after login, so that the next
     * updateSyncStreamsFound starts monitoring every unfinished stream once and then clears it.
     */
    private boolean             m_bViewStarting;
    /**
     * Opens the SyncStreamEditor for a single selected stream; it appears only in the context
     * menu.
     */
    private Action              m_openEditorAction;


	//
	// IMPLEMENTATION
	//
	public void createPartControl(
			Composite parent) 
	{
        // Fetches the configuration-scope preference node for this view, keyed by plug-in ID and
        // class name (see getConfigPrefs).
        Preferences prefs = getConfigPrefs();
        prefs.absolutePath();

        //   Create the parent 'page book'
        m_parentComposite = new Composite( parent, SWT.NONE );
        // FILL_BOTH lets the stack take all the space the view gives it.
        m_parentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	// A StackLayout draws only its topControl, so both pages can live in the same parent and
    	// be swapped without being rebuilt.
    	m_stackLayout = new StackLayout();
    	m_parentComposite.setLayout(m_stackLayout);
        
        //   Create the setup link composite
        m_linkComposite = new Composite( m_parentComposite, SWT.NONE );
        // A single-column GridLayout stacks the description label and the three links vertically.
        m_linkComposite.setLayout(new GridLayout());
        m_linkComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Uses the list background colour so the link page matches the table page it replaces.
        m_linkComposite.setBackground(m_linkComposite.getDisplay().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND));
        
        // The links are built before initActions runs, but their listeners only use the actions
        // when clicked, and by then initActions has already run.
        createSetupLinks(m_linkComposite);

        //   Create the sync stream table viewer composite
        m_viewer = new ScmConnTableViewer(m_parentComposite, 
                SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION );

        // One SyncStreamTableColumns instance feeds both the label provider and the content
        // provider, and it gets this view as its status line.
        Table table = m_viewer.getTable(); 
        SyncStreamTableColumns columns = new SyncStreamTableColumns( m_viewer, this );
        columns.createTableColumns( table );
        m_viewer.setLabelProvider( new ScmConnViewerLabelProvider( columns ) );
        m_viewer.setContentProvider( new ScmConnContentProvider( columns ) );
        // A null input leaves the table empty until refreshTable sets m_jazzInfo as the input.
        m_viewer.setInput( null );
        // Set up toolbar buttons and local menu
        initActions();
        // The toolbar, local menu and context menu all add the action fields that initActions
        // fills, so they must come after it. initActions in turn needs m_viewer for the
        // PropertyDialogAction, so the viewer must be created first.
        initToolbarButtons();
        initLocalMenu();
        initContextMenu();
        // Register the property action as the global properties handler
        this.getViewSite().getActionBars().setGlobalActionHandler( 
                ActionFactory.PROPERTIES.getId(), 
                m_propertyAction );
        // Recomputes action enablement on every selection change so the toolbar and menus always
        // match the current selection.
        m_viewer.getTable().addSelectionListener( new SelectionAdapter() 
        {
            public void widgetSelected(
                    SelectionEvent e ) 
            {
                setActionsEnablement();
            }
        });
        // Allow the return or enter key to open the 'launch latest build details page'
        m_viewer.getTable().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(
                    KeyEvent event ) 
            {
                // stateMask is compared exactly, so only Enter with Alt alone is ignored. Plain
                // Enter, or Enter with Alt plus another modifier, opens the latest sync details.
                if ( ( event.keyCode == SWT.CR ) && ( event.stateMask != SWT.ALT ) ) 
                {
                    openLatestBuildDetails();
                }
                
                // Delete asks for confirmation and then deletes the selected streams in a
                // background job (see deleteSyncStreams).
                if ( event.keyCode == SWT.DEL )
                {
                    // Allow the Delete key to delete the currently selected streams
                    deleteSyncStreams();
                }
            }
        });
        // Allow double-click openings
        m_viewer.getTable().addMouseListener( new MouseAdapter()
        {
           // Double-clicking a row does the same as the default context menu item, opening the
           // latest sync details.
           public void mouseDoubleClick(MouseEvent e) 
           {
               openLatestBuildDetails();
           }
        } );
        
        // This should get changed if there is no Jazz repo info or an invalid one
        setTopComposite(composites.TABLE_COMPOSITE);
        
        // Jazz info is read only when the plug-in bundle is ACTIVE. Otherwise the table page stays
        // on top and empty, and m_jazzInfo stays null.
        if (InteropPlugin.getDefault().getPluginState() == Bundle.ACTIVE)
        {
            initJazzInfo();
        }
        
        // View is up and running.  Set our initial actions enablement
        setActionsEnablement();
        // Registers for manager notifications. dispose removes the registration again.
        ClearCaseInteropManager.getInstance().addNotifyEventsListener( this );
		getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().setHelp(m_parentComposite, 
				"com.ibm.team.connector.scm.cc.ide.ui.sync_view"); //$NON-NLS-1$
	}
		
	/**
	 * Adds the seven toolbar actions in the order they appear left to right.
	 */
	private void initToolbarButtons()
	{
	    IToolBarManager toolMgr = getViewSite().getActionBars().getToolBarManager();
	       
	    toolMgr.add( m_addAction );
	    toolMgr.add( m_syncAction );
	    toolMgr.add( m_importRootsAction );
	    toolMgr.add( m_syncHistoryAction );
	    toolMgr.add( m_changeJazzRepoAction );
	    toolMgr.add( m_refreshAction );
	    toolMgr.add( m_deleteSyncStreamAction );
    }

    /**
     * Adds the view's pull-down menu, which holds only the actions that do not depend on a
     * selection.
     */
    private void initLocalMenu() {
        IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();

        menuMgr.add( m_addAction );
        menuMgr.add( m_changeJazzRepoAction );
        menuMgr.add( m_refreshAction );
    }

    /**
     * Gives focus to the page-book parent and not to the table itself.
     */
    public void setFocus() {
        m_parentComposite.setFocus();
    }

    /**
     * Posts the update with asyncExec, so it can be called from background jobs; the text becomes
     * the view's content description line.
     */
    public void writeToStatusLine(
            final String text) {
        Display.getDefault().asyncExec( new Runnable()
        {
            public void run() {
                setContentDescription(text);
            }
        });
   }


    /**
     * Runs on the display thread: shows the team area and repository names from m_jazzInfo,
     * refreshes enablement and, on the first call after a startup or login refresh, starts
     * monitoring all unfinished streams.
     */
    public void updateSyncStreamsFound() {

        Display.getDefault().asyncExec( new Runnable()
        {
            public void run() {
                String text = NLS.bind(Messages.SyncStreamView_CC_WORKSPACES_FOUND_STATUS_LINE_MSG, 
                        m_jazzInfo.getProcessAreaDisplayName(), 
                        m_jazzInfo.getRepoDisplayName());
                writeToStatusLine(text);
                setActionsEnablement();
                
                // Both this code and continuouslyUpdateAllUnfinishedStreams clear the flag, so
                // monitoring is started only once per refresh.
                if (m_bViewStarting)
                {
                    continuouslyUpdateAllUnfinishedStreams();
                    m_bViewStarting = false;
                }
            }
        });
    }
  
    /**
     * Fills the setup page with a wrapping description and three hyperlinks: launch help, run the
     * import wizard, and choose a team area.
     */
    private void createSetupLinks(Composite parent)
    {
        // Put up some help text:
        Label description = new Label(parent, SWT.WRAP);
        GridData gridData = new GridData();
        description.setLayoutData(gridData);
        description.setBackground(parent.getBackground());
        description.setText(
               Messages.SyncStreamView_SETUP_NO_TEAM_AREA_CHOSEN_MSG_LABEL);

        // Make sure the description label follows the size of the parent composite:
        // else, with a wrapping label the size will not change, and the dialog will not
        // shrink.
        parent.addListener(SWT.Resize, new Listener() {
        	// Without a width hint, a wrapping label keeps its first size. Copying the parent's
        	// width (for example 400 px gives widthHint 400) lets the text rewrap as the view
        	// grows or shrinks.
        	public void handleEvent(Event event) {
        	        int w = parent.getSize().x;
        	        GridData data = new GridData();
        	        data.widthHint = w;
        	        description.setLayoutData(data);
        	  }
        });
        
        // First link: opens a help topic through the plug-in's help system.
        Link link = new Link(parent, SWT.NONE);
        link.setBackground(parent.getBackground());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
        // Caps the link's preferred width at 500 px so its text wraps instead of forcing a wide
        // layout.
        gridData.widthHint = 500;
        link.setLayoutData(gridData);
        link.setText(Messages.SyncStreamView_LAUNCH_CCSYNC_HELP_HYPERLINK);	
        link.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent event) {
               InteropPlugin.getDefault().getHelpSystem().displayHelp(
                       "com.ibm.team.connector.scm.cc.ide.ui.launch_ccsync_steps_help"); //$NON-NLS-1$
        	}
        });
        
        // Second link: runs the same import wizard as the toolbar's add action.
        link = new Link(parent, SWT.NONE);
        link.setBackground(parent.getBackground());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.widthHint = 500;
        link.setLayoutData(gridData);
        link.setText(Messages.SyncStreamView_IMPORT_CC_DATA_HYPERLINK);	
        link.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent event) {
               m_addAction.run();
        	}
        });

        // Third link: lets the user pick a repository and team area; on OK the table is refreshed
        // and brought to the top.
        link = new Link(parent, SWT.NONE);
        link.setBackground(parent.getBackground());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.widthHint = 500;
        link.setLayoutData(gridData);
        link.setText(Messages.SyncStreamView_CHOOSE_TEAM_AREA_HYPERLINK);	
        link.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent event) {
        		promptForNewJazzInfo();
        	}
        });                            

        
    }
  
    /**
     * TABLE_COMPOSITE maps to the viewer's Table control; any other value maps to the link page.
     */
    private void setTopComposite(composites topComposite)
    {
    	Control topControl = null;
    	if (topComposite == composites.TABLE_COMPOSITE)
    	{
    		topControl = m_viewer.getTable();
    	}
    	else
    	{
    		topControl = m_linkComposite;
    	}
    	
    	// Changing topControl alone does not repaint; calling layout on the parent makes the
    	// StackLayout show the new top control.
    	m_stackLayout.topControl = topControl;
		m_parentComposite.layout();
	}

    /**
	 * Returns the preference settings for this config.
	 * 
	 * @return IEclipsePreferences
	 */
	protected IEclipsePreferences getConfigPrefs() {
		
		// Reads the node from ConfigurationScope, so settings are shared across workspaces of one
		// installation rather than stored per workspace.
		IEclipsePreferences prefs;
	
		// The node where preferences are to be stored
		ConfigurationScope scope = new ConfigurationScope();
		// The node path is the plug-in ID, a slash, and the fully qualified name of this class.
		IEclipsePreferences node = scope.getNode( InteropPlugin.getID()+'/'+getClass().getName());
		prefs = node;
	
		return prefs;
	}

    /**
     * Builds the table's context menu and registers it with the site, so other plug-ins can
     * contribute to it.
     */
    private void initContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // With remove-all-when-shown, the menu is emptied before each display and refilled by
        // fillContextMenu, so it never holds stale items.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(m_viewer.getTable());
        // When the menu opens, the item whose text equals the open-latest-details label becomes
        // the default (highlighted) item. If the label text changes, no item becomes the default.
        menu.addMenuListener(new MenuAdapter()
        {
          public void menuShown(MenuEvent e)
          {
            Menu menu = ( Menu )e.widget;
            MenuItem [] items = menu.getItems();

            for ( MenuItem item : items ) 
            {
              if ( item.getText().equals( 
                      Messages.SyncStreamView_OPEN_LATEST_SYNC_DETAILS_ACTION ) )
              {
                menu.setDefaultItem ( item );
                break;
              }
            }
          }
        });
        m_viewer.getTable().setMenu(menu);
        // Registering with the viewer's selection provider lets object contributions from other
        // plug-ins target the selected streams.
        getSite().registerContextMenu(menuMgr, m_viewer.getSelectionProvider());
    }

    /**
     * Disposes any SWT items still on the menu and then adds the actions in a fixed order, with
     * separators and a standard additions group at the end.
     */
    private void fillContextMenu(IMenuManager manager) {
        Menu menu = ((MenuManager) manager).getMenu();

        if (null != menu) {
            MenuItem[] items = menu.getItems();
            for (int i = 0; i < items.length; ++i) {
                items[i].dispose();
            }
        }
        manager.add(m_syncAction);
        manager.add( m_importRootsAction );
        manager.add( new Separator() );
        manager.add( m_openEditorAction );
        manager.add( m_syncHistoryAction );
        manager.add( m_openLatestBuildDetailsAction );        
        manager.add( m_openBuildDefinitionAction );
        manager.add( m_restartSyncEngineAction );
        manager.add( new Separator() );
        manager.add( m_deleteSyncStreamAction );
        manager.add( new Separator() );
        manager.add( m_propertyAction );
        // Other plug-ins can add actions here
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    // Enable or disable the actions according to the current selection
    private void setActionsEnablement() {
        // Derives all enablement from the current selection; getSyncStreamSelections returns an
        // empty array, not null, when nothing is selected.
        ISynchronizedStream[] streams = getSyncStreamSelections();
        boolean bSomethingSelected = (streams != null) && (streams.length > 0);
        boolean bExactlyOneStream = (streams != null) && (streams.length == 1);
        // Import Roots needs exactly one stream whose status is finished and which is either not
        // import-only or can run on this machine's sync host. For example, one finished
        // import-only stream on an incompatible host leaves the action disabled.
        boolean bOneStreamAndSyncFinishedAndHostMatches = bExactlyOneStream && streams[0].getStatus().isFinishedState()
        		&& (!streams[0].isImportOnly() || streams[0].isCurrMachineCompatibleWithSyncHost());
        // Something is selected, we could at least synchronize some objects
        m_syncAction.setEnabled( bSomethingSelected );
        // Allow Import Roots only for exactly one finished stream on a compatible host
        m_importRootsAction.setEnabled( bOneStreamAndSyncFinishedAndHostMatches );
        // Actions that act on a single stream are enabled only when exactly one is selected;
        // synchronize, restart and delete accept any non-empty selection.
        m_syncHistoryAction.setEnabled( bExactlyOneStream );
        m_openBuildDefinitionAction.setEnabled( bExactlyOneStream );
        m_openLatestBuildDetailsAction.setEnabled( bExactlyOneStream );
        m_restartSyncEngineAction.setEnabled( bSomethingSelected );
        m_deleteSyncStreamAction.setEnabled( bSomethingSelected );
        m_propertyAction.setEnabled( bExactlyOneStream );
        m_openEditorAction.setEnabled( bExactlyOneStream );
    }

    /**
     * Creates every action field with its text, tooltip and icon. Each action's run method only
     * delegates to a private method of this view.
     */
    private void initActions() {
        // Opens the import wizard at its default page without a selected stream, then refreshes
        // enablement once the modal dialog closes.
        m_addAction = new Action() {
            public void run() {
                IWorkbenchWindow window = ViewManager.getActiveWorkbenchWindow();
                ClearCaseImportWizard wizard = new ClearCaseImportWizard(
                        StartPage.DEFAULT_PAGE, true);
                wizard.init(window.getWorkbench(), null);
                WizardDialog dialog = new WizardDialog(getShell(), wizard);
                dialog.open();
                setActionsEnablement();
            }
        };
        m_addAction.setText(Messages.SyncStreamView_RUN_IMPORT_WIZARD_ACTION);
        m_addAction.setToolTipText(Messages.SyncStreamView_RUN_IMPORT_WIZARD_ACTION_TOOLTIP);
        m_addAction.setImageDescriptor( ImagePool.NEW_CCSYNC_STREAM );

        // Synchronizes every selected stream in one background job.
        m_syncAction = new Action() {
            public void run() {
                scheduleSynchronizationForSelections();
            }
        };
        m_syncAction.setText(Messages.SyncStreamView_SYNCHRONIZE_ACTION);
        m_syncAction.setToolTipText(Messages.SyncStreamView_SYNCHRONIZE_ACTION_TOOLTIP);
        m_syncAction.setImageDescriptor( ImagePool.SYNCHRONIZE );

        // Opens the import wizard for the first selected stream; the true argument is not used by
        // importRoots.
        m_importRootsAction = new Action() {
            public void run() {
                importRoots( true );
            }
        };
        m_importRootsAction.setText(Messages.SyncStreamView_IMPORT_CC_PROJECTS_ACTION);
        m_importRootsAction.setToolTipText(Messages.SyncStreamView_IMPORT_CC_PROJECTS_ACTION_TOOLTIP);
        m_importRootsAction.setImageDescriptor( ImagePool.EDIT_PATHS );

        // Clears the table and reloads it from m_jazzInfo.
        m_refreshAction = new Action() {
            public void run() {
                refreshTable();
            }
        };
        m_refreshAction.setText(Messages.SyncStreamView_REFRESH_ACTION);
        m_refreshAction.setToolTipText(Messages.SyncStreamView_REFRESH_ACTION_TOOLTIP);
        m_refreshAction.setImageDescriptor( 
                com.ibm.team.internal.filesystem.ui.ImagePool.REFRESH_ICON );

        // Prompts for a different repository and team area and reloads the table on OK.
        m_changeJazzRepoAction = new Action() {
            public void run() {
                promptForNewJazzInfo();
            }
        };
        m_changeJazzRepoAction.setText(Messages.SyncStreamView_CHANGE_TEAM_AREA_ACTION);
        m_changeJazzRepoAction.setToolTipText(Messages.SyncStreamView_CHANGE_TEAM_AREA_ACTION_TOOLTIP);
        m_changeJazzRepoAction.setImageDescriptor( ImagePool.CHANGE_TEAMAREA );

        m_syncHistoryAction = new Action() {
            public void run() {
                showSyncHistory();
            }
        };
        m_syncHistoryAction.setText(Messages.SyncStreamView_SHOW_SYNC_HISTORY_ACTION);
        m_syncHistoryAction.setToolTipText(Messages.SyncStreamView_SHOW_SYNC_HISTORY_ACTION_TOOLTIP);
        m_syncHistoryAction.setImageDescriptor( 
                com.ibm.team.internal.filesystem.ui.ImagePool.HISTORY_OF_STREAM );

        // The label set here is also the text that the context menu's menuShown listener matches
        // to choose the default item.
        m_openLatestBuildDetailsAction = new Action() {
            public void run() {
                openLatestBuildDetails();
            }
        };
        m_openLatestBuildDetailsAction.setText(Messages.SyncStreamView_OPEN_LATEST_SYNC_DETAILS_ACTION);
        m_openLatestBuildDetailsAction.setToolTipText(Messages.SyncStreamView_OPEN_LATEST_SYNC_DETAILS_ACTION_TOOLTIP);

        m_openBuildDefinitionAction = new Action() {
            public void run() {
                openBuildDefinition();
            }
        };
        m_openBuildDefinitionAction.setText(Messages.SyncStreamView_OPEN_SYNC_SCHEDULE_ACTION);
        m_openBuildDefinitionAction.setToolTipText(Messages.SyncStreamView_OPEN_SYNC_SCHEDULE_ACTION_TOOLTIP);

        m_restartSyncEngineAction = new Action() {
            public void run() {
                restartSyncEngine();
            }
        };
        m_restartSyncEngineAction.setText(Messages.SyncStreamView_START_SYNC_ENGINE_ACTION);
        m_restartSyncEngineAction.setToolTipText(Messages.SyncStreamView_START_SYNC_ENGINE_TOOLTIP);

        m_deleteSyncStreamAction = new Action() {
            public void run() {
                deleteSyncStreams();
            }
        };
        m_deleteSyncStreamAction.setText(Messages.SyncStreamView_DELETE_SYNC_STREAM_ACTION);
        m_deleteSyncStreamAction.setToolTipText(Messages.SyncStreamView_DELETE_SYNC_STREAM_ACTION_TOOLTIP);
        // Uses the workbench shared delete icon, looked up by its ID string.
        m_deleteSyncStreamAction.setImageDescriptor(  PlatformUI.getWorkbench().
        		getSharedImages().getImageDescriptor( "IMG_TOOL_DELETE" ) ); //$NON-NLS-1$

        m_openEditorAction = new Action() {
            public void run() {
                openEditorForSelection();
            }
        };
        m_openEditorAction.setText( 
                Messages.SyncStreamView_OPEN_EDITOR_ACTION );
        m_openEditorAction.setToolTipText(
                Messages.SyncStreamView_OPEN_EDITOR_TOOLTIP );
        m_openEditorAction.setImageDescriptor( ImagePool.CCSYNC_STREAM_OBJ );

        // PropertyDialogAction uses m_viewer as its selection provider, so the viewer must exist
        // before initActions runs.
        m_propertyAction = new PropertyDialogAction( getSite(), m_viewer );
    }

    // Return an array list of the selected streams that have finished synchronization
    private ArrayList<ISynchronizedStream> getFinishedStreams(
    		ISynchronizedStream[] streams) {
    	// Keeps, in selection order, only the streams whose status is finished; deleteSyncStreams
    	// uses it to find which streams can be deleted without forcing.
    	ArrayList<ISynchronizedStream> finishedStreams = new ArrayList<ISynchronizedStream>();
    	for (ISynchronizedStream syncStream : streams)
    	{
    		if (syncStream.getStatus().isFinishedState())
    		{
    			finishedStreams.add(syncStream);
    		}
    	}
    	
    	return finishedStreams;
    }
    
    /**
     * Does nothing unless exactly one stream is selected; the editor is opened on the plug-in's
     * active page.
     */
    private void openEditorForSelection() {
        ISynchronizedStream[] selObjs = getSyncStreamSelections();
        
        if (selObjs != null && selObjs.length == 1)
        {
        // Open up the context-sensitive editor
        SyncStreamEditor.open(InteropPlugin.getDefault().getActivePage(), 
        		new SyncStreamEditorInput(selObjs[0]));
        }
    }

    /**
     * Asks for confirmation, works out which streams to delete, and then deletes them in a
     * background job that removes each deleted row from the table.
     */
    private void deleteSyncStreams() {
        final ISynchronizedStream[] selObjs = getSyncStreamSelections();
        if ( ( null != selObjs ) && ( selObjs.length > 0 ) ) 
        {
        	final int nNumSyncStreams = selObjs.length;
        	// Computed before the dialog opens, so the selection is captured even if it changes
        	// while the prompt is shown.
        	final ArrayList<ISynchronizedStream> streamsToDeleteList = getFinishedStreams(selObjs);
    		// The prompt shows the total number selected, including unfinished streams that are
    		// skipped unless deletion is forced.
    		SyncStreamDeletionPromptDialog dlg = new SyncStreamDeletionPromptDialog(getShell(), 
    				Messages.SyncStreamView_CONFIRM_SYNC_STREAM_DELETION_DIALOG_TITLE, 
    				NLS.bind(Messages.SyncStreamView_CONFIRM_NUM_DELETE_SYNC_STREAMS_PROMPT,
    					nNumSyncStreams));
    		
    		if (dlg.open() != Window.OK)
    		{
    			return;
    		}
    		
    		// Forcing deletes every selected stream; otherwise only finished ones are deleted. For
    		// example, with 3 selected and 1 finished, an unforced delete removes 1 stream.
    		boolean bForceDeletion = dlg.forceDeletion();
    		final ISynchronizedStream[] delList = 
    			bForceDeletion
	    			? selObjs 
	    			: streamsToDeleteList.toArray(new ISynchronizedStream[streamsToDeleteList.size()]);
    		final int nNumToDelete = delList.length;
    		// Returns quietly when none qualify, for example when every selected stream is still
    		// synchronizing and force was not chosen.
    		if (nNumToDelete == 0)
    		{
    			return;
    		}
        	
			Job job = new Job( Messages.SyncStreamView_DELETING_SYNC_STREAMS_TASK ) {
				protected IStatus run(IProgressMonitor monitor) {
					IProgressMonitor monitorObj = monitor == null ? new NullProgressMonitor() : monitor;
					SubMonitor subMon = SubMonitor.convert(monitorObj, 100);
					// Integer share of the remaining 95 work units per stream; with 2 streams each
					// gets 47. The check above guarantees the divisor is at least 1.
					final int nWorkChunk = 95 / nNumToDelete;
					subMon.beginTask(Messages.SyncStreamView_DELETING_SYNC_STREAMS_TASK, 100);
					for ( final ISynchronizedStream syncStream : delList ) 
					{
						try
						{
							// Checks the license for each stream before deleting it. A failure
							// shows an error and ends the job, and streams already deleted stay
							// deleted.
							InteropPlugin.checkLicense(ClearCaseInteropManager.getInstance().getJazzRepository(),
									syncStream.isImportOnly(), subMon.newChild(5));
						}
						catch (InteropWrappedException except)
						{
							MessageController.showError(Messages.SyncStreamView_CANT_DELETE_SYNCSTREAMS_ERROR, except);
							return Status.CANCEL_STATUS;
						}
						
						// Stops the stream's polling job first, so it does not keep polling a
						// stream that is being removed.
						syncStream.cancelMonitoringJob();
						if (syncStream.deleteSyncStream(subMon.newChild(nWorkChunk)))
						{
							final ISynchronizedStream stream = syncStream;
							// The job runs off the display thread, so the row is removed with
							// syncExec, and only if deleteSyncStream reports success.
							Display.getDefault().syncExec( new Runnable() 
							{
								public void run() 
								{
									m_viewer.remove(stream);
								}
							} );
						}
                    }
                    // Rewrites the status line after the loop and, if the startup flag is still
                    // set, starts monitoring the remaining streams.
                    updateSyncStreamsFound();
					Display.getDefault().asyncExec( new Runnable()
					{
						public void run() 
						{
							setActionsEnablement();
						}						
					});
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
    }

    /**
     * Restarts the sync engine of each selected stream in turn, in one background job.
     */
    protected void restartSyncEngine() {
        final ISynchronizedStream[] selObjs = getSyncStreamSelections();
        if ( ( null != selObjs ) && ( selObjs.length > 0 ) ) 
        {
			Job job = new Job( Messages.SyncStreamView_START_SYNCENGINES_TASK) {
				protected IStatus run(IProgressMonitor monitor) {
					IProgressMonitor monitorObj = monitor == null ? new NullProgressMonitor() : monitor;
					SubMonitor subMon = SubMonitor.convert(monitorObj, 100);
					// Integer share of 100 units per stream; for example, 3 streams get 33 units
					// each.
					final int nWorkChunk = 100 / selObjs.length;
					subMon.beginTask(Messages.SyncStreamView_START_SYNC_ENGINE_TASK,
							100);
					for ( final ISynchronizedStream syncStream : selObjs ) 
					{
						syncStream.restartSyncEngine(subMon.newChild(nWorkChunk));
                        // Cancellation is checked only after a stream's restart returns, so the
                        // stream being restarted always completes.
                        if ( subMon.isCanceled() )
						{
                            return Status.CANCEL_STATUS;
                        }
                    }
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
    }
    
	/**
	 * clearAll empties the rows, the table page is brought to the top, and setting m_jazzInfo as
	 * input makes the content provider load that team area's streams.
	 */
	private void refreshTable() 
	{
        m_viewer.getTable().clearAll();
        setTopComposite(composites.TABLE_COMPOSITE);
        m_viewer.setInput(m_jazzInfo);
    }

    /**
     * Opens the import wizard on its import/export page for the first selected stream only. On OK
     * it starts monitoring that stream, then refreshes enablement.
     */
    private void importRoots(
    		boolean bImport ) 
    {
        // Open up the context-sensitive wizard
        ISynchronizedStream[] selObjs = getSyncStreamSelections();
        if ( selObjs != null && selObjs.length > 0 ) 
        {
            IWorkbenchWindow window = ViewManager.getActiveWorkbenchWindow();
            ClearCaseImportWizard wizard = new ClearCaseImportWizard(
                    StartPage.CC_IMPORT_EXPORT_PAGE, selObjs[0]);
            wizard.init(window.getWorkbench(), null);
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            if (dialog.open() == Window.OK)
            {
            	continuouslyUpdateStream(selObjs[0]);
            }
            setActionsEnablement();
        }
    }

    /**
     * Uses the shell of the active workbench site, which may differ from this view's own site.
     */
    private Shell getShell() {
        return ViewManager.getActiveWorkbenchSite().getShell();
    }

    // Returns an array of the selected sync streams in the view
    private ISynchronizedStream[] getSyncStreamSelections() {
        Object selObj = m_viewer.getSelection();
        ArrayList<ISynchronizedStream> list = new ArrayList<ISynchronizedStream>();
        if ( selObj instanceof IStructuredSelection ) {
            IStructuredSelection sel = (IStructuredSelection)selObj;
            Object[] array = sel.toArray();
            if ( array != null && array.length > 0 ) {
                for ( int i = 0; i < array.length; i++ ) {
                    if ( array[i] instanceof ISynchronizedStream ) {
                        list.add( (ISynchronizedStream)array[i] );
                    }
                }
            }
        }
        return list.toArray( new ISynchronizedStream[list.size()] );
    }

    // For each of the selected sync streams, start a synchronization
    private void scheduleSynchronizationForSelections() 
    {
        // Captured on the display thread; the job below only uses this array, so later selection
        // changes do not affect it.
        final ISynchronizedStream[] selObjs = getSyncStreamSelections();
        if ( ( null != selObjs ) && ( selObjs.length > 0 ) ) 
        {
            final String   task = Messages.SyncStreamView_SYNC_STREAMS_TASK;
			Job job = new Job( task) 
			{
				protected IStatus run(IProgressMonitor monitor) 
				{
					IProgressMonitor monitorObj = (monitor == null) ? new NullProgressMonitor() : monitor;
					SubMonitor subMon = SubMonitor.convert(monitorObj, 100);
					// Integer share of 100 units per stream; with 3 streams each gets 33.
					int nWorkChunk = 100 / selObjs.length;
					subMon.beginTask(task, 100);
					for (int i = 0; i < selObjs.length; i++) 
					{
						ISynchronizedStream syncStream = selObjs[i];
						
                        // Renames the job per stream with a 1-based position, so the second of
                        // three streams shows 2 and 3.
                        setName( NLS.bind(Messages.SyncStreamView_STARTING_SYNC_OP_TASK,
                                        syncStream.getDisplayName(),
                                        i + 1, 
                                        selObjs.length));
						try
						{
							// Errors from one stream are caught, so the remaining streams are
							// still tried unless the error is a license error.
							syncStream.synchronizeStreamsNow(false, subMon.newChild(nWorkChunk));
						}
						catch (InteropWrappedException except)
						{
							// The error is always shown. Only the two license error codes end the
							// job early, since every later stream would fail the same way.
							MessageController.showError(except);
						    // No valid license found; no reason to continue trying this operation
						    // on other items in our selection:
						    if (except.getExceptionCode().equals(InteropWrappedException.ExceptionCode.CANT_CHECK_LICENSE) 
						            || except.getExceptionCode().equals(InteropWrappedException.ExceptionCode.NO_LICENSE_FOUND))
						    {
						        return Status.CANCEL_STATUS;
						    }
						}
					}
					
					// Starts polling jobs for all selected streams; continuouslyUpdateStream skips
					// any whose status is already finished.
					continuouslyUpdateStreams(selObjs);				

					subMon.done();
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
    }

    /**
     * Opens the wizard on its repository-selection page. On OK it takes the manager's newly stored
     * Jazz info and reloads the table; on cancel nothing changes.
     */
    private void promptForNewJazzInfo() {
        IWorkbenchWindow window = ViewManager.getActiveWorkbenchWindow();
        ClearCaseImportWizard wizard = new ClearCaseImportWizard(
                StartPage.SEL_JAZZ_REPO_PAGE, false);
        wizard.init(window.getWorkbench(), null);
        WizardDialog dialog = new WizardDialog(
                m_viewer.getTable().getShell(),
                wizard);
        if (dialog.open() == Window.OK) {
            m_jazzInfo = ClearCaseInteropManager.getInstance().getJazzInfo();
            refreshTable();
        }
    }

    /**
     * Decides at startup what the view shows: the link page when no team area is stored, a filled
     * table when its repository is logged in, or a status message while waiting for a login.
     */
    private void initJazzInfo() 
    {
        JazzInfo info = ClearCaseInteropManager.getInstance().getJazzInfo();
        
        if ( info == null ) 
        {
        	// We have no valid team area chosen.
        	setTopComposite(composites.LINK_COMPOSITE);
        }
        else
        {
            m_jazzInfo = info;
            // The activating-view flag is consumed once: it is reset and the method returns,
            // leaving the table to be filled when the repository logs in.
            if (ClearCaseInteropManager.getInstance().isActivatingView())
            {
            	// Reset the flag; the repository is handled when it is logged into.
            	ClearCaseInteropManager.getInstance().setIsActivatingView(false);
            	return;
            }
            
       		
            // Do we have any logged-in JazzRepos?
            ITeamRepository[] loggedInRepos = JazzProvider.getLoggedInJazzRepos();
            // No repository is logged in, so look among the known ones for the chosen repository
            // so the view can react to its login later.
            if (loggedInRepos == null || loggedInRepos.length == 0)
            {
                // No logged-in repos.  Do we have ones we could log in to?
                ITeamRepository[] repos = JazzProvider.getKnownJazzRepos();
                if ( repos == null || repos.length == 0) 
                {
                    // Nothing to log in to; the table stays empty and only the status line
                    // explains why.
                    writeToStatusLine( Messages.SyncStreamView_NO_JAZZ_REPOS_FOUND_STATUS_LINE_MSG );
                }
                else
                {
                    boolean bFound = false;
                    for (ITeamRepository repo : repos)
                    {
                        if (m_jazzInfo.equalsRepo(repo))
                        {
                            bFound = true;
                            // Registering as login participant makes handleLogin refresh the table
                            // once this repository logs in.
                            repo.addLoginParticipant(this);
                            break;
                        }
                    }
                    
                    if (bFound)
                    {
                    	writeToStatusLine(
                                NLS.bind(Messages.SyncStreamView_INACTIVE_REPO_STATUS_LINE_MSG, m_jazzInfo
                                        .getJazzRepoAsString()));
                    }
                    else
                    {
                        // The chosen repository is not among the known ones, so no login listener
                        // is registered.
                        writeToStatusLine( Messages.SyncStreamView_NO_CONN_JAZZ_REPOS_FOUND_STATUS_LINE_MSG);
                    }
                }
            }
            else
            {
                // Fill the table if the chosen repository is among the logged-in ones
                for (ITeamRepository repo : loggedInRepos)
                {
                    // Only a logged-in repository equal to the chosen one fills the table. If none
                    // matches, the table stays empty and no message is written.
                    if (m_jazzInfo.equalsRepo(repo))
                    {
                        // Set before the refresh so the following updateSyncStreamsFound starts
                        // monitoring unfinished streams.
                        m_bViewStarting = true;
                        refreshTable();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles three event kinds: UPDATE_VIEW refreshes the rows for the event objects,
     * MONITOR_STREAM starts polling jobs, and the two new-pair events add and select new streams.
     * Widget work is done inside UIJobs because the event may arrive on any thread.
     */
    public void handleNotifyEvent(final NotifyEvents event) {
        if (event.getEventType() == EventTypes.UPDATE_VIEW) {
            UIJob job = new UIJob(InteropConstants.EMPTY_STRING) {
                public IStatus runInUIThread(
                        IProgressMonitor monitor) {
                    IInteropObject[] objects = event.getEventObjects();
                    for (IInteropObject obj : objects) {
                            m_viewer.update(obj, null);
                    }
                    return Status.OK_STATUS;
                }
            };
            // System jobs are not shown in the progress view.
            job.setSystem( true );
            job.schedule();
        } else if ( event.getEventType() == EventTypes.MONITOR_STREAM) {
            // Polling jobs can be started from the calling thread, because
            // continuouslyUpdateStream only schedules a Job and touches no widgets directly.
            IInteropObject[] objects = event.getEventObjects();
            for (IInteropObject obj : objects) 
            {
            	if (obj instanceof ISynchronizedStream)
            	{
            		// Resume monitoring the stream
            		continuouslyUpdateStream((ISynchronizedStream) obj);
            	}	
            }
        } else if (event.getEventType() == EventTypes.NEW_SYNC_PAIR
                || event.getEventType() == EventTypes.NEW_SYNC_PAIR_START_WIZARD) {  
            UIJob job = new UIJob(InteropConstants.EMPTY_STRING) {
                public IStatus runInUIThread(
                        IProgressMonitor monitor) {

                    // Update our Jazz Information
                    if ( m_jazzInfo == null ) 
                    {
                        // Fills in Jazz info from the manager on the first new pair, for example
                        // when the view started on the link page.
                        m_jazzInfo = 
                            ClearCaseInteropManager.getInstance().getJazzInfo();
                    }

                    if ( m_jazzInfo == null ) 
                    {
                        // Still no team area, so the new streams are not added and only the status
                        // line reports it.
                        writeToStatusLine( Messages.SyncStreamView_NO_JAZZ_TEAM_AREA_FOUND_STATUS_LINE_MSG );
                    }
                    else
                    {
                        IInteropObject[] objs = event.getEventObjects();
                        ArrayList<ISynchronizedStream> streams = new ArrayList<ISynchronizedStream>();

                        for (IInteropObject obj : objs) 
                        {
                            if (obj instanceof ISynchronizedStream) 
                            {
                                ISynchronizedStream syncStream = (ISynchronizedStream) obj;
                                // Each setSelection replaces the previous selection, so after
                                // several new streams only the last one added stays selected and
                                // revealed.
                                m_viewer.add(syncStream);
                                
                               	m_viewer.setSelection(new StructuredSelection(syncStream), true);
                                streams.add( syncStream );
                            }
                        }
                        
                        if (streams.size() > 0)
                        {
                        	// Switches away from the link page now that the table has content.
                        	setTopComposite(composites.TABLE_COMPOSITE);
                        	
                            updateSyncStreamsFound();
                            setActionsEnablement();
                            
                            // Only the START_WIZARD variant opens the import wizard, and
                            // importRoots uses the first selected stream, which is the last one
                            // added above.
                            if ( event.getEventType() == EventTypes.NEW_SYNC_PAIR_START_WIZARD )
                            {
                                // Now that we have one or more new streams, open the import wizard
                                UIJob job = new UIJob( InteropConstants.EMPTY_STRING )
                                {
									public IStatus runInUIThread(IProgressMonitor monitor)
									{
                                        importRoots( true );
										return Status.OK_STATUS;
									}
                                } ;
                                job.setSystem( true );
                                // Delays the wizard by MILLIS_PER_SECOND (1000 ms), so it opens
                                // after the rows and selection above are in place.
                                job.schedule( MILLIS_PER_SECOND );
                            }
                        }
                    }
                    
                    return Status.OK_STATUS;
                }
            };
            job.setSystem( true );
            job.schedule();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() 
    {
        // Remove this view as a listener from the CC interop manager as the 
    	// view is going away.
        ClearCaseInteropManager mgr = ClearCaseInteropManager.getInstance();
        // Unregisters this view from the interop manager if an instance is present, then disposes
        // the part.
        if ( mgr != null ) 
        {
            ClearCaseInteropManager.getInstance().removeNotifyEventsListener( this );
        }
        
        super.dispose();
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.ITeamRepository$ILoginParticipant#handleLogin(com.ibm.team.repository.client.ITeamRepository)
	 */
	public void handleLogin(ITeamRepository repository)
	{
		// Does nothing when no team area is chosen; otherwise the refresh is posted to the display
		// thread, since login callbacks may come from another thread.
		if ( m_jazzInfo != null ) 
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
				    // Skip if the view has already been disposed
				    if (m_viewer == null || m_viewer.getControl().isDisposed())
				    {
				        return;
				    }
				    
				    // Set before the refresh so the next updateSyncStreamsFound starts monitoring
				    // all unfinished streams of the reloaded table.
				    m_bViewStarting = true;
					refreshTable();
					setActionsEnablement();
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.ITeamRepository$ILoginParticipant#handleLogout(com.ibm.team.repository.client.ITeamRepository)
	 */
	public void handleLogout(ITeamRepository repository)
	{
	    // We're in the middle of a logout; shut down monitor threads
		for (ISynchronizedStream stream : getKnownSyncStreams())
		{
		    // Cancels polling only for streams that belong to the repository being logged out; the
		    // rows themselves stay in the table.
		    if (stream.isRepoIdentical(repository))
		    {
		    	stream.cancelMonitoringJob();
		    }
		}
	}
	
	// For each sync stream in the view which is not already being monitored, ensure that 
	// its change status is being monitored:
    private void continuouslyUpdateAllUnfinishedStreams() 
    {
		// A stream is skipped only if it has a monitoring job whose state is not NONE (waiting,
		// sleeping or running); streams with no job or a finished job get a new one.
		for (ISynchronizedStream stream : getKnownSyncStreams())
		{
			Job job = stream.getMonJob();
			if (job == null || job.getState() == Job.NONE)
			{
				continuouslyUpdateStream(stream);
			}
		}
		// Clears the startup flag here as well, so a direct call also counts as the single startup
		// pass.
		m_bViewStarting = false;
	}

	private ISynchronizedStream[] getKnownSyncStreams() 
	{
		// Reads the streams from the table's items rather than the content provider, so only rows
		// the table currently holds are returned; items carrying other data are skipped.
		TableItem[] items = m_viewer.getTable().getItems();
		List<ISynchronizedStream> streams = new ArrayList<ISynchronizedStream>();
		
		for (TableItem item : items)
		{
			Object data = item.getData();
			if (data instanceof ISynchronizedStream)
			{
				streams.add((ISynchronizedStream) data);
			}
		}
		
		return streams.toArray(new ISynchronizedStream[streams.size()]);
	}

	private void continuouslyUpdateStreams(ISynchronizedStream[] selStreams) 
	{	
        // A null or empty array starts nothing.
        if (selStreams == null || selStreams.length == 0)
        {
            return;
        }
        
        for (ISynchronizedStream selStream : selStreams)
        {
        	continuouslyUpdateStream(selStream);
        }
    }

    /**
     * Polls one stream's status in a system Job until it finishes, updating its row after each
     * poll. The job is started only when the status is null or not yet finished.
     */
    private void continuouslyUpdateStream(final ISynchronizedStream selStream)
    {
    	if (selStream.getStatus() == null || !selStream.getStatus().isFinishedState())
    	{
    		String task =  NLS.bind(Messages.SyncStreamView_MONITORING_SYNC_OP_TASK,
                    selStream.getDisplayName());
			Job job = new Job( task) {
				protected IStatus run(IProgressMonitor monitor) {
					// Monitor the CC sync stream until it finishes, and refresh the table in the meantime.
					IProgressMonitor monitorObj = (monitor == null) ? new NullProgressMonitor() : monitor;
					// Holds the latest polled status; bShouldRefresh records that the loop ended
					// because the sync finished, which is the only case that refreshes the sync
					// model.
					IInteropStatus status = null;
					boolean bShouldRefresh = false;
					
					// The total is UNKNOWN because the number of polls is not known in advance.
					monitorObj.beginTask(InteropConstants.EMPTY_STRING,
							IProgressMonitor.UNKNOWN);
					while (true) 
					{
						Throwable exception = null;
						try 
						{
							// Fetches a fresh status and then refetches the stream object itself.
							// Cancellation inside either call ends the loop quietly, without a
							// model refresh.
							status = selStream.getUpdatedStatus(monitorObj);
							selStream.getInteropStreamsObject().getThisSyncStream(monitorObj);
						} catch ( final OperationCanceledException e ) 
						{
							break;
						} 
						catch (Throwable except) 
						{
							exception = except;
						}
						
						if ( exception != null ) 
						{
							// Any other error is shown and ends the job with CANCEL status, again
							// without refreshing the sync model.
							MessageController.showMessages(
					                Messages.SyncStreamView_WHILE_MONITORING_BUILD_JOB_ERROR, 
					                1,
					                4,
									exception);
							return Status.CANCEL_STATUS;
						}
						else if (status == null)
						{
							// No status available; stop monitoring
							break;
						}
						else 
						{
		                    // Shows the stream's current state text as the job's task name.
		                    monitorObj.setTaskName(status.getCurrentStateString(monitorObj));
		                    
		                    // syncExec waits until the row has been redrawn with the new status
		                    // before the job decides whether to poll again.
		                    Display.getDefault().syncExec(new Runnable()
		                    {
		                        public void run()
		                        {
		                            m_viewer.update(selStream,null);
		                        }
		                    });
		                    
		                    // A finished state ends polling and asks for the model refresh below;
		                    // a cancelled monitor ends polling without one.
		                    if ( status.isFinishedState() )
		                    {
		                    	bShouldRefresh = true;
		                        break;
		                    }
		                    else if ( monitorObj.isCanceled() ) 
		                    {
		                    	break;
		                    }
		                    else 
		                    {
		                        // Wait before polling the status again
		                        try {
		                        	// Sleeps WAIT_INTERVAL (10000 ms) before the next poll. An
		                        	// interrupt ends the job with CANCEL status.
		                        	Thread.sleep(WAIT_INTERVAL);
		                        } catch (InterruptedException except) {
		                        	return Status.CANCEL_STATUS;
		                        }
		                    }
		                }
		            }
					
					// If the sync status is state finished, do a sync model refresh
					if ( bShouldRefresh ) 
					{
						// Refreshes the component sync model only after a finished status, so new
						// change sets from the sync show up; any repository or file-system error
						// is reported, not thrown.
						Throwable exception = null;
						try 
						{
							// Refresh the sync model
							FileSystemResourcesPlugin.getComponentSyncModel()
									.refresh(true, monitorObj);
						} catch (FileSystemException except) 
						{
							exception = except;
						} catch (TeamRepositoryException except) 
						{
							exception = except;
						}
						if ( exception != null ) 
						{
							MessageController.showError(
									Messages.SyncStreamView_ERROR_OCCURRED_REFRESHING_SYNC_MODEL_ERROR,exception);
						}
					}
					monitorObj.done();
					return Status.OK_STATUS;
				}
			};
			// Hidden from the progress view. The job is stored on the stream after scheduling, so
			// getMonJob can later tell that the stream is already monitored.
			job.setSystem(true);
			job.schedule();
			selStream.setMonJob(job);
		}
    }


	/**
	 * Shows the sync history of the one selected stream in a background job; with zero or several
	 * selected it does nothing.
	 */
	private void showSyncHistory() {
        final ISynchronizedStream[] streams = getSyncStreamSelections();
        if ( ( streams != null ) && ( streams.length == 1 ) ) 
        {
        	// The stream array is captured on the display thread, so the job uses the selection as
        	// it was when the action ran.
        	Job job = new Job(InteropConstants.EMPTY_STRING) {
				protected IStatus run(IProgressMonitor monitor) {
					IProgressMonitor monitorObj = (monitor == null) ? new NullProgressMonitor() : monitor;
					monitorObj.beginTask(InteropConstants.EMPTY_STRING,
							IProgressMonitor.UNKNOWN);
					streams[0].showSyncHistory(monitorObj);
					monitorObj.done();
					return Status.OK_STATUS;
				}
        	};
        	job.setSystem(true);
        	job.schedule();
        }
    }


    /**
     * The workbench page is read from the site before scheduling, on the calling thread, and the
     * stream then opens its build definition in that page from the job.
     */
    protected void openBuildDefinition() {
        final ISynchronizedStream[] streams = getSyncStreamSelections();
        if ( ( streams != null ) && ( streams.length == 1 ) )
        {
            final IWorkbenchPage page = getSite().getPage();
        	Job job = new Job(InteropConstants.EMPTY_STRING) {
				protected IStatus run(IProgressMonitor monitor) {
					IProgressMonitor monitorObj = (monitor == null) ? new NullProgressMonitor() : monitor;
					monitorObj.beginTask(InteropConstants.EMPTY_STRING,
							IProgressMonitor.UNKNOWN);
					streams[0].openBuildDefinition(page, monitorObj);
					monitorObj.done();
					return Status.OK_STATUS;
				}
        	};
        	job.setSystem(true);
        	job.schedule();
        }
    }

    /**
     * Opens the details of the most recent synchronization of the one selected stream from a
     * background job. This is the target of Enter, double-click and the default context menu item.
     */
    private void openLatestBuildDetails() 
    {
        final ISynchronizedStream[] streams = getSyncStreamSelections();

        if ( ( streams != null ) && ( streams.length == 1 ) ) 
        {
            // The page is captured before the job starts, so the job does not read the site
            // itself.
            final IWorkbenchPage page = getSite().getPage();
        	Job job = new Job(InteropConstants.EMPTY_STRING) {
				protected IStatus run(IProgressMonitor monitor) {
					IProgressMonitor monitorObj = (monitor == null) ? new NullProgressMonitor() : monitor;
					monitorObj.beginTask(InteropConstants.EMPTY_STRING,
							IProgressMonitor.UNKNOWN);
					// Bring up the details of the latest synchronization
					streams[0].openLatestBuildDetails(page, monitorObj);
					monitorObj.done();
					return Status.OK_STATUS;
				}
        	};
        	job.setSystem(true);
        	job.schedule();
        }
    }
}
