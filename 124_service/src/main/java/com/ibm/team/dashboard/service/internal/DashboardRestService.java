/*
 * Serves the dashboard REST calls by turning parameter objects into DTOs built with the DTO
 * factory. Lookups of dashboards, process areas and contributors go through services obtained with
 * getService and through helper classes such as DashboardManager, SecurityManager and the various
 * providers. Create, save and delete wrap an action in a scope-specific save operation. That
 * operation runs through the process area's server process so process advice can cancel it; when
 * no process area is found, the action runs directly. Reads and writes share two helpers:
 * fixOrigins rewrites viewlet origins, and getItemNames resolves item names by walking the page,
 * column and viewlet tree.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.IServiceProvider;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardQueryModel;
import com.ibm.team.dashboard.common.internal.service.IDashboardRestService;
import com.ibm.team.dashboard.service.internal.json.DashboardReader;
import com.ibm.team.dashboard.service.internal.migration.MigrationHandler;
import com.ibm.team.dashboard.service.internal.operations.CreateDashboardAction;
import com.ibm.team.dashboard.service.internal.operations.DeleteDashboardAction;
import com.ibm.team.dashboard.service.internal.operations.ModifyDashboardAction;
import com.ibm.team.dashboard.service.internal.operations.SavePersonalDashboardOperation;
import com.ibm.team.dashboard.service.internal.operations.SaveProjectDashboardOperation;
import com.ibm.team.dashboard.service.internal.operations.SaveTeamDashboardOperation;
import com.ibm.team.dashboard.service.internal.registry.ViewletRegistry;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Many of the manager, provider and action helpers called below are handed this instance as a
 * parameter, alongside the request values.
 */
public class DashboardRestService extends AbstractService implements IDashboardRestService, IServiceProvider {

    /**
     * Finds a dashboard with one of three lookups, tried in priority order: item ID, then team
     * name within the project, then the project itself. If the dashboard is missing but its area
     * exists, the reply is NOT_FOUND, and creating it is left to a separate call. If the area
     * itself is missing, or the caller may not view the dashboard, the reply is an ERROR response.
     * Otherwise the reply is OK and carries a bundle of the dashboard and its context.
     */
    public ResponseDTO getDashboard(ParamsGetDashboard arg) throws TeamRepositoryException {

        Dashboard dashboard = null;
        // itemId wins whenever it is set, so a request carrying both itemId and teamName ignores
        // the team name and the project name entirely.
        if(arg.itemId != null) {
            dashboard = DashboardManager.getDashboard(arg.itemId, this);
            if(dashboard == null) {
                return getErrorResponse(Messages.getClientString("DashboardRestService.error.notFound")); //$NON-NLS-1$
            }
        } else if(arg.teamName != null) {
            dashboard = DashboardManager.getTeamAreaDashboard(arg.projectName, arg.teamName, this);
            // The team area lookup runs only when no dashboard came back. This tells an existing
            // team without a dashboard (which falls through to NOT_FOUND) apart from a team name
            // that does not exist at all (ERROR).
            if(dashboard == null && ProcessUtil.findTeamArea(arg.projectName, arg.teamName, this) == null) {
                return getErrorResponse(NLS.bind(Messages.getClientString("DashboardRestService.error.teamNotFound"), arg.teamName)); //$NON-NLS-1$
            }
        } else {
            dashboard = DashboardManager.getProjectAreaDashboard(arg.projectName, true, this);
            // The same split as for teams: a project with no dashboard gets NOT_FOUND, and an
            // unknown project name gets an ERROR carrying that name.
            if(dashboard == null && ProcessUtil.findProjectArea(arg.projectName, this) == null){
                return getErrorResponse(NLS.bind(Messages.getClientString("DashboardRestService.error.projectNotFound"), arg.projectName)); //$NON-NLS-1$
            }
        }

        // If the dashboard does not exist yet, return a NOT_FOUND reply.
        // If the dashboard must be created, then there will be a separate call.
        if(dashboard == null) {
            ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.NOT_FOUND_LITERAL);
            return response;
        }

        // The dashboard exists. Before we send the dashboard, let's go make sure that the user is
        // allowed to view it.
        Scope scope = dashboard.getScope();
        // The permissions are computed once and used twice: first for the scope-specific view
        // check below, then as the permissions carried in the returned bundle.
        PermissionsDTO permissions = SecurityManager.getPermissions(dashboard, this);
        // Only the view flag that matches the dashboard's scope decides the outcome. A personal
        // dashboard is refused when isViewPersonal is false, even if team and project viewing are
        // both allowed.
        if((scope == Scope.CONTRIBUTOR_LITERAL && !permissions.isViewPersonal()) ||
           (scope == Scope.TEAM_AREA_LITERAL && !permissions.isViewTeam()) ||
           (scope == Scope.PROJECT_AREA_LITERAL && !permissions.isViewProject())) {

            // If it is not viewable, then return an error.
            return getErrorResponse(Messages.getClientString("DashboardRestService.error.permissionView")); //$NON-NLS-1$
        }

        // Work on a copy of the dashboard, keeping its modification info.
        Dashboard orig = dashboard;
        // fixOrigins below changes viewlets in place, so it runs on this working copy rather than
        // on the stored item. The stored item's modified time and modifier are copied onto the
        // copy explicitly, so the response carries those values.
        dashboard = (Dashboard) dashboard.getWorkingCopy();
        dashboard.setModified(orig.getModified());
        dashboard.setModifiedBy(orig.getModifiedBy());

        // Remove the origin prefixes from the viewlets.
        fixOrigins(dashboard, false);

