/*
 * Shows search results in a reusable table part and keeps its title and refresh prompt in step
 * with the query behind it. The constructor builds the table, wires the context menu and focus
 * tracking, asks the subclass for its columns, creates the hidden refresh popup, and finally calls
 * setInput. setInput gets a result set from the search input, puts it in the viewer, and listens
 * to its dirty flag: updateBlinker then shows or hides the popup and marks the title.
 * updateContentDescription looks up the search name in a background operation and posts the result
 * count back to the display thread. A shared configuration preference node holds the table
 * settings, the result limit and what the preferences dialog edits; the static collator-based
 * comparators order the wrapper types used in result columns.
 */
package com.ibm.team.internal.filesystem.ui.views.search;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProjectAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.menus.EmptyMenu;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SingleEntryMenu;
import com.ibm.team.repository.rcp.ui.internal.parts.PreferencesInputFactory;
import com.ibm.team.repository.rcp.ui.internal.query.DirtyBlinker;
import com.ibm.team.repository.rcp.ui.internal.query.ILazyUpdatable;
import com.ibm.team.repository.rcp.ui.internal.query.PopupLayout;
import com.ibm.team.repository.rcp.ui.internal.viewers.ContextMenuHandler;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IGlobalActionHandler;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.INameable;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.swt.IFocusService;
import org.osgi.service.prefs.Preferences;

public abstract class AbstractSearchPage<T> extends AbstractPart implements IReusablePart, IRefreshable, IMenuProvider{
    /**
     * Orders file items by one column chosen when the comparator is built; the property is matched
     * against the constants ignoring case, so "NAME" and "name" behave alike.
     */
    public static final class FileSearchComparator implements Comparator<AbstractFileSystemItemWrapper> {

        public static final String FILE_NAME="name"; //$NON-NLS-1$
        public static final String FILE_PATH="path"; //$NON-NLS-1$
        public static final String FILE_COMPONENT="component"; //$NON-NLS-1$
        public static final String FILE_VERSION="version"; //$NON-NLS-1$
        /**
         * Each comparator instance keeps its own locale-sensitive collator rather than comparing
         * raw strings with compareTo.
         */
        private Collator fCollator= Collator.getInstance();
        private String fPropertyName;

        public FileSearchComparator(String propertyName){
            // Any name that StringUtils.isEmpty rejects fails fast here, so compare never has to
            // check fPropertyName.
            if (StringUtils.isEmpty(propertyName))
                throw new IllegalArgumentException("'propertyName' cannot be null."); //$NON-NLS-1$
            fPropertyName= propertyName;
        }

        @Override
        public int compare(AbstractFileSystemItemWrapper o1, AbstractFileSystemItemWrapper o2) {
            int result=0;

            if (fPropertyName.equalsIgnoreCase(FILE_NAME)){

                // Two items both named "Foo.java", one under /a and one under /b, tie on name and
                // are then ordered by path, so /a comes first.
                int fileNameCompare= fCollator.compare(o1.getName(), o2.getName());

                if (fileNameCompare==0){
                    return fCollator.compare(o1.getPath(), o2.getPath());
                }
                return fileNameCompare;

            } else if (fPropertyName.equalsIgnoreCase(FILE_PATH)){
                return fCollator.compare(o1.getPath(), o2.getPath());
            } else if (fPropertyName.equalsIgnoreCase(FILE_COMPONENT)){
                // An item without a component compares as the empty name, which the collator
                // places before any named component.
                String component1Name=""; //$NON-NLS-1$
                String component2Name=""; //$NON-NLS-1$

                if (o1.getComponent()!=null) {
                    component1Name=o1.getComponent().getName();
                }
                if (o2.getComponent()!=null)
                    component2Name=o2.getComponent().getName();

                return fCollator.compare(component1Name, component2Name);
            } else if (fPropertyName.equalsIgnoreCase(FILE_VERSION)){
                // Items with no version number compare as the empty string, in the same way as
                // missing components above.
                String val1=""; //$NON-NLS-1$
                String val2=""; //$NON-NLS-1$
                if (!StringUtils.isEmpty(o1.getVersionNumber()))
                    val1=o1.getVersionNumber();
                if (!StringUtils.isEmpty(o2.getVersionNumber()))
                    val2=o2.getVersionNumber();
                return fCollator.compare(val1, val2);
            }
            // A property that matches none of the constants leaves every pair comparing equal (0).
            return result;
        }
    }


