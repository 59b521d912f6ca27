/*
 * Shows the simple files of every known team repository in a tree, with a panel of setup links in
 * the same vertical sash. createPartControl builds the tree with its content and label providers,
 * the link panel, the toolbar toggle and the context menu, then registers one event handler with
 * the repository service and with each repository's login and simple-file notifications; dispose
 * undoes those registrations. The handler calls back into refresh, which first decides through
 * updateTopComposite whether the links panel or the tree fills the sash, then refreshes the
 * viewer. When no repository exists only the links are shown and the toggle is disabled.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.views.SetupLinksBlock;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SimpleFileView extends ViewPart implements IRefreshable {

	/**
	 * Shows repositories as roots with their simple files as children; it is also the site's
	 * selection provider.
	 */
	private TreeViewer fViewer;
	private SimpleFileViewEventHandler fEventHandler;
	/**
	 * Kept so refresh(Object) can drop cached children before the viewer reloads that element.
	 */
	private SimpleFileViewContentProvider fContentProvider;

    /**
     * Holds the tree first and the link composite second; setMaximizedControl decides whether one
     * of them fills the sash or both share it.
     */
    private SashForm fSashForm;
    private Composite fLinkComposite;
    private SetupLinksBlock fLinksBlock;
    /**
     * Toolbar toggle whose checked state is passed to showLinks each time it runs.
     */
    private Action fShowLinksAction;
	
	public void createPartControl(Composite parent) {
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_simple_files"); //$NON-NLS-1$
        fSashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
        fSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		fViewer = new TreeViewer(fSashForm, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        fViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		fViewer.setLabelProvider(new StandardLabelProvider(new SimpleFileViewLabelProvider(), new ElementRemovedNotifierImpl()));
		fContentProvider = new SimpleFileViewContentProvider(fViewer);
		fViewer.setContentProvider(fContentProvider);
		// The input is a plain placeholder; the content provider's getElements ignores it and
		// returns the repositories from the repository service.
		fViewer.setInput(new Object());
		
		/*
         * Create the setup link composite in the viewer
         */
		fLinkComposite = new Composite(fSashForm, SWT.NONE);
        fLinkComposite.setLayout(new GridLayout());
        fLinkComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Uses the list background colour so the link panel matches the tree next to it.
        fLinkComposite.setBackground(fLinkComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	    fLinksBlock = new SetupLinksBlock();
	    fLinksBlock.create(fLinkComposite);
		
		// Publishing the tree's selection lets the registered context menu contributions and other
		// parts react to the selected files.
		getSite().setSelectionProvider(fViewer);
		addToolBar();
		createContextMenu(fViewer.getControl());
		createEventHandler();

        // Must come after addToolBar and the link block creation, because updateTopComposite uses
        // fShowLinksAction, fLinkComposite and fLinksBlock.
        updateTopComposite();
	}
	

	/**
	 * One handler serves three kinds of events; repositories added later are registered by the
	 * handler's own addedRepository.
	 */
	private void createEventHandler() {
		fEventHandler = new SimpleFileViewEventHandler(this);		
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] repos = teamRepositoryService.getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			ITeamRepository repository = repos[i];
			repository.addLoginParticipant(fEventHandler);
			ISimpleFileManager manager = (ISimpleFileManager)repository.getClientLibrary(ISimpleFileManager.class);
			manager.addSimpleFileListener(fEventHandler);
		}
		// Listening to the service lets the view react when repositories are added or removed.
		teamRepositoryService.addRepositoryServiceListener(fEventHandler);
	}

	/**
	 * Rechecks the repository count first, so adding the first repository swaps the link panel for
	 * the tree.
	 */
	public void refresh() {
        updateTopComposite();
	    fViewer.refresh();
	}
	
	/**
	 * Clearing the cached children makes the content provider fetch that element's children again
	 * instead of returning the old array.
	 */
	public void refresh(Object element) {
        updateTopComposite();
	    fContentProvider.clearChildren(element);
	    fViewer.refresh(element);
	}
	
	
	public void setFocus() {
		fViewer.getTree().setFocus();
	}
	

	/**
	 * Create the context menu
	 */
	private void createContextMenu(Control control){
		 // Final so the menu listener below can reuse the same types; the actions are created once
		 // here and added again on every menu show.
		 final String[] actionTypes= new String[]{ IMenuOperationTarget.DELETE,
		         IMenuOperationTarget.PROPERTIES, IMenuOperationTarget.REFRESH };
		 ContextMenuHelper2.createStandardActions(this, actionTypes);

		 MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
		 // The menu is emptied before each show and rebuilt by the listener, so it reflects the
		 // current selection.
		 menuMgr.setRemoveAllWhenShown(true);
		 menuMgr.addMenuListener(new IMenuListener() {
		  public void menuAboutToShow(IMenuManager manager) {
			  ContextMenuHelper.buildStandardContextMenuGroups(manager);
			  ContextMenuHelper.addNewSubmenu(manager, false);
			  ContextMenuHelper2.addStandardActions(manager, SimpleFileView.this, actionTypes);
		  }
		 });
		 // Registering under this id with the viewer as selection provider lets contributed
		 // actions join the menu.
		 getSite().registerContextMenu("com.ibm.team.process.SimpleFileView", menuMgr, fViewer); //$NON-NLS-1$
		 Menu menu = menuMgr.createContextMenu(control);
		 control.setMenu(menu);
	}

	/**
	 * Mirrors createEventHandler, walking the repositories known at dispose time to remove the
	 * handler from each.
	 */
	public void dispose() {
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		teamRepositoryService.removeRepositoryServiceListener(fEventHandler);
		ITeamRepository[] repos = teamRepositoryService.getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			ITeamRepository repository = repos[i];
			repository.removeLoginParticipant(fEventHandler);
			ISimpleFileManager manager = (ISimpleFileManager)repository.getClientLibrary(ISimpleFileManager.class);
			manager.removeSimpleFileListener(fEventHandler);			
		}
		super.dispose();
	}
	
    private void addToolBar() {
        IActionBars bars= getViewSite().getActionBars();
        IToolBarManager toolbarManager= bars.getToolBarManager();
        // Clears whatever the view's toolbar held before, so the groups below are the only
        // starting content.
        toolbarManager.removeAll();

        toolbarManager.add(new GroupMarker("additions")); //$NON-NLS-1$
        String refreshGroupMarker= "refresh"; //$NON-NLS-1$
        // Named group the toggle is appended to; "additions" stays available for contributed
        // items.
        toolbarManager.add(new GroupMarker(refreshGroupMarker));
        
        // create the "show setup links" action
        fShowLinksAction = new Action() {
            public void run() {
                showLinks(this.isChecked());
            }
        };
        fShowLinksAction.setToolTipText(Messages.SimpleFileView_0);
        fShowLinksAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/elcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        fShowLinksAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/dlcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        // Starts unchecked, matching the state where the tree alone fills the sash.
        fShowLinksAction.setChecked(false);

        toolbarManager.appendToGroup(refreshGroupMarker, new Separator());
        toolbarManager.appendToGroup(refreshGroupMarker, fShowLinksAction);
    }
    
    /**
     * Example: with 0 repositories the link panel is maximized and the toggle is disabled and
     * unchecked; with 1 or more the description switches and showLinks(false) maximizes the tree
     * and re-enables the toggle.
     */
    private void updateTopComposite() {
        if (TeamPlatform.getTeamRepositoryService().getTeamRepositories().length == 0) {                            
            fViewer.getControl().setVisible(false);
            fLinkComposite.setVisible(true);
            fSashForm.setMaximizedControl(fLinkComposite);
            fShowLinksAction.setEnabled(false);
            fShowLinksAction.setChecked(false);
            fLinksBlock.updateLinksDescription(Messages.SimpleFileView_1);
        } else {
            fLinksBlock.updateLinksDescription(Messages.SimpleFileView_2);
            showLinks(false);            
        }
    }

    /**
     * Shows the setup links if requested and available
     */
    protected void showLinks(boolean showLinks) {
        // Checked toggle: both controls visible, sash unmaximized so they split the space.
        if (showLinks) {
            fViewer.getControl().setVisible(true);
            fLinkComposite.setVisible(true);
            // unmaximize so that both controls are visible 
            fSashForm.setMaximizedControl(null);
        } else {
            fViewer.getControl().setVisible(true);
            fLinkComposite.setVisible(false);
            // Unchecked toggle: the link panel is hidden and the tree fills the sash.
            fSashForm.setMaximizedControl(fViewer.getControl()); 
        }
        // Enabled in both branches; only updateTopComposite disables it when there are no
        // repositories.
        fShowLinksAction.setEnabled(true);
    }
}
