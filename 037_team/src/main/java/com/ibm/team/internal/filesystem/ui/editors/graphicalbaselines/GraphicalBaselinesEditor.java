/*
 * Shows a component's baselines graph in a single-page form editor, or, when the external-browser
 * preference is set, opens the input's URL in the system browser instead. open() checks its
 * arguments and then either launches the browser or opens (or reuses) the editor and merges the
 * chosen workspaces into its page. During init the editor stores its input and puts a toolbar
 * drop-down on the site; the drop-down's menu holds the refresh, copy-URL and debug-toggle
 * actions, and each action forwards to the GraphicalBaselinesPage of whichever editor of this type
 * is active. createPageContainer builds the job runner that addPages then hands to the page. Dirty
 * state and saving are delegated to that page.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The workbench creates the page container before it creates the pages, so fRunner and fResources
 * already exist when addPages builds the page.
 */
public class GraphicalBaselinesEditor extends TeamFormEditor {

    /**
     * The ID of this editor.
     */
    public static final String ID = "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor"; //$NON-NLS-1$

    public static final String SYSTEM_PROPERTY_IS_SAVABLE = ID + ".enableEditorSaving"; //$NON-NLS-1$

    /**
     * Created in createPageContainer and passed to the page. Its problem reports become error
     * dialogs, and it is disposed and nulled in dispose.
     */
    private PartSiteJobRunner fRunner;
    /**
     * Tied to the parent composite, so the title image created through it is released when that
     * composite is disposed.
     */
    private ResourceManager fResources;
    /**
     * Set by the cast in init and used for the part name and the page. addContext compares it by
     * identity to tell a fresh open from a reused editor.
     */
    private GraphicalBaselinesEditorInput fEditorInput;

    /**
     * The graphical baselines page of this editor.
     */
    private GraphicalBaselinesPage fGraphicalBaselinesPage;

    /**
     * Each action is created at most once, in addToolbarActions. The drop-down menu adds whichever
     * of them are non-null.
     */
    private RefreshAction fRefreshAction;
    /**
     * Stays null unless addToolbarActions creates it, and the drop-down leaves it out while it is
     * null.
     */
    private CopyURLAction fCopyURLAction;
    private ToggleDebugAction fToggleDebugAction;

    /**
     * Open or show the graphical baselines editor
     * @param page the workbench page
     * @param graphicalBaselineInput the input
     * @throws IllegalArgumentException if the page or input is {@code null}.
     */
    public static void open(final IWorkbenchPage page, GraphicalBaselinesEditorInput graphicalBaselineInput) {
        // Both arguments are rejected up front, so neither branch below has to deal with null.
        if (page == null) {
            throw new IllegalArgumentException(Messages.GraphicalBaselinesEditor_PageMustNotNull);
        }
        if (graphicalBaselineInput == null) {
            throw new IllegalArgumentException(Messages.GraphicalBaselinesEditor_InputMustNotNull);
        }

        // With this preference set, no editor is opened at all; the input's URL is handed to the
        // system browser.
        if (UiPlugin.getBooleanPreference("prefs_use_external_browser")) { //$NON-NLS-1$
            IWorkbenchBrowserSupport browserSupport= PlatformUI.getWorkbench().getBrowserSupport();

            try {
                // Debug off, context on: the URL carries the input's workspaces, and building it
                // also writes the merged stream list back to the preferences.
                String url = graphicalBaselineInput.getUri(false, true);
                IWebBrowser browser= browserSupport.getExternalBrowser();
                browser.openURL(new URL(url));
            } catch (PartInitException e) {
                // Browser failures are logged under the plug-in id and are not passed on to the
                // caller.
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
            } catch (MalformedURLException e) {
                // A URL that cannot be parsed surfaces as an unchecked exception that carries only
                // the message text.
                throw new IllegalStateException(e.getMessage());
            }
        } else {
            try {
                // The workbench returns an already open editor whose input is equal (same
                // repository ID and component item ID), so this may be an existing instance rather
                // than a new one.
                GraphicalBaselinesEditor editor = (GraphicalBaselinesEditor)page.openEditor(graphicalBaselineInput, GraphicalBaselinesEditor.ID);
                editor.addContext(graphicalBaselineInput);
            } catch (PartInitException e) {
                StatusUtil.log(GraphicalBaselinesEditor.class, e);
            }
        }
    }

