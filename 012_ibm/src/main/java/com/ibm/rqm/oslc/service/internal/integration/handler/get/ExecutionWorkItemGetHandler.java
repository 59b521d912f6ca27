/*
 * Serves test case execution records as Executionworkitem resources for the integration service:
 * it builds the field-to-query bindings used for filtering, runs paged record queries, and
 * marshals each record into its JAXB form. marshal reads each field only when the optional field
 * selection asks for it, and uses the abbreviate flag to drop most related-item links. For each
 * related item, marshal first looks in the URI's prefetch cache for summary info. If the cache has
 * no entry, it fetches the item from the repository. The prefetch hooks (selection elements,
 * predicates and createInfo) are keyed by property names, and the two execution-result properties
 * take custom three-column paths. runPagedQuery, the predicate builders and resolveFieldsFilter
 * all append to one parameter list, so values must be added in the same order as their query
 * arguments.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestcaseExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.rest.ITestcaseExecutionRecordRestService;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.execution.service.internal.ContentFetcher;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.ArtifactLink;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemsPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.LinkEndpointCalmUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.LinkEndpointCmUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseHandle;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedTestCase;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.risk.common.IRisk;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.integration.IRiskRestHandler;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.rqm.xml.bind.executionworkitem.Priority;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * GET handler for the test case execution record item type; the JAXB output type is
 * Executionworkitem, and the overridden hooks narrow the base handler's prefetch, predicate and
 * selection behaviour to the record query model.
 */
public class ExecutionWorkItemGetHandler extends AbstractGetHandler<Executionworkitem> {

    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
    
    /**
     * Prefetch property for the record's current execution result; getSelectionElements,
     * getPredicate and createInfo each route it to custom code that selects the result's item id,
     * numeric id and external id.
     */
    private static final String PROPERTY_EXECUTIONRESULT = "ExecutionWorkItemExecutionResult"; //$NON-NLS-1$
    /**
     * Prefetch property for all execution results of a record; its query runs over the execution
     * result model itself rather than the record model, so its selection and predicate hooks check
     * for ExecutionResultQueryModel.
     */
    private static final String PROPERTY_EXECUTIONRESULTS = "ExecutionWorkItemExecutionResults"; //$NON-NLS-1$
    
    /**
     * Rel value placed on blocking-defect links that come from URI references when the request is
     * a calm links request.
     */
    private static final String EXECUTION_WORK_ITEM_DEFECT_REL = "blockedBy";
    
    /**
     * Builds the binding map once per class using double-checked locking, then returns the same
     * map on every later call. The services used to build it come from whichever instance first
     * calls this method.
     */
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // Fast path: once the map has been assigned, callers skip the lock entirely.
        if (predicateBindingMap == null) {
            synchronized (ExecutionWorkItemGetHandler.class) {
                // Second check inside the lock, so two threads racing past the first check still
                // build the map only once.
                if (predicateBindingMap == null) {
                    BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel testcaseExecutionRecordQueryModel = BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT;
                    IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
                    ILinkService linkService = (ILinkService) getService(ILinkService.class);
                    IInteropService interopService = (IInteropService) getService(IInteropService.class);
    
                    IContributorService contributorService = (IContributorService) ExecutionWorkItemGetHandler.this.getService(IContributorService.class);
                    IProjectAliasService projectAliasService = (IProjectAliasService) ExecutionWorkItemGetHandler.this.getService(IProjectAliasService.class);
                    IQueryService queryService = (IQueryService) getService(IQueryService.class);
                    
                    final BaseCategoryQueryModel.CategoryQueryModel categoryRoot = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
    
                    // Category-type lookup used by "category/@term": one string argument matches
                    // the category type name, and the scope is fixed to this handler's item type
                    // name, so categories of other artifact types never match.
                    IItemQuery categoryTypeItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryRoot);
                    categoryTypeItemQuery.filter(categoryRoot.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())
                            ._and(categoryRoot.categoryType().scope()._eq(getItemType().getName())));
                    categoryTypeItemQuery.distinct();
    
                    // Category lookup by category name alone, again limited to categories whose
                    // type is scoped to this handler's item type.
                    IItemQuery categoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryRoot);
                    categoryItemQuery.filter(categoryRoot.name()._eq(categoryItemQuery.newStringArg())
                            ._and(categoryRoot.categoryType().scope()._eq(getItemType().getName())));
                    categoryItemQuery.distinct();
    