    /**
     * Sorts file items by their fully qualified name, which orders them by path.
     */
    public static final Comparator<AbstractFileSystemItemWrapper> abstractFileSystemItemWrapperComparator = new Comparator<AbstractFileSystemItemWrapper>() {
        private Collator fCollator= Collator.getInstance();
        public int compare(AbstractFileSystemItemWrapper item1, AbstractFileSystemItemWrapper item2) {
            return fCollator.compare(item1.getFQName(), item2.getFQName());
        }
    };

    public static final Comparator<AbstractPlaceWrapper> abstractPlaceWrapperComparator= new Comparator<AbstractPlaceWrapper>(){
        private Collator fCollator = Collator.getInstance();
        @Override
        public int compare(AbstractPlaceWrapper place1, AbstractPlaceWrapper place2) {
            // A null place compares as the empty name; a non-null place is expected to have a
            // workspace.
            String name1 = place1!=null ? place1.getWorkspace().getName() : ""; //$NON-NLS-1$
            String name2 = place2!=null ? place2.getWorkspace().getName() : ""; //$NON-NLS-1$
            return fCollator.compare(name1, name2);
        }
    };

    public static final Comparator<AbstractWrapper> ownerComparator = new Comparator<AbstractWrapper>(){
        private Collator fCollator = Collator.getInstance();
        @Override
        public int compare(AbstractWrapper wrapper1, AbstractWrapper wrapper2) {
            // The name comes from whichever owner type the wrapper is (contributor, team area or
            // project area); null wrappers and any other type compare as the empty string.
            String name1="", name2=""; //$NON-NLS-1$ //$NON-NLS-2$
            if (wrapper1 instanceof ContributorWrapper)
                name1=((ContributorWrapper)wrapper1).getContributor().getName();
            if (wrapper2 instanceof ContributorWrapper)
                name2=((ContributorWrapper)wrapper2).getContributor().getName();
            if (wrapper1 instanceof TeamAreaWrapper)
                name1=((TeamAreaWrapper)wrapper1).getTeamArea().getName();
            if (wrapper2 instanceof TeamAreaWrapper)
                name2=((TeamAreaWrapper)wrapper2).getTeamArea().getName();
            if (wrapper1 instanceof ProjectAreaWrapper)
                name1=((ProjectAreaWrapper)wrapper1).getProjectArea().getName();
            if (wrapper2 instanceof ProjectAreaWrapper)
                name2=((ProjectAreaWrapper)wrapper2).getProjectArea().getName();
            return fCollator.compare(name1, name2);
        }
    };

    public static final Comparator<ComponentWrapper> componentWrapperComparator = new Comparator<ComponentWrapper>(){
        private Collator fCollator = Collator.getInstance();
        @Override
        public int compare(ComponentWrapper component1, ComponentWrapper component2) {
            // Expects both wrappers to carry a component, since no null check is made here.
            return fCollator.compare(component1.getComponent().getName(), component2.getComponent().getName());
        }
    };

    public static final Comparator<Date> dateComparator = new Comparator<Date>(){
        @Override
        public int compare(Date date1, Date date2) {
            // Uses natural Date order, earliest first; both dates must be non-null.
            return date1.compareTo(date2);
        }
    };

    public static final Comparator<SnapshotWrapper> snapshotWrapperComparator = new Comparator<SnapshotWrapper>(){
        private Collator fCollator = Collator.getInstance();
        @Override
        public int compare(SnapshotWrapper s1, SnapshotWrapper s2) {
            return fCollator.compare(s1.getSnapshot().getName(), s2.getSnapshot().getName());
        }
    };

    public static final Comparator<WorkspaceComponentWrapper> workspaceComponentWrapperComparator = new Comparator<WorkspaceComponentWrapper>(){
        private Collator fCollator = Collator.getInstance();
        @Override
        public int compare(WorkspaceComponentWrapper w1, WorkspaceComponentWrapper w2) {
            // Wrappers without a component compare as the empty name.
            String name1= w1.getComponent()!=null ? w1.getComponent().getName() : ""; //$NON-NLS-1$
            String name2= w2.getComponent()!=null ? w2.getComponent().getName() : ""; //$NON-NLS-1$
            return fCollator.compare(name1, name2);
        }
    };

