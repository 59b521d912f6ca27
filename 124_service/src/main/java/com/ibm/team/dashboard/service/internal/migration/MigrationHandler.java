package com.ibm.team.dashboard.service.internal.migration;

import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.JSONMemento;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardContributorInfoQueryModel;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardQueryModel;
import com.ibm.team.dashboard.service.internal.registry.ViewletMigrationHandlerRegistry;
import com.ibm.team.dashboard.service.internal.registry.ViewletRegistry;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * This migration handler is generically used as a way to spawn viewlet migration
 * handlers.
 */
public class MigrationHandler extends AbstractMigrationHandler {

    private static final Log LOG = LogFactory.getLog(MigrationHandler.class);

    /**
     * Migration versions are compared through their string values, segment by segment, by less();
     * the constant names do not take part.
     */
    public static final String VERSION_0_6 = "1.2"; //$NON-NLS-1$
    public static final String VERSION_1_0_M1D1 = "1.3"; //$NON-NLS-1$
    public static final String VERSION_1_0_M1 = "1.4"; //$NON-NLS-1$
    public static final String VERSION_1_0_M2D1 = "1.5"; //$NON-NLS-1$
    public static final String VERSION_1_0_M3D1 = "1.6"; //$NON-NLS-1$
    public static final String VERSION_1_0_M3 = "1.7"; //$NON-NLS-1$


    // lazily initalized
    private static IViewletMigrationHandler[] viewletHandlers;

    /**
     * {@inheritDoc}
     */
    public void start() {
        // Each handler is started in turn; a failing start() is logged and the remaining handlers
        // are still started.
        IViewletMigrationHandler[] handlers = getViewletMigrationHandlers();
        for (int i = 0; i < handlers.length; i++) {
            try {
                handlers[i].start();
            } catch (ThreadDeath t) {
                // ThreadDeath is rethrown so a stopped thread still ends; every other throwable is
                // logged so one handler cannot abort the migration.
                throw t;
            } catch (Throwable t) {
                // Never let errors out of the handler start() method
                String msg = new StringBuilder("Error in start() of \"" + //$NON-NLS-1$
                        handlers[i].getName() + "\" viewlet migration handler").toString(); //$NON-NLS-1$
                LOG.error(msg, t);
            }
        }
    }

    /**
     * Invoked as a last chance of migration for viewlets.
     * 
     * @param viewlet  The viewlet to migrate. Never <code>null</code>
     * 
     * @return  The version of the viewlet to be saved.
     */
    public static Viewlet migrateViewlet(Viewlet viewlet) {
        IViewletMigrationHandler[] handlers = getViewletMigrationHandlers();
        // The chain stops as soon as a handler returns null, because null means the viewlet is
        // removed; later handlers never see it.
        for (int i = 0; i < handlers.length && viewlet != null; i++) {
            try {
                // If a handler throws, the viewlet keeps the value it had before that handler and
                // the next handler still runs on it.
                viewlet = (Viewlet) handlers[i].preSave(viewlet);
            } catch (ThreadDeath t) {
                throw t;
            } catch (Throwable t) {
                // Never let errors out of the handler preSave() method
                String msg = new StringBuilder("Error in preSave(IViewlet) of \"" + //$NON-NLS-1$
                        handlers[i].getName() + "\" viewlet migration handler").toString(); //$NON-NLS-1$
                LOG.error(msg, t);
            }
        }

        // set the most recent version of the definition that we can find
        if (viewlet != null) {
            // The version comes from the definition ID as it stands after all handlers ran. With
            // no registered definition the version is left unchanged.
            ViewletDefinitionDTO def = ViewletRegistry.getViewletDefinition(viewlet.getDefinitionId());
            if (def != null) {
                viewlet.setVersion(def.getVersion());
            }
        }

        return viewlet;
    }

