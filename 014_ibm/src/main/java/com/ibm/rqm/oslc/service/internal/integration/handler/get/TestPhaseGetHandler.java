/*
 * Serves test phases through the integration service as JAXB Testphase objects. It answers
 * single-item lookups, paged queries, and archive and purge checks, and it fills in the hooks of
 * AbstractGetHandler. Lookups and paged queries build item queries over TestPhaseQueryModel.ROOT,
 * and their positional parameters must be added in the same order as the query arguments are
 * created. For the iteration prefetch property, this handler supplies its own selection columns,
 * predicate and row reader, producing IterationInfo entries that marshal later reads back through
 * the URI's cache. When new iterations are enabled, marshal takes the title and dates from the
 * iteration instead of from the phase, and fetches the iteration itself on a cache miss.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.ITestPhaseDetail;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.process.service.util.TestPhaseUtil;
import com.ibm.rqm.rqmprocess.common.model.query.BaseTestPhaseQueryModel.TestPhaseQueryModel;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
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
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class TestPhaseGetHandler extends AbstractGetHandler<Testphase> {

    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
    
    /**
     * Prefetch property key that sends createInfo, getPredicate and getSelectionElements to the
     * iteration code in this class instead of the base class; it must equal the string
     * handlePrefetch passes for iterations.
     */
    private static final String PROPERTY_ITERATION = "Iteration";

    /**
     * Cached snapshot of an iteration's id, name, dates and development line, built either from a
     * prefetch row or from a fetched IIteration; marshal casts cache entries for iteration handles
     * to this type.
     */
    private class IterationInfo extends ItemInfo {

        public String name = null;
        public Date startDate = null;
        public Date endDate = null;
        public UUID developmentLineItemId = null;

        /**
         * The asserts run only when assertions are enabled; start and end dates may be null, and
         * marshal then leaves the matching time element unset.
         */
        public IterationInfo(UUID itemId, String name, Date startDate, Date endDate, UUID developmentLineItemId) {
            assert itemId != null;
            assert name != null;
            assert developmentLineItemId != null;

            this.itemId = itemId;
            this.name = name;
            this.startDate = startDate;
            this.endDate = endDate;
            this.developmentLineItemId = developmentLineItemId;
        }
    }

    /**
     * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getPredicateBindingMap()
     */
    @SuppressWarnings("nls")
    @Override
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // Double-checked locking: the outer test skips the lock once the map exists, and the inner
        // test stops a thread that waited on the lock from building the map a second time.
        if (predicateBindingMap == null) {
            synchronized (TestPhaseGetHandler.class) {
                if (predicateBindingMap == null) {
                    TestPhaseQueryModel testPhaseQueryModel = TestPhaseQueryModel.ROOT;
                    // These services are handed to the deserializers below, which need them to
                    // turn request values into items.
                    IContributorService contributorService = (IContributorService) getService(IContributorService.class);
                    IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
                    IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);

                    predicateBindingMap = new HashMap<String, IPredicateBinding>();

                    // "title" filters on the phase name as a string; every other key takes a value
                    // that its deserializer turns into a single item to compare against.
                    predicateBindingMap.put("title", new StringPredicateBinding(testPhaseQueryModel.name()));
                    // Two keys target the same projectArea reference, one read through the alias
                    // deserializer and one through the OID URI deserializer, so either form of the
                    // value can filter.
                    predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(
                            testPhaseQueryModel.projectArea(), new ProjectAreaAliasDeserializer(projectAliasService)));
                    predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(
                            testPhaseQueryModel.projectArea(), new ItemOidUriDeserializer()));
                    predicateBindingMap.put("owner", new SingleItemPredicateBinding(testPhaseQueryModel.owner(),
                            new ContributorIdDeserializer(contributorService)));
                    // The resource form wraps the contributor id deserializer in an item-name URI
                    // deserializer, so the same owner reference can be filtered either by a plain
                    // id or by a URI.
                    predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(
                            testPhaseQueryModel.owner(), new ItemNameUriDeserializer(new ContributorIdDeserializer(
                                    contributorService))));

                    // The test plan filter compares against targetTestPlan, the versioned plan
                    // reference held by the phase.
                    predicateBindingMap.put(
                            "testplan/@href",
                            new SingleItemPredicateBinding(testPhaseQueryModel.targetTestPlan(),
                                    new IntegrationServiceUriDeserializer(integrationService)));
                }
            }
        }
        return predicateBindingMap;
    }

    @Override
    protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate)
            throws TeamRepositoryException {

        // Abbreviated requests prefetch nothing; marshal then fetches an iteration itself when it
        // needs one, and it writes owner and test plan only for full output.
        if (abbreviate) {
            return Collections.emptyMap();
        }

        // Each cache is keyed by the item type of the referenced items and maps their item ids to
        // ItemInfo; the string in each call picks which query parts are used, and only
        // PROPERTY_ITERATION is handled in this class.
        Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();

        cacheMap.put(IIteration.ITEM_TYPE, prefetch(handles, TestPhaseQueryModel.ROOT, PROPERTY_ITERATION));
        cacheMap.put(IContributor.ITEM_TYPE, prefetch(handles, TestPhaseQueryModel.ROOT,
                "Owner")); //$NON-NLS-1$
        cacheMap.put(IVersionedTestPlan.ITEM_TYPE, prefetch(handles, TestPhaseQueryModel.ROOT,
                "Plan")); //$NON-NLS-1$

        return cacheMap;
    }

    /*
     * Compute the identifier from the external ID or, if there is none, from the resource type and the internal ID.
     */
    @Override
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
        // the identifier is the OSLC URI for the resource
        // this is either the external ID or if not specified a value derived from the resource type and item id
        ITestPhase testPhase = (ITestPhase) item;
        // The external id wins whenever it has any non-whitespace character.
        String resourceId = testPhase.getExternalId();

        // A null or blank external id falls back to a generated one; for example, resource type
        // "testphase" and id 42 give the IRI prefix followed by "testphase:42".
        if ((resourceId == null) || resourceId.trim().isEmpty()) {
            resourceId = this.getIRIPrefix() + uri.getResourceType() + ":" + testPhase.getId();
        }

        // In both cases the id is resolved against the request URI under the same resource type.
        return uri.resolve(uri.getResourceType(), resourceId).toString(true);
    }

    /**
     * @throws TeamRepositoryException if something goes wrong
     */
    @SuppressWarnings("nls")
    @Override
    protected Testphase marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
            throws TeamRepositoryException {
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // The metadata value "UUID" asks for the versioned test plan's item UUID to be written
        // beside the plan link.
        boolean includeVegaId = "UUID".equals(uri.getMetadata());
        // Read once, so every field below takes its values from the same source, either the
        // iteration or the phase.
        boolean isNewIterationsEnabled = TestPhaseUtil.isNewIterationsEnabled();
        
        // A handle that already carries full state is used as is; otherwise the item is fetched
        // from the repository.
        ITestPhase testPhase = (ITestPhase) item.getFullState();
        if (testPhase == null) { 
            testPhase = (ITestPhase) RepositoryUtils.fetchItem(itemService, item);
        }
        
        Testphase jaxbTestphase = new Testphase();
        
        IterationInfo iterationInfo = null;
        if (isNewIterationsEnabled) {
            IIterationHandle iterationHandle = testPhase.getIteration();
            if (iterationHandle != null) {
                // Prefetched entries for iteration handles are the IterationInfo objects built by
                // createIterationInfo, which is what makes this cast hold for a cache filled by
                // this handler.
                iterationInfo = (IterationInfo) uri.getCachedItem(iterationHandle);
                if (iterationInfo == null) {
                    // cache miss, query repository to get the iteration item
                    try {
                        // Any failure in this block, including a null iteration or development
                        // line, is wrapped in a TeamRepositoryException that names the phase id
                        // and the project area.
                        IIteration iteration = (IIteration) RepositoryUtils.fetchItem(itemService,
                                testPhase.getIteration(), null);
                        iterationInfo = new IterationInfo(iteration.getItemId(), iteration.getName(),
                                iteration.getStartDate(), iteration.getEndDate(), iteration.getDevelopmentLine()
                                        .getItemId());

                    } catch (Exception e) {
                        throw new TeamRepositoryException("An iteration for test phase " + testPhase.getId() //$NON-NLS-1$
                                + " in project area " + uri.getProjectArea().getName() //$NON-NLS-1$
                                + " does not exist in the repository.", e); //$NON-NLS-1$
                    }
                }
            }
        }
    
        // A null fields selection writes every field; otherwise each field is written only when
        // its name is selected.
        if (fields == null || fields.select("identifier")) { //$NON-NLS-1$
            jaxbTestphase.setIdentifier(resolveIdentifierProperty(uri, testPhase));
        }

        if (fields == null || fields.select("title")) { //$NON-NLS-1$
            if (isNewIterationsEnabled) {
                jaxbTestphase.setTitle(iterationInfo.name);
            } else {
                jaxbTestphase.setTitle(testPhase.getName());
            }
        }

        if (fields == null || fields.select("description")) { //$NON-NLS-1$
            jaxbTestphase.setDescription(testPhase.getDescription());
        }

        // Abbreviated output stops after identifier, title and description.
        if (!abbreviate) {

            if (fields == null || fields.select("starttime")) { //$NON-NLS-1$
                Date start;
                if (isNewIterationsEnabled) {
                    start = iterationInfo.startDate;
                } else {
                    start = testPhase.getStartDate();
                }
                if (start != null) {
                    // Dates are converted with the URI's ETL mode flag, and a null date leaves the
                    // element unset rather than writing an empty value.
                    XMLGregorianCalendar xmlStart = Util.getGregorianCalendar(start, uri.isEtlMode());
                    jaxbTestphase.setStarttime(xmlStart);
                }
            }

            if (fields == null || fields.select("endtime")) { //$NON-NLS-1$
                Date end;
                if (isNewIterationsEnabled) {
                    end = iterationInfo.endDate;
                } else {
                    end = testPhase.getEndDate();
                }
                if (end != null) {
                    XMLGregorianCalendar xmlEnd = Util.getGregorianCalendar(end, uri.isEtlMode());
                    jaxbTestphase.setEndtime(xmlEnd);
                }
            }

            // The iteration link is written only under new iterations, from the item id in
            // iterationInfo, and the process service resolves it to a URL.
            if ((fields == null || fields.select("iteration")) && isNewIterationsEnabled) { //$NON-NLS-1$
                IProcessServerService processSvc = (IProcessServerService) getService(IProcessServerService.class);
                IIterationHandle iterationHandle = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(
                        iterationInfo.itemId, null);
                String iterationUrl = processSvc.getResourceURLForProcessItemHandle(iterationHandle);

                Testphase.Iteration jaxbIteration = new Testphase.Iteration();
                jaxbIteration.setHref(iterationUrl);
                jaxbTestphase.setIteration(jaxbIteration);
            }

            if (fields == null || fields.select("owner")) { //$NON-NLS-1$
                jaxbTestphase.setOwner(utilGetJazzUser(uri, itemService, testPhase.getOwner()));
            }

            if (fields == null || fields.select("custom1")) { //$NON-NLS-1$
                jaxbTestphase.setCustom1(testPhase.getCustomField1());
            }

            if (fields == null || fields.select("custom2")) { //$NON-NLS-1$
                jaxbTestphase.setCustom2(testPhase.getCustomField2());
            }

            if (fields == null || fields.select("custom3")) { //$NON-NLS-1$
                jaxbTestphase.setCustom3(testPhase.getCustomField3());
            }

            if (fields == null || fields.select("expectedStartDate")) { //$NON-NLS-1$
                Timestamp expectedStart = testPhase.getExpectedStartDate();
                if (expectedStart != null) {
                    XMLGregorianCalendar xmlExStart = Util.getGregorianCalendar(expectedStart, uri.isEtlMode());
                    jaxbTestphase.setExpectedStartDate(xmlExStart);
                }
            }

            if (fields == null || fields.select("expectedEndDate")) { //$NON-NLS-1$
                Timestamp expectedEnd = testPhase.getExpectedEndDate();
                if (expectedEnd != null) {
                    XMLGregorianCalendar xmlExEnd = Util.getGregorianCalendar(expectedEnd, uri.isEtlMode());
                    jaxbTestphase.setExpectedEndDate(xmlExEnd);
                }
            }

            if (fields == null || fields.select("expectedDefects")) { //$NON-NLS-1$
                long expectedDefects = testPhase.getExpectedDefects();
                // The long is narrowed to int, which keeps only its low 32 bits;
                // expectedTotalPoints below is narrowed the same way.
                jaxbTestphase.setExpectedDefects((int) expectedDefects);
            }

            if (fields == null || fields.select("expectedTotalPoints")) { //$NON-NLS-1$
                long expectedTotalPoints = testPhase.getExpectedTotalPoints();
                jaxbTestphase.setExpectedTotalPoints((int) expectedTotalPoints);
            }

            if (fields == null || fields.select("expectedValidityRate")) { //$NON-NLS-1$
                int validityRate = testPhase.getExpectedValidityRate();
                jaxbTestphase.setExpectedValidityRate(validityRate);
            }

            if (fields == null || fields.select("testplan")) { //$NON-NLS-1$
                IVersionedTestPlanHandle versionedTestPlanHandle = testPhase.getTargetTestPlan();
                if (versionedTestPlanHandle != null) {
                    Testphase.Testplan tplan = new Testphase.Testplan();

                    // OSLC link requests get a URI built from the project area and the plan
                    // handle; all other requests get an integration service URI for the plan.
                    if (uri.isOslcLinksRequest()) {
                        URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), versionedTestPlanHandle);
                        tplan.setHref(oslcURI.toString());

                    } else {
                        ItemInfo planInfo = uri.getCachedItem(versionedTestPlanHandle);
                        // On a cache miss, the versioned plan is fetched and then its test plan,
                        // because the id and external id come from the test plan while the cached
                        // item id is the versioned plan's.
                        if (planInfo == null) {
                            // cache miss, query repository to get the plan item
                            IVersionedTestPlan versionedTestPlan = (IVersionedTestPlan) RepositoryUtils.fetchItem(
                                    itemService, versionedTestPlanHandle);
                            ITestPlanHandle testPlanHandle = versionedTestPlan.getTestPlan();
                            ITestPlan testplan = (ITestPlan) RepositoryUtils.fetchItem(itemService, testPlanHandle);
                            planInfo = new ItemInfo(versionedTestPlan.getItemId(), testplan.getId(),
                                    testplan.getExternalId());
                        }

                        String id = planInfo.externalId;
                        // Unlike the phase identifier, only null or an exactly empty string counts
                        // as missing here, and the fallback is a URN; for example, plan id 7 gives
                        // "urn:com.ibm.rqm:testplan:7".
                        if ((id == null) || id.equals("")) { //$NON-NLS-1$
                             id= "urn:com.ibm.rqm:testplan:" + planInfo.id; //$NON-NLS-1$
                        }

                        IIntegrationServiceURI testplanUri = uri.resolve("testplan", id); //$NON-NLS-1$
                        tplan.setHref(testplanUri.toString());
                    }
                    if (includeVegaId) {
                        tplan.setId(versionedTestPlanHandle.getItemId().getUuidValue());
                    }
                    jaxbTestphase.setTestplan(tplan);
                }
            }

            if (fields == null || fields.select("detail")) { //$NON-NLS-1$
                List<ITestPhaseDetail> details = testPhase.getPhaseDetails();
                // Details are appended to the list that getDetail returns, one entry per phase
                // detail in the order the phase gives them, and a null detail date is left unset.
                List<Testphase.Detail> jaxbDetailList = jaxbTestphase.getDetail();
                for (ITestPhaseDetail detail : details) {
                    Testphase.Detail jaxbDetail = new Testphase.Detail();
                    jaxbDetail.setComment(detail.getComment());

                    Timestamp date = detail.getDate();
                    if (date != null) {
                        XMLGregorianCalendar xmlDate = Util.getGregorianCalendar(date, uri.isEtlMode());
                        jaxbDetail.setDate(xmlDate);
                    }
                    jaxbDetail.setPointsAttempted(detail.getPointsAttempted());
                    jaxbDetail.setPointsCompleted(detail.getPointsCompleted());
                    jaxbDetailList.add(jaxbDetail);
                }
            }
        }

        return jaxbTestphase;
    }

    @Override
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
        IQueryService querySvc = (IQueryService) getService(IQueryService.class);

        // Form a query that filters on provided project area and
        // identifier of either internal ID or external ID type.
        TestPhaseQueryModel queryModel = TestPhaseQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        // Parameter 0 is the project area handle and parameter 1 is the id, matching the order in
        // which the two query arguments are created.
        IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
        // Unless archived items are requested, a phase is found only when both its iteration and
        // its target test plan are unarchived.
        if (!iuri.isIncludeArchived()) {
            predicate = predicate._and(queryModel.iteration().archived()._isFalse());
            predicate = predicate._and(queryModel.targetTestPlan().archived()._isFalse());
        }

        Object[] parameters = new Object[2];
        parameters[0] = iuri.getProjectAreaHandle();
        IItemHandle testphase = null;
        // An internal id is matched as an integer against the id column; otherwise the URI's id
        // string is matched against the external id.
        if (iuri.hasInternalId()) {
            predicate = predicate._and(queryModel.id()._eq(query.newIntegerArg()));
            parameters[1] = iuri.getInternalId();
        } else {
            predicate = predicate._and(queryModel.externalId()._eq(query.newStringArg()));
            parameters[1] = iuri.getId();
        }
        query.filter(predicate);
        query.distinct();

        // The page holds at most one handle, but the result size counts every match, so duplicates
        // are logged while the first handle is returned; with no match the method returns null.
        IItemQueryPage page = querySvc.queryItems(query, parameters, 1);
        int resultSize = page.getResultSize();
        if (resultSize > 0) {
            testphase = (IItemHandle) page.getItemHandles().get(0);
            if (resultSize > 1) {
                log.warn("expected to find exactly one test phase but found " + resultSize //$NON-NLS-1$
                        + " test phases for request URL " + iuri.toString()); //$NON-NLS-1$
            }
        }

        return testphase;
    }

    @Override
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        return null;
    }

    @Override
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
        TestPhaseQueryModel queryModel = TestPhaseQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        List<Object> parameters = new ArrayList<Object>();
        // The project area filter may already add entries to parameters, so every later argument
        // value is appended after them in creation order.
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
        
        // A null predicate means no project area qualified, so an empty page is returned without
        // running a query.
        if (predicate == null) {
            // no project areas candidates, return
            return IItemQueryPage.EMPTY_RESULT;
        }
        
        // add restriction to only get test phase of table type 'phase'
        predicate = predicate._and(queryModel.tableType()._eq("phase")); //$NON-NLS-1$

        if (!includeSnapshot) {
            // don't include test phases associated with a snapshot
            predicate = predicate._and(queryModel.targetTestPlan().snapshot()._isFalse());
        }

        if (!includeArchived) {
            // apply filters on test plan and iteration to exclude results associated with an archived test plan/iteration
            predicate = predicate._and(queryModel.iteration().archived()._isFalse());
            predicate = predicate._and(queryModel.targetTestPlan().archived()._isFalse());
        }

        // resource changes
        String modifiedSinceValue = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
        // The header is parsed into one timestamp and bound to three date arguments: first the
        // archived plan's modification time, then the phase's own and its iteration's. Each
        // parameters.add follows the creation of the arguments it fills, which keeps the positions
        // aligned.
        if (modifiedSinceValue != null) {
            try {
                Timestamp ts = new Timestamp(Util.parseDate(modifiedSinceValue).getTime());
                // resource was modified OR its iteration was modified OR the plan is archived and was modified since the time stamp
                IPredicate targetTestPlanIsArchivedAndModifiedPredicate = queryModel.targetTestPlan().archived()._isTrue()
                        ._and(queryModel.targetTestPlan().modified()._gt(query.newDateTimeArg()));
                parameters.add(ts);
                predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg())
                        ._or(queryModel.iteration().modified()._gt(query.newDateTimeArg()))
                        ._or(targetTestPlanIsArchivedAndModifiedPredicate));
                parameters.add(ts);
                parameters.add(ts);
            } catch (IllegalArgumentException e) {
                // An unparsable value is logged and the exception rethrown, so the request fails
                // instead of returning unfiltered results.
                log.warn("Cannot parse modifiedSince request parameter: " + modifiedSinceValue, e); //$NON-NLS-1$
                throw e;
            }
        }

        // The fields filter can add further arguments, so it runs after all the fixed conditions
        // above and appends its values last.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

        query.filter(predicate);

        // Sort the returned results as requested
        sortQueryResults(iuri, query, queryModel, queryModel.projectArea());

        // avoid duplicate result items
        query.distinct();

        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // The collected values are passed as an array whose order must match the argument order in
        // the predicate.
        IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(), maxPageSize);

        return queryPage;
    }

    @Override
    public boolean isArchived(IItem item) throws TeamRepositoryException {
        IQueryService querySvc = (IQueryService) getService(IQueryService.class);
        TestPhaseQueryModel queryModel = TestPhaseQueryModel.ROOT;
        // Selects two archived flags for the phase itself, matched by item handle; column 0 is the
        // iteration's flag and column 1 is the target plan's.
        IDataQuery dQry = IDataQuery.FACTORY.newInstance(queryModel);
        dQry.filter(queryModel._eq(dQry.newItemHandleArg()));
        dQry.select(new ISelectionElement[] { queryModel.iteration().archived(),
                queryModel.targetTestPlan().archived() });
        IDataQueryPage dPage = querySvc.queryData(dQry, new Object[] { item }, 1);
        IDataRow row = dPage.getRow(0);
        boolean iterationIsArchived = row.getBoolean(0);
        boolean planIsArchived = row.getBoolean(1);

        // The phase counts as archived when either flag is set, and as live only when both are
        // clear.
        if (!planIsArchived && !iterationIsArchived) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isPurged(IItem item) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Purge state comes from the phase's target versioned test plan, fetched with only the
        // "purged" property.
        IVersionedTestPlan versionedTestPlan = (IVersionedTestPlan) RepositoryUtils.fetchItem(itemService,
                ((ITestPhase) item).getTargetTestPlan(), new String[] { "purged" });//$NON-NLS-1$
        return versionedTestPlan.isPurged();
    }

    @Override
    protected Map<UUID, ItemInfo> createInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage,
            String prefetchProp) throws TeamRepositoryException {
        // Iteration rows use a custom layout read by createIterationInfo; every other property
        // uses the base class reader.
        if (prefetchProp.equals(PROPERTY_ITERATION)) {
            return createIterationInfo(model, qrySvc, dPage);
        }

        return super.createInfo(model, qrySvc, dPage, prefetchProp);
    }

    /**
     * @param model
     * @param qrySvc
     * @param dPage
     * @return a map mapping iteration item id to its iteration info
     * @throws TeamRepositoryException
     */
    private Map<UUID, ItemInfo> createIterationInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage)
            throws TeamRepositoryException {
        // Reads columns by the indices set in getIterationSelectionElements and walks every page,
        // fetching 512 rows at a time after the first page; when an item id repeats, the last row
        // wins.
        Map<UUID, ItemInfo> iterMap = new HashMap<UUID, ItemInfo>();
        while (true) {
            for (int i = 0; i < dPage.getSize(); i++) {
                IDataRow row = dPage.getRow(i);

                UUID itemId = row.getUUID(0);
                String name = row.getString(1);
                Timestamp startDate = row.getTimestamp(2);
                Timestamp endDate = row.getTimestamp(3);
                UUID developmentLineItemId = row.getUUID(4);

                // The Timestamp values go straight into the Date fields of IterationInfo, since
                // Timestamp extends Date.
                iterMap.put(itemId, new IterationInfo(itemId, name, startDate, endDate, developmentLineItemId));
            }

            if (dPage.hasNext()) {
                // fetch the next page of results
                dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
            } else {
                break;
            }
        }

        return iterMap;
    }

    @Override
    protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry,
            String prefetchProp, List<Object> queryParams) {
        if (prefetchProp.equals(PROPERTY_ITERATION)) {
            return getIterationPredicate(handles, dQry, model, queryParams);
        }

        return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);
    }

    private IPredicate getIterationPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model,
            List<Object> queryParams) {
        if (model instanceof TestPhaseQueryModel) {
            TestPhaseQueryModel tpModel = (TestPhaseQueryModel) model;

            // Matches the phase's iteration item id against the handles, so the handles passed
            // here identify iterations; the helper also gets queryParams and dQry to bind the list
            // of ids.
            IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(tpModel.iteration().itemId(), handles,
                    queryParams, dQry);

            return predicate;
        }

        // A model that is not a test phase model yields no predicate.
        return null;
    }

    @Override
    protected IPredicate getContributorPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model,
            List<Object> queryParams) {

        // For test phases, only prefetch contributors of phases whose iteration and test plan are not archived.

        if (model instanceof TestPhaseQueryModel) {
            IPredicate predicate = super.getContributorPredicate(handles, dQry, model, queryParams);

            // Archive filters are added only when the base class returns a predicate; a null from
            // the base class is passed on unchanged.
            if (predicate != null) {
                TestPhaseQueryModel tpModel = (TestPhaseQueryModel) model;
                predicate = predicate._and(tpModel.iteration().archived()._isFalse());
                predicate = predicate._and(tpModel.targetTestPlan().archived()._isFalse());
            }

            return predicate;
        }

        return null;
    }

    @Override
    protected IPredicate getPlanPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model,
            List<Object> queryParams) {
        if (model instanceof TestPhaseQueryModel) {
            TestPhaseQueryModel tpModel = (TestPhaseQueryModel) model;

            // Unlike the iteration predicate, this one matches the phase's own item id against the
            // handles, and it also requires both the iteration and the target plan to be
            // unarchived.
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tpModel.itemId(), handles,
                    queryParams, dQry);
            
            IPredicate predicate = tpModel.iteration().archived()._isFalse()._and(inListPredicate)
                    ._and(tpModel.targetTestPlan().archived()._isFalse());
            
            return predicate;
        }

        return null;
    }
    
    @Override
    protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {
        
        if (prefetchProp.equals(PROPERTY_ITERATION)) {
            return getIterationSelectionElements(model);
        }
        
        return super.getSelectionElements(model, prefetchProp);
    }
    
    private ISelectionElement[] getIterationSelectionElements(IQueryModel model) {
        if (model instanceof TestPhaseQueryModel) {
            TestPhaseQueryModel tpModel = (TestPhaseQueryModel) model;
            // Column order 0 to 4 (item id, name, start, end, development line id) is the order
            // createIterationInfo reads by index, so the two must change together.
            return new ISelectionElement[] { 
                    tpModel.iteration().itemId(), 
                    tpModel.iteration().name(),    
                    tpModel.iteration().internalStartDate(),    
                    tpModel.iteration().internalEndDate(),   
                    tpModel.iteration().internalDevelopmentLine().itemId()
            };
        }
        
        return null;
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        // Delegates unchanged to the base class.
        return super.getCreatorSelectionElements(model);
    }
    
    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        if (model instanceof TestPhaseQueryModel) {
            // Passes the owner's contributor model instead of the phase model, so the base class
            // builds its columns relative to the owner reference.
            BaseContributorQueryModel.ContributorQueryModel contributorModel = ((TestPhaseQueryModel) model).owner();
            return super.getOwnerSelectionElements(contributorModel);
        }

        return null;
    }

    protected ISelectionElement[] getPlanSelectionElements(IQueryModel model) {
        if (model instanceof TestPhaseQueryModel) {
            TestPhaseQueryModel tpModel = (TestPhaseQueryModel) model;
            // Three columns: the versioned plan item id, then the test plan id and external id,
            // which are the same values in the same order that marshal uses to build an ItemInfo
            // on a cache miss.
            return new ISelectionElement[] { tpModel.targetTestPlan().itemId(),
                    tpModel.targetTestPlan().testPlan().id(), tpModel.targetTestPlan().testPlan().externalId() };
        }
        
        return null;
    }

    public IItemType getItemType() {
        // The item type reported for every item this handler serves.
        return ITestPhase.ITEM_TYPE;
    }

}