        // Wrap the dashboard in the container and send it back.
        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setStatus(StatusDTO.OK_LITERAL);
        if(dashboard != null) {
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            // The bundle pairs the dashboard with what the client needs to show it:
            // per-contributor info, the caller's item ID, scope defaults, the permission flags
            // computed above, and names for the scope items its viewlets reference.
            DashboardBundleDTO bundle = DtoFactory.eINSTANCE.createDashboardBundleDTO();
            bundle.setContributorInfo(ContributorInfoManager.getDashboardContributorInfo(dashboard.getItemId().getUuidValue(), false, this));
            // This is the requesting user's item ID, taken from the authenticated contributor, not
            // the ID of the dashboard's owner.
            bundle.setContributorItemId(getAuthenticatedContributor().getItemId().getUuidValue());
            bundle.setDashboard(dashboard);
            bundle.setDefaults(DashboardManager.getDashboardScopeDefaults(dashboard, this));
            bundle.setPermissions(permissions);
            bundle.getItemNames().addAll(getItemNames(dashboard));

            boolean isArchived = false;
            // A personal dashboard is scoped to a contributor, and any other scope to a process
            // area. The scope item is therefore fetched as the matching type, loading only its
            // archived property, to report whether the owner or area is archived.
            if(dashboard.getScope().getValue() == Scope.CONTRIBUTOR) {
               isArchived = ((IContributor)itemService.fetchItem(dashboard.getScopeItem(), new String[]{IContributor.ARCHIVED_PROPERTY})).isArchived();
            } else {
               isArchived = ((IProcessArea)itemService.fetchItem(dashboard.getScopeItem(), new String[]{"archived"})).isArchived(); //$NON-NLS-1$
            }
            bundle.setIsScopeArchived(isArchived);

            response.setData(bundle);
        }
        return response;
    }

    public String getDefaultDashboardHref(ParamsGetDefaultDashboardHref arg) throws TeamRepositoryException {
        // Which dashboard counts as the project's default is decided by DashboardManager; URLUtil
        // then turns that dashboard into a link.
        Dashboard dashboard = DashboardManager.getDefaultDashboard(arg.projectName, this);
        return URLUtil.getDashboardHref(dashboard, this);
    }

    /**
     * Builds a handle of the item type that matches the scope from the raw UUID string, then
     * returns only the fetched name. A scope value outside the three cases returns null.
     */
    public String getItemName(ParamsGetItemName arg) throws TeamRepositoryException {
        Scope scope = Scope.get(arg.scope);
        switch(scope.getValue()) {
        case Scope.CONTRIBUTOR:
            return getItemName(IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.itemId), null), scope).getName();
        case Scope.TEAM_AREA:
            return getItemName(ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.itemId), null), scope).getName();
        case Scope.PROJECT_AREA:
            return getItemName(IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.itemId), null), scope).getName();
        }
        return null;
    }

    public LeftNavDTO getLeftNavInfo(ParamsGetLeftNavInfo arg) throws TeamRepositoryException {
        // The navigation data is built entirely by LeftNavProvider from the project area name;
        // this method only forwards it.
        return LeftNavProvider.getLeftNav(arg.projectAreaName, this);
    }

    public NamedTemplatesDTO getNamedTemplatesInfo(ParamsGetNamedTemplatesInfo arg) throws TeamRepositoryException {
        return LeftNavProvider.getNamedTemplates(arg.projectAreaName, this);
    }

    /**
     * Lists the distinct contributors who share at least one team area with the given user inside
     * the given project area, sorted by name. Both parameters are required: a null, empty or
     * whitespace-only value throws IllegalArgumentException before any query is built.
     */
    public ContributorDTO[] getRelatedUsers(ParamsGetRelatedUsers arg) throws TeamRepositoryException {
        if(arg.userId == null || arg.userId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getRelatedUsers: 'userId'"); //$NON-NLS-1$
        }
        if(arg.projectAreaItemId == null || arg.projectAreaItemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getRelatedUsers: 'projectAreaItemId'"); //$NON-NLS-1$
        }

        // If we get here, we have the required parameters. Let's assemble a query and get the
        // data necessary to send to the client.
        BaseTeamAreaQueryModel.TeamAreaQueryModel teamQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(teamQueryModel);

        // The two item-handle arguments are positional. The first binds to the
        // contributors-contain test and the second to the project area, which matches the order of
        // the array passed to queryData below.
        IPredicate p = teamQueryModel.contributors()._contains(query.newItemHandleArg());
        p = p._and(teamQueryModel.projectArea()._eq(query.newItemHandleArg()));
        query.filter(p);

        // distinct collapses a contributor found through several matching team areas into a single
        // row. For example, a user who shares two teams with the caller appears once.
        query.distinct();
        // The selection order fixes the column indices: 0 is the name and 1 is the user ID, and
        // the loop below reads them back in that order.
        query.select(teamQueryModel.contributors().name(), teamQueryModel.contributors().userId());

        query.orderByAsc(teamQueryModel.contributors().name());

        // The user ID is resolved to a contributor handle, which goes first in the argument array
        // so it lines up with the first newItemHandleArg.
        IItemHandle userHandle = ((IContributorService) this.getService(IContributorService.class)).fetchContributorByUserId(arg.userId);
        IItemHandle projectHandle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.projectAreaItemId), null);
        // A page size of Integer.MAX_VALUE asks for every row at once, so the loop below sees the
        // whole result without paging.
        IDataQueryPage page = ((IQueryService) this.getService(IQueryService.class)).queryData(query, new Object[] { userHandle, projectHandle }, Integer.MAX_VALUE);

        // Finally, turn the data query page into an array of ContributorDTO objects.
        ContributorDTO[] result = new ContributorDTO[page.getSize()];
        for(int i = 0; i < page.getSize(); ++i) {
            ContributorDTO current = DtoFactory.eINSTANCE.createContributorDTO();
            IDataRow row = page.getRow(i);
            current.setName(row.getString(0));
            current.setUserId(row.getString(1));
            result[i] = current;
        }
        return result;
    }

    public SettingsAreaDTO getSettingsAreaInfo(ParamsGetSettingAreaInfo arg) throws TeamRepositoryException {
        // userId, scope and scopeItemId are all required, and blank values throw.
        // currentSelectedContributorItemId is optional and is passed through unchecked.
        if(arg.userId == null || arg.userId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getSettingAreaInfo: 'userId'"); //$NON-NLS-1$
        }
        if(arg.scope == null || arg.scope.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getSettingsAreaInfo: 'scope'"); //$NON-NLS-1$
        }
        if(arg.scopeItemId == null || arg.scopeItemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getSettingsAreaInfo: 'scopeItemId'"); //$NON-NLS-1$
        }

        // Scope.get converts the request string to a Scope, and a null result is rejected as
        // invalid before SettingsAreaProvider is called.
        Scope scope = Scope.get(arg.scope);
        if(scope == null) {
            throw new IllegalArgumentException("Invalid scope parameter for IDashboardRestService#getSettingsAreaInfo: '" + arg.scope + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return SettingsAreaProvider.getSettingsAreaInfo(arg.userId, scope, arg.scopeItemId, arg.currentSelectedContributorItemId, this);
    }

    /**
     * Pages through personal dashboards that sit in the public context or in the given project
     * area. Results can be filtered by title or owner name and ordered by title or owner. A
     * non-empty token first tries to resume an earlier server-side query; if there is no token, or
     * that query has expired, the query is built and run again.
     */
    public SharedDashboardsDTO getSharedDashboards(ParamsGetSharedDashboards arg) throws TeamRepositoryException {
        SharedDashboardsDTO result = DtoFactory.eINSTANCE.createSharedDashboardsDTO();
        IItemQueryPage page = null;

        IQueryService queryService = (IQueryService) this.getService(IQueryService.class);

        // We will start by trying to retrieve a query page via the token. If that fails, then we
        // have to construct a query to be run.
        if(arg.token != null && !arg.token.equals("")){ //$NON-NLS-1$
            try{
                // fetchPage returns the window that starts at startIndex and holds at most
                // maxResults items, taken from the earlier query the token identifies.
                page = (IItemQueryPage) queryService.fetchPage(UUID.valueOf(arg.token), arg.startIndex, arg.maxResults);
            } catch (QueryExpiredException nse) {
                // We will just run the query again if it has expired.
            }
        }
        // page is still null both when no token was sent and when fetchPage threw
        // QueryExpiredException; either way a fresh query is built here.
        if(page == null) {
            BaseDashboardQueryModel.DashboardQueryModel queryModel = BaseDashboardQueryModel.DashboardQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
            // Each builder call wraps what came before, so the filter reads as (public context OR
            // this project) AND contributor scope. Only personal dashboards can therefore appear.
            IPredicate predicate = queryModel.contextId()._eq(IContext.PUBLIC);
            predicate = predicate._or(queryModel.contextId()._eq(UUID.valueOf(arg.projectAreaItemId)));
            predicate = predicate._and(queryModel.scope()._eq(Scope.CONTRIBUTOR));

            Object[] parameters = IQueryService.EMPTY_PARAMETERS;
            if(arg.filter != null && !arg.filter.equals("")) { //$NON-NLS-1$
                // Wrap the filter in % so that LIKE matches it anywhere in the text.
                String filter = "%" + arg.filter + "%"; //$NON-NLS-1$ //$NON-NLS-2$
                // A filter of "sprint" becomes "%sprint%". It matches a dashboard whose title
                // contains the text in any case, or one whose owner's name contains it.
                IPredicate filterPredicate = queryModel.title()._ignoreCaseLike(filter);
                // The type test limits the name comparison to scope items that are contributors,
                // before _target follows them into the contributor model.
                filterPredicate = filterPredicate._or(queryModel.scopeItem()._isTypeOf(IContributor.ITEM_TYPE) //
                                                       ._and(queryModel.scopeItem()
                                                                       ._target(BaseContributorQueryModel.ContributorQueryModel.ROOT).name()._ignoreCaseLike(filter)));
                predicate = predicate._and(filterPredicate);
            }
            query.filter(predicate);

            IStringField orderBy;
            // Results are ordered by title unless orderBy equals "author" ignoring case, in which
            // case the owner's name is used. Any other value, including null or empty, falls back
            // to title.
            if(arg.orderBy == null || arg.orderBy.length() == 0 || !arg.orderBy.equalsIgnoreCase("author")) //$NON-NLS-1$
                orderBy = queryModel.title();
            else
                orderBy = queryModel.scopeItem()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT).name();

            // The direction comes from orderByAscending alone and applies to whichever field was
            // chosen above.
            if(arg.orderByAscending) {
                query.orderByAsc(orderBy);
            } else {
                query.orderByDsc(orderBy);
            }
            // A new query always returns its first page, sized by maxResults, and a new token is
            // issued with it.
            page = queryService.queryItems(query, parameters, arg.maxResults);

            // If we received a start index, we must go fetch the page again using the token.
            if(arg.startIndex != 0) {
                // Because the fresh query started at position zero, a nonzero startIndex needs a
                // second fetch using the new token. For example, startIndex 20 with maxResults 10
                // returns the window that begins at 20 and holds up to 10 items.
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), arg.startIndex, arg.maxResults);
            }
        }

        // Set the non-variable values for the result object.
        result.setToken(page.getToken().getUuidValue());
        // The token, start position and total size are copied from the page, so the client can ask
        // for the next window with the same token and avoid rerunning the query.
        result.setStartIndex(page.getStartPosition());
        result.setTotalResults(page.getResultSize());

        // Now we need to process the page.
        Iterator<IItemHandle> iter = page.getItemHandles().iterator();
        IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);

        while(iter.hasNext()) {
            IItemHandle handle = iter.next();
            // If a dashboard or its owner was deleted between the query and this fetch,
            // ItemNotFoundException drops only that entry. totalResults, set above, still counts
            // it.
            try {
                // Only the title, process area and scope item are loaded: enough to build the
                // descriptor and reach the owning contributor.
                Dashboard dashboard = (Dashboard) itemService.fetchItem(handle, new String[] { DashboardPackage.eINSTANCE.getDashboard_Title().getName(),
                                                                                               DashboardPackage.eINSTANCE.getDashboard_ProcessArea().getName(),
                                                                                               DashboardPackage.eINSTANCE.getDashboard_ScopeItem().getName(), });
    
                // Turn the dashboard into a descriptor.
                DashboardDescriptorDTO descriptors = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
                descriptors.setItemId(dashboard.getItemId().getUuidValue());
                descriptors.setTitle(dashboard.getTitle());
                // The descriptor's URL parameters carry the same item ID that was just set on it,
                // in the form id=<uuid>.
                descriptors.setUrlParams("id=" + descriptors.getItemId()); //$NON-NLS-1$
                descriptors.setShared(true);
    
                ContributorDTO user = DtoFactory.eINSTANCE.createContributorDTO();
                // The query required contributor scope, so the scope item is fetched as a
                // Contributor, loading only its name and user ID, to describe the owner.
                Contributor scope = (Contributor) itemService.fetchItem(dashboard.getScopeItem(), new String[] { RepositoryPackage.eINSTANCE.getContributor_Name().getName(), RepositoryPackage.eINSTANCE.getContributor_UserId().getName() });
                user.setItemId(scope.getItemId().getUuidValue());
                user.setName(scope.getName());
                user.setUserId(scope.getUserId());
                descriptors.setUser(user);
    
                // Add the descriptor to the result object.
                result.getDashboards().add(descriptors);
            } catch(ItemNotFoundException il) {
                // Don't add this dashboard to the list, because it no longer exists.
            }
        }

        return result;
    }

    public String getVersion() throws TeamRepositoryException {
        // The version is read from the Bundle-Version manifest header of the service bundle, as
        // the running platform reports it.
        Bundle bundle = Platform.getBundle("com.ibm.team.dashboard.service"); //$NON-NLS-1$
        return (String) bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
    }

    public ViewletDefinitionDTO[] getViewletDefinitions(ParamsGetViewletDefinitions arg) throws TeamRepositoryException {
        // A null or empty array of IDs returns every registered definition rather than none.
        if(arg.definitionIds == null || arg.definitionIds.length < 1) {
            // Return all viewlet definitions
            return ViewletRegistry.getViewletDefinitions();
        }

        // Fetch only the requested viewlet definitions
        ViewletDefinitionDTO[] result = new ViewletDefinitionDTO[arg.definitionIds.length];
        // The results keep the request order, one slot per requested ID. Whatever
        // getViewletDefinition returns for an unknown ID is stored in that slot.
        for(int i = 0; i < arg.definitionIds.length; ++i) {
            result[i] = ViewletRegistry.getViewletDefinition(arg.definitionIds[i]);
        }

        return result;
    }

    public ViewletHierarchyDTO getViewletHierarchy(ParamsGetViewletHierarchy arg) throws TeamRepositoryException {
        // If any of projectAreaName, scope or scopeItemId is null or blank, the hierarchy is built
        // with no configuration and no project area, rather than raising an error.
        if(arg.projectAreaName == null || arg.projectAreaName.trim().length() == 0 || arg.scope == null || arg.scope.trim().length() == 0 ||
           arg.scopeItemId == null || arg.scopeItemId.trim().length() == 0) {
            return ViewletRegistry.getViewletHierarchy(null, null, this, arg.remoteOnly);
        }

        // An unknown scope string is rejected only once all three values are present. With any of
        // them missing, the branch above answers first.
        Scope scope = Scope.get(arg.scope);
        if(scope == null) {
            throw new IllegalArgumentException("Invalid 'scope' parameter for IDashboardRestService#getViewletHierarchy: '" + arg.scope + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);

        // We do have a project area name and a scope item ID. Use this, as well as the scope, to
        // retrieve the project area object where the dashboard is located.
        IItemHandle handle = null;
        // Each scope reaches its project area differently. A personal dashboard names the project
        // directly, a team area is fetched to read its parent project, and a project scope item is
        // the project itself.
        switch(scope.getValue()) {
        case Scope.CONTRIBUTOR:
            // Look up the project area by its name.
            handle = ProcessUtil.findProjectArea(arg.projectAreaName, this);
            break;
        case Scope.TEAM_AREA:
            // Here scopeItemId is the team area's UUID. Fetching it COMPLETE gives access to the
            // handle of its owning project.
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.scopeItemId), null);
            ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
            handle = teamArea.getProjectArea();
            break;
        case Scope.PROJECT_AREA:
            handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.scopeItemId), null);
            break;
        }

        IProjectArea projectArea = null;
        IProcessConfigurationData configData = null;
        // handle stays null when the project name lookup for a personal dashboard finds nothing,
        // or when the scope matches no case. Configuration and project area then both stay null,
        // as in the missing-parameter branch.
        if(handle != null) {
            projectArea = (IProjectArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            IProcessServerService processService = (IProcessServerService) this.getService(IProcessServerService.class);
            IServerProcess serverProcess = processService.getServerProcess(projectArea);
            // Configuration data is read from the project's server process under this
            // configuration point ID, then handed to the registry together with the project area.
            configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.entries"); //$NON-NLS-1$
        }

        return ViewletRegistry.getViewletHierarchy(configData, projectArea, this, arg.remoteOnly);

    }

    /**
     * Creates a dashboard for the scope the request names. The scope is matched with
     * Scope.getByName, whereas other methods here use Scope.get. Project and team scopes require
     * projectAreaItemId, and every scope requires scopeItemId; a missing value throws
     * IllegalArgumentException.
     */
    public ResponseDTO postCreateDashboard(ParamsPostCreateDashboard arg) throws TeamRepositoryException {
        if(arg.scope == null || arg.scope.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'scope'"); //$NON-NLS-1$
        }

        Scope scope = Scope.getByName(arg.scope);
        if(scope == null) {
            throw new IllegalArgumentException("Invalid parameter for IDashboardRestService#postCreateDashboard: 'scope' value: " + arg.scope); //$NON-NLS-1$
        }

        if((scope == Scope.PROJECT_AREA_LITERAL || scope == Scope.TEAM_AREA_LITERAL) &&
           (arg.projectAreaItemId == null || arg.projectAreaItemId.trim().length() == 0)) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'processAreaItemId' (required for project and team " + //$NON-NLS-1$
                                               "dashboards)"); //$NON-NLS-1$
        }

        if(arg.scopeItemId == null || arg.scopeItemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'scopeItemId'"); //$NON-NLS-1$
        }

        // If we get to this point, then we have all the required information to create a dashboard.
        // Let's add the action to a save operation for its scope and run it.
        IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
        IProcessServerService processService = (IProcessServerService) this.getService(IProcessServerService.class);
        CreateDashboardAction action = null;
        AdvisableOperation operation = null;
        IProcessArea processArea = null;
        IServerProcess serverProcess = null;
        // A team dashboard takes its team area from scopeItemId and ignores projectAreaItemId. A
        // project dashboard takes its project from projectAreaItemId. Only the personal case
        // passes templateId to the action; the others pass null.
        switch(scope.getValue()) {
        case Scope.CONTRIBUTOR:
            // A personal dashboard can be created without a project area. In that case
            // processArea, serverProcess and operation all stay null, and the action runs directly
            // below.
            if(arg.projectAreaItemId != null) {
                IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.projectAreaItemId), null);
                processArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
                serverProcess = processService.getServerProcess(processArea);
            }
            action = new CreateDashboardAction(processArea, scope, arg.scopeItemId, arg.templateId, arg.save, this);
            if(arg.projectAreaItemId != null) {
                operation = new SavePersonalDashboardOperation(action, (IProjectArea) processArea, this);
            }
            break;
        case Scope.TEAM_AREA:
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.scopeItemId), null);
            processArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
            serverProcess = processService.getServerProcess(processArea);
            action = new CreateDashboardAction(processArea, scope, arg.scopeItemId, null, arg.save, this);
            operation = new SaveTeamDashboardOperation(action, processArea);
            break;
        case Scope.PROJECT_AREA:
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(arg.projectAreaItemId), null);
            processArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
            serverProcess = processService.getServerProcess(processArea);
            action = new CreateDashboardAction(processArea, scope, arg.scopeItemId, null, arg.save, this);
            operation = new SaveProjectDashboardOperation(action, (IProjectArea) processArea, this);
            break;
        }

        try {
            // With a server process, the operation runs through adviseAndExecute, so process
            // advice can cancel it. Without one, the action runs directly.
            if(serverProcess != null) {
                serverProcess.adviseAndExecute(operation);
            } else {
                action.run();
            }

            // Item names are appended only when the action produced both a dashboard and a bundle
            // response. Any other response is returned exactly as the action built it.
            if(action.getDashboard() != null && action.getResponseDTO() != null && action.getResponseDTO().getData() instanceof DashboardBundleDTO) {
                DashboardBundleDTO bundle = (DashboardBundleDTO) action.getResponseDTO().getData();
                bundle.getItemNames().addAll(getItemNames(action.getDashboard()));
                action.getResponseDTO().setData(bundle);
            }
        } catch(TeamOperationCanceledException oce) {
            // A cancellation raised by process advice becomes an ERROR response with the
            // create-permission message, instead of propagating to the caller.
            ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.ERROR_LITERAL);
            response.setMsg(Messages.getClientString("DashboardRestService.error.permissionCreate")); //$NON-NLS-1$
            return response;
        }
        return action.getResponseDTO();
    }

    /**
     * Deletes a dashboard by item ID and returns NOT_FOUND if it no longer exists. When the
     * dashboard has a process area, that area is fetched as a project area and the delete runs
     * inside SavePersonalDashboardOperation, whatever the dashboard's scope. Without a process
     * area, the delete action runs directly.
     */
    public ResponseDTO postDeleteDashboard(ParamsPostDeleteDashboard arg) throws TeamRepositoryException {
        if(arg.itemId == null || arg.itemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postDeleteDashboard: 'itemId'"); //$NON-NLS-1$
        }

        // We need to start by retrieving the dashboard and the project area, so we can
        // create the action and the operation needed to delete this dashboard.
        Dashboard dashboard = DashboardManager.getDashboard(arg.itemId, this);
        if(dashboard == null) {
            ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.NOT_FOUND_LITERAL);
            return response;
        }

        IProjectArea projectArea = null;
        IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) dashboard.getProcessArea();
        if(processAreaHandle != null) {
            IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
            projectArea = (IProjectArea) itemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
        }

        // Now that we have the needed items, let's delete the dashboard.
        DeleteDashboardAction action = new DeleteDashboardAction(dashboard, projectArea, this);
        ResponseDTO response;
        try {
            if(projectArea != null) {
                AdvisableOperation operation = new SavePersonalDashboardOperation(action, projectArea, this);

                IProcessServerService processService = (IProcessServerService) this.getService(IProcessServerService.class);
                IServerProcess serverProcess = processService.getServerProcess(projectArea);
                serverProcess.adviseAndExecute(operation);
            } else {
                action.run();
            }

            // The reply is whatever the delete action recorded while it ran.
            response = action.getResponseDTO();
        } catch(TeamOperationCanceledException e) {
            // A cancellation by advice is reported as ERROR with the delete-permission message
            // rather than thrown.
            response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.ERROR_LITERAL);
            response.setMsg(Messages.getClientString("DashboardRestService.error.permissionDelete")); //$NON-NLS-1$
        }
        return response;
    }

    /**
     * Deletes the stored contributor info for the dashboard's item ID, but only when the
     * permission assertion succeeds. The response is OK either way, so the client cannot tell
     * whether anything was deleted.
     */
    public ResponseDTO postDeleteDashboardContributorInfo(ParamsPostDeleteDashboardContributorInfo arg) throws TeamRepositoryException {
        if(arg.itemId == null || arg.itemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postDeleteDashboardContributorInfo: 'itemId'"); //$NON-NLS-1$
        }

        IPermissionService permissionService = (IPermissionService) this.getService(IPermissionService.class);

        try{
            permissionService.assertPermission("JazzUsers"); //$NON-NLS-1$
            ContributorInfoManager.deleteDashboardInfo(arg.itemId, this);
        } catch (PermissionDeniedException pde){
            // Users without the permission are silently ignored.
        }

        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setStatus(StatusDTO.OK_LITERAL);
        return response;
    }

    public String[] postGenerateUUID(ParamsPostGenerateUUID arg) throws TeamRepositoryException {
        // Returns count freshly generated UUID strings. A count of zero gives an empty array, and
        // a negative count makes the array allocation throw NegativeArraySizeException.
        String[] result = new String[arg.count];
        for(int i = 0; i < arg.count; ++i) {
            result[i] = UUID.generate().getUuidValue();
        }
        return result;
    }

    /**
     * Parses the JSON text of a single viewlet, reads it into a model object with DashboardReader,
     * and passes it through MigrationHandler. The migrated viewlet is returned as the data of an
     * OK response; parse failures propagate instead of becoming an ERROR response.
     */
    public ResponseDTO postMigrateViewlet(ParamsPostMigrateViewlet arg) throws TeamRepositoryException, IOException {
        if(arg.json == null || arg.json.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postMigrateViewletData: 'json'"); //$NON-NLS-1$
        }

        JSONObject jsonObj = (JSONObject) JSONObject.parse(new StringReader(arg.json));

        DashboardReader reader = new DashboardReader();
        Viewlet viewlet = reader.readViewlet(jsonObj);
        // The result of migrateViewlet is reassigned, so the response always holds whatever object
        // migration returns.
        viewlet = MigrationHandler.migrateViewlet(viewlet);

        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setData(viewlet);
        response.setStatus(StatusDTO.OK_LITERAL);
        return response;
    }

    public ResponseDTO postLockDashboard(ParamsPostLockDashboard arg) throws TeamRepositoryException {
        // Both itemId and modified are required. How the override flag and the modified string are
        // used when locking is left entirely to LockManager.
        if(arg.itemId == null || arg.itemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postLockDashboard: 'dashboardItemId'"); //$NON-NLS-1$
        }
        if(arg.modified == null || arg.modified.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postLockDashboard: 'modified'"); //$NON-NLS-1$
        }
        return LockManager.lock(arg.itemId, arg.override, arg.modified, this);
    }

    /**
     * Saves a dashboard sent as JSON text. The item ID inside the JSON locates the stored
     * dashboard, and the JSON's modified timestamp, which must be RFC 3339, is passed to
     * ModifyDashboardAction along with the JSON. The stored dashboard's scope, not anything in the
     * JSON, chooses the save operation.
     */
    public ResponseDTO postSaveDashboard(ParamsPostSaveDashboard arg) throws TeamRepositoryException, IOException {
        if(arg.dashboard == null || arg.dashboard.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postSaveDashboard: 'dashboard'"); //$NON-NLS-1$
        }

        // Before we create the save action, we need to verify that the dashboard being saved has
        // not been deleted.
        JSONObject json = (JSONObject) JSONObject.parse(new StringReader(arg.dashboard));
        String itemId = (String) json.get(IItem.ITEM_ID_PROPERTY);
        Dashboard dashboard = DashboardManager.getDashboard(itemId, this);
        // A dashboard deleted since the client loaded it yields ERROR with the not-saved-deleted
        // message; it is not recreated.
        if(dashboard == null) {
            ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.ERROR_LITERAL);
            response.setMsg(Messages.getClientString("DashboardRestService.error.notSavedDeleted"));
            return response;
        }

        IProcessArea processArea = null;
        IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) dashboard.getProcessArea();
        if(processAreaHandle != null) {
            IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
            processArea = (IProcessArea) itemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
        }

        String modifiedStr = (String) json.get(IItem.MODIFIED_PROPERTY);
        Timestamp modified = null;
        try{
            // A timestamp that will not parse becomes an IllegalArgumentException quoting the bad
            // value.
            modified = DateUtils.parseTimeRFC3339(modifiedStr);
        } catch(ParseException e) {
            throw new IllegalArgumentException("Invalid date format for dashboard item: \"" + modifiedStr + "\". Must be in RFC3339 format."); //$NON-NLS-1$ //$NON-NLS-2$
        }

        AdvisableOperation operation = null;
        ModifyDashboardAction action = new ModifyDashboardAction(dashboard, arg.override, json, modified, this);
        // A team dashboard uses the process area as fetched, while personal and project dashboards
        // cast it to a project area. A personal dashboard with no process area leaves operation
        // null and is handled by the direct-run branch below.
        switch(dashboard.getScope().getValue()) {
        case Scope.CONTRIBUTOR:
            if(processArea != null) {
                operation = new SavePersonalDashboardOperation(action, (IProjectArea) processArea, this);
            }
            break;
        case Scope.TEAM_AREA:
            operation = new SaveTeamDashboardOperation(action, processArea);
            break;
        case Scope.PROJECT_AREA:
            operation = new SaveProjectDashboardOperation(action, (IProjectArea) processArea, this);
            break;
        }

        ResponseDTO response;
        try {
            // Whether advice runs depends only on whether a process area was found; with none, the
            // action runs directly.
            if(processArea != null) {
                IProcessServerService processService = (IProcessServerService) this.getService(IProcessServerService.class);
                IServerProcess serverProcess = processService.getServerProcess(processArea);
                serverProcess.adviseAndExecute(operation);
            } else {
                action.run();
            }
            response = action.getResponseDTO();

            // Send a change event to let any listeners know that the dashboard has been modified.
            IChangeEvent changeEvent = action.getChangeEvent();
            // The change event is saved only after the run finishes without cancellation, so a
            // cancelled save announces nothing to listeners.
            if(changeEvent != null) {
                ((IChangeEventService) this.getService(IChangeEventService.class)).save(changeEvent);
            }
        } catch(TeamOperationCanceledException oce) {
            // A save cancelled by advice yields ERROR with the not-saved-permission message.
            response = DtoFactory.eINSTANCE.createResponseDTO();
            response.setStatus(StatusDTO.ERROR_LITERAL);
            response.setMsg(Messages.getClientString("DashboardRestService.error.notSavedPermission")); //$NON-NLS-1$
        }
        return response;
    }
    /**
     * Stores the serialized contributor info through ContributorInfoManager, behind the same
     * silent permission check as the delete counterpart. The response is OK whether or not the
     * caller held the permission.
     */
    public ResponseDTO postSaveDashboardContributorInfo(ParamsPostSaveDashboardContributorInfo arg) throws TeamRepositoryException, IOException {
        if(arg.dashboardContributorInfo == null || arg.dashboardContributorInfo.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postViewletCollapsed: 'dashboardItemId'"); //$NON-NLS-1$
        }

        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();

        IPermissionService permissionService = (IPermissionService) this.getService(IPermissionService.class);

        try{
            permissionService.assertPermission("JazzUsers"); //$NON-NLS-1$
            ContributorInfoManager.saveDashboardContributorInfo(arg.dashboardContributorInfo, this);
        } catch (PermissionDeniedException pde){
            // Users without the permission are silently ignored.
        }

        response.setStatus(StatusDTO.OK_LITERAL);
        return response;
    }

    public ResponseDTO postSearch(ParamsPostSearch arg) throws TeamRepositoryException {
        // Both query and projectAreaItemId are required. SearchProvider's result becomes the data
        // of an OK response, with includeTeams and includeShared forwarded unchanged.
        if(arg.query == null || arg.query.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postSearch: 'query'"); //$NON-NLS-1$
        }

        if(arg.projectAreaItemId == null || arg.projectAreaItemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postSearch: 'projectAreaItemId'"); //$NON-NLS-1$
        }

        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setData(SearchProvider.search(arg.query, arg.projectAreaItemId, arg.includeTeams, arg.includeShared, this));
        response.setStatus(StatusDTO.OK_LITERAL);
        return response;
    }

    public ResponseDTO postUnlockDashboard(ParamsPostUnlockDashboard arg) throws TeamRepositoryException {
        // Only the presence of itemId is checked here; releasing the lock and building the reply
        // are left to LockManager.
        if(arg.itemId == null || arg.itemId.trim().length() == 0) {
            throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postUnlockDashboard: 'dashboardItemId'"); //$NON-NLS-1$
        }
        return LockManager.unlock(arg.itemId, this);
    }

    /**
     * Adds the 1.0.0.1: prefix to the origin of every viewlet in the dashboard, or removes it.
     * When removing, origins without the prefix are unset.
     *
     * @param dashboard The Dashboard object to be fixed.
     * @param addPrefix True if the 1.0.0.1: prefix is to be added, false if it is to be removed.
     */
    @SuppressWarnings("nls")
    public static void fixOrigins(Dashboard dashboard, boolean addPrefix) {
        // Walks every page, column and viewlet, changing the passed dashboard in place. This is
        // why getDashboard calls it on a working copy rather than the stored item.
        Iterator<ViewletPage> iter = dashboard.getViewletPages().iterator();
        while(iter.hasNext()) {
            ViewletPage page = iter.next();
            Iterator<Column> columnIter = page.getColumns().iterator();
            while(columnIter.hasNext()) {
                Column column = columnIter.next();
                Iterator<Viewlet> viewletIter = column.getViewlets().iterator();
                while(viewletIter.hasNext()) {
                    Viewlet viewlet = viewletIter.next();
                    String origin = viewlet.getOrigin();

                    // A viewlet with no origin is left untouched, whichever direction is
                    // requested.
                    if(origin != null) {
                        if(addPrefix) {
                            // The prefix is prepended unconditionally, without checking whether
                            // the origin already has it.
                            viewlet.setOrigin("1.0.0.1:" + origin);
                        } else {
                            if(origin.startsWith("1.0.0.1:")) {
                                viewlet.setOrigin(origin.substring(8));
                            } else {
                                viewlet.unsetOrigin();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Constructs an error response DTO object and returns it.
     *
     * @param message The error message to be returned to the caller.
     * @return A ResponseDTO object set with a ERROR status and the provided error message.
     */
    private static ResponseDTO getErrorResponse(String message) {
        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setStatus(StatusDTO.ERROR_LITERAL);
        response.setMsg(message);
        return response;
    }

    /**
     * Creates a DTO object containing the item ID and name of the item indicated by the provided
     * item handle.
     *
     * @param handle The item handle to be resolved.
     * @param scope The scope of the item being resolved (needed because all scopes are fetched as
     *            IITem by the item service).
     * @return A ItemNameDTO object with the requested data set.
     * @throws TeamRepositoryException When a communications or system error occurs.
     */
    private ItemNameDTO getItemName(IItemHandle handle, Scope scope) throws TeamRepositoryException {
        ItemNameDTO result = DtoFactory.eINSTANCE.createItemNameDTO();
        // The item ID comes straight from the handle. Only the name needs a fetch, and each case
        // loads that single property.
        result.setItemId(handle.getItemId().getUuidValue());

        // A scope value outside the three cases leaves the name unset and returns a DTO with only
        // the item ID.
        switch(scope.getValue()) {
        case Scope.CONTRIBUTOR:
            result.setName(((IContributor) ((IRepositoryItemService) this.getService(IRepositoryItemService.class)).fetchItem(handle, new String[] {
                IContributor.NAME_PROPERTY })).getName());
            break;
        case Scope.TEAM_AREA:
            result.setName(((ITeamArea) ((IRepositoryItemService) this.getService(IRepositoryItemService.class)).fetchItem(handle, new String[] { "name" })).getName()); //$NON-NLS-1$
            break;
        case Scope.PROJECT_AREA:
            result.setName(((IProjectArea) ((IRepositoryItemService) this.getService(IRepositoryItemService.class)).fetchItem(handle, new String[] { "name" })).getName()); //$NON-NLS-1$
            break;
        }
        return result;
    }

    /**
     * Retrieves the item names of all related items that appear in this dashboard. That is the
     * scope item, plus any override default item.
     *
     * @param dashboard The dashboard being worked on.
     * @return A collection of ItemNameDTO objects containing the item IDs and names for all of the
     *         related items.
     * @throws TeamRepositoryException When a communications or system error occurs.
     */
    private Collection<ItemNameDTO> getItemNames(Dashboard dashboard) throws TeamRepositoryException {
        // Keying by UUID string avoids repeat fetches and keeps one entry per item. For example,
        // three viewlets scoped to the same team area cause a single fetch.
        Map<String, ItemNameDTO> result = new HashMap<String, ItemNameDTO>();
        Iterator<ViewletPage> iter = dashboard.getViewletPages().iterator();

        // Iterate through all of the viewlets and examine the scope item. We will only need
        // to fetch the item information for any viewlet that has not already been fetched.
        while(iter.hasNext()) {
            Iterator<Column> columnIter = iter.next().getColumns().iterator();
            while(columnIter.hasNext()) {
                Iterator<Viewlet> viewletIter = columnIter.next().getViewlets().iterator();
                while(viewletIter.hasNext()) {
                    Viewlet current = viewletIter.next();
                    // Only viewlets with no origin and with a scope item are resolved. Viewlets
                    // that carry an origin, or have no scope item, are skipped.
                    if(!current.isSetOrigin() && current.isSetScopeItem() && !result.containsKey(current.getScopeItem().getItemId().getUuidValue())) {
                        // A scope item that has been deleted or cannot be read is left out of the
                        // map. The client gets no name for it, but the rest of the names still
                        // load.
                        try{
                            result.put(current.getScopeItem().getItemId().getUuidValue(), getItemName(current.getScopeItem(), current.getScope()));
                        } catch(ItemNotFoundException e) {
                            // We just eat ItemNotFound exceptions.
                        } catch(PermissionDeniedException e) {
                            // If we get permission denied, we do not want the client to see this
                            // item's name.
                        }
                    }
                }
            }
        }

        // We will always want to include the scope item, so we will append that last.
        result.put(dashboard.getScopeItem().getItemId().getUuidValue(), getItemName(dashboard.getScopeItem(), dashboard.getScope()));

        // The dashboard's own scope item is put after the loop, replacing any entry a viewlet
        // added for the same ID. Unlike viewlet items, its fetch errors propagate. The values come
        // back in HashMap order, not page order.
        return result.values();
    }
}