    /**
     * Current search input, replaced by setInput whenever the part gets a new AbstractSearchInput.
     */
    private AbstractSearchInput<T> searchInput;
    private SimpleTableViewer<T> viewer;
    private DirtyBlinker blinker;
    /**
     * The lazily updated view of the current query, or null when the query does not adapt to
     * ILazyUpdatable; its dirty flag drives the refresh popup.
     */
    private ILazyUpdatable lazyModel;
    private IFocusService focusService;

    /**
     * Kept as a field so that setLazyModel can remove the same listener instance from the old
     * dirty flag.
     */
    private IChangeListener dirtyListener= new IChangeListener() {
        public void handleChange(ChangeEvent event) {
            updateBlinker();
        }
    };
    /**
     * Bar with a label and a refresh link, laid out by PopupLayout alongside the table and shown
     * only while results are stale.
     */
    private Composite refreshPopup;
    private IMenuExt viewMenuContribution;

    /**
     * Created on first use by getPreferencesAction and reused after that.
     */
    private PushAction preferencesAction;

    /**
     * Order matters here: setInput runs last because it reaches updateBlinker, which uses the
     * blinker and refreshPopup created earlier in this constructor.
     */
    protected AbstractSearchPage(IControlSite site, AbstractSearchInput<T> input) {
        super(site, input);
        WidgetToolkit toolkit = site.getToolkit();
        // The site must adapt to IContextMenuHandler; otherwise construction stops with
        // IllegalArgumentException.
        IContextMenuHandler cmh= (IContextMenuHandler)Adapters.getAdapter(site, IContextMenuHandler.class);
        if (cmh == null)
            throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus"); //$NON-NLS-1$
        INameable nameable = site.getNameable();

        Preferences prefs= getConfigPrefs();

        PopupLayout layout= new PopupLayout();
        site.getParent().setLayout(layout);
        // Table state is stored under the "table" child of the shared configuration node, so all
        // search pages share it.
        viewer= new SimpleTableViewer<T>(site.getParent(), 82690, prefs.node("table"), new ContextMenuHandler(cmh)); //$NON-NLS-1$
        layout.setMainControl(viewer.getTable());

        viewer.setProgressService(site);
        if (cmh != null) {
            ContextMenuHelper.addNewSubmenu(viewer.getContextMenu(), false);
            cmh.registerContextMenu(getMenuID(),
                viewer.getContextMenu(), viewer.getSelectionProvider());
        }
        // The menu's default action is "jazz.open" unless a subclass overrides getDefaultActionId.
        MenuUtil.setDefaultAction(viewer.getContextMenu(), getDefaultActionId());

        // addColumns runs from this superclass constructor, before the subclass constructor body,
        // so implementations cannot rely on subclass instance fields being set yet.
        addColumns(site.getContext(), viewer);

        IPartSiteServices pss= (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);
        // Without IPartSiteServices the table gets no double-click open, no focus tracking and no
        // extra context actions.
        if (pss != null) {
            viewer.setDoubleClickHandler(new OpenAction(pss.getPage()));
            focusService= (IFocusService) pss.getPart().getSite().getService(IFocusService.class);
            if (focusService != null) {
                // The tracker registered here is removed again in dispose.
                focusService.addFocusTracker(viewer.getTable(), viewer.getTable().getClass().getName());
            }
            IGlobalActionHandler gah = (IGlobalActionHandler) Adapters.getAdapter(site, IGlobalActionHandler.class);
            TanActions.addTanActions(gah, viewer.getContextMenu(), pss.getPart().getSite(), viewer.getSelectionProvider(), IMenuOperationTarget.ALL_TYPES);
        }



        // The blinker marks the part's title, using the search view image, while results are out
        // of date.
        blinker= new DirtyBlinker(nameable, ImagePool.SEARCH_VIEW);

        site.setSelectionProvider(viewer.getSelectionProvider());

        refreshPopup = toolkit.createComposite(site.getParent());
        toolkit.createLabel(refreshPopup, "", 258); //$NON-NLS-1$
        Link hyperlink= new Link(refreshPopup, SWT.NONE);
        hyperlink.setText(Messages.AbstractSearchPage_0);

        // Clicking the refresh link calls doUpdate, which asks the lazy model to apply its pending
        // changes.
        hyperlink.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                doUpdate();
            }
        });
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(hyperlink);
        hyperlink.setBackground(refreshPopup.getBackground());

        int margin= LayoutConstants.getSpacing().y;
        // One column, with a bottom margin and vertical spacing both equal to the platform's
        // standard vertical spacing.
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, margin).spacing(0, margin).generateLayout(refreshPopup);
        // Starts hidden; updateBlinker shows it once the query reports a dirty state.
        refreshPopup.setVisible(false);

        // The view menu holds a single entry that opens the search preferences dialog.
        viewMenuContribution= new SingleEntryMenu(getPreferencesAction());

        setInput(input);
    }

    /**
     * Builds the action on first call and returns the same instance afterwards.
     */
    private IActionExt getPreferencesAction(){
        if (preferencesAction == null) {
            preferencesAction = new PushAction(Messages.HistoryView_preferencesAction, new Runnable() {
                public void run() {
                    openPreferences();
                }
            });
        }
        return preferencesAction;
    }

    private void openPreferences(){
        PartFactory factory= new PartFactory(SearchPreferencesPart.class);
        // The dialog edits a working copy of the shared configuration node through
        // SearchPreferencesPart.
        IWorkingCopyFactory input= PreferencesInputFactory.getPreferencesWorkingCopy("configuration", getConfigPrefs().absolutePath(), Messages.AbstractSearchPage_1); //$NON-NLS-1$
        final IWizardPage wizardPage = Parts.createWizardPage(input, factory, "prefs", null); //$NON-NLS-1$

        final Shell shell = getControlSite().getShell();
        // On finish, the runnable saves the part's working copy and always reports success; the
        // last argument is the dialog's help context id.
        WizardUtil.open(shell, Messages.HistoryView_preferencesDialogTitle, wizardPage, new IRunnableWithResult<Boolean>() {
            public Boolean run() {
                SearchPreferencesPart part = (SearchPreferencesPart) Adapters.getAdapter(wizardPage, SearchPreferencesPart.class);
                IWorkingCopy wc = part.getWorkingCopy();
                WorkingCopies.performSave(shell, wc, null);
                return true;
            }
        }, "com.ibm.team.filesystem.ide.ui.preference_page_search_view"); //$NON-NLS-1$
    }


    /**
     * Does nothing when the current query offers no lazy model.
     */
    protected void doUpdate(){
        if (lazyModel != null)
            lazyModel.confirmUpdate();
    }

    protected void updateBlinker() {
        // With no lazy model the page is treated as clean, so the popup is hidden.
        boolean dirty= lazyModel != null && lazyModel.getDirtyFlag().getValue().equals(true);
        if (!(refreshPopup.getVisible() == dirty)) {
            // Only update when the popup is not already in the desired state
            blinker.setDirty(dirty);
            refreshPopup.setVisible(dirty);
            Composite popupParent= getControlSite().getParent();
            // Marks the popup's cached size as stale so that the non-flushing layout call below
            // still places it correctly when it appears or disappears.
            popupParent.changed(new Control[] { refreshPopup });
            popupParent.layout(false);
        }
    }

    protected String getDefaultActionId(){
        return "jazz.open"; //$NON-NLS-1$
    }

    /**
     * Menu id under which the table's context menu is registered.
     */
    protected abstract String getMenuID();

    /**
     * Subclass hook that creates the result columns; called once, from the constructor.
     */
    protected abstract void addColumns(WidgetFactoryContext context, SimpleTableViewer<T> viewer);

    /**
     * Every instance reads the same configuration-scope node, so a change made from one search
     * page applies to all of them.
     */
    private IEclipsePreferences getConfigPrefs(){
        return ConfigurationScope.INSTANCE.getNode("com.ibm.team.filesystem.ide.ui/SharedSearchPreferences"); //$NON-NLS-1$
    }


    @Override
    public void setInput(Object newInput) {
        // Inputs of any other type are ignored and the viewer keeps its current results.
        if (newInput instanceof AbstractSearchInput<?>){
            searchInput=(AbstractSearchInput)newInput;


            // The "count" preference is applied only when the input has no result limit of its
            // own.
            if (!searchInput.isMaxResultsSet()){
                searchInput.setMaxResultPreference(getConfigPrefs(), "count");
            }

            ISetWithListeners<T> query= searchInput.getQuery(getControlSite().getOperationRunner(), true);
            viewer.setInput(query);
            // The query may not adapt to ILazyUpdatable; setLazyModel then gets null and the page
            // stays marked clean.
            ILazyUpdatable lazyUpdater= (ILazyUpdatable)Adapters.getAdapter(query, ILazyUpdatable.class);
            setLazyModel(lazyUpdater);
            // The pending text stays in place until the background job in updateContentDescription
            // replaces it.
            getControlSite().getNameable().setContentDescription(Messages.AbstractSearchPage_pendingContentDescription);
            updateContentDescription();
        }
    }

    private void updateContentDescription(){
        // Returns without change until there is both an input and a viewer showing a query.
        if (searchInput==null || viewer==null || viewer.getInput()==null)
            return;

        final ISetWithListeners<T> query= viewer.getInput();

        // Captured here so the background job can post back to the UI thread; Display.getCurrent
        // returns null off that thread, so this must be called on it.
        final Display d= Display.getCurrent();
        getControlSite().getOperationRunner().enqueue(Messages.AbstractSearchPage_runningSearchJobName, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The search name may need repository access, so it is computed in the background
                // job with its monitor.
                final String contentDescription= searchInput.getSearchName(monitor);

                d.asyncExec(new Runnable(){
                    @Override
                    public void run() {
                        String message;
                        // The count is read on the UI thread when the runnable runs; exactly one
                        // result picks the singular message.
                        int resultSize=query.size();
                        if (resultSize==1)
                            message= Messages.AbstractSearchPage_itemsFoundSingular;
                        else
                            message= Messages.AbstractSearchPage_itemsFoundPlural;
                        String extraResults=""; //$NON-NLS-1$
                        // Reaching the limit means there may be more results: with a maximum of
                        // 100 and 100 results, the "has more" decorator is appended.
                        if (searchInput.getMaxResults() <= query.size())
                            extraResults= Messages.AbstractSearchPage_hasMoreResultsTitleDecorator;
                        // The order sets the placeholders: {0} is the count, {1} the search name
                        // and {2} the decorator or an empty string.
                        String bindings[]= new String[]{String.valueOf(resultSize), contentDescription, extraResults};
                        getControlSite().getNameable().setContentDescription(NLS.bind(message, bindings));
                    }
                });
            }
        });
    }

    /**
     * Moves the dirty listener from the old model to the new one, then syncs the popup at once,
     * because the new query may already be dirty.
     */
    private void setLazyModel(ILazyUpdatable lazyUpdater) {
        if (lazyModel != null)
            lazyModel.getDirtyFlag().removeChangeListener(dirtyListener);
        lazyModel= lazyUpdater;
        if (lazyModel != null)
            lazyModel.getDirtyFlag().addChangeListener(dirtyListener);
        updateBlinker();
    }

    /**
     * Detaches the dirty listener and the focus tracker before the superclass disposes the part.
     */
    @Override
    protected void dispose() {
        setLazyModel(null);
        blinker.dispose();
        if (focusService != null)
            focusService.removeFocusTracker(viewer.getTable());
        super.dispose();
    }

    public void refresh() {

        // Refreshes only when the viewer's query adapts to IRefreshable, then recounts the results
        // for the title; otherwise the call does nothing, although canRefresh always returns true.
        IRefreshable refreshable= (IRefreshable) Adapters.getAdapter(viewer.getInput(), IRefreshable.class);
        if (refreshable != null) {
            refreshable.refresh();
            updateContentDescription();
        }
    }
    public boolean canRefresh() {
        return true;
    }
    /**
     * Search pages add nothing to the toolbar; the preferences entry goes only into the view menu.
     */
    public IMenuExt getToolbarContributions() {
        return EmptyMenu.getInstance();
    }
    public IMenuExt getMenuContributions() {
        return viewMenuContribution;
    }
}
