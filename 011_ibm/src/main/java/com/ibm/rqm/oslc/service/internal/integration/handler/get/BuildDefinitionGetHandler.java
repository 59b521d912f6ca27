/*
 * Serves build definitions through the integration REST layer. getItem looks one up by project
 * area and by internal or external id, runPagedQuery builds a filtered, sorted item query over
 * build definitions, and marshal turns a definition into its XML-bound form, resolving identifiers
 * and build record links against the request URI. A static predicate binding map, built once and
 * shared by all instances, ties request field names to query model properties for filtering. The
 * remaining methods supply the item type, archive flag, edit sub-action URL and project lookup
 * query.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.buildintegration.common.IBuildDefinition;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.buildintegration.common.IBuildRecordHandle;
import com.ibm.rqm.buildintegration.common.model.query.BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ItemIdPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.xml.bind.Builddefinition;
import com.ibm.rqm.xml.bind.State;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/***************************************************************************************************
 * Resource handler for 'BuildDefinition'
 * 
 **************************************************************************************************/
public class BuildDefinitionGetHandler extends AbstractGetHandler<Builddefinition>
{

    protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
    {
        if (predicateBindingMap == null)
            synchronized (BuildDefinitionGetHandler.class)
            {
                if (predicateBindingMap == null)
                {
                    BuildDefinitionQueryModel buildDefinitionQueryModel = BuildDefinitionQueryModel.ROOT;
                    IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);

                    predicateBindingMap = new HashMap<String, IPredicateBinding>();
                    predicateBindingMap.put("updated", new DateTimePredicateBinding(buildDefinitionQueryModel
                            .modified()));
                    predicateBindingMap.put("state", new StringPredicateBinding(buildDefinitionQueryModel
                            .state()));
                    predicateBindingMap
                            .put("title", new StringPredicateBinding(buildDefinitionQueryModel.name()));
                    predicateBindingMap.put("buildrecord/@href", new ItemIdPredicateBinding(
                            buildDefinitionQueryModel.buildRecords().itemId(),
                            new IntegrationServiceUriDeserializer(integrationService)));
                }
            }
        return predicateBindingMap;
    }

    /**
     * Prefers the external ID. When that is null or blank, the ID is built from the IRI prefix,
     * the URI's resource type, a colon and the numeric ID, so a definition with ID 42 gets prefix
     * + type + ":42". The result is resolved against the request URI under that resource type.
     */
    protected String resolveIdentifierProperty(IIntegrationServiceURI thisUri, IItem item) throws TeamRepositoryException
    {
        IBuildDefinition buildDefinition = (IBuildDefinition) item;
        String resourceId = buildDefinition.getExternalId();
        if (resourceId == null || resourceId.trim().isEmpty())
            resourceId = getIRIPrefix() + thisUri.getResourceType() + ":" + buildDefinition.getId();
        return thisUri.resolve(thisUri.getResourceType(), resourceId).toString(true);
    }

    @Override
    protected Builddefinition marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException
    {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Build record UUIDs are written only when the URI's metadata is exactly "UUID".
        boolean includeVegaId = "UUID".equals(uri.getMetadata());

        // Uses the state already loaded on the handle and fetches the item only when there is
        // none.
        IBuildDefinition buildDef = (IBuildDefinition) item.getFullState();
        if (buildDef == null)
            buildDef = (IBuildDefinition) RepositoryUtils.fetchItem(itemService, item);
        Builddefinition jaxBuildDef = new Builddefinition();
        
        // A null fields object selects every property; otherwise each property is written only
        // when selected.
        if (fields == null || fields.select("title"))
            jaxBuildDef.setTitle(buildDef.getName());
        if (fields == null || fields.select("description"))
            jaxBuildDef.setDescription(buildDef.getDescription());
        if (fields == null || fields.select("identifier"))
            jaxBuildDef.setIdentifier(resolveIdentifierProperty(uri, buildDef));
        if (fields == null || fields.select("updated"))
        {
            Date modified = buildDef.modified();
            if (modified != null)
            {
                XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
                jaxBuildDef.setUpdated(calendar);
            }
        }

        // The abbreviated form ends after title, description, identifier and updated.
        if (!abbreviate)
        {
            if (fields == null || fields.select("state"))
            {
                State state = new State();
                state.setContent(buildDef.getState());
                jaxBuildDef.setState(state);
            }
            if (fields == null || fields.select("providerTypeId"))
                jaxBuildDef.setProviderTypeId(buildDef.getProviderTypeId());
            if (fields == null || fields.select("buildrecord"))
            {
                // Each build record is fetched on its own, so the cost grows with the number of
                // records on the definition.
                List<IBuildRecordHandle> buildRecords = buildDef.getBuildRecords();
                for (Iterator<IBuildRecordHandle> iterator = buildRecords.iterator(); iterator.hasNext();)
                {
                    IBuildRecordHandle buildRecordHandle = iterator.next();

                    IBuildRecord buildRecord = (IBuildRecord) RepositoryUtils.fetchItem(itemService, buildRecordHandle);
                    if (!buildRecord.isArchived()) // skip archived build records
                    {
                        String id = buildRecord.getExternalId();
                        // Same fallback as the definition identifier, but with the fixed
                        // "buildrecord:" type, e.g. prefix + "buildrecord:7" for ID 7.
                        if (id == null || id.length() == 0)
                            id = getIRIPrefix() + "buildrecord:" + buildRecord.getId();
                        // The href is resolved relative to the request URI under the
                        // "buildrecord/" path.
                        IIntegrationServiceURI bRecordUri = uri.resolveHref("buildrecord/" + id);

                        Builddefinition.Buildrecord jaxbBuildRecord = new Builddefinition.Buildrecord();
                        jaxbBuildRecord.setHref(bRecordUri.toString());

                        if (includeVegaId)
                            jaxbBuildRecord.setId(buildRecord.getItemId().getUuidValue());

                        jaxBuildDef.getBuildrecord().add(jaxbBuildRecord);
                    }
                }

            }
        }
        return jaxBuildDef;
    }


    /**
     * Returns a handle only when the REST service yields exactly one definition; zero results,
     * several results or a URI error all give null. The project area UUID scopes the lookup. The
     * internal ID, parsed as an int, is used when the URI has one; otherwise the URI's external ID
     * is used.
     */
    @Override
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException
    {
        IBuildIntegrationRestService buildIntegrationRestService = (IBuildIntegrationRestService) getService(IBuildIntegrationRestService.class);
        IBuildIntegrationRestService.ParametersGetBuildDefinition params = new IBuildIntegrationRestService.ParametersGetBuildDefinition();
        IBuildDefinition[] buildDefs = null;

        try
        {
            IProjectAreaHandle area = iuri.getProjectArea();
            params.projectArea = area.getItemId().getUuidValue();
            if (iuri.hasInternalId())
            {
                params.id = Integer.parseInt(iuri.getInternalId());
            }
            else
            {
                params.externalId = iuri.getId();
            }
            buildDefs = buildIntegrationRestService.getBuildDefinitions(params);
        }
        catch (IntegrationServiceURIException e)
        {
            // An invalid URI is logged as a warning and leaves buildDefs null.
            log.warn(new StringBuilder("invalid id").append(e).toString());
        }

        return (buildDefs != null && buildDefs.length == 1) ? buildDefs[0] : null;
    }


    @Override
    public boolean isArchived(IItem item)
    {
        IBuildDefinition bd = (IBuildDefinition)item;
        return bd.isArchived();
    }


    /**
     * Builds the filter in a fixed order: project area scope, archived exclusion, the
     * modifiedSince header, then field filters. Each bound argument is added to parameters in the
     * order its placeholder is created, so values and placeholders line up when the query runs.
     */
    @Override
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
                                    boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
    {
        BuildDefinitionQueryModel queryModel = BuildDefinitionQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        List<Object> parameters = new ArrayList<Object>();

        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
        // A null project filter yields an empty page without running any query.
        if (predicate == null)
            return IItemQueryPage.EMPTY_RESULT;
        if (!includeArchived)
            predicate = predicate._and(queryModel.archived()._isFalse());

        String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
        if (dateString != null)
        {
            try
            {
                Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
                // The comparison is strictly greater than, so items modified exactly at the given
                // time are left out.
                predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
                parameters.add(new Timestamp(modifiedDate.getTime()));
            }
            catch (IllegalArgumentException e)
            {
                logger.warning(TemplateGetHandler.class, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), //$NON-NLS-1$
                                new Object[] { dateString, e });
                // A malformed date is logged and rethrown, so the request fails instead of
                // ignoring the header.
                throw e;
            }
        }

        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
        query.filter(predicate);
        sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
        query.distinct();
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // Returns at most maxPageSize rows per page, with arguments passed in the order they were
        // collected.
        IItemQueryPage queryPage = (IItemQueryPage) qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
        return queryPage;
    }

    @Override
    public IItemType getItemType()
    {
        return IBuildDefinition.ITEM_TYPE;
    }

    /**
     * Static and volatile, so the reference published by getPredicateBindingMap is visible across
     * threads and shared by all handler instances.
     */
    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

    /**
     * Builds a query-string fragment naming the edit sub-action and the numeric ID, e.g.
     * "&subAction=editBuildDef&id=42". The item is fetched only when the handle carries no full
     * state.
     */
    @Override
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException
    {
        IBuildDefinition buildDefinition = (IBuildDefinition) itemHandle.getFullState();
        if (buildDefinition == null)
        {
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            buildDefinition = (IBuildDefinition) RepositoryUtils.fetchItem(itemService, itemHandle);
        }
        StringBuilder subAction = new StringBuilder();
        subAction.append("&subAction=editBuildDef&id=").append(buildDefinition.getId());
        return subAction.toString();
    }

    /**
     * Selects item ID and project area ID pairs, filtered to the given handles by an IN-list
     * predicate built with queryArgs.
     */
    protected IDataQuery buildProjectMapDataQuery(List<? extends IItemHandle> itemHandles, List<Object> queryArgs) throws TeamRepositoryException
    {
        BuildDefinitionQueryModel queryModel = BuildDefinitionQueryModel.ROOT;

        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.select(queryModel.itemId());
        query.select(queryModel.projectArea().itemId());

        IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), itemHandles, queryArgs, query);
        query.filter(predicate);
        return query;
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model)
    {
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model)
    {
        return super.getOwnerSelectionElements(model);
    }

}