    /**
     * {@inheritDoc}
     */
    public IStatus postImport() throws TeamRepositoryException {
        // Migrate all of our dashboard items
        BaseDashboardQueryModel.DashboardQueryModel queryModel = BaseDashboardQueryModel.DashboardQueryModel.ROOT;

        // only query heads (items that are not contained in history)
        IItemQuery query = (IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(queryModel)).distinct();
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IViewletMigrationHandler[] handlers = getViewletMigrationHandlers();

        // Pages of 512 are read. All handles are collected before any item is changed, so saving
        // does not affect the result set being walked.
        IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
        Iterator<IItemHandle> iter = getAllItemHandles(page).iterator();
        while (iter.hasNext()) {
            IItemHandle handle = iter.next();
            // Edits are made on the working copy of the complete item, which is then saved.
            Dashboard dashboard = (Dashboard) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE).getWorkingCopy();
            Iterator<ViewletPage> pageIter = dashboard.getViewletPages().iterator();
            while (pageIter.hasNext()) {
                ViewletPage viewletPage = pageIter.next();
                Iterator<Column> columnIter = viewletPage.getColumns().iterator();
                while (columnIter.hasNext()) {
                    Column column = columnIter.next();
                    Iterator<Viewlet> viewletIter = column.getViewlets().iterator();
                    while (viewletIter.hasNext()) {
                        Viewlet viewlet = viewletIter.next();
                        viewlet = migrateViewlet(viewlet);
                        if (viewlet == null) {
                            // Remove this viewlet from the list
                            viewletIter.remove();
                        } else {
                            if (isMigratingFrom(VERSION_1_0_M1D1)) {
                                migrateViewletScope(viewlet, dashboard);
                            }
                        }
                    }
                }
            }
            // Each dashboard is saved, whether or not anything in it changed.
            itemService.saveItem(dashboard);
        }

        BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel contributorQueryModel = BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel.ROOT;
        // only query heads (items that are not contained in history)
        query = (IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel)).distinct();

        page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
        iter = getAllItemHandles(page).iterator();
        while (iter.hasNext()) {
            // This pass runs after every dashboard has been migrated and saved, so getViewlet sees
            // viewlets already dropped by handlers and their entries are cleaned up below.
            DashboardContributorInfo info = (DashboardContributorInfo) itemService.fetchItem(iter.next(), IRepositoryItemService.COMPLETE).getWorkingCopy();
            Iterator<ViewletContributorInfo> viewletInfoIter = info.getViewletInfo().iterator();
            while (viewletInfoIter.hasNext()) {
                ViewletContributorInfo viewletInfo = viewletInfoIter.next();
                String rawMemento = viewletInfo.getMemento();
                // Entries without a memento are left as they are.
                if (rawMemento != null) {
                    JSONMemento memento = new JSONMemento(rawMemento);
                    IViewlet viewlet = getViewlet(info.getDashboard(), viewletInfo.getViewletId());
                    if (viewlet != null) {
                        // We have a viewlet, so let the handlers migrate its memento.
                        for (int i = 0; i < handlers.length && memento != null; i++) {
                            try {
                                // The cast sits inside the try, so a handler returning a non-JSON
                                // memento is logged and the previous memento is kept.
                                memento = (JSONMemento) handlers[i].preSave(memento, viewlet);
                            } catch (ThreadDeath t) {
                                throw t;
                            } catch (Throwable t) {
                                // Never let errors out of the handler preSave() method
                                String msg = new StringBuilder("Error in preSave(IMemento) of \"" + //$NON-NLS-1$
                                        handlers[i].getName() + "\" viewlet migration handler").toString(); //$NON-NLS-1$
                                LOG.error(msg, t);
                            }
                        }

                        if (memento == null) {
                            // Drop the memento
                            viewletInfo.unsetMemento();
                            // An entry is kept without a memento only if it still records a
                            // collapsed viewlet.
                            if (!viewletInfo.isCollapsed()) {
                                // neither a memento or collapsed value
                                viewletInfoIter.remove();
                            }
                        }

                    } else {
                        // the viewlet has been deleted, so we need to cleanup
                        // the memento.
                        viewletInfoIter.remove();
                    }

                }
            }

            // An info left with no viewlet entries is deleted rather than saved empty.
            if (info.getViewletInfo().isEmpty()) {
                itemService.deleteItem(info);
            } else {
                itemService.saveItem(info);
            }
        }

        return createOKStatus();
    }

    /**
     * {@inheritDoc}
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        if (item instanceof Dashboard) {
            Dashboard dashboard = (Dashboard) item;

            // The context ID is recomputed only for data exported at version 1.5 or earlier.
            if (isMigratingFrom(VERSION_1_0_M2D1)) {
                // change context ID based on old schema
                dashboard.setContextId(getContextId(dashboard, unknownProperties));
            }
            Iterator<ViewletPage> pageIter = dashboard.getViewletPages().iterator();
            while (pageIter.hasNext()) {
                ViewletPage page = pageIter.next();
                Iterator<Column> columnIter = page.getColumns().iterator();
                while (columnIter.hasNext()) {
                    Column column = columnIter.next();
                    Iterator<Viewlet> viewletIter = column.getViewlets().iterator();
                    while (viewletIter.hasNext()) {
                        Viewlet viewlet = viewletIter.next();
                        // Icon paths are rewritten only for data exported at version 1.3 or
                        // earlier.
                        if (isMigratingFrom(VERSION_1_0_M1D1)) {
                            migrateViewletIconFormat(viewlet);
                        }
                    }
                }
            }

            return item;
        }
        if (item instanceof DashboardContributorInfo) {
            DashboardContributorInfo info = (DashboardContributorInfo) item;
            if (isMigratingFrom(VERSION_1_0_M2D1)) {
                // Change the context ID to be the user.
                info.setContextId(info.getContributor().getItemId());
            }
        }
        return item;
    }

    /**
     * {@inheritDoc}
     */
    public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeMapping() {
    }

    /*
     * Calculates the context ID using the scope and process area associated with the dashboard (if possible).
     */
    private UUID getContextId(Dashboard dashboard, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        boolean isPublic;
        try {
            // A missing "public" property counts as not public.
            isPublic = unknownProperties.getBoolean("public"); //$NON-NLS-1$
        } catch (PropertyNotFoundException e) {
            isPublic = false;
        }

        switch (dashboard.getScope().getValue()) {
        case 0:
            // The context can either be public or the scope item.
            return isPublic ? IContext.PUBLIC : dashboard.getScopeItem().getItemId();
        case 1:
            // The context is the project area for the process area associated with this dashboard.
            IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) dashboard.getProcessArea();
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            // Only the projectArea property is fetched, which is all that is needed to read the
            // project area ID.
            IProcessArea processArea = (IProcessArea) itemService.fetchItem(processAreaHandle, new String[] { "projectArea" }); //$NON-NLS-1$
            return processArea.getProjectArea().getItemId();
        default:
            // We have no knowledge of what the context should be, so set it to be the process area
            return dashboard.getProcessArea().getItemId();
        }
    }

    // Get a complete list of all the item handles on the query page
    private List<IItemHandle> getAllItemHandles(IItemQueryPage page) throws TeamRepositoryException {
        List<IItemHandle> list = new ArrayList<IItemHandle>(page.getResultSize());
        // Grab the queryService
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        while (true) {
            list.addAll(page.getItemHandles());

            if (!page.hasNext()) {
                break;
            }

            // The next page is fetched with the same token and page size, starting where the
            // previous page ended.
            page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
        }

        return list;
    }

    // Gets a viewlet given its ID and dashboard handle. Returns <code>null</code> if no
    // viewlet with that ID can be found.
    private IViewlet getViewlet(DashboardHandle dashboardHandle, String viewletId) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        try {
            // The full dashboard is fetched once per memento. A dashboard that no longer exists
            // yields null, and the caller then removes the entry.
            Dashboard dashboard = (Dashboard) itemService.fetchItem(dashboardHandle, IRepositoryItemService.COMPLETE);
            Iterator<ViewletPage> pageIter = dashboard.getViewletPages().iterator();
            while (pageIter.hasNext()) {
                ViewletPage page = pageIter.next();
                Iterator<Column> columnIter = page.getColumns().iterator();
                while (columnIter.hasNext()) {
                    Column column = columnIter.next();
                    Iterator<Viewlet> viewletIter = column.getViewlets().iterator();
                    while (viewletIter.hasNext()) {
                        Viewlet viewlet = viewletIter.next();
                        // The first viewlet with a matching ID is returned.
                        if (viewlet.getId().equals(viewletId)) {
                            return viewlet;
                        }
                    }
                }
            }
        } catch (ItemNotFoundException e) {
            // The dashboard did not exist, so no viewlet can be found
        }

        return null;
    }

    // Get (lazily create) the set of viewlet migration handlers that exist
    private static synchronized IViewletMigrationHandler[] getViewletMigrationHandlers() {
        if (viewletHandlers == null) {
            viewletHandlers = ViewletMigrationHandlerRegistry.getViewletMigrationHandlers();
        }
        return viewletHandlers;
    }

    // migrates the viewlet icon format to a new, friendlier pattern.
    private void migrateViewletIconFormat(IViewlet viewlet) {
        String icon = viewlet.getIcon();
        // Icons that are null or already contain "://" are not rewritten.
        if (icon == null || icon.indexOf("://") != -1) { //$NON-NLS-1$
            return;
        }

        // Worked example: "resources/a.gif" becomes
        // "com.ibm.team.dashboard.viewlets.web/resources/a.gif", and "my.plugin/icons/a.gif"
        // becomes "my.plugin/resources/icons/a.gif". An icon without a slash is left unchanged.
        int index = icon.indexOf("/"); //$NON-NLS-1$
        if (index != -1) {
            String segment1 = icon.substring(0, index);
            if (segment1.equals("resources")) { //$NON-NLS-1$
                String newIcon = "com.ibm.team.dashboard.viewlets.web/" + icon; //$NON-NLS-1$
                viewlet.setIcon(newIcon);
            } else {
                String newIcon = segment1 + "/resources" + icon.substring(index); //$NON-NLS-1$
                viewlet.setIcon(newIcon);
            }
        }
    }

    /**
     * Only viewlets on contributor-scoped dashboards that have no scope item are changed, and only
     * when the dashboard has a process area.
     */
    private void migrateViewletScope(Viewlet viewlet, Dashboard dashboard) {
        if (dashboard.getScope().equals(Scope.CONTRIBUTOR_LITERAL)) {
            // the dashboard is scoped to a contributor, so viewlets applying to projects
            // that have no scope item get the dashboard's process area as project area scope.
            String defId = viewlet.getDefinitionId();
            ViewletDefinitionDTO def = ViewletRegistry.getViewletDefinition(defId);
            if (def != null) {
                ViewletAudienceDTO audience = def.getAppliesTo();
                if (audience.equals(ViewletAudienceDTO.PROJECTS_AND_TEAMS_LITERAL) || audience.equals(ViewletAudienceDTO.PROJECTS_LITERAL) ||
                        audience.equals(ViewletAudienceDTO.PROJECTS_AND_TEAMS_LITERAL)) {
                    if (viewlet.getScopeItem() == null) {
                        IItemHandle handle = dashboard.getProcessArea();
                        if (handle != null) {
                            viewlet.setScope(Scope.PROJECT_AREA_LITERAL);
                            viewlet.setScopeItem(handle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Determine if we are migrating to this version from the specified version.
     * 
     * @param version version specification. Must not be <code>null</code>.
     * 
     * @return <code>true</code> if we are migrating to the current version and of the specified version.
     */
    private boolean isMigratingFrom(String version) {
        // Worked example: with exported data "1.2" and current version "1.7",
        // isMigratingFrom("1.3") is true; with exported data "1.4" it is false. Data already at
        // the current version never matches.
        if (lessEqual(getVersionOfExportedData(), version) && less(version, getCurrentVersion())) {
            return true;
        }
        return false;
    }

    /**
     * @param left
     * @param right
     * @return <code>true</code> if left is less than right.(left < right)
     */
    private boolean less(String left, String right) {
        return less(left, right, false);
    }

    /**
     * @param left
     * @param right
     * @return <code>true</code> if left is less than or equal to right.(left <= right)
     */
    private boolean lessEqual(String left, String right) {
        return less(left, right, true);
    }

    /**
     * Migration version specifications are non-negative integers separated by dots(.); missing segments count as zero(0).
     * 
     * @param left
     * @param right
     * @param equal <code>true</code> if this is <= comparison. <code>false</code> if this is a < comparison.
     * @return <code>true</code> if left is less than right.( (equal == true)?(left <= right) : (left < right))
     */
    private boolean less(String left, String right, boolean equal) {
        String[] leftSegments = left.split("\\."); //$NON-NLS-1$
        String[] rightSegments = right.split("\\."); //$NON-NLS-1$
        // Missing segments count as 0, so "1.2" equals "1.2.0". Segments compare as integers, so
        // "1.10" is greater than "1.9". A non-numeric segment throws NumberFormatException.
        int n = Math.max(leftSegments.length, rightSegments.length);
        for (int i = 0; i < n; i++) {
            int l = i < leftSegments.length ? Integer.valueOf(leftSegments[i]) : 0;
            int r = i < rightSegments.length ? Integer.valueOf(rightSegments[i]) : 0;
            if (l > r) {
                return false;
            } else if (l < r) {
                return true;
            }
        }
        // Every segment matched, so the result depends only on whether this is a <= or a <
        // comparison.
        return equal;
    }

}
