/*
 * Shows a tree of external repository connections, grouped under one root node, next to process
 * areas and their sync rules, and turns context-menu choices on that tree into dialogs and
 * content-provider calls. createPartControl builds the tree viewer with a content provider that
 * holds the model, a label provider, a comparator and an element comparer, then builds the menus
 * and hooks the listeners. The context menu is rebuilt every time it opens, from the kinds and
 * counts of the selected elements. Each action runs a private method that reads the current
 * selection again and then calls a dialog, a wizard or the content provider. A registry listener
 * forwards project-area changes to the content provider, and dispose removes the listeners that
 * hookListeners added.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.ExportSyncRulesDialog;
import com.ibm.team.interop.ide.ui.internal.ExternalRepositoryConnectionDialog;
import com.ibm.team.interop.ide.ui.internal.ExternalRepositoryConnectionWizard;
import com.ibm.team.interop.ide.ui.internal.ImportSyncRulesDialog;
import com.ibm.team.interop.ide.ui.internal.NewSyncRuleAction;
import com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class InteropExplorerView extends ViewPart {
    
    /**
     * Action ids set on the open actions so that the menuShown handler can find their menu items
     * again and make them the default item.
     */
    private static final String OPEN_EXTERNAL_REPOSITORY_CONNECTION_ACTION_ID = "com.ibm.team.interop.ide.ui.openExternalRepositoryConnection"; //$NON-NLS-1$
    private static final String OPEN_SYNCRULE_ACTION_ID = "com.ibm.team.interop.ide.ui.openSyncRule"; //$NON-NLS-1$
    
    /**
     * CONFIRM_YES through CONFIRM_CANCEL equal the indexes of the buttons in
     * fgConfirmMultipleButtons, so the index a dialog returns can be compared with them directly;
     * CONFIRM_UNCONFIRMED is the start value before any dialog has been shown.
     */
    private static final int CONFIRM_UNCONFIRMED = -1;
    private static final int CONFIRM_YES = 0;
    private static final int CONFIRM_YES_TO_ALL= 1;
    private static final int CONFIRM_NO = 2;
    private static final int CONFIRM_NO_TO_ALL = 3;
    private static final int CONFIRM_CANCEL = 4; 
    
    /**
     * The viewer for the syncRules
     */
    private TreeViewer fTreeViewer;
    
    /**
     * The content provider keeps our model.
     */
    private InteropExplorerContentProvider fContentProvider;
    
    /**
     * The double clicker
     */
    private final DoubleClickListener fDoubleClickListener = new DoubleClickListener();
    
    /**
     * Tracks changes in connected project areas
     */
    private final ProjectAreaListener fProjectAreaListener = new ProjectAreaListener();
    
    
    /**
     * ResourceManager to cache SWT images
     */
    private final ResourceManager fResourceManager =  new LocalResourceManager(JFaceResources.getResources());

    /**
     * Our label provider
     */
    private final StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
    
    /**
     * Gives the connections root node its own image and text, and passes every other element to
     * the shared StandardLabelProvider.
     */
    private class ExplorerLabelProvider extends LabelProvider {
        
        /**
         * The standard label provider
         */
        private final StandardLabelProvider fStandardLabelProvider;
        
        public ExplorerLabelProvider(StandardLabelProvider standardLabelProvider) {
            super();
            
            fStandardLabelProvider = standardLabelProvider;
        }
        
        public Image getImage(Object element) {
            if (fContentProvider.isExternalRepositoryConnectionsRoot(element)) {
                // The image comes from the view's resource manager, which caches it, so asking for
                // it again on each repaint does not build a new SWT image each time.
                return fResourceManager.createImage(InteropIdeUIPlugin.EXTERNAL_REPOS_IMAGE_DESCRIPTOR);
            }
            
            return fStandardLabelProvider.getImage(element); 
        }
        
        public String getText(Object element) {
            if (fContentProvider.isExternalRepositoryConnectionsRoot(element)) {
                return Messages.InteropExplorerView_EXTERNAL_REPOSITORY_CONNECTIONS_LABEL;
            }
            
            return fStandardLabelProvider.getText(element);           
        }
    }
    
    /**
     * Puts the connections root before every other element and orders the rest with the default
     * ViewerComparator rule.
     */
    private class ExplorerViewerComparator extends ViewerComparator {
        
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // The identity check has to come first: if both arguments were the root, the next test
            // would return -1 for a pair that is equal.
            if (e1 == e2) {
                return 0;
            }
            
            // Example: comparing the root with a project area gives -1 and comparing a project
            // area with the root gives 1, so the root is always placed first.
            if (fContentProvider.isExternalRepositoryConnectionsRoot(e1)) {
                return -1;    
            } else if (fContentProvider.isExternalRepositoryConnectionsRoot(e2)) {
                return 1;
            }

            return super.compare(viewer, e1, e2);
        }
    }

    
    /**
     * This class is a listener for double-click on the tree
     */
    private class DoubleClickListener implements IDoubleClickListener {

        @Override
        public void doubleClick(DoubleClickEvent event) {
            // Acts only when exactly one element is double-clicked; a multiple selection has no
            // single target, so it is ignored.
            if (event.getSelection() instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (selection.size() != 1) {
                    return;
                }
                Object element = selection.getFirstElement();
                
                // Container nodes (the connections root and project areas) switch between expanded
                // and collapsed instead of opening an editor.
                if (fContentProvider.isExternalRepositoryConnectionsRoot(element) || element instanceof IProjectArea) {
                    boolean expanded = fTreeViewer.getExpandedState(element);
                    fTreeViewer.setExpandedState(element, !expanded);
                } 
                else if (element instanceof ISyncRule) {
                    // openSyncRule and openExternalRepositoryConnection read the selection again
                    // rather than using this event; the selection already holds one element here,
                    // so both pick the same element.
                    openSyncRule();
                }
                else if (element instanceof IExternalRepositoryConnection) {
                    openExternalRepositoryConnection();
                }                
            }
        }
    }
    
    /**
     * This class is a listener for connected project
     * area registry changes.  It can make corresponding
     * changes to the view model.
     */
    private class ProjectAreaListener implements IConnectedProjectAreaRegistryListener {
        /**
         * Maps registry change types to content-provider updates. It may be called at any time
         * after registration, so it returns early while the content provider does not yet exist.
         */
        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
            if (fContentProvider == null) {
                return;
            }

            switch (changeEvent.getType()) {
                // Type 0 rebuilds the whole model, while type 3 refreshes only the project area
                // named by the event.
                case 0: {
                    fContentProvider.updateAll();
                    break;
                }
                case 3: {
                    fContentProvider.updateProcessArea(changeEvent.getProjectAreaHandle());
                    break;
                }
                
                // Types 8 and 9 are ignored on purpose, so no update is made for them.
                case 8:
                    // fall through
                case 9: {
                    // Don't care
                    break;
                }
                
                default: {
                    // Any other type is treated as an add or a remove, depending on which project
                    // area the event carries. If the event carries both, only the add is applied.
                    if(changeEvent.getAddedProjectArea() != null) {
                        fContentProvider.addProcessArea(changeEvent.getAddedProjectArea());
                    } else if(changeEvent.getRemovedProjectArea() != null) {
                        fContentProvider.removeProcessArea(changeEvent.getRemovedProjectArea());
                    }
                    break;
                }                    
                
            }
        }
    }

    /**
     * Button labels in the order the CONFIRM constants expect; changing their order would change
     * how confirmMultiple's results are read.
     */
    private static String[] fgConfirmMultipleButtons= {
        IDialogConstants.YES_LABEL,
        IDialogConstants.YES_TO_ALL_LABEL,
        IDialogConstants.NO_LABEL,
        IDialogConstants.NO_TO_ALL_LABEL,
        IDialogConstants.CANCEL_LABEL };

    /**
     * The set of synchronization states that every "show unsynced" query asks for; it is passed
     * unchanged to showSyncStatus.
     */
    private static final IExternalProxy.SynchronizationStatus[] UNSYNCHRONIZED_STATUS = {
        IExternalProxy.SynchronizationStatus.CONFLICT,
        IExternalProxy.SynchronizationStatus.CYCLE,
        IExternalProxy.SynchronizationStatus.INCOMING_ERROR,
        IExternalProxy.SynchronizationStatus.OUTGOING_ERROR,
        IExternalProxy.SynchronizationStatus.PENDING,
        IExternalProxy.SynchronizationStatus.UNINITIALIZED
    };
    
    public void createPartControl(Composite parent) {
        // SWT.MULTI allows multiple selections, which the delete, export and refresh actions need.
        fTreeViewer = new TreeViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        fTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        fTreeViewer.setLabelProvider(new ExplorerLabelProvider(fStandardLabelProvider));

        
        // The content provider must exist before setInput, the menus and the listeners;
        // ProjectAreaListener and every label and comparator callback read fContentProvider.
        fContentProvider = new InteropExplorerContentProvider(fTreeViewer);
        fTreeViewer.setContentProvider(fContentProvider);
        fTreeViewer.setComparator(new ExplorerViewerComparator());
        // An element comparer makes the viewer match elements with ItemHandleComparer instead of
        // plain equals, so refreshes and selections line up elements that stand for the same item.
        fTreeViewer.setComparer(new ItemHandleComparer());
        // The input is a new placeholder object; what the tree shows comes from the content
        // provider, not from this input.
        fTreeViewer.setInput(new Object());
    
        // The tree viewer becomes the site's selection provider; the getSelected helpers and the
        // menu code all read the selection back through the site.
        getSite().setSelectionProvider(fTreeViewer);
        
        createContextMenu();
        createActionMenu();

        // Listeners are hooked last, after the viewer and content provider are ready, because they
        // can fire as soon as they are registered.
        hookListeners();
          
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.interop.ide.ui.syncRulesView"); //$NON-NLS-1$
    }
    
    public void setFocus() {
        fTreeViewer.getTree().setFocus();
    }
    
    @Override
    public void dispose() {
        // Listeners are removed before the label provider is disposed, so no late callback reaches
        // a disposed provider.
        unhookListeners();
        
        fStandardLabelProvider.dispose();
        super.dispose();
    }
    
    /**
     * Create the context menu.
     */
    @SuppressWarnings("restriction")
    private void createContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopUpMenu"); //$NON-NLS-1$;
        // With remove-all-when-shown set, the menu is emptied each time it opens and
        // menuAboutToShow refills it, so the entries always match the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // The standard groups and the New submenu are built first, because the
                // appendToGroup calls below need those group ids and the submenu to already exist.
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                
                ContextMenuHelper.addNewSubmenu(manager, false);
                
                // The create-connection entry is offered only when the root is the sole selected
                // element.
                if (isExternalRepositoryConnectionsRootSelected()) {
                    IMenuManager newMenu = manager.findMenuUsingPath("jazz.new"); //$NON-NLS-1$
                    newMenu.appendToGroup("group1", new CreateExternalRepositoryConnectionAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.refactoring.group", new RefreshAction()); //$NON-NLS-1$
                }
                
                // Open needs exactly one connection, but refresh and delete apply to every
                // selected connection.
                List<IExternalRepositoryConnection> externalConnections = getSelectedExternalRepositoryConnections();              
                if (externalConnections.size() > 0) {
                    if (externalConnections.size() == 1) {
                        manager.appendToGroup("jazz.open.group", new OpenExternalRepositoryConnectionAction()); //$NON-NLS-1$
                    }
                    manager.appendToGroup("jazz.refactoring.group", new RefreshAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.refactoring.group", new DeleteExternalRepositoryConnectionsAction()); //$NON-NLS-1$
                }
                
                List<IProcessArea> processAreas = getSelectedProcessAreas();
                // Creating, importing and querying sync rules need a single target process area,
                // so these entries appear only when exactly one area is selected.
                if (processAreas.size() == 1) {
                    IMenuManager newMenu = manager.findMenuUsingPath("jazz.new"); //$NON-NLS-1$
                    newMenu.appendToGroup("group1", new NewSyncRuleAction(processAreas.get(0))); //$NON-NLS-1$
                    manager.appendToGroup("jazz.new.group", new ImportSyncRulesAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.navigate.group", new ShowAllUnsyncedAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.navigate.group", new ShowProcessAreaUnsyncedAction()); //$NON-NLS-1$
                }
                
                List<ISyncRule> syncRules = getSelectedSyncRules();
                if (syncRules.size() != 0) {
                    // When exactly one process area is selected, the rule-specific unsynced query
                    // is left out, because showSyncStatus would use that area instead of the
                    // selected rules.
                    if (processAreas.size() != 1) {
                        manager.appendToGroup("jazz.navigate.group", new ShowSyncRulesUnsyncedAction()); //$NON-NLS-1$
                    }
                    manager.appendToGroup("jazz.refactoring.group", new ExportSyncRulesAction()); //$NON-NLS-1$
                }
                // Opening, outgoing sync and delete work on one sync rule at a time, while export
                // accepts any number of rules.
                if (syncRules.size() == 1) {
                    manager.appendToGroup("jazz.open.group", new OpenSyncRuleAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.navigate.group", new OutgoingSyncAction()); //$NON-NLS-1$
                    manager.appendToGroup("jazz.refactoring.group", new DeleteSyncRuleAction()); //$NON-NLS-1$
                }
                
                if (processAreas.size() != 0 || syncRules.size() != 0) {
                    manager.appendToGroup("jazz.refactoring.group", new RefreshAction()); //$NON-NLS-1$
                }
            }
        });
        
        final Menu menu = menuMgr.createContextMenu(fTreeViewer.getControl());
        // Each time the menu appears, the matching open entry is made the default item, so it
        // looks the same as the double-click action for that element.
        menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                // The cast holds because the tree viewer is the site's selection provider. The
                // default item follows only the first selected element.
                IStructuredSelection selection = (IStructuredSelection) getSite().getSelectionProvider().getSelection();
                if (selection.getFirstElement() instanceof IExternalRepositoryConnection) {
                    menu.setDefaultItem(findItemForAction(menu, OPEN_EXTERNAL_REPOSITORY_CONNECTION_ACTION_ID));
                } else if (selection.getFirstElement() instanceof ISyncRule) {
                    menu.setDefaultItem(findItemForAction(menu, OPEN_SYNCRULE_ACTION_ID));
                }

            }
        });
        fTreeViewer.getControl().setMenu(menu);
        
        // Registering the menu with the site lets other plugins add entries to it through
        // extensions.
        getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
    }
    
    /**
     * Find the MenuItem, if there is one, in the Menu that maps to the given
     * action
     * 
     * @param menu
     *            The Menu to search
     * @param id
     *            The id of the action to search for
     * @return The MenuItem mapping to the given action. Null if there is no
     *         action.
     */
    private MenuItem findItemForAction(Menu menu, String id) {
        // Only the top-level items are searched, which is enough because both open actions go into
        // a top-level group, not into a submenu.
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            MenuItem item = items[i];
            // Action entries keep their ActionContributionItem as widget data; items with other
            // data, such as separators, are skipped.
            if (item.getData() instanceof ActionContributionItem) {
                ActionContributionItem ci = (ActionContributionItem) item
                        .getData();
                if (id.equals(ci.getId())) {
                    return item;
                }
            }
        }
        return null;
    }  
    
    /**
     * Create the action menu
     */
    private void createActionMenu() {
        IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
        // The view menu holds only the show-archived toggle, added once here and not rebuilt like
        // the context menu.
        menuManager.add(new ShowArchivedAction());
    }
    
    
    /**
     * Hook our listeners.  The listeners
     * can be notified at any time after they
     * are hooked.  They need to be unhooked
     * in dispose().
     */
    private void hookListeners() {
        // Each add here has a matching remove in unhookListeners; without the registry removal the
        // view would still get events after it is disposed.
        fTreeViewer.addDoubleClickListener(fDoubleClickListener);
        ConnectedProjectAreaRegistry.getDefault().addListener(fProjectAreaListener);
    }

    
    /**
     * Unhook our listeners.  This method is complimentary
     * to hookListeners().
     */
    private void unhookListeners() {
        fTreeViewer.removeDoubleClickListener(fDoubleClickListener);
        ConnectedProjectAreaRegistry.getDefault().removeListener(fProjectAreaListener);
    }
    
    /**
     * Determine and return the selected process areas, if any
     * @return a list of IProcessArea
     */
    private List<IProcessArea> getSelectedProcessAreas() {
        // Keeps only the IProcessArea elements, in selection order. It returns an empty list,
        // never null, when nothing matches or the selection is not structured, so callers can test
        // the size without a null check.
        List<IProcessArea>processAreas = new ArrayList<IProcessArea>();
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Iterator iterator = ss.iterator();
            while (iterator.hasNext()) {
                Object selected = iterator.next();
                if (selected instanceof IProcessArea) {
                    processAreas.add((IProcessArea) selected);
                }
            }
        } else {
            return processAreas;
        }
        return processAreas;
    }
    
    /**
     * Determine and return the selected sync rules, if any
     * @return a list of ISyncRules
     */
    private List<ISyncRule> getSelectedSyncRules() {
        // Same filtering as getSelectedProcessAreas, but for ISyncRule elements; returns an empty
        // list when none are selected.
        List<ISyncRule> syncRules = new ArrayList<ISyncRule>();
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Iterator iterator = ss.iterator();
            while (iterator.hasNext()) {
                Object selected = iterator.next();
                if (selected instanceof ISyncRule) {
                    syncRules.add((ISyncRule) selected);
                }
            }
        } else {
            return syncRules;
        }
        return syncRules;
    }
    
    /**
     * Determine and return the selected external repository connections, if any
     * @return a list of IExternalRepositoryConnections
     */
    private List<IExternalRepositoryConnection> getSelectedExternalRepositoryConnections() {
        // Same filtering, for IExternalRepositoryConnection elements; the delete and open paths
        // depend on it keeping only that type.
        List<IExternalRepositoryConnection> connections = new ArrayList<IExternalRepositoryConnection>();
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Iterator iterator = ss.iterator();
            while (iterator.hasNext()) {
                Object selected = iterator.next();
                if (selected instanceof IExternalRepositoryConnection) {
                    connections.add((IExternalRepositoryConnection) selected);
                }
            }
        } else {
            return connections;
        }
        return connections;
    }
    
    /**
     * True only for a selection of exactly one element that is the connections root; a root
     * selected together with other elements gives false.
     */
    private boolean isExternalRepositoryConnectionsRootSelected() {
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1 && fContentProvider.isExternalRepositoryConnectionsRoot(ss.getFirstElement())) {
                return true;
            }
        }
        return false;
    }
        
    /**
     *  Get the selected objects, whatever they may be
     *  @return a list of the selected elements
     */
    private List getSelectedElements() {
        // Returns every selected element, whatever its type, for refresh. A selection that is not
        // structured gives the shared immutable empty list, which callers only read.
        ISelection selection = getSite().getSelectionProvider().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            return ss.toList();
            }
        else
        {
            return Collections.EMPTY_LIST;
        }

    }
    
    /**
     * Open the selected syncRule
     */
    private void openSyncRule() {
        // Does nothing unless exactly one sync rule is selected; otherwise the rule is given to
        // the generic open mechanism with this site's shell and page.
        List<ISyncRule> syncRules = getSelectedSyncRules();
        if (syncRules.size() == 1) {
                OpenAction.openObject(syncRules.get(0), getSite().getShell(), getSite().getPage());
        }
    }
    
    private class OpenSyncRuleAction extends Action {
        public OpenSyncRuleAction() {
            super(Messages.InteropExplorerView_OPEN_ACTION_NAME);
            setId(OPEN_SYNCRULE_ACTION_ID);
        }
        
        public void run() {
            openSyncRule();
        }
    }
        
    /**
     * Create an IExternalRepositoryConnection
     */
    private void createExternalRepositoryConnection() {
        // Only repositories that are logged in are offered to the wizard, since a connection is
        // created against one of them.
        List<ITeamRepository> repositories = new ArrayList<ITeamRepository>();
        for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            if (repo.loggedIn()) {
                repositories.add(repo);
            }
        }
        
        // With no repository logged in, an error dialog is shown and the wizard never opens.
        if (repositories.size() == 0) {  
            MessageDialog.openError(getSite().getShell(), Messages.InteropExplorerView_NOT_LOGGED_IN_ERROR_TITLE, Messages.InteropExplorerView_NOT_LOGGED_IN_ERROR_MESSAGE);
            return;
        }
        String title = Messages.InteropExplorerView_CREATE_EXTERNAL_REPOSITORY_CONNECTION_WIZARD_TITLE;
        // createOnly is true and no result list is passed; the wizard refreshes the root itself
        // when it produces a connection.
        runExternalRepositoryConnectionWizard(title, true, repositories, null);
    }
    
    private class CreateExternalRepositoryConnectionAction extends Action {
        public CreateExternalRepositoryConnectionAction() {
            super(Messages.InteropExplorerView_CREATE_EXTERNAL_REPOSITORY_CONNECTION_ACTION_NAME);
        }
        
        public void run() {
            createExternalRepositoryConnection();
        }
    }

    /**
     * Open the selected external connection
     */
    private void openExternalRepositoryConnection() {
        List<IExternalRepositoryConnection> connections = getSelectedExternalRepositoryConnections();
        if (connections.size() == 1) {
            IExternalRepositoryConnection connection = connections.get(0);
            // The connection's origin is cast to ITeamRepository and paired with the connection in
            // a working copy; the dialog edits that copy, not the connection itself.
            ITeamRepository repository = (ITeamRepository) connection.getOrigin();
            ExternalRepositoryConnectionWorkingCopy workingCopy = new ExternalRepositoryConnectionWorkingCopy(connection, repository);
            editExternalRepositoryConnection(workingCopy);
        }
    }  
    
    private class OpenExternalRepositoryConnectionAction extends Action {
        public OpenExternalRepositoryConnectionAction() {
            super(Messages.InteropExplorerView_OPEN_ACTION_NAME);
            setId(OPEN_EXTERNAL_REPOSITORY_CONNECTION_ACTION_ID);
        }
        
        public void run() {
            openExternalRepositoryConnection();
        }
    }
    
    /**
     * Open the given external repository connection in a modal dialog
     * @param workingCopy the working copy of the connection
     */
    private void editExternalRepositoryConnection(ExternalRepositoryConnectionWorkingCopy workingCopy) {
        ExternalRepositoryConnectionDialog dialog = new ExternalRepositoryConnectionDialog(getSite()
                .getShell(), workingCopy, fResourceManager);
        // Changes are saved only when the dialog closes with OK; cancelling drops the working copy
        // without saving.
        if (dialog.open() == Dialog.OK) {
            try {
                workingCopy.save(null);
                // After a save the connections root is refreshed, so the tree shows the saved
                // state.
                fContentProvider.refresh(Collections.singletonList(fContentProvider.getExternalRepositoryConnectionsRoot()));
            } catch (CoreException e) {
                // A core exception caused by a cancelled team operation is ignored without a
                // message; every other core exception shows an error dialog.
                if (e.getStatus() != null && e.getStatus().getException() instanceof TeamOperationCanceledException) {
                    // no need to warn the user
                } else {
                    ErrorDialog.openError(getSite().getShell(), Messages.InteropExplorerView_SAVE_ERROR_DIALOG_TITLE,
                            Messages.InteropExplorerView_ERROR_SAVING__EXTERNAL_REPOSITORY_CONNECTION, StatusUtil.newStatus(this, e));
                }
            } catch (SaveConflictException e) {
                // A save conflict means the stored connection changed in the meantime, and the
                // user gets a stale-data message instead of the exception details.
                MessageDialog.openError(getSite().getShell(), Messages.InteropExplorerView_SAVE_ERROR_DIALOG_TITLE,
                        Messages.InteropExplorerView_ERROR_EXTERNAL_REPOSITORY_STALE_DATA);
            }
        }
    }
    
    /**
     * Delete selected external connections
     */
    private void deleteExternalRepositoryConnections() {
        List<IExternalRepositoryConnection> externalConnections = getSelectedExternalRepositoryConnections();
        // One confirmation covers the whole batch; each selected connection is then given to the
        // content provider one after another.
        for (IExternalRepositoryConnection externalConnection : externalConnections) {
            fContentProvider.deleteExternalRepositoryConnection(externalConnection);       
        }
    }
    
    /**
     * Returns false only when the wizard is cancelled. OK with no connection chosen still returns
     * true, and the result list, if given, then stays empty.
     */
    private boolean runExternalRepositoryConnectionWizard(String title, boolean createOnly, List<ITeamRepository> repositories, List<IExternalRepositoryConnection> result) {
        ExternalRepositoryConnectionWizard wizard = new ExternalRepositoryConnectionWizard(createOnly, repositories, title);
        
        WizardDialog wizardDialog = new WizardDialog(getSite().getShell(), wizard);
        // The dialog is created before open so that its shell exists to be packed and to receive
        // the help context.
        wizardDialog.create();
        wizardDialog.getShell().pack();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(wizardDialog.getShell(), "com.ibm.team.interop.ide.ui.externalRepositoryConnectionWizard");
        if (wizardDialog.open() != Dialog.OK) {
            return false;
        }

        IExternalRepositoryConnection externalConnection = wizard.getSelectedConnection();
        if (externalConnection != null) {
            // result may be null; the create path passes null and the import path passes a list to
            // receive the chosen connection.
            if (result != null) {
                result.add(externalConnection); 
            }
            
            fContentProvider.refresh(Collections.singletonList(fContentProvider.getExternalRepositoryConnectionsRoot()));
        }     
        return true;
    }
    
    private class DeleteExternalRepositoryConnectionsAction extends Action {
        public DeleteExternalRepositoryConnectionsAction() {
            super(Messages.InteropExplorerView_DELETE_ACTION_NAME);
        }
        
        public void run() {
            // Nothing is deleted unless the user confirms.
            if (!MessageDialog.openConfirm(getSite().getShell(), 
                    Messages.InteropExplorerView_CONFIRM_DELETE_EXTERNAL_REPOSITORY_CONNECTIONS_TITLE, 
                    Messages.InteropExplorerView_CONFIRM_DELETE_EXTERNAL_REPOSITORY_CONNECTIONS_PROMPT)) {
                return;
            }
            deleteExternalRepositoryConnections();
        }
    }
    
    /*
     * Refresh selected items
     */
    private void refreshSelection() {
        List elements = getSelectedElements();
        // With an empty selection there is nothing to refresh, so the content provider is not
        // called.
        if (elements.size() != 0) {
            fContentProvider.refresh(elements);
        }
    }
    
    private class RefreshAction extends Action {

        public RefreshAction() {
            super(Messages.InteropExplorerView_REFRESH_ACTION_NAME);
        }
        
        public void run() {
            refreshSelection();
        }
    }
    
    /**
     * Shows the status of a range of sync rules in the sync status view
     * @param statuses the range of statuses to show
     * @param all if false, use the selected process area to compute the range
     * @param queryName human readable name for the query
     */
    private void showSyncStatus(IExternalProxy.SynchronizationStatus[] statuses, boolean all, String queryName) {
        // The repository comes from the single selected process area or else from the first
        // selected sync rule. When neither applies, it stays null and the "all" form cannot be
        // used.
        ITeamRepository repository = null;
        List<IProcessArea> processAreas = getSelectedProcessAreas();
        List<ISyncRule> syncRules = null;
        if(processAreas.size() == 1) {
            repository = (ITeamRepository) processAreas.get(0).getOrigin();
        } else {
            syncRules = getSelectedSyncRules();
            if(syncRules.size() != 0) {
                repository = (ITeamRepository) syncRules.get(0).getOrigin();                
            }
        }
        
        SyncStatusContentProvider.QueryInput query = null;
        // Order of choice: the whole repository when all is set, then the first selected process
        // area, then the selected rules. Example: one area selected with all false gives a query
        // for that area.
        if (all && repository != null) {
            query = new SyncStatusContentProvider.QueryInput(repository, statuses, queryName);
        } else if (processAreas.size() != 0) {
            query = new SyncStatusContentProvider.QueryInput(processAreas.get(0), statuses, queryName);
        } else if (syncRules.size() != 0) {
            query = new SyncStatusContentProvider.QueryInput(syncRules, statuses, queryName);
        }
        
        try {
            IViewPart view = getSite().getPage().showView("com.ibm.team.interop.syncStatusView"); //$NON-NLS-1$
            // The status view is opened or brought forward even when query is null, but it is
            // given a query only when one was built.
            if (view != null && query != null) {
                ((SyncStatusView)view).showSyncStatus(query);
            }
        } catch (PartInitException e) {
            // If the view cannot be created, the exception status is shown with no extra message.
            ErrorDialog.openError(getSite().getShell(), Messages.InteropExplorerView_ERROR_CREATING_VIEW, null, e.getStatus());
        }
    }
    
    private class ShowAllUnsyncedAction extends Action {

        public ShowAllUnsyncedAction() {
            super(Messages.InteropExplorerView_SHOW_ALL_UNSYNCED_ACTION_NAME);
        }
        
        public void run() {
            // all is true, so the query covers the whole repository of the selected area.
            showSyncStatus(UNSYNCHRONIZED_STATUS, true, Messages.InteropExplorerView_ALL_UNSYNCED_QUERY_NAME);
        }
    }
    
    private class ShowProcessAreaUnsyncedAction extends Action {

        public ShowProcessAreaUnsyncedAction() {
            super(Messages.InteropExplorerView_SHOW_UNSYNCED_ACTION_NAME);
        }
        
        public void run() {
            showSyncStatus(UNSYNCHRONIZED_STATUS, false, Messages.InteropExplorerView_UNSYNCED_QUERY_NAME);
        }
    }
    
    private class ShowSyncRulesUnsyncedAction extends Action {

        public ShowSyncRulesUnsyncedAction() {
            super(Messages.InteropExplorerView_UNSYNCED_SYNCRULES_ACTION_NAME);
        }
        
        public void run() {
            showSyncStatus(UNSYNCHRONIZED_STATUS, false, Messages.InteropExplorerView_UNSYNCED_SYNCRULES_QUERY_NAME);
        }
    }
    
    /**
     * Delete the selected sync rule
     */
    private void deleteSyncRule() {
        List<ISyncRule> syncRules = getSelectedSyncRules();
        // Deletes only when exactly one rule is selected; the content provider carries out the
        // deletion.
        if (syncRules.size() == 1) {
               fContentProvider.deleteSyncRule(syncRules.get(0));
        }
    }
    
    private class DeleteSyncRuleAction extends Action {

        public DeleteSyncRuleAction() {
            super(Messages.InteropExplorerView_DELETE_ACTION_NAME);
        }

        public void run() {
            if (!MessageDialog.openConfirm(getSite().getShell(),
                    Messages.InteropExplorerView_CONFIRM_DELETE_SYNCRULE_TITLE,
                    Messages.InteropExplorerView_COMFIRM_DELETE_SYNCRULE_PROMPT)) {
                return;
            }
            deleteSyncRule();
        }
    }

    /**
     * Import sync rules from xml
     */
    private void importSyncRules() {
        List<IProcessArea> processAreas = getSelectedProcessAreas();
        // Import needs one target process area; with any other count it returns without showing
        // anything.
        if (processAreas.size() != 1) {
            return;
        }
        IProcessArea processArea = processAreas.get(0);
        ITeamRepository repository = (ITeamRepository) processArea.getOrigin();
        
        List<IExternalRepositoryConnection> result = new ArrayList<IExternalRepositoryConnection>();
        String title = Messages.InteropExplorerView_IMPORT_SYNCRULES_WIZARD_TITLE;
        // The wizard is limited to the area's own repository and not limited to creation.
        // Cancelling it ends the import before any file dialog appears.
        if (!runExternalRepositoryConnectionWizard(title, false, Collections.singletonList(repository), result)) {
            return;
        }
        IExternalRepositoryConnection externalConnection = null;
        // The wizard may finish without choosing a connection; externalConnection then stays null
        // and is passed on as null.
        if (result.size() > 0) {
            externalConnection = result.get(0);
        }
        
        ImportSyncRulesDialog dialog = new ImportSyncRulesDialog(getSite().getShell(), true);
        List<File> files = dialog.open();
        // A null or empty file list means nothing was picked, so the content provider is not
        // called.
        if (files != null && files.size() != 0) {
            fContentProvider.importSyncRules(processArea, externalConnection, files);
        }
    }
    
    private class ImportSyncRulesAction extends Action {
        public ImportSyncRulesAction() {
            super(Messages.InteropExplorerView_IMPORT_SYNCRULES_ACTION_NAME);
        }
        
        public void run() {
            importSyncRules();
        }
    }
    
    /**
     * Save a sync rule definition in xml
     */
    private void exportSyncRules() {
        
        List<ISyncRule> syncRules = getSelectedSyncRules();
        if (syncRules.size() == 0) {
            return;
        }
        // A single rule is exported to one file the user chooses, with "<name>.xml" suggested. The
        // false flag sets overwrite off, as the file dialog already handles that choice.
        if(syncRules.size() == 1) {
            ISyncRule syncRule = syncRules.get(0);
            String defaultFileName = syncRule.getName() + ".xml"; //$NON-NLS-1$
            ExportSyncRulesDialog dialog = new ExportSyncRulesDialog(getSite().getShell(), defaultFileName);
            File file = dialog.open();
            if (file == null) {
                return;
            }
            fContentProvider.exportSyncRule(syncRule, file, false);
        } else if(syncRules.size() > 1) {
            int confirm = CONFIRM_UNCONFIRMED;
            // For several rules the dialog gets no default name and returns a directory; each rule
            // is written there as "<name>.xml".
            ExportSyncRulesDialog dialog = new ExportSyncRulesDialog(getSite().getShell(), null);
            File directory = dialog.open();
            if (directory == null) {
                return;
            }
            for (ISyncRule syncRule : syncRules) {
                File file = new File(directory, syncRule.getName() + ".xml"); //$NON-NLS-1$
                // A prompt appears only for an existing file, and only until the user chooses Yes
                // to All or No to All. Example: three rules whose files all exist; answering Yes
                // asks again for the second file, while No to All skips the second and third
                // without asking.
                if (confirm != CONFIRM_YES_TO_ALL && file.exists()) {
                    if (confirm != CONFIRM_NO_TO_ALL) {
                        confirm= confirmMultiple(Messages.InteropExplorerView_CONFIRM_FILE_OVERWRITE_TITLE, NLS.bind(Messages.InteropExplorerView_CONFIRM_FILE_OVERWRITE_PROMPT, file.getName(), new Object[]{file.getParent()}));
                    }
                    // Cancel stops the whole export at once, so rules after this one are not
                    // written; files already exported remain.
                    if (confirm == CONFIRM_CANCEL) {
                        return;
                    }
                    if (confirm == CONFIRM_NO || confirm == CONFIRM_NO_TO_ALL) {
                        continue;
                    }
                }
                // Written with overwrite set, because any existing file has been confirmed by this
                // point. Files that do not exist are always exported.
                fContentProvider.exportSyncRule(syncRule, file, true);
            }
        }
    }
    
    private class ExportSyncRulesAction extends Action {

        public ExportSyncRulesAction() {
            super(Messages.InteropExplorerView_EXPORT_SYNCRULES_ACTION_NAME);
        }
        
        public void run() {
            exportSyncRules();
        }
        
    }
    
    /**
     * Synchronize out from the selected sync rule
     */
    private void synchronizeOut() {
        List<ISyncRule> syncRules = getSelectedSyncRules();
        // Outgoing synchronization works on exactly one rule and returns without showing anything
        // for other counts.
        if (syncRules.size() != 1) {
            return;
        }
        OutgoingSyncOptionsDialog dialog = new OutgoingSyncOptionsDialog(getSite().getShell());
        // The option is read from the dialog only after it closes with OK; cancelling does not
        // start a synchronization.
        if (dialog.open() == Dialog.OK) {
            fContentProvider.synchronizeOut(syncRules.get(0), dialog.getOption());
        }
    }
    
    private class OutgoingSyncAction extends Action {
        public OutgoingSyncAction() {
            super(Messages.InteropExplorerView_SYNC_OUT_ACTION_NAME);
        }
        
        public void run() {
            synchronizeOut();
        }
        
    }
    
    private class ShowArchivedAction extends Action {
        private boolean fShowArchived;
        
        public ShowArchivedAction() {
            super(Messages.InteropExplorerView_SHOW_ARCHIVED_ACTION_NAME);
            // The starting state is read from the plugin preference store, so the check mark keeps
            // its setting between sessions.
            fShowArchived = InteropIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("syncRulesView.showArchivedProjectAreas"); //$NON-NLS-1$
            setChecked(fShowArchived);
        }

        public void run() {
            // Toggles the stored preference and the check mark together; this class does not
            // itself refresh the tree.
            fShowArchived = !fShowArchived;
            InteropIdeUIPlugin.getDefault().getPreferenceStore().setValue("syncRulesView.showArchivedProjectAreas", fShowArchived); //$NON-NLS-1$
            setChecked(fShowArchived);
        }
    }
    
    private int confirmMultiple(String title, String message) {
        // Yes is the default button (index 0). The result is a button index, and CONFIRM values
        // equal those indexes.
        MessageDialog dialog= new MessageDialog(fTreeViewer.getControl().getShell(), 
                title, null, message, MessageDialog.QUESTION, fgConfirmMultipleButtons, 0);
        int response= dialog.open();
        // -1 means the dialog was closed without a button, for example with Escape, and it is
        // treated as Cancel, which stops the export.
        if (response == -1) {
            return CONFIRM_CANCEL;
        }
        return response;
    }
}