                    // Compound category lookup with two string arguments, bound in order: first
                    // the category name, then its category type name. Both are limited to this
                    // item type's scope.
                    IItemQuery compoundCategoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryRoot);
                    compoundCategoryItemQuery.filter(categoryRoot.name()._eq(compoundCategoryItemQuery.newStringArg())
                            ._and(categoryRoot.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))
                            ._and(categoryRoot.categoryType().scope()._eq(getItemType().getName())));
                    compoundCategoryItemQuery.distinct();
    
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();
    
                    // Setup bindings for "title"
                    predicateBindingMap.put("title", new StringPredicateBinding(testcaseExecutionRecordQueryModel.name()));
    
                    // Setup bindings for "projectArea/@alias"
                    predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.processArea().projectArea(),
                            new ProjectAreaAliasDeserializer(projectAliasService)));
    
                    // Setup bindings for "projectArea/@href"
                    predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.processArea().projectArea(), new ItemOidUriDeserializer()));
    
                    // Setup bindings for "creator"
                    predicateBindingMap.put("creator", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.originator(),
                            new ContributorIdDeserializer(contributorService)));
    
                    // Matches the creator by a resource URI rather than a bare user id: the URI
                    // deserializer extracts the item name and passes it to the same contributor-id
                    // deserializer used for "creator".
                    predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.originator(),
                            new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
    
                    // Setup bindings for "owner"
                    predicateBindingMap.put("owner", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.owner(),
                            new ContributorIdDeserializer(contributorService)));
    
                    // Owner counterpart of "creator/@resource": the owner is matched through a
                    // contributor resource URI instead of a plain user id.
                    predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.owner(),
                            new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
    
                    // Setup bindings for "creationDate"
                    predicateBindingMap.put("creationDate", new DateTimePredicateBinding(testcaseExecutionRecordQueryModel.creationDate()));
    
                    // Setup bindings for "updated"
                    predicateBindingMap.put("updated", new DateTimePredicateBinding(testcaseExecutionRecordQueryModel.modified()));
    
                    // Setup bindings for "configuration/@href"
                    predicateBindingMap.put("configuration/@href", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.configuration(),
                            new IntegrationServiceUriDeserializer(integrationService)));
    
                    // Setup bindings for "testphase/@href"
                    predicateBindingMap.put("testphase/@href", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.phase(),
                            new IntegrationServiceUriDeserializer(integrationService)));
    
                    // Setup bindings for "testplan/@href"
                    predicateBindingMap.put("testplan/@href", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.testPlan(),
                            new IntegrationServiceUriDeserializer(integrationService)));
    
                    // Setup bindings for "testcase/@href"
                    predicateBindingMap.put("testcase/@href", new SingleItemPredicateBinding(testcaseExecutionRecordQueryModel.testCase(),
                            new IntegrationServiceUriDeserializer(integrationService)));
                    
                    // Setup bindings for blockingdefects/@href
                    predicateBindingMap.put("blockingdefects/@href", new SingleItemsPredicateBinding(testcaseExecutionRecordQueryModel,
                            new LinkEndpointCmUriDeserializer(linkService, interopService, new String[] {"com.ibm.rqm.execution.linktype.ewiblockingdefect"})));
                    
                    // Setup bindings for "category/@term"
                    predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(testcaseExecutionRecordQueryModel.collections(),
                            new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));
    
                    // Setup bindings for "category/@value"
                    predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(testcaseExecutionRecordQueryModel.collections(),
                            new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
    
                    // Filters on custom attribute names through the record's custom attribute
                    // association.
                    predicateBindingMap.put("customAttributes/customAttribute/name", new StringPredicateBinding(testcaseExecutionRecordQueryModel.customAttributes().name()));
                    
                    // A value filter on custom attributes is checked against four extension value
                    // columns: string, medium string, int and timestamp. Values held in other
                    // extension kinds are not reachable through this binding.
                    predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(testcaseExecutionRecordQueryModel.stringExtensions().value(), testcaseExecutionRecordQueryModel.mediumStringExtensions().value(), testcaseExecutionRecordQueryModel.intExtensions().value(), testcaseExecutionRecordQueryModel.timestampExtensions().value()));
                    
                    // Setup bindings for runsOnDeployment
                    predicateBindingMap.put("runsOnDeployment/@href", new SingleItemsPredicateBinding(testcaseExecutionRecordQueryModel, 
                            new LinkEndpointCalmUriDeserializer(linkService, new String[] {"com.ibm.rqm.execution.linktype.runsondeployment"})));
                }
            }
        }
        // Returns the shared map; callers must treat it as read-only because every handler
        // instance sees the same object.
        return predicateBindingMap;
    }

    /**
     * Batch-prefetches summary info for related items of many records at once and returns it keyed
     * by item type and then by item UUID. When abbreviate is true, nothing is prefetched and an
     * empty map comes back, because abbreviated output does not need the related links.
     */
    protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException
    {
        if( !abbreviate) {
            Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();

            // Creator and owner are both contributors, so their prefetched entries are merged into
            // one map under the contributor item type. A contributor who is both creator and owner
            // ends up with a single entry, the owner query's putAll replacing the creator's.
            Map<UUID, ItemInfo> contributorMap = prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Creator");
            contributorMap.putAll(prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Owner"));
            cacheMap.put(IContributor.ITEM_TYPE, contributorMap);

            // Each remaining call passes a property name that selects which selection elements and
            // predicate the prefetch uses. "Case", "Plan" and "Script" are answered by
            // getCaseSelectionElements/getCasePredicate and their plan and script counterparts
            // below.
            cacheMap.put(ICategory.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Category"));
            cacheMap.put(IVersionedTestCase.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Case"));
            cacheMap.put(IVersionedTestPlan.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Plan"));
            cacheMap.put(IVersionedExecutionScript.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "Script"));
            // The current execution result uses PROPERTY_EXECUTIONRESULT, so createInfo below
            // builds its entries from rows of item id, id and external id.
            cacheMap.put(IExecutionResult.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
            		PROPERTY_EXECUTIONRESULT));
            // Custom attribute definitions and their values are prefetched separately. marshal
            // later reads both maps back from the prefetch cache by item type to build custom
            // attributes without per-record queries.
            cacheMap.put(ICustomAttribute.ITEM_TYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "CustomAttributes"));
            cacheMap.put(CUSTOMATTRIBUTEVALUE_ITEMTYPE, prefetch(handles, BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT, 
                    "CustomAttributeValue"));

            return cacheMap;
        } else {
            // Collections.emptyMap is immutable, so callers must not add to the map returned in
            // abbreviated mode.
            return Collections.emptyMap();
        }
    }

    /**
     * Produces the identifier string for a record. For OSLC link requests it is the OSLC URI.
     * Otherwise it is the integration URI built from the external id, or from a generated id when
     * the external id is missing or blank.
     */
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException
    {
        if(uri.isOslcLinksRequest()) {
            // The OSLC form depends only on the project area and the item, so the external id is
            // never consulted on this path.
            return createOslcURI(uri.getProjectAreaHandle(), item).toString();
        }
        ITestcaseExecutionRecord testcaseExecutionRecord = (ITestcaseExecutionRecord) item;
        String resourceId = testcaseExecutionRecord.getExternalId();
        // A whitespace-only external id counts as missing because of the trim. Example: a record
        // with id 42 and resource type "executionworkitem" gets getIRIPrefix() +
        // "executionworkitem:42".
        if(resourceId == null || resourceId.trim().isEmpty()){
            resourceId = new StringBuilder(String.valueOf(getIRIPrefix())).append(uri.getResourceType()).append(":").append(testcaseExecutionRecord.getId()).toString();
        }
        // Resolves the id against the request URI under the same resource type; the true flag is
        // passed to toString.
        return uri.resolve(uri.getResourceType(), resourceId).toString(true);
    }

    /**
     * Turns one record into its Executionworkitem form. Identifier, title, description and updated
     * are always eligible. Most other fields are skipped when abbreviate is true, but custom
     * attributes and runsOnDeployment are handled after that block and so also appear in
     * abbreviated output. A null fields object means every field is selected. Related links use
     * cached prefetch info first and fall back to repository fetches. Several link sections log
     * their elapsed time when detailed performance logging is on.
     */
    @Override
    protected Executionworkitem marshal(IItemHandle item, IIntegrationServiceURI uri, 
            boolean abbreviate, IFields fields) throws TeamRepositoryException {
        // Start time for the "marshal_fetch" performance entry, which measures only the cost of
        // getting the record's full state.
        long start = System.currentTimeMillis();
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IProcessServerService processSvc = (IProcessServerService)getService(IProcessServerService.class);
        IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
        IExecutionResultService executionResultService = (IExecutionResultService)getService(IExecutionResultService.class);
        // UUID metadata mode is on only when the request metadata is exactly "UUID"; a null
        // metadata value gives false. In this mode, links and categories also carry repository
        // item UUIDs.
        boolean includeVegaId = "UUID".equals(uri.getMetadata());
        
        // Uses the full state already attached to the handle when there is one, so a handle that
        // came from a query with full state avoids a second repository round trip.
        ITestcaseExecutionRecord ewi = (ITestcaseExecutionRecord)item.getFullState();
        if (ewi == null) {
            ewi = (ITestcaseExecutionRecord)RepositoryUtils.fetchItem(itemService, item);
        }
        if (PerfLog.isDetailEnabled()) {
            PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_fetch", System.currentTimeMillis() - start); //$NON-NLS-1$
        }

        Executionworkitem jaxbEWI = new Executionworkitem();
        // Every field block follows this pattern: fields == null means no selection was given and
        // everything is emitted; otherwise only the named field is emitted.
        if ((fields == null) || fields.select("identifier")) {
            jaxbEWI.setIdentifier(resolveIdentifierProperty(uri, ewi));
        }
        if ((fields == null) || fields.select("title")) {
            jaxbEWI.setTitle(ewi.getName());
        }
        if ((fields == null) || fields.select("description")) {
            jaxbEWI.setDescription(ewi.getSummary());
        }
        if ((fields == null) || fields.select("updated")) {
            // A record with no modified date simply gets no updated element. The ETL mode flag is
            // passed into the calendar conversion.
            Date modified = ewi.modified();
            if(modified != null) {
                XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
                jaxbEWI.setUpdated(calendar);
            }
        }
        // Everything inside this block is omitted for abbreviated output.
        if (!abbreviate) {
            if ((fields == null) || fields.select("webId")) {
                jaxbEWI.setWebId(ewi.getId());
            }
            if ((fields == null) || fields.select("creationDate")) {
                Date creationDate = ewi.getCreationDate();
                if (creationDate != null) {
                    jaxbEWI.setCreationDate(Util.getGregorianCalendar(creationDate, uri.isEtlMode()));
                }
            }
            if ((fields == null) || fields.select("creator")) {
                IContributorHandle originatorHandle = ewi.getOriginator();
                // A record without an originator gets no creator element.
                if (originatorHandle != null) {
                    // Cached contributor info carries the user id, so the cached path can build
                    // the creator resource URI without loading the contributor.
                    ContributorInfo originatorInfo = uri.getCachedItem(originatorHandle);
                    if (originatorInfo != null) {
                        Creator creator = new Creator();
                        creator.setContent(originatorInfo.userId);
                        IServerDescriptionService sdSvc = (IServerDescriptionService)getService(IServerDescriptionService.class);
                        URI contributorUri = JaxbUtils.getContributorUri(sdSvc, originatorHandle, originatorInfo.userId);
                        // The contributor URI may be null, in which case the creator keeps its
                        // user id content but has no resource attribute.
                        creator.setResource(contributorUri == null ? null : contributorUri.toString());
                        jaxbEWI.setCreator(creator);
                    } else {
                        // Cache miss: the contributor is fetched. If the fetch returns null, the
                        // creator element is left out rather than written half-filled.
                        IContributor originatorContributor = 
                            (IContributor)RepositoryUtils.fetchItem(itemService, originatorHandle);
                        if (originatorContributor != null) {
                            Creator creator = new Creator();
                            creator.setResource(getContributorURI(originatorContributor));
                            creator.setContent(originatorContributor.getUserId());
                            jaxbEWI.setCreator(creator);
                        }
                    }
                }
            }
            if ((fields == null) || fields.select("owner")) {
                // The owner is built by the inherited utilGetJazzUser helper, which receives the
                // request URI, the item service and the owner handle.
                jaxbEWI.setOwner(utilGetJazzUser(uri, itemService, ewi.getOwner()));
            }
            if ((fields == null) || fields.select("frequency")) {
                jaxbEWI.setFrequency(ewi.getFrequency());
            }
            if ((fields == null) || fields.select("legacydata")) {
                // Legacy data and notes are content blobs; each is read through a ContentFetcher
                // only when present. Note that the two calls pass different boolean flags.
                IContent lData = ewi.getLegacyData();
                boolean hasLData = (lData != null);
                if (hasLData) {
                    jaxbEWI.setLegacydata(
                            new ContentFetcher(
                                    (IContentService)getService(IContentService.class)).fetch(lData, false));
                }
            }
            if ((fields == null) || fields.select("notes")) {
                IContent notes = ewi.getNotes();
                boolean hasNotes = (notes != null);
                if (hasNotes) {
                    jaxbEWI.setNotes(
                            new ContentFetcher(
                                    (IContentService)getService(IContentService.class)).fetch(notes, true));
                }
            }
            if ((fields == null) || fields.select("priority")) {
                // Priority is always written when selected, even if the record's priority is null.
                // Its resource comes from the planning JaxbUtils, which maps the priority value
                // within the request's project area.
                Priority jaxbPriority = new Priority();
                jaxbPriority.setContent(ewi.getExecutionPriority());
                jaxbPriority.setResource(
                        com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.computePriorityResource(
                                ewi.getExecutionPriority(), uri.getProjectAreaHandle(), integrationSvc));
                jaxbEWI.setPriority(jaxbPriority);
            }

            if ((fields == null) || fields.select("estimate")) {
                // Values below zero (for example the -1 an unset estimate holds) are omitted; zero
                // is a real value and is written. Example: estimate -1 gives no element, while
                // estimate 0 gives estimate 0.
                long estimate = ewi.getEstimate();
                if (estimate > -1) {
                    jaxbEWI.setEstimate(estimate);
                }
            }
            if ((fields == null) || fields.select("timeSpent")) {
                // Same rule as estimate: negative time spent is left out, zero and above are
                // written.
                long timeSpent = ewi.getTimeSpent();
                if (timeSpent > -1) {
                    jaxbEWI.setTimeSpent(timeSpent);
                }
            }
            if ((fields == null) || fields.select("regression")) {
                jaxbEWI.setRegression(ewi.isRegression());
            }
            if ((fields == null) || fields.select("tags")) {
                jaxbEWI.setTags(ewi.getTags());
            }
            if ((fields == null) || fields.select("weight")) {
                jaxbEWI.setWeight(ewi.getWeight());
            }
            if ((fields == null) || fields.select("category")) {
                // Iterates a copied array of the record's categories, so the loop does not walk
                // the live collection while building output.
                for (ICategoryHandle categoryHandle : (ICategoryHandle[]) ewi.getCollections().
                    toArray(new ICategoryHandle[ewi.getCollections().size()])) {
                    if (categoryHandle != null) {
                        // The value UUID is taken from the handle, because the cached category
                        // info does not hold its own item id.
                        String valueUUID = categoryHandle.getItemId().getUuidValue();
                        CatInfo cat = uri.getCachedItem(categoryHandle);
                        // A cached category marked archived is not trusted. The category and its
                        // type are fetched again and are emitted only when neither is archived
                        // now. A category with no cache entry goes through the same check.
                        if ((cat == null) || cat.isArchived) {
                            ICategory category = 
                                (ICategory)RepositoryUtils.fetchItem(itemService, categoryHandle);
                            ICategoryType type = 
                                (ICategoryType)RepositoryUtils.fetchItem(itemService, category.getCategoryType(), IRepositoryItemService.COMPLETE);
                            if ((!category.isArchived()) && (!type.isArchived())) {
                                Executionworkitem.Category jaxbCategory = new Executionworkitem.Category();
                                jaxbCategory.setTerm(type.getName());
                                jaxbCategory.setValue(category.getName());
                                if (includeVegaId) {
                                    jaxbCategory.setTermUUID(type.getItemId().getUuidValue());
                                    jaxbCategory.setValueUUID(category.getItemId().getUuidValue());
                                }
                                jaxbEWI.getCategory().add(jaxbCategory);
                            }
                        } else {
                            // Cache hit for a non-archived category: term and value come straight
                            // from the cached type name and category name, with no repository
                            // access.
                            Executionworkitem.Category jaxbCategory = new Executionworkitem.Category();
                            jaxbCategory.setTerm(cat.typeName);
                            jaxbCategory.setValue(cat.name);
                            if (includeVegaId) {
                                jaxbCategory.setTermUUID(cat.typeUUID);
                                jaxbCategory.setValueUUID(valueUUID);
                            }
                            jaxbEWI.getCategory().add(jaxbCategory);
                        }
                    }
                }
            }
            
            // Test case and risk share one block because the risk is read from the versioned test
            // case. Selecting only risk still runs the test case lookup, although the testcase
            // element is then built only when caseInfo or OSLC mode allows it.
            boolean selectTestCase = (fields == null) || fields.select("testcase");
            boolean selectRisk = (fields == null) || fields.select("risk");
            
            if(selectTestCase || selectRisk){
                long startTC = System.currentTimeMillis();
                IVersionedTestCaseHandle versionedTestcaseHandle =
                    ewi.getTestCase();
                // caseInfo stays null when there is no cache entry and the versioned test case is
                // archived and not a snapshot, or when the request is an OSLC links request. In
                // the OSLC case, the link is built from the handle alone.
                CaseInfo caseInfo = null;
                if (versionedTestcaseHandle != null) {
                    caseInfo = uri.getCachedItem(versionedTestcaseHandle);
                    if (caseInfo == null) {
                        IVersionedTestCase vTestCase = (IVersionedTestCase)RepositoryUtils.fetchItem(itemService, versionedTestcaseHandle);
                        // For a snapshot, the test case state at the snapshot's version state id
                        // is fetched, so the id and external id match that version. The revision
                        // and snapshot flag are kept for the href.
                        if (vTestCase.isSnapshot()){
                            ITestCaseHandle testcaseHandle = (ITestCaseHandle) ITestCase.ITEM_TYPE.createItemHandle(
                                    vTestCase.getTestCase().getItemId(), vTestCase.getVersionStateId());
                            ITestCase testcase = (ITestCase) itemService.fetchState(testcaseHandle, null);
                            caseInfo = new CaseInfo(vTestCase.getItemId(), testcase.getId(), testcase.getExternalId(), vTestCase.getRevision(), vTestCase.isSnapshot());
                        } else {
                            // Non-snapshot test cases are looked up only when they are not
                            // archived and the request is not an OSLC links request. An archived
                            // one therefore produces no testcase link outside OSLC mode.
                            if (!vTestCase.isArchived() && !uri.isOslcLinksRequest()) {
                                ITestCase testcase = (ITestCase)RepositoryUtils.fetchItem(itemService, vTestCase.getTestCase(), null);
                                IRiskHandle riskHandle = vTestCase.getRisk();
                                // The risk item id goes into caseInfo only when risk output was
                                // requested; the risk block below then needs to fetch just the
                                // risk state id.
                                if(selectRisk && riskHandle != null){
                                    caseInfo = new CaseInfo(vTestCase.getItemId(), testcase.getId(), testcase.getExternalId(), riskHandle.getItemId());
                                } else {
                                    caseInfo = new CaseInfo(vTestCase.getItemId(), testcase.getId(), testcase.getExternalId());
                                }
                            }
                        }
                    }
                    // A link is emitted in OSLC mode even without caseInfo, because the OSLC URI
                    // needs only the versioned test case handle.
                    if ( (uri.isOslcLinksRequest() || (caseInfo != null))) {
                        Executionworkitem.Testcase jaxbLinkTestCase = new Executionworkitem.Testcase();
                        if ( uri.isOslcLinksRequest() ){
                            // A handle with a null state id is rebuilt from the item id, so the
                            // OSLC URI refers to the versioned test case item rather than one
                            // particular state.
                            IItemHandle vtcHandle = VersionedTestCase.ITEM_TYPE.createItemHandle(versionedTestcaseHandle.getItemId(), null);
                            URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vtcHandle);
                            jaxbLinkTestCase.setHref(oslcURI.toString());
                        } else {
                            String tcId = caseInfo.externalId;
                            // A null or blank external id falls back to a generated id. Example:
                            // test case id 17 becomes getIRIPrefix() + "testcase:17", and the href
                            // resolves "testcase/" followed by that id.
                            if(tcId == null || tcId.trim().length() == 0){
                                tcId = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                                        "testcase").append(":").append(caseInfo.id).toString();
                            }
                            IIntegrationServiceURI testcaseUri = uri.resolveHref(
                                    new StringBuilder("testcase").append("/").append(tcId).toString());
                            // Snapshot links carry the snapshot's revision so the link points at
                            // that version rather than the current one.
                            if(caseInfo.isSnapshot){
                                testcaseUri.setRevision(String.valueOf(caseInfo.revision));
                            }
                            jaxbLinkTestCase.setHref(testcaseUri.toString());
                        }
                        if(includeVegaId){
                            jaxbLinkTestCase.setId(versionedTestcaseHandle.getItemId().getUuidValue());
                        }
                        jaxbEWI.setTestcase(jaxbLinkTestCase);
                    }
                    if(selectRisk) {
                        long startRSK = System.currentTimeMillis();
                        
                        IVersionedTestCase versionedTestcase = null;
                        UUID riskId = null;
                        UUID riskStateId = null;
                        
                        // When caseInfo already holds the risk item id, only the RiskStateId
                        // property of the versioned test case is fetched. Otherwise the whole
                        // versioned test case is fetched, including when caseInfo is null, for
                        // example for an archived test case or an OSLC request.
                        if(caseInfo != null && caseInfo.riskItemId != null){
                            riskId = caseInfo.riskItemId;
                            versionedTestcase =
                                (IVersionedTestCase)RepositoryUtils.fetchItem(itemService, versionedTestcaseHandle,  
                                        new String[]{PlanningPackage.eINSTANCE.getVersionedTestCase_RiskStateId().getName()});
                            riskStateId = versionedTestcase.getRiskStateId();
                        } else {
                            versionedTestcase =
                                (IVersionedTestCase)RepositoryUtils.fetchItem(itemService, versionedTestcaseHandle);
                            IRiskHandle riskHandle = versionedTestcase.getRisk();
                            // A test case without a risk leaves riskId null, so no risk element is
                            // added.
                            if( riskHandle != null ) {
                                riskId = versionedTestcase.getRisk().getItemId();
                                riskStateId = versionedTestcase.getRiskStateId();
                            }
                        }
                        if(riskId != null) {
                            IRiskRestHandler riskHandler = ((com.ibm.rqm.risk.common.integration.IRiskRestHandler) getService(com.ibm.rqm.risk.common.integration.IRiskRestHandler.class));
                            // The risk handle carries the state id taken from the versioned test
                            // case, so the risk REST handler returns that state of the risk. Its
                            // JAXB result is embedded whole and skipped only if it is null.
                            IRiskHandle handle = (IRiskHandle) IRisk.ITEM_TYPE.createItemHandle(riskId, riskStateId);
                            Risk jaxbRisk = (Risk)riskHandler.doGET(handle);
                            if( jaxbRisk != null ){
                                jaxbEWI.setRisk(jaxbRisk);
                            }
                        }
                        if (PerfLog.isDetailEnabled()) {
                            PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_risk", System.currentTimeMillis() - startRSK); //$NON-NLS-1$
                        }
                    }
                }
                // The test case timing entry is logged even when the record has no test case,
                // covering the risk lookup as well.
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_testcase", System.currentTimeMillis() - startTC); //$NON-NLS-1$
                }
            }
            if ((fields == null) || fields.select("testplan")) {
                long startP = System.currentTimeMillis();
                IVersionedTestPlanHandle versionedTestPlanHandle =
                    ewi.getTestPlan();
                if (versionedTestPlanHandle != null) {
                    // Plan lookup follows the same cache-then-fetch steps as the test case, using
                    // plain ItemInfo and without any risk data.
                    ItemInfo planInfo =
                        uri.getCachedItem(versionedTestPlanHandle);
                    if (planInfo == null) {
                        IVersionedTestPlan versionedTestPlan =
                            (IVersionedTestPlan) RepositoryUtils.fetchItem(itemService, versionedTestPlanHandle);
                        // A snapshot plan reads the test plan state at its version state id, so
                        // the id and external id match the snapshot; revision and snapshot flag
                        // are kept for the href.
                        if(versionedTestPlan.isSnapshot()){
                            ITestPlanHandle testplanHandle = (ITestPlanHandle) ITestPlan.ITEM_TYPE.createItemHandle(
                                    versionedTestPlan.getTestPlan().getItemId(), versionedTestPlan.getVersionStateId());
                            ITestPlan testplan = (ITestPlan) itemService.fetchState(testplanHandle, null);
                            planInfo = new ItemInfo(versionedTestPlan.getItemId(), testplan.getId(), 
                                    testplan.getExternalId(), versionedTestPlan.getRevision(), versionedTestPlan.isSnapshot());
                        } else {
                            // Archived non-snapshot plans, and every plan when the request is an
                            // OSLC links request, leave planInfo null; OSLC links still get an
                            // href from the handle below.
                            if (!versionedTestPlan.isArchived() && !uri.isOslcLinksRequest()) {
                                ITestPlanHandle testplanHandle = versionedTestPlan.getTestPlan();
                                ITestPlan testplan = (ITestPlan) RepositoryUtils.fetchItem(itemService, testplanHandle);
                                planInfo = new ItemInfo(versionedTestPlan.getItemId(),
                                        testplan.getId(), testplan.getExternalId());
                            }
                        }
                    }
                    if ( uri.isOslcLinksRequest() || (planInfo != null)) {
                        Executionworkitem.Testplan jaxbLinkTestplan = new Executionworkitem.Testplan();
                        if ( uri.isOslcLinksRequest() ){
                            // Unlike the test case branch, the OSLC URI here is built directly
                            // from the record's versioned plan handle.
                            URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), versionedTestPlanHandle);
                            jaxbLinkTestplan.setHref(oslcURI.toString());
                        } else {
                            String id = planInfo.externalId;
                            // Here only a null or empty external id triggers the generated
                            // "testplan:" id; an external id made of spaces is used as is.
                            if(id == null || id.length() == 0){
                                id = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                                    "testplan").append(":").append(planInfo.id).toString();
                            }
                            IIntegrationServiceURI testPlanUri = uri.resolveHref(
                                    new StringBuilder("testplan").append("/").append(id).toString());
                            // Snapshot plan links carry the revision so they address the versioned
                            // state.
                            if(planInfo.isSnapshot){
                                testPlanUri.setRevision(String.valueOf(planInfo.revision));
                            }
                            jaxbLinkTestplan.setHref(testPlanUri.toString());
                        }
                        if(includeVegaId){
                            jaxbLinkTestplan.setId(versionedTestPlanHandle.getItemId().getUuidValue());
                        }
                        jaxbEWI.setTestplan(jaxbLinkTestplan);
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_plan", System.currentTimeMillis() - startP); //$NON-NLS-1$
                }
            }           
            // Both script fields come from the record's default versioned script. Whether it
            // appears as testscript or remotescript depends on whether the script is manual, so
            // selecting one field for a script of the other kind yields no element.
            boolean selectTestScript = ((fields == null) || fields.select("testscript"));
            boolean selectRemoteTestScript = ((fields == null) || fields.select("remotescript"));            
            
            if(selectTestScript || selectRemoteTestScript) {
                long startSC = System.currentTimeMillis();
                IVersionedExecutionScriptHandle testscriptHandle =
                    ewi.getVDefaultScript();
                if (testscriptHandle != null) {
                    ScriptInfo scriptInfo =
                        uri.getCachedItem(testscriptHandle);
                    if (scriptInfo == null) {
                        IVersionedExecutionScript vTestScript =
                            (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, testscriptHandle);
                        // An archived versioned script with no cache entry produces no script link
                        // at all, in either link mode.
                        if( !vTestScript.isArchived() ) {
                            IExecutionScript testscript;
                            // Snapshot scripts read the script state at the snapshot's version
                            // state id; non-snapshot scripts fetch the current script with
                            // COMPLETE.
                            if(vTestScript.isSnapshot()){
                                IExecutionScriptHandle scriptHandle = (IExecutionScriptHandle) IManualExecutionScript.ITEM_TYPE.createItemHandle(
                                    vTestScript.getExecutionScript().getItemId(), vTestScript.getVersionStateId());
                                testscript = (IExecutionScript) itemService.fetchState(scriptHandle, null);
                            } else {
                                testscript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, vTestScript.getExecutionScript(), IRepositoryItemService.COMPLETE);
                            }
                            boolean isManual = false;
                            // Manual scripts are recognised only by an exact match on the manual
                            // script type string; any other or null type is treated as remote.
                            if(testscript.getScriptType() != null && "com.ibm.rqm.planning.common.scripttype.manual".equals(testscript.getScriptType())) { //$NON-NLS-1$
                                isManual = true;
                            }   
                            scriptInfo = new ScriptInfo(testscript.getId(), testscript.getExternalId(), vTestScript.getRevision(), vTestScript.isSnapshot(), isManual);
                        }
                    }
                    if (scriptInfo != null) {
                        // Manual scripts are written as testscript; everything else goes to the
                        // remotescript branch below.
                        if (scriptInfo.isManual) {
                            if (selectTestScript) {
                                String scriptHref = null;
                                if ( uri.isOslcLinksRequest() ){
                                    URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), testscriptHandle);
                                    scriptHref = oslcURI.toString();
                                } else {
                                    String id = scriptInfo.externalId;
                                    // The fallback builds getIRIPrefix() + "testscript:" + the
                                    // script id when the external id is null or empty; snapshot
                                    // links also carry the revision.
                                    if(id == null || id.length() == 0){
                                        id = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                                            "testscript").append(":").append(scriptInfo.id).toString();
                                    }
                                    IIntegrationServiceURI scriptUri = uri.resolveHref(
                                            new StringBuilder("testscript").append("/").append(id).toString());
                                    if(scriptInfo.isSnapshot){
                                        scriptUri.setRevision(String.valueOf(scriptInfo.revision));
                                    }
                                    scriptHref = scriptUri.toString();
                                }
                                Executionworkitem.Testscript jaxbTestscript = new Executionworkitem.Testscript();
                                if (includeVegaId) {
                                    jaxbTestscript.setId(testscriptHandle.getItemId().getUuidValue());
                                }
                                jaxbTestscript.setHref(scriptHref);
                                jaxbEWI.setTestscript(jaxbTestscript);
                            }
                        } else {
                            if (selectRemoteTestScript) {
                                String scriptHref = null;
                                if ( uri.isOslcLinksRequest() ) {
                                    URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), testscriptHandle);
                                    scriptHref = oslcURI.toString();
                                } else {
                                    String id = scriptInfo.externalId;
                                    // Remote scripts follow the same id fallback with the
                                    // "remotescript" segment. Example: script id 9 gives
                                    // getIRIPrefix() + "remotescript:9" and the href
                                    // "remotescript/" followed by that id.
                                    if (id == null || id.length() == 0) {
                                        id = new StringBuilder(String.valueOf(getIRIPrefix()))
                                                .append("remotescript")
                                                .append(":").append(scriptInfo.id).toString(); //$NON-NLS-1$
                                    }
                                    IIntegrationServiceURI scriptUri = uri.resolveHref(new StringBuilder(
                                            "remotescript").append("/").append(id) //$NON-NLS-1$
                                            .toString());
                                    if (scriptInfo.isSnapshot) {
                                        scriptUri.setRevision(String.valueOf(scriptInfo.revision));
                                    }
                                    scriptHref = scriptUri.toString();
                                }
                                Executionworkitem.Remotescript jabRemotescript = new Executionworkitem.Remotescript();
                                if (includeVegaId) {
                                    jabRemotescript.setId(testscriptHandle.getItemId().getUuidValue());
                                }
                                jabRemotescript.setHref(scriptHref);
                                jaxbEWI.setRemotescript(jabRemotescript);
                            }
                        }
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_testscript", System.currentTimeMillis() - startSC); //$NON-NLS-1$
                }
            }
            
            // testphase writes a full href link. phase writes only an id, and only in UUID
            // metadata mode, so in other modes phase on its own produces nothing.
            boolean selectTestPhase = ((fields == null) || fields.select("testphase"));
            boolean selectPhase = ((fields == null) || fields.select("phase"));            
            if(selectTestPhase || selectPhase) {
                long startPH = System.currentTimeMillis();
                ITestPhaseHandle phaseHandle =
                    ewi.getPhase();
                // The existence check keeps a record whose phase handle points at a missing item
                // from failing; such a record simply gets no phase elements.
                if (phaseHandle != null && itemService.itemExists(phaseHandle)) {                    
                    ITestPhase phase = ExecutionRestServiceUtil.getTestPhaseStateIfNecessary(ewi, itemService);                    
                    if(selectTestPhase){
                      String id = phase.getExternalId();
                      // Null or empty external ids fall back to getIRIPrefix() + "testphase:" +
                      // the phase id. Phase links have no snapshot revision handling.
                      if(id == null || id.length() == 0){
                          id = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                              "testphase").append(":").append(phase.getId()).toString();
                      }
                      IIntegrationServiceURI testPhaseUri =
                          uri.resolveHref(new StringBuilder("testphase").append("/").append(id).toString());
                      Executionworkitem.Testphase jaxbLinkTestPhase =
                          new Executionworkitem.Testphase();
                      jaxbLinkTestPhase.setHref(
                          testPhaseUri.toString());
                      if(includeVegaId){
                          jaxbLinkTestPhase.setId(phase.getItemId().getUuidValue());
                      }
                      jaxbEWI.setTestphase(jaxbLinkTestPhase);
                    }
                    // The phase element carries only the phase UUID and no href.
                    if(includeVegaId && selectPhase){
                        Executionworkitem.Phase jaxbLinkPhaseForInsight =
                                new Executionworkitem.Phase();
                            jaxbLinkPhaseForInsight.setId(phase.getItemId().getUuidValue());
                        jaxbEWI.setPhase(jaxbLinkPhaseForInsight);
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_phase", System.currentTimeMillis() - startPH); //$NON-NLS-1$
                }
            }

            // In PDF mode, results cloned for snapshots are included when finding the last passed
            // and last failed results.
            boolean includeCloneForSnapshot = uri.isPdfMode();

            if( (fields == null) ||  fields.select("lastpassedexecutionresult") ) {
                long startTime = System.currentTimeMillis();
                // Asks the execution result service for the latest result of this record in the
                // PASSED state, honouring the request's include-archived flag and project area. A
                // null handle means there is no such result.
                IExecutionResultHandle executionResultHandle = executionResultService.findLastExecutionResultInTCERWithStateId(
                        (ITestcaseExecutionRecordHandle) ewi.getItemHandle(), uri.isIncludeArchived(), includeCloneForSnapshot, 
                        uri.getProjectAreaHandle(), IExecutionResultStateService.DefaultExecutionState.PASSED.getId());
                ItemInfo executionResultItemInfo = null;
                if( executionResultHandle != null ) {
                    executionResultItemInfo = uri.getCachedItem(executionResultHandle);    
                    // Cache miss: the result is fetched; a null fetch leaves the info null and the
                    // element is skipped.
                    if (executionResultItemInfo == null) {
                        IExecutionResult executionResult = (IExecutionResult) RepositoryUtils.fetchItem(itemService, executionResultHandle);
                        if(executionResult != null) {
                            executionResultItemInfo = new ItemInfo(executionResult.getItemId(), executionResult.getId(), executionResult.getExternalId());
                        }
                    }
                    if( executionResultItemInfo != null ){
                        Executionworkitem.Lastpassedexecutionresult lastPassedExecutionResult = new Executionworkitem.Lastpassedexecutionresult();
                        if( uri.isOslcLinksRequest() ){
                            lastPassedExecutionResult.setHref(createOslcURI(uri.getProjectAreaHandle(), executionResultHandle).toString());
                        } else { 
                            String executionResultId = executionResultItemInfo.externalId;
                            // A blank external id falls back to getIRIPrefix() +
                            // "executionresult:" + the result id, and the href resolves
                            // "executionresult/" followed by that id.
                            if(executionResultId == null || executionResultId.trim().isEmpty()){
                                executionResultId = new StringBuilder(String.valueOf(getIRIPrefix()))
                                .append("executionresult").append(":").append(executionResultItemInfo.id).toString(); //$NON-NLS-1$
                            }
                            lastPassedExecutionResult.setHref(
                                    uri.resolveHref("executionresult" + "/" + executionResultId).toString()); //$NON-NLS-1$
                        }
                        jaxbEWI.setLastpassedexecutionresult(lastPassedExecutionResult);
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_lastpassedexecutionresult", System.currentTimeMillis() - startTime); //$NON-NLS-1$
                }
            }

            if( (fields == null) ||  fields.select("lastfailedexecutionresult") ) {
                long startTime = System.currentTimeMillis();
                // Same lookup as the last passed result but for the FAILED state; the two sections
                // differ only in the state id and the element type they fill.
                IExecutionResultHandle executionResultHandle = executionResultService.findLastExecutionResultInTCERWithStateId(
                        (ITestcaseExecutionRecordHandle) ewi.getItemHandle(), uri.isIncludeArchived(), includeCloneForSnapshot, 
                        uri.getProjectAreaHandle(), IExecutionResultStateService.DefaultExecutionState.FAILED.getId());
                ItemInfo executionResultItemInfo = null;
                if( executionResultHandle != null ) {
                    executionResultItemInfo = uri.getCachedItem(executionResultHandle);    
                    if (executionResultItemInfo == null) {
                        IExecutionResult executionResult = (IExecutionResult) RepositoryUtils.fetchItem(itemService, executionResultHandle);
                        if(executionResult != null) {
                            executionResultItemInfo = new ItemInfo(executionResult.getItemId(), executionResult.getId(), executionResult.getExternalId());
                        }
                    }
                    if( executionResultItemInfo != null ){
                        Executionworkitem.Lastfailedexecutionresult lastFailedExecutionResult = new Executionworkitem.Lastfailedexecutionresult();
                        if( uri.isOslcLinksRequest() ) {
                            lastFailedExecutionResult.setHref(createOslcURI(uri.getProjectAreaHandle(), executionResultHandle).toString());
                        } else {
                            String executionResultId = executionResultItemInfo.externalId;
                            if(executionResultId == null || executionResultId.trim().isEmpty()){
                                executionResultId = new StringBuilder(String.valueOf(getIRIPrefix())).append("executionresult").append(":").append(executionResultItemInfo.id).toString(); //$NON-NLS-1$
                            }
                            lastFailedExecutionResult.setHref(uri.resolveHref("executionresult" + "/" + executionResultId).toString()); //$NON-NLS-1$
                        }
                        jaxbEWI.setLastfailedexecutionresult(lastFailedExecutionResult);
                    }

                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_lastfailedexecutionresult", System.currentTimeMillis() - startTime); //$NON-NLS-1$
                }
            }

            if ((fields == null) || fields.select("currentexecutionresult")) {
                long startCR = System.currentTimeMillis();
                // The current result comes straight from the record's reference, not from a
                // state-based search.
                IExecutionResultHandle currentResultHandle =
                    ewi.getCurrentResult();
                if (currentResultHandle != null) {
                    ItemInfo resultInfo =
                        uri.getCachedItem(currentResultHandle);
                    if (resultInfo == null) {
                        IExecutionResult executionResult =
                            (IExecutionResult)RepositoryUtils.fetchItem(itemService, currentResultHandle);
                        // A fetched current result is linked when it is not archived, or when it
                        // is archived but was cloned for a snapshot. Cached entries are used
                        // without this check.
                        if ((!executionResult.isArchived()) || (executionResult.isClonedForSnapshot())) {
                            resultInfo = new ItemInfo(executionResult.getItemId(), executionResult.getId(), executionResult.getExternalId());
                        }
                    }
                    if (resultInfo != null) {
                        Executionworkitem.Currentexecutionresult jaxbLinkCER =
                            new Executionworkitem.Currentexecutionresult();
                        if ( uri.isOslcLinksRequest() ){
                            URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), currentResultHandle);
                            jaxbLinkCER.setHref(oslcURI.toString());
                        } else {
                            String id = resultInfo.externalId;
                            if(id == null || id.length() == 0){
                                id = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                                    "executionresult").append(":").append(resultInfo.id).toString();
                            }
                            IIntegrationServiceURI currentExecutionResultUri = uri.resolveHref(
                                    new StringBuilder("executionresult").append("/").append( //$NON-NLS-1$
                                            id).toString());
                            jaxbLinkCER.setHref(currentExecutionResultUri.toString());
                        }
                        if(includeVegaId) {
                            jaxbLinkCER.setId(resultInfo.itemId.getUuidValue());
                        }
                        jaxbEWI.setCurrentexecutionresult(jaxbLinkCER);
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_currentResult", System.currentTimeMillis() - startCR); //$NON-NLS-1$
                }
            }
            if ((fields == null) || fields.select("executionresult")) {
                long startAR = System.currentTimeMillis();

                // Gets every result handle of the record with the false flag, then prefetches
                // their info in one paged query under PROPERTY_EXECUTIONRESULTS, so most results
                // need no individual fetch.
                IExecutionResultHandle[] erhs = executionResultService.findExecutionResultWithTestcaseExecutionRecord(
                		(ITestcaseExecutionRecordHandle) ewi.getItemHandle(), false, uri.getProjectAreaHandle());
                List <IItemHandle> relHandles = new ArrayList<IItemHandle>();
                for (IExecutionResultHandle erh : erhs) {
                    relHandles.add(erh);
                }
                // The prefetch predicate keeps only non-archived results. Any archived result
                // returned by the service is therefore missing from resultMap and is fetched one
                // by one in the loop.
                Map<UUID, ItemInfo> resultMap = prefetch(relHandles, BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT, PROPERTY_EXECUTIONRESULTS); 
                for (IExecutionResultHandle erh : erhs) {
                    if (erh != null) {
                        ItemInfo resultInfo = resultMap.get(erh.getItemId());
                        // Fallback fetch for results not in the prefetched map. Unlike the
                        // current-result section, these are linked whatever their archived state.
                        if (resultInfo == null) {
                            IExecutionResult executionResult =
                                (IExecutionResult) RepositoryUtils.fetchItem(itemService, erh);
                            resultInfo = new ItemInfo(executionResult.getItemId(), executionResult.getId(), executionResult.getExternalId());
                        }
                        Executionworkitem.Executionresult jaxbLinkER =
                            new Executionworkitem.Executionresult();
                        if ( uri.isOslcLinksRequest() ){
                            URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), erh);
                            jaxbLinkER.setHref(oslcURI.toString());
                        } else {
                            String id = resultInfo.externalId;
                            if(id == null || id.length() == 0){
                                id = new StringBuilder(String.valueOf(getIRIPrefix())).append(
                                    "executionresult").append(":").append(resultInfo.id).toString();
                            }
                            IIntegrationServiceURI executionResultUri = uri.resolveHref(
                                    new StringBuilder("executionresult").append("/").append( //$NON-NLS-1$
                                            id).toString());
                            jaxbLinkER.setHref(executionResultUri.toString());
                        }
                        if(includeVegaId) {
                            jaxbLinkER.setId(resultInfo.itemId.getUuidValue());
                        }
                        jaxbEWI.getExecutionresult().add(jaxbLinkER);
                    }               
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_allresults", System.currentTimeMillis() - startAR); //$NON-NLS-1$
                }
            }   
            if ((fields == null) || fields.select("blockingdefects")) {
                long startDEF = System.currentTimeMillis();
                
                ILinkService linkSvc = (ILinkService)getService(ILinkService.class);

                // Blocking defects are links of the blocking-defect type that point at this
                // record; the defect is the link's source end.
                Collection<ILink> defectLinks = Util.findLinksTo("com.ibm.rqm.execution.linktype.ewiblockingdefect", ewi, linkSvc);
                
                // Iterate through the defectLinks looking for CALM links
                // and CC workitem links, and move all CC workitem handles into a separate list
                // for processing below
                
                List<IItemHandle> wiHandles = new ArrayList<IItemHandle>();
                for (ILink defectLink : defectLinks) {
                    ArtifactLink link = new ArtifactLink();
                    link.setRelation("blockingdefect");
                    
                    IReference defectReference = defectLink.getSourceRef();
                   
                    IItemHandle defectHandle = (IItemHandle)(defectLink.getSourceRef().resolve());
                    
                    Executionworkitem.Blockingdefects jaxbLinkBDefect = new Executionworkitem.Blockingdefects();
                    
                    // If this is a calm defect link, just add the uri references to the jaxb execution work item.
                    if (uri.isCalmLinksRequest() && defectReference != null && defectReference.isURIReference()) {
                        IURIReference defectUriRef = (IURIReference)defectReference;
                        Object href = defectUriRef.getURI();
                        if (href != null) {
                            jaxbLinkBDefect.setHref(href.toString());
                        }
                        Object summary = defectUriRef.getComment();
                        if (summary != null ) {
                            jaxbLinkBDefect.setSummary(summary.toString());
                        }
                        jaxbLinkBDefect.setRel(EXECUTION_WORK_ITEM_DEFECT_REL);
                        jaxbEWI.getBlockingdefects().add(jaxbLinkBDefect);
                    } else if(uri.isCalmLinksRequest() && defectHandle.getItemType() == com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE) {
                        // This is a calm link for a CC work item.
                        IWorkItem workitem = (IWorkItem)RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), defectHandle, null);
                        Location location = Location.namedLocation(workitem, getPublicRepositoryURL());
                        jaxbLinkBDefect.setHref(location.toString());
                        jaxbEWI.getBlockingdefects().add(jaxbLinkBDefect);
                    } else {
                        // All other links are collected only when their source resolves to a work
                        // item handle and are handled in one batch below. Other sources, including
                        // URI references outside calm mode, produce no element.
                        if(defectHandle != null && defectHandle.getItemType() == com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE) {
                            wiHandles.add(defectHandle);
                        }
                    }
                }

                // Now process the CC workitem handles that were in the defectLinks above.
                if( wiHandles != null && !wiHandles.isEmpty() ) {
                    // Prefetches info for all collected work items in one query under the
                    // "Workitem" property, so the loop below can avoid a fetch per defect.
                    Map<UUID, ItemInfo> wiMap = prefetch(wiHandles, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, "Workitem");

                    for (IItemHandle wiHandle : wiHandles)
                    {
                        if (wiHandle == null) {
                            continue;
                        }
                        WorkitemInfo wiInfo = (WorkitemInfo)wiMap.get(wiHandle.getItemId().getUuidValue());
                        if (wiInfo == null) {
                            // When no prefetched info is found, the work item is fetched and only
                            // its numeric id is kept for the link.
                            IWorkItem workitem = (IWorkItem)RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), wiHandle, null);
                            wiInfo = new WorkitemInfo(workitem.getId());
                        }
                        // Setup the jaxb BD object
                        Executionworkitem.Blockingdefects jaxbLinkBDefect = new Executionworkitem.Blockingdefects();
                        // The link id combines the IRI prefix with the work item number. Example:
                        // work item 123 gives getIRIPrefix() + "workItem:123", resolved under
                        // "workItem/".
                        String defectId = new StringBuilder(String.valueOf(getIRIPrefix())).append("workItem").append(":").append(Integer.valueOf(wiInfo.id).toString()).toString();
                        IIntegrationServiceURI blockingDefectUri = uri.resolveHref("workItem/" +  defectId);
                        jaxbLinkBDefect.setHref(blockingDefectUri.toString());
                        
                        if (includeVegaId){
                            jaxbLinkBDefect.setId(wiHandle.getItemId().getUuidValue());
                        }
                        
                        // Add the jaxbLinkBDefect object to the jaxb exeuction work item
                        jaxbEWI.getBlockingdefects().add(jaxbLinkBDefect);
                    }                
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionWorkItemGetHandler.marshal_blkDefects", System.currentTimeMillis() - startDEF); //$NON-NLS-1$
                }
            }            
            if ((fields == null) || fields.select("configuration")) {
                IItemHandle confH = ewi.getConfiguration();
                if (confH != null) {                   
                    IIntegrationService integrationService=(IIntegrationService)getService(IIntegrationService.class);
                    // The configuration's external id comes from the registered GET handler for
                    // "configuration". The link is emitted only when RestUtils.isParameterSet
                    // accepts that id.
                    IURIHandler<?> configurationGetHandler=integrationService.getHandler("configuration","GET");
                    String confExternalId=configurationGetHandler.getExternalId(confH,false);
                    if (RestUtils.isParameterSet(confExternalId)){
                        Executionworkitem.Configuration jaxbLinkBConf = new Executionworkitem.Configuration();
                        IIntegrationServiceURI confUri = uri
                        .resolveHref("configuration" + "/" + confExternalId);
                        jaxbLinkBConf.setHref(confUri.toString());
                        if (includeVegaId){
                            jaxbLinkBConf.setId(confH.getItemId().getUuidValue());
                        }
                        jaxbEWI.setConfiguration(jaxbLinkBConf);
                    }                                       
                }

            }  

            // Team area is written only when the record's process area is a team area, not a
            // project area; its URL comes from the process server service.
            if ( ((fields == null) || fields.select("team-area")) && (ewi.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE)) {
                TeamArea teamArea = new TeamArea();
                
                String teamAreaUri = processSvc.getURIForProcessArea(ewi.getProcessArea());
                
                teamArea.setUrl(teamAreaUri);

                jaxbEWI.setTeamArea(teamArea);
            }
        }
        // Custom attributes sit outside the abbreviate block, so they are also marshalled for
        // abbreviated output.
        if ((fields == null) || fields.select("customAttributes")){

            long startAttrib = System.currentTimeMillis();

            // If there are custom attributes, check if they were prefetched. 
            // If so, then use the optimized way of building up the custom attribute container using the prefetched values.
            // Otherwise, use the standard way to process custom attributes.
            CustomAttributes cAttributes = null;
            // These maps are present only if handlePrefetch ran for this request. The prefetched
            // path also receives the value map, which can be null.
            Map<UUID, ItemInfo> customAttributesMap = (Map<UUID, ItemInfo>) uri.getPrefetchCache().get(ICustomAttribute.ITEM_TYPE);
            Map<UUID, ItemInfo> customAttributeValueMap = (Map<UUID, ItemInfo>) uri.getPrefetchCache().get(CUSTOMATTRIBUTEVALUE_ITEMTYPE);
            if(customAttributesMap != null){
                cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributesByPrefetch(
                        itemService, customAttributesMap, customAttributeValueMap, ewi, uri.isEtlMode());
            }else{
                // Without prefetched definitions, custom attributes are built straight from the
                // record through the item service.
                cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(
                        itemService, ewi, uri.isEtlMode());
            }
            // The element is set only when at least one custom attribute was built, so records
            // without any leave it out rather than write an empty container.
            if( cAttributes.getCustomAttribute().size() > 0 ){
                jaxbEWI.setCustomAttributes(cAttributes);
            }

            if (PerfLog.isDetailEnabled()) {
                PerfLog.logDetail(uri.getResourceType(), 
                        "ExecutionWorkItemGetHandler.marshal_buildJaxbFull_customAttributes", System.currentTimeMillis() - startAttrib); //$NON-NLS-1$
            }
        }
        // runsOnDeployment is also outside the abbreviate block.
        if ((fields == null) || fields.select("runsOnDeployment")) {
            addRunsOnDeploymentLinks(uri, jaxbEWI, ewi);
        }
        return jaxbEWI;
    }
    
    /**
     * Adds at most one runsOnDeployment link, taken from the first runs-on-deployment link whose
     * source is the record. With no such links, the output has no element.
     */
    private void addRunsOnDeploymentLinks(IIntegrationServiceURI uri,
            Executionworkitem jaxbEWI, ITestcaseExecutionRecord ewi) throws TeamRepositoryException {

        ILinkService linkSvc = (ILinkService)getService(ILinkService.class);
        Collection<ILink> runsOnLinks = Util.findLinksFrom("com.ibm.rqm.execution.linktype.runsondeployment", ewi, linkSvc);
        if (runsOnLinks.size() == 0) {
            return;
        }
        
        // Which link counts as first follows the iteration order of the collection the link lookup
        // returns.
        ILink[] links = runsOnLinks.toArray(new ILink[] {});
        
        // Only the first link is sent back
        IReference runsOnReference = links[0].getTargetRef();
        Executionworkitem.RunsOnDeployment runsOnDep = new Executionworkitem.RunsOnDeployment();

        // The target reference is cast to a URI reference; its URI becomes the href and its
        // comment the summary, and each is set only when non-null.
        IURIReference runsOnUriRef = (IURIReference)runsOnReference;
        Object href = runsOnUriRef.getURI();
        if (href != null) {
            runsOnDep.setHref(href.toString());
        }
        Object summary = runsOnUriRef.getComment();
        if (summary != null ) {
            runsOnDep.setSummary(summary.toString());
        }

        jaxbEWI.setRunsOnDeployment(runsOnDep);        
    }

    /**
     * Both execution-result prefetch properties build their info from the three selected columns
     * here; every other property uses the base class logic.
     */
    protected Map<UUID, ItemInfo> createInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage,
            String prefetchProp) throws TeamRepositoryException {
        // We need to obtain more information for these properties
        if(prefetchProp.equals(PROPERTY_EXECUTIONRESULT) || prefetchProp.equals(PROPERTY_EXECUTIONRESULTS)) {
            return createExecutionWorkItemPropInfo(model, qrySvc, dPage);
        }
        return super.createInfo(model, qrySvc, dPage, prefetchProp);
    }
    /**
     * Reads every page of a data query into a map from item UUID to ItemInfo. Column positions
     * must match the selection element order: item UUID at 0, numeric id at 1, external id at 2.
     */
    private Map<UUID, ItemInfo> createExecutionWorkItemPropInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException {
        HashMap<UUID, ItemInfo> itemMap = new HashMap<UUID, ItemInfo>();
        do {
            // Each row becomes one entry; a repeated UUID replaces the earlier entry.
            for (int i = 0; i < dPage.getSize(); i++) {
                IDataRow row = dPage.getRow(i);
                UUID uuid = row.getUUID(0);
                int id = row.getInt(1);
                String externalId = row.getString(2);
                itemMap.put(uuid, new ItemInfo(uuid, id, externalId));
            }
            // Stops once the current page reports no next page; otherwise the next page is fetched
            // with the same token, starting at the next position, 512 rows at a time.
            if (!dPage.hasNext()) {
                break;
            }
            dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
        } while (true);

        return itemMap;
    }    
    
    /**
     * Routes the two execution-result prefetch properties to their own column lists and leaves all
     * other properties to the base class.
     */
    protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {
        if (prefetchProp.equals(PROPERTY_EXECUTIONRESULT)) {
            return getExecutionWorkItemResultSelectionElements(model);
        } else if (prefetchProp.equals(PROPERTY_EXECUTIONRESULTS)) {
            return getExecutionWorkItemResultsSelectionElements(model);
        }
        return super.getSelectionElements(model, prefetchProp);
    }        

    /**
     * Category prefetch columns in order: category item id, name, type name, type item id,
     * category archived, type archived and category external id. Models other than the record
     * model get null.
     */
    protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            BaseCategoryQueryModel.ManyCategoryQueryModel catModel = ewiModel.collections();

            return new ISelectionElement[] { catModel.itemId(), catModel.name(),
                catModel.categoryType().name(), catModel.categoryType().itemId(),
                catModel.archived(), catModel.categoryType().archived(), catModel.externalId()
            };
        }

        return null;
    }
    
    /**
     * Test case prefetch columns: versioned test case item id, test case id, external id and the
     * risk item id, so risk output can skip a full test case fetch.
     */
    protected ISelectionElement[] getCaseSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            return new ISelectionElement[] { ewiModel.testCase().itemId(),
                ewiModel.testCase().testCase().id(),ewiModel.testCase().testCase().externalId(),ewiModel.testCase().risk().itemId()};
        }
        return null;
    }
    
    /**
     * Plan prefetch columns: versioned plan item id, test plan id and external id.
     */
    protected ISelectionElement[] getPlanSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            return new ISelectionElement[] { ewiModel.testPlan().itemId(), ewiModel.testPlan().testPlan().id(),ewiModel.testPlan().testPlan().externalId() };
        }
        return null;
    }

    /**
     * Script prefetch columns: versioned script item id, script id, external id, script type,
     * revision and snapshot flag, which together hold all the fields a ScriptInfo needs.
     */
    protected ISelectionElement[] getScriptSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            return new ISelectionElement[] { ewiModel.vDefaultScript().itemId(), ewiModel.vDefaultScript().executionScript().id(), ewiModel.vDefaultScript().executionScript().externalId(), ewiModel.vDefaultScript().executionScript().scriptType(), ewiModel.vDefaultScript().revision(), ewiModel.vDefaultScript().snapshot() };
        }
        return null;
    }
    
    /**
     * Current result columns in the item id, id, external id order that
     * createExecutionWorkItemPropInfo reads by position.
     */
    private ISelectionElement[] getExecutionWorkItemResultSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
            BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;
            
            return new ISelectionElement[] { ewiModel.currentResult().itemId(), ewiModel.currentResult().id(), 
            		ewiModel.currentResult().externalId() };
        }
        return null;
    }  
    /**
     * Same three columns as the current result, taken from the execution result model, which the
     * all-results prefetch queries directly.
     */
    private ISelectionElement[] getExecutionWorkItemResultsSelectionElements(IQueryModel model) {
        if (model instanceof BaseExecutionResultQueryModel.ExecutionResultQueryModel) {
        	BaseExecutionResultQueryModel.ExecutionResultQueryModel erModel =
                    (BaseExecutionResultQueryModel.ExecutionResultQueryModel) model;
            return new ISelectionElement[] { erModel.itemId(), erModel.id(), erModel.externalId() };
        }
        return null;
    }
       
    /**
     * Custom attribute definition columns: item id, identifier, name and required flag.
     */
    protected ISelectionElement[] getCustomAttributesSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel terModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;
            
            BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel attributeModel =
            		terModel.customAttributes();

            return new ISelectionElement[] {attributeModel.itemId(),
                        attributeModel.identifier(),
                        attributeModel.name(),
                        attributeModel.required()             
            		};
        }

        return null;
    }  
    
    /**
     * Custom attribute value columns are key/value pairs for each extension kind, with only a key
     * for large strings, and the record item id last.
     */
    protected ISelectionElement[] getCustomAttributeValueSelectionElements(IQueryModel model) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel terModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;
            return new ISelectionElement[] {
                        terModel.stringExtensions().key(),
                        terModel.stringExtensions().value(),
                        terModel.mediumStringExtensions().key(),
                        terModel.mediumStringExtensions().value(),
                        terModel.intExtensions().key(),
                        terModel.intExtensions().value(),
                        terModel.timestampExtensions().key(),
                        terModel.timestampExtensions().value(),
                        terModel.bigDecimalExtensions().key(),
                        terModel.bigDecimalExtensions().value(),
                        terModel.booleanExtensions().key(),
                        terModel.booleanExtensions().value(),
                        terModel.largeStringExtensions().key(),
                        terModel.longExtensions().key(),
                        terModel.longExtensions().value(),
                        terModel.itemId()};       
        }
        return null;
    } 
    
    
    /**
     * Predicate dispatch for prefetch queries that mirrors getSelectionElements: the two
     * execution-result properties get their own predicates, and everything else goes to the base
     * class.
     */
    protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry,
            String prefetchProp, List<Object> queryParams) {
        if (prefetchProp.equals(PROPERTY_EXECUTIONRESULT)) {
            return getExecutionWorkItemResultPredicate(handles, dQry, model, queryParams);
        } else if (prefetchProp.equals(PROPERTY_EXECUTIONRESULTS)) {
            return getExecutionWorkItemResultsPredicate(handles, dQry, model, queryParams);
        }
        
        return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);
    }
    
    /**
     * Limits the test case prefetch to the requested, non-archived records whose versioned test
     * case is not archived. The in-list helper binds the handle UUIDs into queryParams as query
     * arguments.
     */
    protected IPredicate getCasePredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ewiModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = ewiModel.archived()._isFalse()
            		._and(inListPredicate)
            		._and(ewiModel.testCase().archived()._isFalse());
            return predicate;
        }

        return null;
    }
    
    /**
     * Same shape as the case predicate, but requires the versioned test plan to be non-archived.
     */
    protected IPredicate getPlanPredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ewiModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = ewiModel.archived()._isFalse()
            		._and(inListPredicate)
            		._and(ewiModel.testPlan().archived()._isFalse());
            return predicate;
        }

        return null;
    }
    
    /**
     * Same shape again, requiring the record's default versioned script to be non-archived.
     */
    protected IPredicate getScriptPredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ewiModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = ewiModel.archived()._isFalse()
            		._and(inListPredicate)
            		._and(ewiModel.vDefaultScript().archived()._isFalse());
            return predicate;
        }

        return null;
    }    
    
    /**
     * Current-result prefetch: requested, non-archived records whose current result is not
     * archived. An archived current result therefore has no entry, and marshal falls back to
     * fetching it.
     */
    private IPredicate getExecutionWorkItemResultPredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel ewiModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ewiModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = ewiModel.archived()._isFalse()
            		._and(inListPredicate)
            		._and(ewiModel.currentResult().archived()._isFalse());
            return predicate;
        }

        return null;
    }
    
    /**
     * All-results prefetch over the execution result model: the handles are result handles here,
     * and only non-archived results are selected.
     */
    private IPredicate getExecutionWorkItemResultsPredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseExecutionResultQueryModel.ExecutionResultQueryModel) {
        	BaseExecutionResultQueryModel.ExecutionResultQueryModel erModel =
                            (BaseExecutionResultQueryModel.ExecutionResultQueryModel) model;
        	
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()._and(inListPredicate);
            return predicate;
        }
        return null;
    }
    
    /**
     * Extends the base custom attribute predicate with non-archived conditions on the record and
     * the attribute definition. If the base class gives null, null is passed through unchanged.
     */
    protected IPredicate getCustomAttributesPredicate(List<IItemHandle> handles,
            IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {

        	IPredicate predicate = super.getCustomAttributesPredicate(handles, dQry, model, queryParams);
        	if( predicate != null ){
            	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel terModel =
                        (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;

	            predicate = predicate
	                ._and(terModel.archived()._isFalse())
	                ._and(terModel.customAttributes().archived()._isFalse());
        	}
            return predicate;
        }
        
        return null;
    }
    
    /**
     * Value prefetch: requested, non-archived records that have at least one extension key of any
     * kind, so records without custom values return no rows.
     */
    protected IPredicate getCustomAttributeValuePredicate(List<IItemHandle> handles, IDataQuery dQry,
            IQueryModel model, List<Object> queryParams) {
    	IPredicate predicate = null;
        if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
        	BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel terModel =
                            (BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(terModel.itemId(), handles, queryParams, dQry);
            predicate = terModel.archived()._isFalse()
            		._and(inListPredicate)
                    ._and((terModel.stringExtensions().key()._isNull()._not())
                    ._or(terModel.mediumStringExtensions().key()._isNull()._not())
                    ._or(terModel.intExtensions().key()._isNull()._not())
                    ._or(terModel.timestampExtensions().key()._isNull()._not())
                    ._or(terModel.bigDecimalExtensions().key()._isNull()._not())
                    ._or(terModel.booleanExtensions().key()._isNull()._not())
                    ._or(terModel.largeStringExtensions().key()._isNull()._not())
                    ._or(terModel.longExtensions().key()._isNull()._not()));
        }
        return predicate;
    }

    /**
     * Runs the paged record query for list requests. The filters are project area, snapshot and
     * archive flags, the modifiedSince header and any field filters. Sorting follows the request,
     * and results are distinct records, up to maxPageSize per page.
     */
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,  boolean includeArchived, boolean includeSnapshot, IFields fields)
            throws TeamRepositoryException {
        BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel model = BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        List<Object> parameters = new ArrayList<Object>();
        // This helper both builds the project area predicate and adds its arguments to parameters.
        // A null result means no project area applies, and an empty page is returned without
        // running a query.
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, model.processArea().projectArea());
        
        if (predicate == null)
            return IItemQueryPage.EMPTY_RESULT;

        // Records cloned for snapshots are excluded unless snapshots are requested.
        if (!includeSnapshot) {
            predicate = predicate._and(model.clonedForSnapshot()._isFalse());
        }
        // Archived records are excluded only when both flags are false. Example: includeArchived
        // false with includeSnapshot true still returns archived records.
        if (!includeArchived && !includeSnapshot) {
            predicate = predicate._and(model.archived()._isFalse());
        }

        
        // modifiedSince is read from the request headers and keeps only records modified strictly
        // after that time.
        String date_str = requestHeaders.get("modifiedSince");
        if (date_str != null)
        {
            try
            {
                Timestamp modifiedDate = new Timestamp(Util.parseDate(date_str).getTime());
                // The date argument is created and its value added to parameters right after the
                // project area arguments, so the parameter list stays in the same order as the
                // query's arguments.
                predicate = predicate._and(model.modified()._gt(query.newDateTimeArg()));
                parameters.add(modifiedDate);
            }
            catch (IllegalArgumentException e)
            {
                // An unparseable date is logged and the exception is rethrown, so the request
                // fails instead of silently ignoring the filter.
                log.warn("Cannot parse " + "modifiedSince" + //$NON-NLS-1$
                    " request parameter: " + date_str, e);
                throw e;
            }
        }

        sortQueryResults(iuri, query, model, model.processArea().projectArea());

        //Check for field filter _fields parameter
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
        
        // The combined predicate is applied only after the field filter has had a chance to extend
        // it and append its own arguments.
        query.filter(predicate);
        query.distinct();

        IItemQueryPage queryPage =
            ((IQueryService) getService(IQueryService.class)).queryItems(query,
            parameters.toArray(), maxPageSize);

        return queryPage;
    }
    
    /**
     * Builds the query-string fragment for viewing one record. Example: record id 42 gives
     * "&subAction=viewEwi&id=42".
     */
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {

        // Uses the handle's full state when present, otherwise fetches the record, as marshal
        // does.
        ITestcaseExecutionRecord testcaseExecutionRecord =
            (ITestcaseExecutionRecord) itemHandle.getFullState();
        if (testcaseExecutionRecord == null) {
        	testcaseExecutionRecord =
               (ITestcaseExecutionRecord) RepositoryUtils.fetchItem(
                (IRepositoryItemService) getService(IRepositoryItemService.class),
                itemHandle);
        }

        StringBuffer sb = new StringBuffer();
        
        sb.append("&subAction=" + "viewEwi");
        sb.append("&id=");
        sb.append(testcaseExecutionRecord.getId());        
        return sb.toString();
    }

    /**
     * Resolves the id from a request URI to a record. Ids starting with the IRI prefix followed by
     * the URI prefix are treated as generated ids and lose that prefix plus one separator
     * character. Example: for a combined prefix P and id "P:42", params.id becomes "42". Any other
     * id is used as an external id.
     */
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
        ITestcaseExecutionRecordRestService.ParametersGetExecWorkItem params =
            new ITestcaseExecutionRecordRestService.ParametersGetExecWorkItem();
        String externalId = iuri.getId();
        String iriPrefix = getIRIPrefix() + getURIPrefix();
        if (externalId.startsWith(iriPrefix)) {
            params.id = externalId.substring(iriPrefix.length() + 1);
        } else {
            params.externalId = externalId;
        }
        // The lookup is scoped to the request's project area, and PDF mode also matches records
        // cloned for snapshots.
        params.projectArea =
            iuri.getProjectArea().getItemId().getUuidValue();
        params.includeCloneForSnapshot = iuri.isPdfMode();

        ITestcaseExecutionRecordRestService service =
            (ITestcaseExecutionRecordRestService) getService(ITestcaseExecutionRecordRestService.class);

        ITestcaseExecutionRecord[] ewi = service.getWorkItem(params);

        // If several records match, only the first is returned; null means nothing matched.
        if ((ewi != null) && (ewi.length > 0)) return ewi[0];

        return null;
    }    
    
    /**
     * Assumes the item is a test case execution record; any other item type fails the cast.
     */
    public boolean isArchived(IItem item) {

        ITestcaseExecutionRecord ewi = (ITestcaseExecutionRecord) item;
        return ewi.isArchived();
    }
    
    /**
     * This item type also sets the scope used by the category queries built in
     * getPredicateBindingMap.
     */
    public IItemType getItemType() {
        return ITestcaseExecutionRecord.ITEM_TYPE;
    }

	/**
	 * Hands the base creator selection the record's originator sub-model, so the contributor
	 * columns are selected through the originator reference; other models get null.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
            BaseContributorQueryModel.ContributorQueryModel contributorModel =
            		((BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model).originator();

            return super.getCreatorSelectionElements(contributorModel);
        }
        return null;
	}

	/**
	 * Owner counterpart: the base owner selection gets the record's owner sub-model, and
	 * non-record models get null.
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		if (model instanceof BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) {
            BaseContributorQueryModel.ContributorQueryModel contributorModel =
                    ((BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel) model).owner();

            return super.getOwnerSelectionElements(contributorModel);
        }
        return null;
	}
}
