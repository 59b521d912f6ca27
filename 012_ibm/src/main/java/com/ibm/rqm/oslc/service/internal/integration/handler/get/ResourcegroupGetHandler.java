/*
 * Serves resource groups, which are stored as AssetGroup items, through the integration GET
 * handler framework. getItem finds a group by the external id in the request URI. marshal turns a
 * group into a Resourcegroup JAXB object, filling only the selected fields. runPagedQuery builds a
 * paged repository query that is scoped by project area and can leave out deleted groups and
 * filter on modification time. Each query argument placeholder is paired by position with a value
 * in a parameter list, so the two must be added in step. The base class supplies the services, the
 * project area filter and the sorting.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.IAssetGroupRestService;
import com.ibm.rational.test.lm.common.model.AssetGroup;
import com.ibm.rational.test.lm.common.model.AssetGroupHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.query.BaseAssetGroupQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.ArtifactLink;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Resourcegroup;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class ResourcegroupGetHandler extends AbstractGetHandler<Resourcegroup> {

    /**
     * Tracer used only by getItem, which records both entry and exit.
     */
    private final static ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service"); //$NON-NLS-1$

    protected static final String RESOURCE_ATTRIBUTE_ITEM_ID = "itemId"; //$NON-NLS-1$

    @SuppressWarnings("unused")
    protected static final String RESOURCE_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
    protected static final String RESOURCE_ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$

    /**
     * The selection key is spelled "isExpireable" to match setIsExpireable, while the item getter
     * is isExpirable; clients must use this exact spelling to select the field.
     */
    protected static final String RESOURCE_ATTRIBUTE_EXPIRABLE = "isExpireable"; //$NON-NLS-1$

    @SuppressWarnings("unused")
    protected static final String RESOURCE_ATTRIBUTE_STARTDATE = "startDate"; //$NON-NLS-1$

    /**
     * marshal lowercases this name before selection, so clients select "expirationdate", not
     * "expirationDate".
     */
    @SuppressWarnings("unused")
    protected static final String RESOURCE_ATTRIBUTE_EXPIRATIONDATE = "expirationDate"; //$NON-NLS-1$

    @SuppressWarnings("unused")
    protected static final String RESOURCE_ATTRIBUTE_TEAMAREANAME = "teamAreaName"; //$NON-NLS-1$

    /**
     * Passed to the tracer as the source class of each trace entry.
     */
    private final static Class<ResourcegroupGetHandler> CLASS = ResourcegroupGetHandler.class;

    public ResourcegroupGetHandler() {
    }

    /**
     * Returning null is harmless here because runPagedQuery in this class never calls
     * resolveFieldsFilter, so no field binding is ever looked up.
     */
    @Override
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // not used for resource groups

        return null;
    }

    @Override
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
        // The cast requires an AssetGroup. The identifier is built from the external id, not the
        // UUID, and is resolved against the request's resource type; getItem reverses this through
        // getByExternalId.
        String externalId = ((AssetGroup) item).getExternalId();
        String id = uri.resolve(uri.getResourceType(), externalId).toString(true);
        return id;
    }

    @Override
    protected Resourcegroup marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
            throws TeamRepositoryException {

        Resourcegroup groupJaxb = new Resourcegroup();

        // The cast assumes every handle given to this handler is an asset group, such as those
        // returned by getItem or runPagedQuery.
        AssetGroup groupJazz = (AssetGroup) item.getFullState();

        // If the initial item has no full state, fetch the entire item from the repository
        if (groupJazz == null) {
            IRepositoryItemService iris = (IRepositoryItemService) super.getService(IRepositoryItemService.class);
            groupJazz = (AssetGroup) RepositoryUtils.fetchItem(iris, item);
        }

        // identifier
        if (fields == null || fields.select("identifier")) { //$NON-NLS-1$
            // A null fields object means every field is wanted; otherwise each block below is
            // filled only when its key is selected.
            groupJaxb.setIdentifier(resolveIdentifierProperty(uri, groupJazz));
        }

        // name
        if (fields == null || fields.select("name")) { //$NON-NLS-1$
            groupJaxb.setName(groupJazz.getName());
        }

        // title
        if (fields == null || fields.select("title")) { //$NON-NLS-1$
            // Title and name both carry the group's name, so either key alone yields it.
            groupJaxb.setTitle(groupJazz.getName());
        }

        // description
        if (fields == null || fields.select(RESOURCE_ATTRIBUTE_DESCRIPTION)) {
            groupJaxb.setDescription(groupJazz.getDescription());
        }

        // In abbreviated form the output stops at identifier, name, title and description.
        if (!abbreviate) {

            // isExpireable
            if (fields == null || fields.select(RESOURCE_ATTRIBUTE_EXPIRABLE)) {
                groupJaxb.setIsExpireable(groupJazz.isExpirable());
            }

            // startDate
            if (fields == null || fields.select(RESOURCE_ATTRIBUTE_STARTDATE)) {
                // The ETL mode flag from the URI is passed on to the date conversion, as it is for
                // the expiration date.
                groupJaxb.setStartDate(Util.getGregorianCalendar(groupJazz.getStartDate(), uri.isEtlMode()));
            }

            // expirationDate
            if (fields == null || fields.select(RESOURCE_ATTRIBUTE_EXPIRATIONDATE.toLowerCase())) {
                groupJaxb.setExpirationdate(Util.getGregorianCalendar(groupJazz.getExpirationDate(), uri.isEtlMode()));
            }

            // teamarea link
            if (fields == null || fields.select("teamarea")) { //$NON-NLS-1$
                // extractTeamArea reads the group's team area unconditionally, so the group must
                // have one whenever this field is selected.
                groupJaxb.setTeamarea(extractTeamArea(uri, groupJazz));
            }

            if (fields == null || fields.select("projectArea")) { //$NON-NLS-1$
                // projectArea link
                Resourcegroup.ProjectArea projectArea = new Resourcegroup.ProjectArea();
                // The project area comes from the request URI, not from the group.
                IProjectAreaHandle projectAreaHandle = uri.getProjectAreaHandle();

                IIntegrationService service = (IIntegrationService) getService(IIntegrationService.class);
                String href = service.createItemHandleUri(projectAreaHandle);
                projectArea.setHref(href);

                // The plain UUID id is added only when the request metadata is exactly "UUID";
                // extractTeamArea applies the same rule.
                if ("UUID".equals(uri.getMetadata())) { //$NON-NLS-1$
                    projectArea.setId(projectAreaHandle.getItemId().getUuidValue());
                }

                // add the final ProjectArea to the JAXB object
                groupJaxb.setProjectArea(projectArea);
            }
        }

        return groupJaxb;
    }

    @Override
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
        // given a URI fetch the corresponding resource (i.e. return item handle)
        g_logger.trace(CLASS, "getItem", null); //$NON-NLS-1$
        try {
            IAssetGroupRestService service = (IAssetGroupRestService) getService(IAssetGroupRestService.class);
            // from the REST service, we already have a AssetGroupHandle
            AssetGroupHandle handle = service.getByExternalId(iuri.getProjectArea(), iuri.getId());
            return handle;
        } finally {
            // Runs in finally, so the exit trace is written even when the lookup throws.
            g_logger.trace(CLASS, "getItem", null); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isArchived(IItem item) {

        // A deleted group is reported as archived.
        AssetGroup rg = (AssetGroup) item;

        return rg.isDeleted();
    }

    @Override
    public boolean isPurged(IItem item) {
        // Purge functionality is not currently supported for Resource Groups
        return false;
    }

    /**
     * Builds the link target "teamarea/" followed by the team area UUID and resolves it against
     * the request URI to get the href. The UUID is also set as the id when metadata is "UUID".
     */
    private Resourcegroup.Teamarea extractTeamArea(IIntegrationServiceURI uri, AssetGroup groupJazz)
            throws TeamRepositoryException {

        boolean includeVegaId = "UUID".equals(uri.getMetadata()); //$NON-NLS-1$

        // build the teamArea artifact link -- this link is extracted from the internal JAZZ data
        String id = groupJazz.getTeamArea().getItemId().getUuidValue();
        ArtifactLink link = new ArtifactLink();
        link.setLinkTargetURI("teamarea/" + id); //$NON-NLS-1$
        link.setRelation("teamarea"); //$NON-NLS-1$
        link.setUUID(id);

        Resourcegroup.Teamarea teamArea = new Resourcegroup.Teamarea();
        if (includeVegaId) {
            teamArea.setId(id);
        }
        teamArea.setHref(uri.resolve(link).toString());

        return teamArea;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {

        BaseAssetGroupQueryModel.AssetGroupQueryModel queryModel = BaseAssetGroupQueryModel.AssetGroupQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // Values must be added in the same order as their argument placeholders: first any added
        // by resolveProjectAreasFilter, then the deleted flag, then the modified timestamp.
        List<Object> queryParams = new ArrayList<Object>();
        // resolve any cross project area scoping
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, queryParams,
                queryModel.teamArea().projectArea());

        // could be null e.g. in non-local project context
        if (predicate == null) {
            // With no project area scope there is nothing to match, so an empty page is returned
            // without running a query.
            return IItemQueryPage.EMPTY_RESULT;
        }

        // not archived
        if (!includeArchived) {
            predicate = predicate._and(queryModel.deleted()._eq(query.newBooleanArg()));
            // Pairs with the boolean placeholder just added, so the query matches groups whose
            // deleted flag is false.
            queryParams.add(false);
        }

        // modified greater-than
        String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
        // modifiedSince is read from the request headers map; when it is absent, no time filter is
        // applied.
        if (dateString != null) {
            try {
                predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
                // A parse failure is logged and the IllegalArgumentException is rethrown, so the
                // query never runs with the placeholder that has no value.
                Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
                queryParams.add(modifiedDate);
            } catch (IllegalArgumentException e) {
                log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);//$NON-NLS-1$
                throw e;
            }
        }

        // pull the pieces together
        query.filter(predicate);
        // Sorts using the project area reached through the group's team area.
        sortQueryResults(iuri, query, queryModel, queryModel.teamArea().projectArea());
        query.distinct();

        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // The parameter array is passed in insertion order, matching the placeholders, and
        // maxPageSize limits the page.
        IItemQueryPage queryPage = qSvc.queryItems(query, queryParams.toArray(new Object[queryParams.size()]),
                maxPageSize);

        return queryPage;
    }

    @Override
    protected IIntegrationServiceURI resolveResourceUri(IIntegrationServiceURI uri, IItem item)
            throws TeamRepositoryException {
        // Names the path from a group to its owner: the team area, then that team area's project
        // area.
        return resolveResourceUri(uri, item, new String[] { "teamArea", "projectArea" }); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public IItemType getItemType() {
        // Looks up the item type by the AssetGroup class name in the "com.ibm.rational.test.lm"
        // namespace.
        return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getAssetGroup().getName(),
                "com.ibm.rational.test.lm"); //$NON-NLS-1$
    }

    @Override
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // Unlike the identifier, which uses the external id, this URL fragment uses the item's
        // UUID.
        return "&subAction=viewGroup&id=" + itemHandle.getItemId().getUuidValue(); //$NON-NLS-1$
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        // Plain delegation to the base class.
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        // Plain delegation to the base class.
        return super.getOwnerSelectionElements(model);
    }

}