    // Add the current selected context back to the opened graphical baseline page.
    private void addContext(GraphicalBaselinesEditorInput selected) {
        // check if the editor is opened for the same component, and repo
        if (selected == fEditorInput)
            return;
        // A freshly opened editor holds this same input object and so returns early above. Only an
        // editor reused for an equal but distinct input gets the new workspaces, and an empty list
        // adds nothing.
        if (!selected.getWorkspaces().isEmpty()) {
            fGraphicalBaselinesPage.addContexts(selected.getWorkspaces());
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The site and input are set here rather than through the superclass init. The cast that
        // follows throws ClassCastException for any other input type.
        super.setSite(site);
        super.setInput(input);

        fEditorInput = (GraphicalBaselinesEditorInput) input;

        // Toolbar contributions are made during init, before any page control exists.
        addToolbarActions(site);
    }

    private void addToolbarActions(IEditorSite site) {
        IToolBarManager man = site.getActionBars().getToolBarManager();

        // The null checks keep one instance of each action per editor if this method runs again.
        if (fRefreshAction == null)
            fRefreshAction = new RefreshAction();
        if (fToggleDebugAction == null)
            fToggleDebugAction = new ToggleDebugAction();

        // With this flag false the copy-URL action is not created, so the drop-down lists refresh
        // and debug toggle only.
        boolean shouldAddCopyURLAction = false;
        if (shouldAddCopyURLAction && fCopyURLAction == null) {
            fCopyURLAction = new CopyURLAction();
        }

        // The toolbar manager may already hold a drop-down with this id; the lookup uses
        // AddDropDownAction.getId and prevents a second copy. This works because each action
        // resolves the active editor when it runs.
        if (man.find(AddDropDownAction.GLOBAL_MENU_ID) == null) {
            AddDropDownAction addDropDown = new AddDropDownAction();
            man.add(addDropDown);
        }

        // Forces the toolbar to rebuild so the new drop-down appears.
        man.update(true);
    }

    @Override
    protected FormToolkit createToolkit(Display display) {
        // The toolkit draws with the plug-in's shared form colors for this display.
        return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
    }

    @Override
    protected Composite createPageContainer(Composite parent) {
        final Display display = parent.getDisplay();
        // Resources created here are disposed together with the parent composite.
        fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
        fRunner = new PartSiteJobRunner(getSite(), false) {
            @Override
            protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
                // The dialog is posted to the UI thread, and the disposal check skips it if the
                // editor closed in the meantime.
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!parent.isDisposed()) {
                            IStatus adjustedReason = reason;
                            ErrorDialog.openError(GraphicalBaselinesEditor.this.getSite().getShell(),
                                            NLS.bind(Messages.GraphicalBaselinesEditor_ErrorDuringMessage, opName), null, adjustedReason);
                        }
                    }
                });
                return false; // never continue
            }
        };
        // The image comes from the pool, falls back to a default if it cannot be created, and is
        // owned by fResources.
        setTitleImage(fResources.createImageWithDefault(ImagePool.GRAPHICAL_BASELINES));
        // The part name is the input's formatted component name, or empty if the input has no
        // component.
        setPartName(fEditorInput.getName());
        return super.createPageContainer(parent);
    }

    /**
     * Runs from super.createPages. If building the page fails, the error is logged and the editor
     * is left without pages.
     */
    protected void addPages() {
        try {
            fGraphicalBaselinesPage = new GraphicalBaselinesPage(this, fEditorInput, fRunner);
            addPage(fGraphicalBaselinesPage);
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    protected void createPages() {
        // hide tabs
        if (getContainer() instanceof CTabFolder) {
            // With only one page, setting the tab height to zero hides the tab strip.
            CTabFolder tabFolder = (CTabFolder) getContainer();
            tabFolder.setTabHeight(0);
        }
        super.createPages();
    }

    @Override
    public void setFocus() {
        super.setFocus();
        // The page is null when its construction failed.
        if (fGraphicalBaselinesPage != null)
            fGraphicalBaselinesPage.setFocus();
    }

    @Override
    public boolean isDirty() {
        // The page reports changes to its dirty state through fireDirtyStateChanged.
        return fGraphicalBaselinesPage.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Save As is reported as unavailable, and doSaveAs throws if it is called anyway.
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        fGraphicalBaselinesPage.doSave(monitor);
    }

    @Override
    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        // The runner is disposed before the superclass and then nulled, so a second dispose call
        // skips it.
        if (fRunner != null) {
            fRunner.dispose();
            fRunner = null;
        }

        super.dispose();
    }

    /**
     * Makes the workbench ask isDirty again, which refreshes the save state and the title marker.
     */
    protected void fireDirtyStateChanged() {
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Toolbar button with an arrow: clicking the button runs refresh, and the arrow opens a menu
     * of this editor's actions.
     */
    @SuppressWarnings("rawtypes")
    private class AddDropDownAction extends Action {
        /**
         * Returned by getId, so addToolbarActions can detect a drop-down that is already on the
         * toolbar.
         */
        public static final String GLOBAL_MENU_ID =     "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.actions.GlobalMenu"; //$NON-NLS-1$

        public AddDropDownAction() {
            // Empty text with drop-down style makes the toolbar show the icon only.
            super("", AS_DROP_DOWN_MENU); //$NON-NLS-1$
            setToolTipText(""); //$NON-NLS-1$
            setImageDescriptor(ImagePool.GRAPHICAL_BASELINES);

            setMenuCreator(new IMenuCreator() {
                // Built lazily and shared by both getMenu variants until dispose clears it.
                private MenuManager dropDownMenuMgr;

                private void createDropDownMenuMgr() {
                    // Adds the non-null actions in a fixed order: refresh, copy URL, debug toggle.
                    if (dropDownMenuMgr == null) {
                        dropDownMenuMgr = new MenuManager();
                        if (fRefreshAction != null) {
                            dropDownMenuMgr.add(fRefreshAction);
                        }
                        if (fCopyURLAction != null)
                            dropDownMenuMgr.add(fCopyURLAction);
                        if (fToggleDebugAction != null)
                            dropDownMenuMgr.add(fToggleDebugAction);
                    }
                }

                // Toolbar variant: each call creates a new context menu on the given control from
                // the shared manager.
                public Menu getMenu(Control parent) {
                    createDropDownMenuMgr();

                    Menu menu = dropDownMenuMgr.createContextMenu(parent);

                    // add listener to set the default selection in the menu
                    // before showing
                    menu.addMenuListener(new MenuAdapter() {
                        @Override
                        public void menuShown(MenuEvent e) {

                            // Refresh is made the default item. It is found through
                            // RefreshAction.equals, which treats any RefreshAction as equal.
                            IAction defaultAction = fRefreshAction;
                            if (defaultAction == null) {
                                return;
                            }

                            MenuItem[] menuItems = menu.getItems();
                            for (MenuItem item : menuItems) {
                                // Only items backed by an ActionContributionItem are checked;
                                // separators and other contributions are skipped.
                                if (item != null && item.getData() != null && item.getData() instanceof ActionContributionItem) {
                                    ActionContributionItem actionContributionItem = (ActionContributionItem) item.getData();
                                    if (defaultAction.equals(actionContributionItem.getAction())) {
                                        // The first match becomes the default item, and the scan
                                        // stops there.
                                        menu.setDefaultItem(item);
                                        return;
                                    }
                                }
                            }
                        }
                    });
                    return menu;
                }

                // Submenu variant: action items are copied into fresh ActionContributionItems for
                // the new Menu, so the items held by dropDownMenuMgr keep their own widgets. Other
                // items are reused as they are.
                public Menu getMenu(Menu parent) {
                    createDropDownMenuMgr();
                    Menu menu = new Menu(parent);
                    IContributionItem[] items = dropDownMenuMgr.getItems();
                    for (int i = 0; i < items.length; i++) {
                        IContributionItem oldItem = items[i];
                        IContributionItem newItem = oldItem;
                        if (oldItem instanceof ActionContributionItem) {
                            newItem = new ActionContributionItem(((ActionContributionItem) oldItem).getAction());
                        }
                        // Index -1 appends each item at the end of the new menu.
                        newItem.fill(menu, -1);
                    }
                    return menu;
                }

                // After dispose, the next getMenu call rebuilds the manager from the current
                // action fields.
                public void dispose() {
                    if (dropDownMenuMgr != null) {
                        dropDownMenuMgr.dispose();
                        dropDownMenuMgr = null;
                    }
                }
            });
        }

        @Override
        public void run() {
            // addToolbarActions sets fRefreshAction before it adds the drop-down, so it is
            // non-null here.
            GraphicalBaselinesEditor.this.fRefreshAction.run();
        }

        @Override
        public String getId() {
            return GLOBAL_MENU_ID;
        }
    }

    /**
     * Refreshes the page of the active graphical baselines editor in this window, which may be a
     * different instance from the enclosing editor.
     */
    private class RefreshAction extends Action {
        public static final String REFRESH_ACTION_ID =  "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.actions.RefreshAction"; //$NON-NLS-1$

        public RefreshAction() {
            super(Messages.GraphicalBaselinesEditor_RefreshAction, AS_PUSH_BUTTON);
            setImageDescriptor(ImagePool.REFRESH_ICON);
        }

        @Override
        public void run() {
            // Silently does nothing if there is no site, no active page, or the active editor is
            // of another type.
            IWorkbenchPartSite partSite = getSite();
            if (partSite != null) {
                IWorkbenchPage activePage = partSite.getWorkbenchWindow().getActivePage();
                if (activePage != null) {
                    IEditorPart activeEditor = activePage.getActiveEditor();
                    if (activeEditor instanceof GraphicalBaselinesEditor) {
                        ((GraphicalBaselinesEditor)activeEditor).fGraphicalBaselinesPage.refresh();
                    }

                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by runtime class only, so any two RefreshAction instances are equal; the
            // default-item search in menuShown depends on this.
            if (obj.getClass() == getClass())
                return true;
            else
                return false;
        }

        public String getId() {
            return REFRESH_ACTION_ID;
        }
    }

    /**
     * Same lookup pattern as RefreshAction; asks the active editor's page to copy its URL.
     */
    private class CopyURLAction extends Action {
        public static final String COPY_URL_ACTION_ID =  "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.actions.CopyURLAction"; //$NON-NLS-1$

        public CopyURLAction() {
            super(Messages.GraphicalBaselinesEditor_CopyUrlAction, AS_PUSH_BUTTON);
            setImageDescriptor(ImagePool.COPY_URL);
        }

        @Override
        public void run() {
            IWorkbenchPartSite partSite = getSite();
            if (partSite != null) {
                IWorkbenchPage activePage = partSite.getWorkbenchWindow().getActivePage();
                if (activePage != null) {
                    IEditorPart activeEditor = activePage.getActiveEditor();
                    if (activeEditor instanceof GraphicalBaselinesEditor) {
                        ((GraphicalBaselinesEditor)activeEditor).fGraphicalBaselinesPage.copyUrl();
                    }

                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Any two CopyURLAction instances compare equal.
            if (obj.getClass() == getClass())
                return true;
            else
                return false;
        }

        public String getId() {
            return COPY_URL_ACTION_ID;
        }
    }

    /**
     * Check-box style action that asks the active editor's page to switch its debug mode.
     */
    private class ToggleDebugAction extends Action {
        public static final String TOGGLE_DEBUG_ACTION_ID =  "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.actions.ToggleDebugAction"; //$NON-NLS-1$

        public ToggleDebugAction() {
            super(Messages.GraphicalBaselinesEditor_ToggleDebugAction, AS_CHECK_BOX);
            setImageDescriptor(ImagePool.TOGGLE_DEBUG_MODE);
        }

        @Override
        public void run() {
            IWorkbenchPartSite partSite = getSite();
            if (partSite != null) {
                IWorkbenchPage activePage = partSite.getWorkbenchWindow().getActivePage();
                if (activePage != null) {
                    IEditorPart activeEditor = activePage.getActiveEditor();
                    if (activeEditor instanceof GraphicalBaselinesEditor) {
                        ((GraphicalBaselinesEditor)activeEditor).fGraphicalBaselinesPage.toggleDebug();
                    }

                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Any two ToggleDebugAction instances compare equal.
            if (obj.getClass() == getClass())
                return true;
            else
                return false;
        }

        public String getId() {
            return TOGGLE_DEBUG_ACTION_ID;
        }
    }
}
