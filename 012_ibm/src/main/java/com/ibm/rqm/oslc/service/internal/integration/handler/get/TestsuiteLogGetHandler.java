/*
 * Serves execution result groups, exposed as test suite logs, through the integration service.
 * getItem resolves a request id to one group, runPagedQuery builds and runs a filtered, sorted
 * item query, and marshal turns one group into a Testsuitelog binding object, following the
 * requested field selection and the abbreviate flag. handlePrefetch batch-loads related items
 * keyed by type and UUID. The prefetch overrides below choose the selected columns, the row filter
 * and the row decoder from a property string. Marshal reads cached entries through
 * uri.getCachedItem and fetches from the repository when an entry is missing.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.AssetConfigurationHandle;
import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.ResourceCollection;
import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.rational.test.lm.common.model.query.BaseChannelQueryModel;
import com.ibm.rational.test.lm.common.model.query.BaseChannelQueryModel.ChannelQueryModel;
import com.ibm.rational.test.lm.service.RestUtils;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.common.service.IInternalOslcService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.IExecutionRecordHandle;
import com.ibm.rqm.execution.common.IExecutionRequest;
import com.ibm.rqm.execution.common.IExecutionRequestHandle;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.IExecutionTaskResult;
import com.ibm.rqm.execution.common.IExecutionTaskResultHandle;
import com.ibm.rqm.execution.common.ITestExecutionSuiteElement;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecordHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultGroupQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestExecutionSuiteElementQueryModel.ManyTestExecutionSuiteElementQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestSuiteExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.rest.IExecutionResultGroupRestService;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionStatusCountsDTO;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.execution.service.internal.rest.ExecutionBuildInfoUtil;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants.ProcessResourceType;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicatePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.LongDateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel.ManyCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.ITestSuiteQueryService;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.IWorkflowService.WorkflowType;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.integration.PlanningRestPathConstants;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.ProcessState;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Testsuitelog;
import com.ibm.rqm.xml.bind.Testsuitelog.Buildrecord;
import com.ibm.rqm.xml.bind.Testsuitelog.Category;
import com.ibm.rqm.xml.bind.Testsuitelog.Configuration;
import com.ibm.rqm.xml.bind.Testsuitelog.Executionresult;
import com.ibm.rqm.xml.bind.Testsuitelog.Suiteexecutionrecord;
import com.ibm.rqm.xml.bind.Testsuitelog.Tasks;
import com.ibm.rqm.xml.bind.Testsuitelog.Testcell;
import com.ibm.rqm.xml.bind.Testsuitelog.Testphase;
import com.ibm.rqm.xml.bind.Testsuitelog.Testplan;
import com.ibm.rqm.xml.bind.Testsuitelog.Testsuite;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.rqm.xml.bind.testsuitelog.Suiteelements;
import com.ibm.rqm.xml.bind.testsuitelog.Testplanstateatexecution;
import com.ibm.rqm.xml.bind.testsuitelog.Testsuitestateatexecution;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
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
import com.ibm.team.repository.service.IServerDescriptionService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for execution result groups, marshalled as Testsuitelog. The overrides in the lower half
 * supply predicates, selection columns and row decoders for the prefetch keys named by the
 * PROPERTY_ constants, and they defer to the base class for any other key.
 */
public class TestsuiteLogGetHandler extends AbstractProcessEnableGetHandler<Testsuitelog>  implements PlanningRestPathConstants {

	/**
	 * Prefetch entry for a channel: its item id plus its deleted flag, built from rows whose first
	 * column is the channel UUID and whose second is the deleted boolean. Marshal leaves out
	 * channels whose flag is true. Because this is an inner class, each instance belongs to a
	 * handler instance.
	 */
	public class ChannelInfo extends ItemInfo{
		public boolean deleted = false;
		/**
		 * The assert only runs when JVM assertions are enabled; otherwise a null id is stored as
		 * given.
		 */
		public ChannelInfo(UUID itemId, boolean deleted) {
			assert itemId != null;
			this.itemId = itemId;
			this.deleted = deleted;
		}
	}
	/**
	 * Maps request field paths to predicate bindings. It is built on first use and then shared by
	 * every instance of this handler. Because it is volatile, the unsynchronized first check in
	 * getPredicateBindingMap reads the current reference.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;


	/**
	 * Prefetch keys handled here rather than in the base class. getSelectionElements, getPredicate
	 * and createInfo each switch on these strings. A new key must be added to all three, or its
	 * columns, filter or decoding fall through to the base class.
	 */
	private static final String PROPERTY_TSER = "TestsuiteLogTSER";
	private static final String PROPERTY_TASK = "TestsuiteLogTask";
	private static final String PROPERTY_RESULT = "TestsuiteLogResult";
	private static final String PROPERTY_PHASE = "TestsuiteLogPhase";
	private static final String PROPERTY_BUILD = "TestsuiteLogBuild";
	private static final String PROPERTY_EWI = "TestsuiteLogEWI";
	/**
	 * Owners of the suite elements, selected through elements().owner() and decoded as
	 * contributors, so they can share the contributor bucket with creator and owner.
	 */
	private static final String PROPERTY_ELEM_OWNER = "TestsuiteLogElemOwner";

	/**
	 * Unlike the other keys, this one is queried against the channel model rather than the result
	 * group model, and its rows carry a deleted flag instead of an id and an external id.
	 */
	private static final String PROPERTY_CHANNEL = "Channel";

	@SuppressWarnings("unchecked")
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {

		// Double-checked locking. The outer check avoids taking the class lock once the map
		// exists. The inner check stops a thread that waited on the lock from building the map a
		// second time.
		if (predicateBindingMap == null){
			synchronized (TestsuiteLogGetHandler.class){
				if (predicateBindingMap == null){
					ExecutionResultGroupQueryModel executionResultGroupQueryModel = BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT;
					// Services are looked up only during the first build, inside the lock.
					IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);

					IContributorService contributorService = (IContributorService) getService(IContributorService.class);
					IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);
					IQueryService queryService = (IQueryService) getService(IQueryService.class);
					final BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;

					// Finds categories whose category type has a given name (one string argument).
					// Used for the category/@term filter.
					IItemQuery categoryTypeItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.newStringArg()).
							_and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					categoryTypeItemQuery.distinct();

					// Finds categories by their own name (one string argument). Paired with the
					// compound query for category/@value.
					IItemQuery categoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.newStringArg()).
							_and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					categoryItemQuery.distinct();

					// Takes two string arguments, the category name and then the category type
					// name, so a value can be matched within a specific term.
					IItemQuery compoundCategoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.newStringArg()).
							_and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg())).
							_and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
					compoundCategoryItemQuery.distinct();
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					// Keys are field paths as written in request filters, with /@ marking an
					// attribute. For example, projectArea/@alias and projectArea/@href both bind
					// the project area, one from an alias and one from an item URI.
					predicateBindingMap.put("title", new StringPredicateBinding(executionResultGroupQueryModel.name()));
					predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(executionResultGroupQueryModel.processArea().projectArea(), new ProjectAreaAliasDeserializer(projectAliasService)));
					predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(executionResultGroupQueryModel.processArea().projectArea(), new ItemOidUriDeserializer()));
					// creator and owner take a contributor id. The /@resource variants bind the
					// same reference but pass the value through an ItemNameUriDeserializer wrapped
					// around the contributor id deserializer.
					predicateBindingMap.put("creator", new SingleItemPredicateBinding(executionResultGroupQueryModel.creator(), new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding(executionResultGroupQueryModel.creator(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					predicateBindingMap.put("owner", new SingleItemPredicateBinding(executionResultGroupQueryModel.owner(), new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(executionResultGroupQueryModel.owner(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					// updated binds the modified timestamp. starttime and endtime use the
					// long-based binding because the group returns those times as long values,
					// which marshal wraps in new Date.
					predicateBindingMap.put("updated", new DateTimePredicateBinding(executionResultGroupQueryModel.modified()));
					predicateBindingMap.put("state", new StringPredicateBinding(executionResultGroupQueryModel.state()));
					predicateBindingMap.put("locked", new BooleanPredicateBinding(executionResultGroupQueryModel.locked()));
					predicateBindingMap.put("starttime", new LongDateTimePredicateBinding(executionResultGroupQueryModel.startTime()));
					predicateBindingMap.put("endtime", new LongDateTimePredicateBinding(executionResultGroupQueryModel.endTime()));
					// isCurrent holds for a group that is its suite execution record's current
					// result. The predicate compares the record's currentResult item id with the
					// group's own item id.
					IPredicate currentPredicate = executionResultGroupQueryModel.executionRecord()._target(BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT).currentResult().itemId()._eq(executionResultGroupQueryModel.itemId());
					predicateBindingMap.put("isCurrent", new BooleanPredicatePredicateBinding(currentPredicate));
					// The executionRecord reference is narrowed with _target to the test suite
					// execution record model so that its vSuite can be reached. testsuite/@href
					// matches on that versioned suite.
					predicateBindingMap.put("testsuite/@href", new SingleItemPredicateBinding(executionResultGroupQueryModel.executionRecord()._target(BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT).vSuite(), new IntegrationServiceUriDeserializer(integrationService)));
					// category/@term filters the group's collections by category type name.
					// category/@value matches by category name, using the single-argument name
					// query or the two-argument compound query.
					predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(executionResultGroupQueryModel.collections(), new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));
					predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(executionResultGroupQueryModel.collections(), new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
					predicateBindingMap.put("customAttributes/customAttribute/name",new StringPredicateBinding(executionResultGroupQueryModel.customAttributes().name()));
					// A custom attribute value filter is bound to the string, medium string, int
					// and timestamp extension value columns together.
					predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(executionResultGroupQueryModel.stringExtensions().value(), executionResultGroupQueryModel.mediumStringExtensions().value(), executionResultGroupQueryModel.intExtensions().value(), executionResultGroupQueryModel.timestampExtensions().value()));
					predicateBindingMap.put("testphase/@href", new SingleItemPredicateBinding(executionResultGroupQueryModel.phase(), new IntegrationServiceUriDeserializer(integrationService)));
					// configuration/@href matches the configuration of the group's execution
					// record.
					predicateBindingMap.put("configuration/@href", new SingleItemPredicateBinding(executionResultGroupQueryModel.executionRecord().configuration(), new IntegrationServiceUriDeserializer(integrationService)));
				}
			}
		}

		return predicateBindingMap;
	}

	/**
	 * Batch-loads items referenced by the given result group handles and returns them keyed by
	 * item type and then by item UUID. Each prefetch call runs one query whose columns, filter and
	 * row decoding are chosen by its property string.
	 */
	@SuppressWarnings("unchecked")
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException {
		// When abbreviated, marshal writes only identifier, title and updated, which come from the
		// group itself. Nothing is prefetched, and an empty immutable map is returned.
		if (!abbreviate) {
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			
			// Creators, group owners and element owners share the IContributor bucket. putAll lets
			// a later role overwrite an earlier entry with the same UUID, so each contributor
			// appears once.
			Map<UUID, ItemInfo> contributorMap = prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT,"Creator");
			contributorMap.putAll(prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT,"Owner"));
		
			contributorMap.putAll(prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT, PROPERTY_ELEM_OWNER));
			cacheMap.put(IContributor.ITEM_TYPE, contributorMap);

			// Creator, Owner, Category, CustomAttributes, CustomAttributeValue, Plan and Cell
			// match none of this class's switches. Their columns, filter and decoding come from
			// the base class, apart from overrides such as getCategorySelectionElements.
			cacheMap.put(ITestSuiteExecutionRecord.ITEM_TYPE, prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT, PROPERTY_TSER));
			cacheMap.put(ICategory.ITEM_TYPE, prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT, "Category"));
			cacheMap.put(IExecutionRequest.ITEM_TYPE, prefetch(handles, BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT, PROPERTY_TASK));
			cacheMap.put(IExecutionResult.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, PROPERTY_RESULT));

			cacheMap.put(ICustomAttribute.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, "CustomAttributes"));
			cacheMap.put(CUSTOMATTRIBUTEVALUE_ITEMTYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, "CustomAttributeValue"));

			cacheMap.put(IVersionedTestPlan.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, "Plan"));
			cacheMap.put(ITestPhase.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, PROPERTY_PHASE));
			cacheMap.put(IBuildRecord.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, PROPERTY_BUILD));
			// The resource collection item type is looked up in the item type registry by its EMF
			// class name and namespace.
			cacheMap.put(IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getResourceCollection().getName(),"com.ibm.rational.test.lm"), prefetch(handles, ExecutionResultGroupQueryModel.ROOT, "Cell"));
			cacheMap.put(ITestcaseExecutionRecord.ITEM_TYPE, prefetch(handles, ExecutionResultGroupQueryModel.ROOT, PROPERTY_EWI));
			return cacheMap;
		}
		return Collections.emptyMap();
	}

	/**
	 * Identifier written in the marshalled output; buildIdentifier supplies the numeric fallback
	 * when the group has no external id.
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		return buildIdentifier(uri, (IExecutionResultGroup) item);
	}

	
	/**
	 * Builds the Testsuitelog view of one execution result group. A null fields object selects
	 * every field; otherwise each block runs only when its field name is selected. With
	 * abbreviate, only identifier, title and updated are written. Everything else sits inside the
	 * !abbreviate block, which closes just before the return. Related items are taken from the
	 * request cache when present and fetched otherwise.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected Testsuitelog marshal(final IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {

		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IProcessServerService processSvc = (IProcessServerService) getService(IProcessServerService.class);
		IWorkflowService workflowService  = (IWorkflowService) getService(IWorkflowService.class);
		// When the request metadata is exactly "UUID", item UUIDs are added as id attributes next
		// to the hrefs written below.
		boolean includeVegaId = "UUID".equals(uri.getMetadata());

            Testsuitelog logJaxb = new Testsuitelog();
            IExecutionResultGroup exeResultGroup = (IExecutionResultGroup) item;
            // Holds the suite execution record if the suiteexecutionrecord block fetches it, so
            // the testsuite block can reuse it instead of fetching it again.
            ITestSuiteExecutionRecord tser = null;
            
            if (fields == null || fields.select("identifier"))
            {logJaxb.setIdentifier(resolveIdentifierProperty(uri, (IItem) exeResultGroup));}

            if (fields == null || fields.select("title"))
            {logJaxb.setTitle(exeResultGroup.getName());}

            if (fields == null || fields.select("updated"))
            {logJaxb.setUpdated(Util.getGregorianCalendar(exeResultGroup.modified(), uri.isEtlMode()));}

            if (!abbreviate) {
                if (fields == null || fields.select("webId"))
                {logJaxb.setWebId(exeResultGroup.getId());}

                if (fields == null || fields.select("state")) {
                    State state = new State();
                    state.setContent(exeResultGroup.getState());
                    logJaxb.setState(state);}
                    
				if (fields == null || fields.select("stateid"))
				{logJaxb.setStateid(CommonUtils.resolveStateIdValue(exeResultGroup, itemService));}

                // Creator
                if (fields == null || fields.select("creator")) {
                    // No creator element is written for a group without a creator. A cached
                    // ContributorInfo saves a repository fetch of the contributor.
                    IContributorHandle creatorHandle = exeResultGroup.getCreator();
                    if (creatorHandle != null) {
                        ContributorInfo creatorInfo = (ContributorInfo) uri.getCachedItem(creatorHandle);
                        if (creatorInfo == null) {
                            IContributor creatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, creatorHandle);
                            creatorInfo = new ContributorInfo(creatorContributor.getItemId(), creatorContributor.getUserId(),
                                    creatorContributor.getName());
                        }
                        Creator creator = new Creator();
                        
                        // When no contributor URI can be built, the resource attribute stays null,
                        // but the user id content is still written.
                        URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService) getService(IServerDescriptionService.class),
                                creatorHandle, creatorInfo.userId);
						creator.setResource(contributorUri == null ? null
								: contributorUri.toString());
                        creator.setContent(creatorInfo.userId);
                        logJaxb.setCreator(creator);
                    }
                }

                //Owner
                if (fields == null || fields.select("owner"))
                {
                	logJaxb.setOwner(utilGetJazzUser(uri, itemService, exeResultGroup.getOwner()));
                }
                
                if (fields == null || fields.select("locked"))
                {logJaxb.setLocked(exeResultGroup.isLocked());}

				// Approvals are looked up with the group owner passed along. The element is
				// omitted when none are returned.
				if (fields == null || fields.select("approvals")) {
					IApprovalService approvalService = (IApprovalService) getService(IApprovalService.class);
					Approvals jaxbApprovals = getJaxbApprovals(itemService, approvalService, exeResultGroup, uri,
							exeResultGroup.getOwner());
					if(jaxbApprovals != null) {
						logJaxb.setApprovals(jaxbApprovals);
					}

				}
                
                if (fields == null || fields.select("weight"))
                {logJaxb.setWeight(exeResultGroup.getWeight());}

                // Workflow state content is always written. Its resource URI is added only when
                // the TESTSUITERESULT workflow returns state info for the state id.
                if (fields == null || fields.select("processState")) {
                	ProcessState state = new ProcessState();
					StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(),
							WorkflowType.TESTSUITERESULT.name(), exeResultGroup.getWorkflowState());
					if (stateInfo != null){
						String resourceURI = integrationService.createProcessResourceURI(uri.getProjectAreaHandle(), ProcessResourceType.workflowstate, new String[] { stateInfo.getWorkflowId(),
								stateInfo.getId() });
						state.setResource(resourceURI);
					}
					state.setContent(exeResultGroup.getWorkflowState());
                    logJaxb.setProcessState(state);}
            
                // Skipped in ETL mode. isCurrent stays unset when the group has no suite execution
                // record, or when that record has no current result. Otherwise it is true only if
                // this group is that current result.
                if (!uri.isEtlMode() && (fields == null || fields.select("isCurrent"))) {
				    ITestSuiteExecutionRecordHandle tserh = (ITestSuiteExecutionRecordHandle) exeResultGroup.getExecutionRecord();
				    if(tserh != null) {
				        // Only the current-result property is requested, since nothing else of the
				        // record is read here.
				        ITestSuiteExecutionRecord suiteEr = (ITestSuiteExecutionRecord) itemService.fetchItem(tserh, new String[]{ITestSuiteExecutionRecord.CURRENTRESULT_PROPERTY });
				        if (suiteEr != null) {
				            IExecutionResultGroupHandle ergh = suiteEr.getCurrentResult();
				            if(ergh != null) {
				                logJaxb.setIsCurrent(exeResultGroup.getItemId().equals(ergh.getItemId()));
				            }
				        }
				    }
                }

                if (fields == null || fields.select("pointsattempted"))
                {logJaxb.setPointsattempted(exeResultGroup.getPointsAttempted());}

                if (fields == null || fields.select("pointspassed"))
                {logJaxb.setPointspassed(exeResultGroup.getPointsPassed());}

                if (fields == null || fields.select("pointsfailed"))
                {logJaxb.setPointsfailed(exeResultGroup.getPointsFailed());}

                if (fields == null || fields.select("pointsblocked"))
                {logJaxb.setPointsblocked(exeResultGroup.getPointsBlocked());}
                
                if (fields == null || fields.select("pointsinconclusive"))
                {logJaxb.setPointsinconclusive(exeResultGroup.getPointsInconclusive());}
                
                if (fields == null || fields.select("pointspermfailed"))
                {logJaxb.setPointspermfailed(exeResultGroup.getPointsPermFailed());}
                
                if (fields == null || fields.select("pointsdeferred"))
                {logJaxb.setPointsdeferred(exeResultGroup.getPointsDeferred());}
                

                // Counts come from a single computeTestCaseResultCounts call. That call is made
                // only when at least one test case count field is selected. Each selected count is
                // then copied from the same DTO.
                if (fields == null || fields.select("testcasestotal") || fields.select("testcasespassed")
                        || fields.select("testcasesfailed") || fields.select("testcasesblocked") || fields.select("testcasesinconclusive")
                        || fields.select("testcasesinprogress") || fields.select("testcasesnotstarted") || fields.select("testcasesincomplete")
                        || fields.select("testcasespartiallyblocked") || fields.select("testcaseserror") 
                        || fields.select("testcasespermfailed") || fields.select("testcasesdeferred") 
                        || fields.select("testcasespaused")) {

                    IExecutionResultGroupRestService ergRestService = (IExecutionResultGroupRestService) getService(IExecutionResultGroupRestService.class);
                    ExecutionStatusCountsDTO countsDTO = ergRestService.computeTestCaseResultCounts(exeResultGroup);

                    if (fields == null || fields.select("testcasestotal"))
                    {logJaxb.setTestcasestotal(countsDTO.getTotal());}
                    if (fields == null || fields.select("testcasespassed"))
                    {logJaxb.setTestcasespassed(countsDTO.getPassed());}
                    if (fields == null || fields.select("testcasesfailed"))
                    {logJaxb.setTestcasesfailed(countsDTO.getFailed());}
                    if (fields == null || fields.select("testcasesblocked"))
                    {logJaxb.setTestcasesblocked(countsDTO.getBlocked());}
                    if (fields == null || fields.select("testcasesinconclusive"))
                    {logJaxb.setTestcasesinconclusive(countsDTO.getInconclusive());}
                    if (fields == null || fields.select("testcasesinprogress"))
                    {logJaxb.setTestcasesinprogress(countsDTO.getInProgress());}
                    if (fields == null || fields.select("testcasesnotstarted"))
                    {logJaxb.setTestcasesnotstarted(countsDTO.getNotStarted());}
                    if (fields == null || fields.select("testcasesincomplete"))
                    {logJaxb.setTestcasesincomplete(countsDTO.getIncomplete());}
                    if (fields == null || fields.select("testcasespartiallyblocked"))
                    {logJaxb.setTestcasespartiallyblocked(countsDTO.getPartiallyBlocked());}
                    if (fields == null || fields.select("testcaseserror"))
                    {logJaxb.setTestcaseserror(countsDTO.getError());}
                    if (fields == null || fields.select("testcasespermfailed"))
                    {logJaxb.setTestcasespermfailed(countsDTO.getPermFailed());}
                    if (fields == null || fields.select("testcasesdeferred"))
                    {logJaxb.setTestcasesdeferred(countsDTO.getDeferred());}
                    if (fields == null || fields.select("testcasespaused"))
                    {logJaxb.setTestcasespaused(countsDTO.getPaused());}
                }

                // A start time of 0 counts as not set, and no starttime element is written.
                // endtime below follows the same rule.
                if (fields == null || fields.select("starttime")) {
                    long startTime = exeResultGroup.getStartTime();
                    if (startTime != 0) {
                        logJaxb.setStarttime(Util.getGregorianCalendar(new Date(startTime), uri.isEtlMode()));
                    }
                }

                if (fields == null || fields.select("endtime")) {
                    long endTime = exeResultGroup.getEndTime();
                    if (endTime != 0) {
                        logJaxb.setEndtime(Util.getGregorianCalendar(new Date(endTime), uri.isEtlMode()));
                    }
                }

                // Suite elements are built in toJaxbSuiteElements, which prefetches scripts for
                // all elements and looks up each element's owner.
                if (fields == null || fields.select("suiteelements")) {
                    logJaxb.setSuiteelements(toJaxbSuiteElements(uri, itemService, logJaxb, exeResultGroup, includeVegaId));}

                if (fields == null || fields.select("suiteexecutionrecord")) {
                    IExecutionRecordHandle erHandle = exeResultGroup.getExecutionRecord();

                    // A cached entry gives the href without a fetch. Otherwise the record is
                    // fetched and kept in tser for the testsuite block.
                    ItemInfo tserInfo = uri.getCachedItem(erHandle);
                    if (tserInfo != null) {
                        logJaxb.setSuiteexecutionrecord(getJaxbTserByPrefetch(uri, tserInfo, includeVegaId));
                    } else {
                        tser = (ITestSuiteExecutionRecord) RepositoryUtils.fetchItem(itemService, erHandle);
                        logJaxb.setSuiteexecutionrecord(getJaxbTser(uri, tser, includeVegaId));
                    }
                }

                // variable
                if (fields == null || fields.select("variables"))
                {
            		// Execution variables are read from the result through
            		// ExecutionRestServiceUtil and converted by the planning JaxbUtils, not by the
            		// integration JaxbUtils imported at the top.
            		logJaxb.setVariables(com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.toJaxbVariables(ExecutionRestServiceUtil.getExecutionVariablesFromResult(exeResultGroup, itemService)));
				}

                // sequentialExecution
                if (fields == null || fields.select("sequentialExecution"))
                {
            		logJaxb.setSequentialExecution(exeResultGroup.isSequentialExecution());
				}
                
                // passVariables
                if (fields == null || fields.select("passVariables"))
                {
            		logJaxb.setPassVariables(exeResultGroup.isPassVariables());
				}

                // haltOnFailure
                if (fields == null || fields.select("haltOnFailure"))
                {
            		logJaxb.setHaltOnFailure(exeResultGroup.isHaltOnFailure());
				}
                
                // Uses the prefetched attribute and value maps when the attribute map is in the
                // prefetch cache; otherwise custom attributes are loaded directly. The element is
                // set only when at least one attribute results.
                if (fields == null || fields.select("customAttributes")) {
                    CustomAttributes cAttributes = null;

                    Map customAttributesMap = (Map) uri.getPrefetchCache().get(ICustomAttribute.ITEM_TYPE);
	                Map customAttributeValueMap = (Map) uri.getPrefetchCache().get(CUSTOMATTRIBUTEVALUE_ITEMTYPE);

	                if (customAttributesMap != null) {
	                    cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributesByPrefetch(itemService, customAttributesMap,
	                            customAttributeValueMap, exeResultGroup, uri.isEtlMode());
	                }
	                else {
	                    cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(
	                            itemService, exeResultGroup, uri.isEtlMode());
	                }

	                if (cAttributes.getCustomAttribute().size() > 0) {
	                    logJaxb.setCustomAttributes(cAttributes);
					}
                }

                // get category
                if (fields == null || fields.select("category")) {
                    // Each category in the group's collections becomes a term/value pair. A
                    // category is dropped when it, or its category type, is archived.
                    ICategoryHandle[] categoryHandles = exeResultGroup.getCollections().toArray(
                            new ICategoryHandle[exeResultGroup.getCollections().size()]);

                    for (ICategoryHandle categoryHandle : categoryHandles) {
                        if (categoryHandles != null) {
                            String valueUUID = categoryHandle.getItemId().getUuidValue();

                            // On a cache miss, the category is fetched, and then its type with
                            // COMPLETE, so that the type name, type UUID and archived flags are
                            // available.
                            CatInfo cat = (CatInfo) uri.getCachedItem(categoryHandle);
                            if (cat == null) {
                                ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
                                ICategoryType type = (ICategoryType) RepositoryUtils.fetchItem(itemService, category.getCategoryType(),
                                        IRepositoryItemService.COMPLETE);
                                cat = new CatInfo(category.getName(), type.getName(), type.getItemId().getUuidValue(), category.isArchived()
                                        || type.isArchived(), category.getExternalId());
                            }
                            if (cat != null && !cat.isArchived) {
                                Category jaxbCategory = new Category();
                                jaxbCategory.setTerm(cat.typeName);
                                jaxbCategory.setValue(cat.name);

                                // termUUID is the category type's item id and valueUUID is the
                                // category's own.
                                if (includeVegaId) {
                                    jaxbCategory.setTermUUID(cat.typeUUID);
                                    jaxbCategory.setValueUUID(valueUUID);
                                }

                                logJaxb.getCategory().add(jaxbCategory);
                            }
                        }
                    }

                }

                // Tasks and execution results are both read from the group's elements, so one pass
                // over the elements serves either selection.
                boolean selectTasks = fields == null || fields.select("tasks");
                boolean selectExecutionResult = fields == null || fields.select("executionresult");


                if (selectTasks || selectExecutionResult) {
                    for (ITestExecutionSuiteElement element : exeResultGroup.getElements()) {
                        if (selectTasks) {
                            if(element.getRequest() != null) {
                                IExecutionRequestHandle taskHandle = element.getRequest();

                                if (taskHandle == null) {
                                    continue;
                                }

                                // Tasks missing from the cache are fetched. A task no longer in
                                // the repository raises ItemNotFoundException, leaves taskInfo
                                // null and is left out of the output.
                                ItemInfo taskInfo = uri.getCachedItem(taskHandle);
                                if (taskInfo == null) {
                                    try {
                                        IExecutionRequest taskJazz = (IExecutionRequest) RepositoryUtils.fetchItem(itemService, taskHandle);
                                        taskInfo = new ItemInfo(taskJazz.getItemId(), taskJazz.getId(), taskJazz.getExternalId());
                                    }
                                    catch (ItemNotFoundException ex) {
                                        // ignore tasks that can no longer be found
                                    }

                                }
                                if (taskInfo != null) {
                                    Tasks taskJaxb = new Tasks();

                                    if (includeVegaId) {
                                        taskJaxb.setId(taskInfo.itemId.getUuidValue());
                                    }

                                    taskJaxb.setHref(buildTaskHref(uri, taskInfo));
                                    logJaxb.getTasks().add(taskJaxb);
                                }
                            }
                        }

                        if (selectExecutionResult) {
                            // An element with no task result gets no executionresult entry. The
                            // continue only skips this part, because the task for the same element
                            // has already been handled above.
                            IExecutionTaskResultHandle taskResultHandle = element.getTaskResult();
                            ItemInfo resultInfo = null;
                            if (taskResultHandle == null) {
                                continue;
                            }

                            resultInfo = (ItemInfo) uri.getCachedItem(taskResultHandle);
                            // For OSLC link requests the task result is never fetched, because the
                            // href is an OSLC URI built from the handle alone.
                            if ((resultInfo == null) && (!uri.isOslcLinksRequest())) {
                                IExecutionTaskResult resultJazz = (IExecutionTaskResult) RepositoryUtils.fetchItem(itemService,
                                        element.getTaskResult(), null);
                                resultInfo = new ItemInfo(resultJazz.getItemId(), resultJazz.getId(), resultJazz.getExternalId());
                            }

                            Executionresult resultJaxb = new Executionresult();
                            
                            if (uri.isOslcLinksRequest()) {
                                URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), taskResultHandle);
                                resultJaxb.setHref(oslcURI.toString());
                            }
                            else if (resultInfo != null) {
                                resultJaxb.setHref(buildExecutionResultHref(uri, resultInfo));
                            }

                            // The id is taken from the handle, so it is written even when no
                            // ItemInfo was built.
                            if (includeVegaId) {
                                resultJaxb.setId(taskResultHandle.getItemId().getUuidValue());
                            }

                            logJaxb.getExecutionresult().add(resultJaxb);
                        }
                    }
                }

                // Test suite
                if (fields == null || fields.select("testsuite")) {

                    // The suite is reached through the execution record. A one-handle Suite
                    // prefetch against the suite execution record model is read back as a
                    // SuiteInfo keyed by the record's UUID. When that gives nothing, the record,
                    // versioned suite and suite revision are fetched instead.
                    IExecutionRecordHandle erHandle = exeResultGroup.getExecutionRecord();
                    if (erHandle != null) {
                        SuiteInfo suiteInfo = null;
                        List<IItemHandle> handles = new ArrayList<IItemHandle>();
                        handles.add(erHandle);

                        Map<UUID, ItemInfo> suiteMap = prefetch(handles, BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT, "Suite");

                        suiteInfo = (SuiteInfo) suiteMap.get(erHandle.getItemId());

                        if (suiteInfo != null) {

                            // Test suite
                            Testsuite jaxbTestSuite = new Testsuite();
                            String suiteExternalId = suiteInfo.externalId;
                            // Without an external id, the last href segment is the IRI prefix
                            // followed by testsuite and the numeric id. For example, suite id 12
                            // gives the prefix followed by testsuite:12.
                            if (suiteExternalId == null || suiteExternalId.length() == 0) {
                                suiteExternalId = getIRIPrefix() + "testsuite" + ":" + suiteInfo.id;
                            }
                            IIntegrationServiceURI testsuiteUri = uri.resolve("testsuite", suiteExternalId);
                            // A suite version that is a snapshot carries the request's revision on
                            // its href.
                            if (suiteInfo.isSnapshot) {
                                testsuiteUri.setRevision(uri.getRevision());
                            }
                            jaxbTestSuite.setHref(testsuiteUri.toString());
                            if (includeVegaId) {
                                jaxbTestSuite.setId(suiteInfo.itemId.getUuidValue());
                            }
                            logJaxb.setTestsuite(jaxbTestSuite);
                        } else {
                            // get from repository
                            if (tser == null) {
                                // Reuses the record fetched by the suiteexecutionrecord block when
                                // that block ran.
                                tser = (ITestSuiteExecutionRecord) RepositoryUtils.fetchItem(itemService, erHandle);
                            }
                            IVersionedTestSuite vSuite = (IVersionedTestSuite) RepositoryUtils.fetchItem(itemService, tser.getVSuite(),
                                    IRepositoryItemService.COMPLETE);
                            // The suite revision is loaded with only its external id and id
                            // properties, the two values the href needs.
                            ITestSuite suite = ((ITestSuiteQueryService) getService(ITestSuiteQueryService.class)).getTestSuiteRevision(vSuite, new String[] {
                                    IExecutionRecord.EXTERNALID_PROPERTY, IExecutionRecord.ID_PROPERTY });
                            String suiteExternalId = suite.getExternalId();
                            if (suiteExternalId == null || suiteExternalId.length() == 0) {
                                suiteExternalId = getIRIPrefix() + "testsuite" + ":" + suite.getId();
                            }
                            IIntegrationServiceURI testsuiteUri = uri.resolve("testsuite", suiteExternalId);
                            if (vSuite.isSnapshot()) {
                                testsuiteUri.setRevision(uri.getRevision());
                            }
                            // Test suite
                            Testsuite jaxbTestSuite = new Testsuite();
                            jaxbTestSuite.setHref(testsuiteUri.toString());
                            if (includeVegaId) {
                                jaxbTestSuite.setId(vSuite.getItemId().getUuidValue());
                            }
                            logJaxb.setTestsuite(jaxbTestSuite);
                        }
                    }
                }

                // Process Test Plan
                if (fields == null || fields.select("testplan")) {
                    // The plan href comes from the cached info when present, and from
                    // createTestPlanHRef otherwise. In both cases OSLC link requests replace it
                    // with an OSLC URI built from the plan handle. No testplan element is written
                    // when the href is null.
                    IVersionedTestPlanHandle vTestplanHandle = exeResultGroup.getVTestPlan();
                    if (vTestplanHandle != null) {

                        ItemInfo planInfo = (ItemInfo) uri.getCachedItem(vTestplanHandle);
                        if (planInfo != null) {

                            String id = planInfo.externalId;
                            // Same fallback form as the suite: the prefix followed by testplan:
                            // and the plan's numeric id.
                            if (id == null || id.length() == 0) {
                                id = getIRIPrefix() + "testplan" + ":" + planInfo.id;
                            }
                            IIntegrationServiceURI testPlanUri = uri.resolveHref("testplan/" + id);
                            String planHRef = testPlanUri.toString();

                            if (planHRef != null) {
                                Testplan jaxbLinkTestplan = new Testplan();
                                // set href
                                if (uri.isOslcLinksRequest()) {
                                    URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vTestplanHandle);
                                    jaxbLinkTestplan.setHref(oslcURI.toString());
                                }
                                else {
                                    jaxbLinkTestplan.setHref(planHRef);
                                }

                                if (includeVegaId) {
                                    jaxbLinkTestplan.setId(vTestplanHandle.getItemId().getUuidValue());
                                }
                                logJaxb.setTestplan(jaxbLinkTestplan);
                            }
                        } else {
                            String planHRef = com.ibm.rqm.execution.service.integration.jaxb.util.JaxbUtils.createTestPlanHRef(uri, vTestplanHandle, integrationService, itemService,getIRIPrefix());
                            if (planHRef != null) {
                                Testplan jaxbLinkTestplan = new Testplan();
                                if (uri.isOslcLinksRequest()) {
                                    URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), exeResultGroup.getVTestPlan());
                                    jaxbLinkTestplan.setHref(oslcURI.toString());
                                }
                                else {
                                    jaxbLinkTestplan.setHref(planHRef);
                                }

                                if (includeVegaId) {
                                    jaxbLinkTestplan.setId(exeResultGroup.getVTestPlan().getItemId().getUuidValue());
                                }
                                logJaxb.setTestplan(jaxbLinkTestplan);
                            }
                        }
                    }
                }

                // process test phase
                if (fields == null || fields.select("testphase")) {
                    // With a cached phase, the external id still comes from the testphase GET
                    // handler, and the cached numeric id is used only for the fallback. Without a
                    // cached phase, createTestPhaseHRef builds the whole href.
                    ITestPhaseHandle phaseHandle = exeResultGroup.getPhase();
                    ItemInfo phaseInfo = uri.getCachedItem(phaseHandle);
                    String phaseHRef = null;

                    if (phaseInfo != null) {
                        String id;
                        IURIHandler<?> testphaseGetHandler = integrationService.getHandler("testphase", "GET");
                        id = testphaseGetHandler.getExternalId(phaseHandle, false);
                        if (id == null || id.length() == 0) {
                            id = getIRIPrefix() + "testphase" + ":" + Integer.toString(phaseInfo.id);
                        }
                        IIntegrationServiceURI testphaseUri = uri.resolve("testphase", id);
                        phaseHRef = testphaseUri.toString();
                    } else {
                        phaseHRef = com.ibm.rqm.execution.service.integration.jaxb.util.JaxbUtils.createTestPhaseHRef(uri, exeResultGroup.getPhase(), integrationService, itemService,getIRIPrefix());
                    }
                    if (phaseHRef != null) {
                        Testphase jaxbTestphase = new Testphase();
                        jaxbTestphase.setHref(phaseHRef);

                        if (includeVegaId) {
                            jaxbTestphase.setId(exeResultGroup.getPhase().getItemId().getUuidValue());
                        }
                        logJaxb.setTestphase(jaxbTestphase);
                    }
                }

                // Link to buildrecord

                if (fields == null || fields.select("buildrecord")) {
                    // Links the build record that ExecutionBuildInfoUtil resolves locally. If none
                    // resolves, the target URI of the first suiteexecutedonbuild link from the
                    // group is used. Nothing is written when no such link exists.
                    Buildrecord jaxbBuildRecord = new Testsuitelog.Buildrecord();
                    
                	IInternalOslcService internalOslcSvc = (IInternalOslcService) getService(IInternalOslcService.class);
                	
                	
                	IItemHandle buildRecordH = ExecutionBuildInfoUtil.resolveLocalBuildRec(getPublicRepositoryURL(), exeResultGroup, exeResultGroup, (ILinkService) getService(ILinkService.class), integrationService,
                			internalOslcSvc, itemService);
                    
                    if (buildRecordH != null) {
                        ItemInfo buildInfo = uri.getCachedItem(buildRecordH);
                        if (buildInfo == null) {
                            IBuildRecord buildRecord = (IBuildRecord) RepositoryUtils.fetchItem(itemService, buildRecordH, new String[] { IBuildRecord.ID_PROPERTY, IBuildRecord.EXTERNID_PROPERTY });
                            buildInfo = new ItemInfo(buildRecord.getItemId(), buildRecord.getId(), buildRecord.getExternalId());
                        }

                        String id = buildInfo.externalId;
                        if (id == null || id.length() == 0) {
                            // Fallback id; for example, build record 5 without an external id
                            // gives the prefix followed by buildrecord:5.
                            id = getIRIPrefix() + "buildrecord:" + buildInfo.id;
                        }

                        IIntegrationServiceURI bRecordUri = uri.resolveHref("buildrecord/" + id);

                        jaxbBuildRecord.setHref(bRecordUri.toString());

                        if (includeVegaId) {
                            jaxbBuildRecord.setId(buildInfo.itemId.getUuidValue());
                        }
                        logJaxb.setBuildrecord(jaxbBuildRecord);
                    } else {
                        List<ILink> buildLinks = Util.findLinksFrom("com.ibm.rqm.execution.linktype.suiteexecutedonbuild", exeResultGroup, (ILinkService) getService(ILinkService.class));
                        if (!buildLinks.isEmpty()) {
                            IReference targetRef = buildLinks.get(0).getTargetRef();
                            jaxbBuildRecord.setHref(targetRef.createURI().toString());
                            logJaxb.setBuildrecord(jaxbBuildRecord);
                        }
                    }
                }
            
                // Test Cell
                ResourceCollectionHandle testCellH = exeResultGroup.getTestCell();
                // Only groups that have a test cell, and a selected testcell field, get this
                // element.
                if((testCellH!=null)&&(fields == null || fields.select("testcell"))) {
                	
                    
                    ItemInfo cellInfo = uri.getCachedItem(testCellH);
                    if(cellInfo == null) {
                    	ResourceCollection testCell = (ResourceCollection) RepositoryUtils.fetchItem(itemService, testCellH);
                    	cellInfo = new ItemInfo(testCell.getItemId(), testCell.getInternalId(), testCell.getExternalId());
                    }
                    
                    String testCellId = cellInfo.externalId;
                    
                    // When RestUtils.isParameterSet rejects the external id, a positive internal
                    // id replaces it; for example, 3 gives the prefix followed by testcell:3.
                    // Otherwise testCellId keeps its current value.
                    if (!RestUtils.isParameterSet(testCellId)){
                    	int id = cellInfo.id;
                    	if (id > 0){
                    		testCellId = getIRIPrefix() + "testcell:"+id;
                    	}
                    }
                    
                    // A null id leaves out the testcell element and logs an error that names the
                    // group.
                    if (testCellId != null) {   
                    
	                    IIntegrationServiceURI testcellUri = uri.resolveHref("testcell/" + testCellId);
						Testcell linkTestCell = new Testcell();
	                    linkTestCell.setHref(testcellUri.toString());
	                    
	                    if (includeVegaId) {
	                    	linkTestCell.setId(cellInfo.itemId.getUuidValue());
	                    }
	                    logJaxb.setTestcell(linkTestCell);
	                }else{
	                	log.error("Failed to get link to Testcell from Testsuite log "+exeResultGroup.getName());
	                }
                
                }
                
            // Team Area
            if (fields == null || fields.select("team-area")) {
                // The team-area element is written only when the group's process area is a team
                // area. A group held directly by a project area gets none.
                if(exeResultGroup.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE){
                    TeamArea teamArea = new TeamArea();
                    String teamAreaUri = processSvc.getURIForProcessArea(exeResultGroup.getProcessArea());                  
                    teamArea.setUrl(teamAreaUri);                    
                    logJaxb.setTeamArea(teamArea);
                }
            }
            
            // Channel
			if (fields == null || fields.select("channel"))
			{
				// The time spent marshalling channels is measured for the detail performance log.
				long startSC = System.currentTimeMillis();
				
				List<ChannelHandle> channelHndls = exeResultGroup.getChannels();
				if(channelHndls != null && channelHndls.size() > 0){					
					IURIHandler<?> channelUriHandler = integrationService.getHandler("channel", "GET");
					List<IItemHandle> handles= new ArrayList<IItemHandle>();
					handles.addAll(channelHndls);
					
					// All channels of the group are prefetched in one query against the channel
					// model. Any channel missing from that result is fetched one at a time below.
					Map<UUID, ItemInfo> channelMap = prefetch(handles, BaseChannelQueryModel.ChannelQueryModel.ROOT, PROPERTY_CHANNEL);
					
					for (ChannelHandle channelH : channelHndls){
						ChannelInfo channelInfo = (ChannelInfo) channelMap.get(channelH.getItemId());
						// The channel GET handler supplies the external id used to resolve the
						// channel href.
						String channelId = channelUriHandler.getExternalId(channelH, false);
						Testsuitelog.Channel jaxbChannel = new Testsuitelog.Channel();
						if (channelInfo == null){
							Channel channel = (Channel) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class), channelH, null);
							channelInfo = new ChannelInfo(channel.getItemId(), channel.isDeleted());
						}

						boolean isDeleted = channelInfo.deleted;
						// Deleted channels are left out of the output.
						if (!isDeleted){
							String channelHref = uri.resolve("channel", channelId).toString();
							jaxbChannel.setHref(channelHref);
							if (includeVegaId) {
								jaxbChannel.setId(channelInfo.itemId.getUuidValue());
							}
							logJaxb.getChannel().add(jaxbChannel);
						}
					}
					
				}				
				if(PerfLog.isDetailEnabled()) {					
					PerfLog.logDetail(uri.getResourceType(),"ExecutionResultGetHandler.marshal_channel", System.currentTimeMillis() - startSC);									

				}								
			}
			
            //testplan state at execution
            if ((fields == null || fields.select("testplanstateatexecution")) && exeResultGroup.isSetHistoricalTestPlan()) {
            	// Historical plan state is written only when the group records one and the
            	// TESTPLAN workflow returns state info for it. Unlike processState, no
            	// content-only element is written when the lookup fails.
            	Testplanstateatexecution state = new Testplanstateatexecution();
				StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(),
						WorkflowType.TESTPLAN.name(), exeResultGroup.getHistoricalTestPlanWorkflowStateId());
				if (stateInfo != null){
					String resourceURI = integrationService.createProcessResourceURI(uri.getProjectAreaHandle(), ProcessResourceType.workflowstate, new String[] { stateInfo.getWorkflowId(),
							stateInfo.getId() });
					state.setResource(resourceURI);
					state.setContent(exeResultGroup.getHistoricalTestPlanWorkflowStateId());
					logJaxb.setTestplanstateatexecution(state);
				}
            }
            
          //testsuite state at execution
            if ((fields == null || fields.select("testsuitestateatexecution")) && exeResultGroup.isSetHistoricalTestSuite()) {
            	// Same rule as the plan state, using the TESTSUITE workflow and the historical
            	// suite state id.
            	Testsuitestateatexecution state = new Testsuitestateatexecution();
				StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(),
						WorkflowType.TESTSUITE.name(), exeResultGroup.getHistoricalTestSuiteWorkflowStateId());
				if (stateInfo != null){
					String resourceURI = integrationService.createProcessResourceURI(uri.getProjectAreaHandle(), ProcessResourceType.workflowstate, new String[] { stateInfo.getWorkflowId(),
							stateInfo.getId() });
					state.setResource(resourceURI);
					state.setContent(exeResultGroup.getHistoricalTestSuiteWorkflowStateId());
					logJaxb.setTestsuitestateatexecution(state);
				}
            }
            
            // Signatures are added only when the built element holds at least one entry.
            if (fields == null || fields.select("esignatures")) {
				Esignatures sign = utilGetEsignatureElements(uri, itemService, exeResultGroup.getESignatureRecords());
				if(sign != null && sign.getEsignature() != null){
					if (sign.getEsignature().size() > 0 ) {
						logJaxb.setEsignatures(sign);
					}
				}
			}
            
          //"Configuration"
			if (fields == null || fields.select("configuration")) {
				IExecutionRecordHandle executionRecordHandle = exeResultGroup.getExecutionRecord();
					if (executionRecordHandle != null) {
						// Only the configuration property of the execution record is fetched. The
						// element is written only when the configuration GET handler yields an
						// external id that RestUtils.isParameterSet accepts.
						IExecutionRecord executionRecord = (IExecutionRecord) itemService.fetchItem(
							executionRecordHandle,
							new String[] { ITestSuiteExecutionRecord.CONFIGURATION_PROPERTY });
						if (executionRecord != null) {
							AssetConfigurationHandle configurationHandle = executionRecord.getConfiguration();
							if (configurationHandle != null) {
								IURIHandler<?> configurationUriHandler = integrationService.getHandler("configuration", "GET");
								String configurationExternalId = configurationUriHandler.getExternalId(configurationHandle, false);
								if (RestUtils.isParameterSet(configurationExternalId)) {
									Configuration configuration = new Testsuitelog.Configuration();
									configuration.setHref(uri.resolveHref("configuration/" + configurationExternalId).toString());
									logJaxb.setConfiguration(configuration);
								}
							}
						}
					}
				}

		}
		return (logJaxb);
	}

	/**
	 * Resolves a request id to one execution result group in the request's project area, returning
	 * null when none matches. An id that starts with the IRI prefix plus the URI prefix is parsed
	 * as a numeric id. Any other id is looked up as an external id.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		IExecutionResultGroup resultGroup = null;
		IExecutionResultGroupRestService resultGroupRestService = (IExecutionResultGroupRestService) getService(IExecutionResultGroupRestService.class);
		IExecutionResultGroupRestService.ParamsGetExecResultGroup params = new IExecutionResultGroupRestService.ParamsGetExecResultGroup();

		String externalId = iuri.getId();
		params.projectArea = iuri.getProjectArea().getItemId().getUuidValue();
		String iriPrefix = getIRIPrefix() + getURIPrefix();

		if (externalId.startsWith(iriPrefix)) {
			// Skips the prefix and one separator character, so an id of the form prefix, colon, 42
			// yields 42. A non-numeric remainder makes Integer.valueOf throw
			// NumberFormatException.
			params.id = Integer.valueOf(externalId.substring(iriPrefix.length() + 1));
		} else {
			// must be the external ID
			params.externalId = externalId;
		}

		// Set the "includeCloneForSnapshot" flag  if asking for PDF mode
		params.includeCloneForSnapshot = iuri.isPdfMode();
		
		// When several groups match, the first one returned is used.
		IExecutionResultGroup[] resultGroups = resultGroupRestService.getExecutionResultGroup(params);
		if (resultGroups != null && resultGroups.length > 0) {
			resultGroup = resultGroups[0];
		}
		return resultGroup;
	}

	/**
	 * Fetches the group and returns its external id, or null when it is archived and getIfArchived
	 * is false. A missing or empty external id falls back to the IRI prefix, the URI prefix, a
	 * colon and the numeric id, the form that getItem parses back into a number.
	 */
	public String getExternalId(IItemHandle itemHandle, boolean getIfArchived) throws TeamRepositoryException {
		IExecutionResultGroup erg = (IExecutionResultGroup) RepositoryUtils.fetchItem(
				(IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle, null);
		if (erg.isArchived() && !getIfArchived) {
			return null;
		}

		if (erg.getExternalId() == null || erg.getExternalId().equals("")) {
			return getIRIPrefix() + getURIPrefix() + ":" + erg.getId();
		}

		return erg.getExternalId();
	}

	/**
	 * Same as the two-argument form, except that null is returned only when all four conditions
	 * hold together: archived, archived not wanted, cloned for snapshot, and clones not wanted.
	 */
	public String getExternalId(IItemHandle itemHandle, boolean getIfArchived, boolean getIfCopyForSnapshot)
			throws TeamRepositoryException {
		IExecutionResultGroup erg = (IExecutionResultGroup) RepositoryUtils.fetchItem(
				(IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle, null);
		if (erg.isArchived() && !getIfArchived && erg.isClonedForSnapshot() && !getIfCopyForSnapshot) {
			return null;
		}

		if (erg.getExternalId() == null || erg.getExternalId().isEmpty()) {
			return getIRIPrefix() + getURIPrefix() + ":" + erg.getId();
		}

		return erg.getExternalId();
	}
	
	public boolean isArchived(IItem item) {
		IExecutionResultGroup erg = (IExecutionResultGroup) item;
		return erg.isArchived();
	}// isArchived()

	/**
	 * Uses the group's external id, or the same numeric fallback as getExternalId, and resolves it
	 * against this resource type's URI prefix.
	 */
	private String buildIdentifier(IIntegrationServiceURI uri, IExecutionResultGroup exeResultGroup)
			throws IntegrationServiceURIException {
		String id = exeResultGroup.getExternalId();
		if (id == null || id.length() == 0) {
			id = getIRIPrefix() + getURIPrefix() + ":" + exeResultGroup.getId();
		}
		return uri.resolve(getURIPrefix(), id).toString(true);
	}

	/**
	 * A blank external id, including one made only of whitespace, falls back to the prefix
	 * followed by tasks: and the numeric id.
	 */
	private String buildTaskHref(IIntegrationServiceURI uri, ItemInfo taskInfo) throws IntegrationServiceURIException {
		String resourceId = taskInfo.externalId;
		if (resourceId == null || resourceId.trim().isEmpty()) {
			resourceId = getIRIPrefix() + "tasks" + ":" + taskInfo.id;
		}
		return uri.resolve("tasks", resourceId).toString();
	}

	/**
	 * Same fallback pattern for execution results, with executionresult as the resource segment.
	 * Unlike buildTaskHref, a whitespace-only external id is kept as it is.
	 */
	private String buildExecutionResultHref(IIntegrationServiceURI uri, ItemInfo resultInfo)
			throws IntegrationServiceURIException {
		String taskResultId = resultInfo.externalId;
		if (taskResultId == null || taskResultId.length() == 0) {
			taskResultId = getIRIPrefix() + "executionresult" + ":" + String.valueOf(resultInfo.id);
		}
		return uri.resolve("executionresult", taskResultId).toString();
	}

	/**
	 * Builds one suiteelement per group element, carrying the adapter id, execution work item,
	 * index, script and owner. Scripts are prefetched in a single query for all elements that have
	 * one, and setElementScript fetches any script the prefetch missed.
	 */
	private Suiteelements toJaxbSuiteElements(IIntegrationServiceURI uri, IRepositoryItemService rSvc, Testsuitelog testSuiteLogJaxb,
			IExecutionResultGroup exeResultGroup, boolean includeVegaId) throws TeamRepositoryException {

		Suiteelements suiteElements = new Suiteelements();
		List<ITestExecutionSuiteElement> elements = exeResultGroup.getElements();
		List<IItemHandle> scriptHandles = new ArrayList<IItemHandle>();
		for (ITestExecutionSuiteElement element : elements){
			IItemHandle itemHandle = element.getVScript();
			if (itemHandle != null){
				scriptHandles.add(itemHandle);
			}
		}
		Map<UUID, ItemInfo> scriptMap = prefetch(scriptHandles, BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, "Script");
		
		for (ITestExecutionSuiteElement element : elements) {
            Suiteelements.Suiteelement suiteElement = new Suiteelements.Suiteelement();
            // An adapter id of 0 means none and produces no adapterid attribute. Any other value
            // is written as its decimal string.
            suiteElement.setAdapterid(element.getAdapterId() == 0 ? null : String.valueOf(element.getAdapterId()));
            suiteElement.setExecutionworkitem(extractExecutionWorkItem(uri, element, includeVegaId));
            suiteElement.setIndex(element.getIndex());

            setElementScript(uri, element, suiteElement, includeVegaId, scriptMap);

			// Element owners are looked up in the request cache, and a miss fetches the
			// contributor. Elements without an owner get no owner element.
			IContributorHandle ownerH = element.getOwner();
			if (ownerH != null) {
				ContributorInfo ownerInfo = (ContributorInfo) uri.getCachedItem(ownerH);
				if (ownerInfo == null) {
					IContributor stepOwner = (IContributor) RepositoryUtils.fetchItem(rSvc, ownerH);
					ownerInfo = new ContributorInfo(stepOwner.getItemId(), stepOwner.getUserId(), stepOwner.getName());
            }
				Owner owner = new Owner();
				
				URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService) getService(IServerDescriptionService.class),
						ownerH, ownerInfo.userId);
				owner.setResource(contributorUri == null ? null
						: contributorUri.toString());
				owner.setContent(ownerInfo.userId);
				suiteElement.setOwner(owner);
			}
			suiteElements.getSuiteelement().add(suiteElement);
		}

		return suiteElements;
	}

	/**
	 * Returns null when the element has no execution record, so no executionworkitem is written.
	 */
	private Suiteelements.Suiteelement.Executionworkitem extractExecutionWorkItem(IIntegrationServiceURI uri,
			ITestExecutionSuiteElement element, boolean includeVegaId) throws TeamRepositoryException {

		IExecutionRecordHandle handle = element.getExecutionRecord();

		if (handle == null) {
			return null;
		}

		ItemInfo ewiInfo = (ItemInfo) uri.getCachedItem(handle);
		if (ewiInfo == null) {
			ITestcaseExecutionRecord ter = (ITestcaseExecutionRecord) RepositoryUtils.fetchItem(
					(IRepositoryItemService) super.getService(IRepositoryItemService.class), handle, null);
			ewiInfo = new ItemInfo(ter.getItemId(), ter.getId(), ter.getExternalId());
		}

		// Execution work item
		Suiteelements.Suiteelement.Executionworkitem exeWorkItem = new Suiteelements.Suiteelement.Executionworkitem();
		
		 // OSLC link requests get an OSLC URI built from the handle. Otherwise the href uses the
		 // external id, or the prefix followed by executionworkitem: and the numeric id.
		 if (uri.isOslcLinksRequest()) {
	            URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), handle);
	            exeWorkItem.setHref(oslcURI.toString());
	        }
	        else {
	        	String id = ewiInfo.externalId;
				if (id == null || id.length() == 0) {
					id = getIRIPrefix() + "executionworkitem" + ":" + String.valueOf(ewiInfo.id);
				}
				exeWorkItem.setHref(uri.resolve("executionworkitem", id).toString());
	        }

		if (includeVegaId) {
			exeWorkItem.setId(ewiInfo.itemId.getUuidValue());
		}
		return exeWorkItem;
	}

	/**
	 * Adds either a testscript link or a remotescript link for the element's script, depending on
	 * whether the script is manual. An element without a script gets neither.
	 */
	private void setElementScript(IIntegrationServiceURI uri, ITestExecutionSuiteElement element, Suiteelements.Suiteelement jaxbElement, boolean includeVegaId,
								  Map<UUID, ItemInfo> scriptMap) throws TeamRepositoryException {
		IVersionedExecutionScriptHandle scriptHandle = element.getVScript();

		if (scriptHandle == null) {
			return;
		}

		ScriptInfo scriptInfo = null;
		if (scriptMap != null) {
			scriptInfo = (ScriptInfo) scriptMap.get(scriptHandle.getItemId());
		}
		// On a cache miss, the versioned script is fetched and resolved to its execution script.
		// The script counts as manual when it is an IManualExecutionScript.
		if (scriptInfo == null) {
			IVersionedExecutionScript vScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(
					(IRepositoryItemService) getService(IRepositoryItemService.class), scriptHandle, null);
			IExecutionScript testscriptJazz = ((IExecutionScriptService) getService(IExecutionScriptService.class)).getExecutionScript(vScript);
			boolean isManualScript = testscriptJazz instanceof IManualExecutionScript;
			scriptInfo = new ScriptInfo(testscriptJazz.getItemId(), testscriptJazz.getId(), testscriptJazz.getExternalId(), isManualScript);
		}

		String externalId = scriptInfo.externalId;
		if (externalId == null || externalId.length() == 0) {
			// The fallback resource name follows the script kind. For example, a manual script
			// with id 8 gets the prefix followed by testscript:8, and any other script gets the
			// prefix followed by remotescript:8.
			externalId = getIRIPrefix() + (scriptInfo.isManual ? "testscript" : "remotescript") + ":" + String.valueOf(scriptInfo.id);
		}

		if (scriptInfo.isManual) {
			Suiteelements.Suiteelement.Testscript testscriptJaxb = new Suiteelements.Suiteelement.Testscript();
			if (includeVegaId) {
				testscriptJaxb.setId(scriptInfo.itemId.getUuidValue());
			}
			testscriptJaxb.setHref(uri.resolve("testscript", externalId).toString());
			jaxbElement.setTestscript(testscriptJaxb);
		} else {
			// Remote scripts get no id attribute, even when includeVegaId is set.
			Suiteelements.Suiteelement.Remotescript jaxbRemoteScript = new Suiteelements.Suiteelement.Remotescript();
			jaxbRemoteScript.setHref(uri.resolve("remotescript", externalId).toString());
			jaxbElement.setRemotescript(jaxbRemoteScript);
		}
	}

	/**
	 * Builds the suite execution record link from a fetched record. getJaxbTserByPrefetch produces
	 * the same href and id from a cached ItemInfo.
	 */
	private Testsuitelog.Suiteexecutionrecord getJaxbTser(IIntegrationServiceURI uri, ITestSuiteExecutionRecord tser, boolean includeVegaId)
			throws TeamRepositoryException {
		String externalId = tser.getExternalId();
		if (externalId == null || externalId.length() == 0) {
			StringBuilder builder = new StringBuilder(getIRIPrefix());
			builder.append("suiteexecutionrecord").append(":").append(String.valueOf(tser.getId()));
			externalId = builder.toString();
		}
		Suiteexecutionrecord testsuite = new Suiteexecutionrecord();
		if (includeVegaId) {
			testsuite.setId(tser.getItemId().getUuidValue());
		}
		testsuite.setHref(uri.resolve("suiteexecutionrecord", externalId).toString());
		return testsuite;
	}

	private Suiteexecutionrecord getJaxbTserByPrefetch(IIntegrationServiceURI uri, ItemInfo tserInfo,
			boolean includeVegaId) throws IntegrationServiceURIException {
		String externalId = tserInfo.externalId;
		if (externalId == null || externalId.length() == 0) {
			StringBuilder builder = new StringBuilder(getIRIPrefix());
			builder.append("suiteexecutionrecord").append(":").append(String.valueOf(tserInfo.id));
			externalId = builder.toString();
		}
		Suiteexecutionrecord testsuite = new Suiteexecutionrecord();
		if (includeVegaId) {
			testsuite.setId(tserInfo.itemId.getUuidValue());
		}
		testsuite.setHref(uri.resolve("suiteexecutionrecord", externalId).toString());
		return testsuite;
	}

	/**
	 * Item type served by this handler. The category queries in getPredicateBindingMap are scoped
	 * to its name.
	 */
	public IItemType getItemType() {
		return IExecutionResultGroup.ITEM_TYPE;
	}

	// run a query according to the incoming URL request, and sorts the results
	// accordingly
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders,
			int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		// The query always filters by project area and excludes groups with no id. Unless the
		// flags say otherwise, it also excludes snapshot clones and archived groups.
		ExecutionResultGroupQueryModel queryModel = ExecutionResultGroupQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		List<Object> parameters = new ArrayList<Object>();

		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters,
				queryModel.processArea().projectArea());
		// A null project-area predicate returns the empty result without running any query.
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		// make sure not to include orphans
		predicate = predicate._and(queryModel.id()._isNull()._not());
		
		//Don't include cloned items
		if (!includeSnapshot){
			predicate = predicate._and(queryModel.clonedForSnapshot()._isFalse());
		}

		//Don't include archived items unless snapshots are included
		if (!includeArchived && !includeSnapshot) {
			// Archived groups stay in when either flag is set, so including snapshots also brings
			// in archived groups.
			predicate = predicate._and(queryModel.archived()._isFalse());
		}

		// Special case for the modifiedSince parameter
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null) {
			try {
				// The date value is appended right after its argument is created, so parameters
				// stay in the same order as the query arguments.
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);
				// An unparseable modifiedSince value is logged and the exception is rethrown, so
				// the request fails instead of running unfiltered.
				throw e;
			}

		}

		// Field filters from the request are added after the fixed conditions, with their values
		// appended to the same parameters list.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel, queryModel.processArea().projectArea());

		// Results are made distinct, and one page of at most maxPageSize items is fetched with the
		// collected parameter values.
		query.distinct();
		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
		return queryPage;
	}

	/**
	 * Builds the subAction query part for the suite result view:
	 * &subAction=showSuiteResult&itemId= followed by the group's UUID value.
	 */
	public String getSubactionURLPart(IItemHandle ergHandle) throws TeamRepositoryException {
		StringBuilder buf = new StringBuilder("&subAction=showSuiteResult&itemId=");
		buf.append(ergHandle.getItemId().getUuidValue());
		return buf.toString();

	}

	/**
	 * Decodes a prefetch result page into entries keyed by UUID. Element owners go to the
	 * contributor decoder, the six id and external-id keys go to the generic row decoder, channels
	 * go to the channel decoder, and any other key goes to the base class.
	 */
	@Override
	protected Map<UUID, ItemInfo> createInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage, String prefetchProp) throws TeamRepositoryException {
		
		if ((prefetchProp.equals(PROPERTY_ELEM_OWNER))){
		    
		    return createTestsuiteLogOwnerInfo(model, qrySvc, dPage);
		
		}
		else if ((prefetchProp.equals(PROPERTY_TSER)) || prefetchProp.equals(PROPERTY_TASK) || prefetchProp.equals(PROPERTY_RESULT)
                || prefetchProp.equals(PROPERTY_PHASE) || prefetchProp.equals(PROPERTY_BUILD) || prefetchProp.equals(PROPERTY_EWI)){
			
			return createOtherTestsuiteLogPropInfo(model, qrySvc, dPage, prefetchProp);
			
		}
		else if (prefetchProp.equals(PROPERTY_CHANNEL)) {
			return createChannelInfo(model, qrySvc, dPage);
			
		}else{
		    return super.createInfo(model, qrySvc, dPage, prefetchProp);
		}	
		
	}

	/**
	 * Reads channel rows of UUID and deleted flag. It follows the page token, fetching pages of
	 * 512 rows, until no page remains.
	 */
	private Map<UUID, ItemInfo> createChannelInfo(IQueryModel model,
			IQueryService qrySvc, IDataQueryPage dPage)
			throws TeamRepositoryException {
		HashMap<UUID, ItemInfo> channelMap = new HashMap<UUID, ItemInfo>();
		while (true) {
			for (int i = 0; i < dPage.getSize(); i++) {
				IDataRow row = dPage.getRow(i);
				UUID uuid = row.getUUID(0);
				boolean isDeleted = row.getBoolean(1);
				channelMap.put(uuid, new ChannelInfo(uuid, isDeleted));
			}			
			if (dPage.hasNext() == false) {
				break;
			}
			dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(),
					dPage.getNextStartPosition(), 512);
		}
		return channelMap;
	}

	/**
	 * Element owner rows are decoded by the base contributor decoder, matching the contributor
	 * columns that getTestsuiteLogOwnerSelectionElements selects.
	 */
	private Map<UUID, ItemInfo> createTestsuiteLogOwnerInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException {

		return super.createContributorInfo(model, qrySvc, dPage);

	}

	/**
	 * Decodes rows selected for the TSER, task, result, phase, build and EWI keys into ItemInfo
	 * entries. The column layout must match the selection methods. Task rows have only two
	 * columns, so their external id stays null.
	 */
	private Map<UUID, ItemInfo> createOtherTestsuiteLogPropInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage, String prefetchProp) throws TeamRepositoryException {

		HashMap<UUID, ItemInfo> itemMap = new HashMap<UUID, ItemInfo>();

		// row layout: |0| uuid |1| id |2| external_id

		while (true) {
			for (int i = 0; i < dPage.getSize(); i++){
				IDataRow row = dPage.getRow(i);
				UUID uuid = row.getUUID(0);
				int id = row.getInt(1);
				String externalId = null;
				
				//Task has no external id property
				if (!prefetchProp.equals(PROPERTY_TASK)){	
					externalId = row.getString(2);
				}

				// A row with a null UUID adds nothing to the map.
				if (uuid != null){
					itemMap.put(uuid, new ItemInfo(uuid, id, externalId));
				}
			}

			if (dPage.hasNext() == false) {
				break;
			}

			dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
		}

		return itemMap;
	}

	/**
	 * Picks the row filter for a prefetch key. The group filters below restrict rows to the given
	 * handles and to unarchived groups, and some also require the referenced item to be
	 * unarchived. The channel filter restricts rows to the handles only.
	 */
	@Override
	protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry, String prefetchProp, List<Object> queryParams) {

		if ((prefetchProp.equals(PROPERTY_TSER))){

			return getTestsuiteLogTSERPredicate(handles, dQry, model, queryParams);

		}else if ((prefetchProp.equals(PROPERTY_TASK)) || prefetchProp.equals(PROPERTY_RESULT)
			|| prefetchProp.equals(PROPERTY_EWI) || prefetchProp.equals(PROPERTY_ELEM_OWNER)){

			return getOtherTestsuiteLogPropertyPredicate(handles, dQry, model, queryParams);

		}else if (prefetchProp.equals(PROPERTY_PHASE)){

			return getTestsuiteLogPhasePredicate(handles, dQry, model, queryParams);

		}else if (prefetchProp.equals(PROPERTY_BUILD)){

			return getTestsuiteLogBuildPredicate(handles, dQry, model, queryParams);

		}else if (prefetchProp.equals(PROPERTY_CHANNEL)){

			return getTestsuiteLogChannelPredicate(handles, dQry, model, queryParams);

		}else {

			return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);

		}
	}

	/**
	 * Also drops rows whose execution record is archived.
	 */
	private IPredicate getTestsuiteLogTSERPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = ergModel.archived()._isFalse()._and(inListPredicate)
					._and(ergModel.executionRecord().archived()._isFalse());
			return predicate;
		}

		return null;
	}

	/**
	 * Used for tasks, results, EWIs, element owners and cells. Only the group's own archived flag
	 * is checked, not that of the referenced item.
	 */
	private IPredicate getOtherTestsuiteLogPropertyPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = ergModel.archived()._isFalse()._and(inListPredicate);
			return predicate;
		}

		return null;
	}

	/**
	 * Filters test suite execution records rather than groups: the record and its versioned suite
	 * must both be unarchived.
	 */
	protected IPredicate getSuitePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof TestSuiteExecutionRecordQueryModel){
			TestSuiteExecutionRecordQueryModel tserModel = (TestSuiteExecutionRecordQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tserModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = tserModel.archived()._isFalse()._and(inListPredicate)._and(tserModel.vSuite().archived()._isFalse());
			return predicate;
		}

		return null;
	}

	/**
	 * Plan filter: the group and its versioned test plan must both be unarchived.
	 */
	protected IPredicate getPlanPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = ergModel.archived()._isFalse()._and(inListPredicate)._and(ergModel.vTestPlan().archived()._isFalse());
			return predicate;
		}

		return null;
	}

	/**
	 * Phase filter: the group and its test phase must both be unarchived.
	 */
	private IPredicate getTestsuiteLogPhasePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = ergModel.archived()._isFalse()._and(inListPredicate)._and(ergModel.phase().archived()._isFalse());
			return predicate;
		}

		return null;
	}

	/**
	 * Build filter: the group and its build record must both be unarchived.
	 */
	private IPredicate getTestsuiteLogBuildPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = ergModel.archived()._isFalse()._and(inListPredicate)._and(ergModel.buildRecord().archived()._isFalse());
			return predicate;
		}

		return null;
	}

	/**
	 * Adds archived checks for the group and for its custom attributes to the base predicate. A
	 * null base predicate is returned unchanged.
	 */
	@Override
	protected IPredicate getCustomAttributesPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof ExecutionResultGroupQueryModel){
			IPredicate predicate = super.getCustomAttributesPredicate(handles, dQry, model, queryParams);
			if(predicate != null) {
				ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;			
				predicate = predicate._and(ergModel.archived()._isFalse())._and(ergModel.customAttributes().archived()._isFalse());		
			}
			return predicate;
		}
		
		return null;
	}

	/**
	 * Keeps unarchived groups from the handle list that have at least one non-null extension key
	 * of any of the eight extension kinds. Returns null for any other model.
	 */
	protected IPredicate getCustomAttributeValuePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		IPredicate predicate = null;
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(ergModel.itemId(), handles, queryParams, dQry);
			predicate = ergModel.archived()._isFalse()._and(inListPredicate)._and(
					ergModel.stringExtensions().key()._isNull()._not()._or(ergModel.mediumStringExtensions().key()._isNull()._not())._or(ergModel.intExtensions().key()._isNull()._not())._or(ergModel.timestampExtensions().key()._isNull()._not())
					._or(ergModel.bigDecimalExtensions().key()._isNull()._not())._or(ergModel.booleanExtensions().key()._isNull()._not())._or(ergModel.largeStringExtensions().key()._isNull()._not())._or(ergModel.longExtensions().key()._isNull()._not()));
		}
		return predicate;
	}
	
	/**
	 * Script filter over versioned scripts: each must be in the handle list and unarchived.
	 */
	protected IPredicate getScriptPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof VersionedExecutionScriptQueryModel) {
			VersionedExecutionScriptQueryModel scriptModel = (VersionedExecutionScriptQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(scriptModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = scriptModel.archived()._isFalse()._and(inListPredicate);
			return predicate;
		}

		return null;
	}
	
	/**
	 * Cell prefetch rows use the same filter as the task and result keys.
	 */
	protected IPredicate getCellPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {

		return getOtherTestsuiteLogPropertyPredicate(handles, dQry, model, queryParams);
	}

	/**
	 * Channel filter uses only the handle list. Deleted channels are still returned, and marshal
	 * drops them later using their deleted flag.
	 */
	protected IPredicate getTestsuiteLogChannelPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof ChannelQueryModel) {
			ChannelQueryModel channelModel = (ChannelQueryModel) model;
			IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(channelModel.itemId(), handles, queryParams, dQry);
			return predicate;
		}
		return null;
	}
	
	/**
	 * Chooses the selected columns for a prefetch key. Their order is the row layout that the
	 * createInfo decoders read by index.
	 */
	@Override
	protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {

		if (prefetchProp.equals(PROPERTY_TSER)){
			return getTestsuiteLogTSERSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_TASK)){
			return getTestsuiteLogTaskSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_RESULT)){
			return getTestsuiteLogResultSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_PHASE)){
			return getTestsuiteLogPhaseSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_BUILD)){
			return getTestsuiteLogBuildSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_EWI)){
			return getTestsuiteLogEWISelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_ELEM_OWNER)){
			return getTestsuiteLogOwnerSelectionElements(model);
		}else if (prefetchProp.equals(PROPERTY_CHANNEL)){
			return getTestsuiteLogChannelSelectionElements(model);
		}else {
			return super.getSelectionElements(model, prefetchProp);
		}
	}
	
	/**
	 * Applies the base creator columns to the group's creator reference. Any other model gets
	 * null.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel) {
			ContributorQueryModel contributorModel = ((ExecutionResultGroupQueryModel)model).creator();
			return super.getCreatorSelectionElements(contributorModel);
		}
		return null;
		
	}
	
	/**
	 * Applies the base owner columns to the group's owner reference. Any other model gets null.
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel) {
			ContributorQueryModel contributorModel = ((ExecutionResultGroupQueryModel)model).owner();
			return super.getOwnerSelectionElements(contributorModel);
		}
		return null;
	}
	
	/**
	 * Columns are the uuid, id and external id of the group's execution record, the three-column
	 * layout that createOtherTestsuiteLogPropInfo reads.
	 */
	private ISelectionElement[] getTestsuiteLogTSERSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			return new ISelectionElement[] { ergModel.executionRecord().itemId(), ergModel.executionRecord().id(), ergModel.executionRecord().externalId() };
		}
		return null;
	}

	/**
	 * Only the uuid and id of each element's legacy request are selected, so the rows have two
	 * columns and the decoder skips the external id for this key.
	 */
	private ISelectionElement[] getTestsuiteLogTaskSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			ManyTestExecutionSuiteElementQueryModel taskModel = ergModel.elements();
			return new ISelectionElement[] { taskModel.legacyRequest().itemId(), taskModel.legacyRequest().id() };
		}
		return null;
	}

	/**
	 * Columns are the uuid, id and external id of each element's task result.
	 */
	private ISelectionElement[] getTestsuiteLogResultSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			ManyTestExecutionSuiteElementQueryModel taskModel = ergModel.elements();
			return new ISelectionElement[] { taskModel.taskResult().itemId(), taskModel.taskResult().id(), taskModel.taskResult().externalId() };
		}
		return null;
	}

	/**
	 * Five columns: record uuid, versioned suite uuid, suite id, suite external id and the
	 * snapshot flag.
	 */
	protected ISelectionElement[] getSuiteSelectionElements(IQueryModel model) {
		if (model instanceof TestSuiteExecutionRecordQueryModel){
			TestSuiteExecutionRecordQueryModel tserModel = (TestSuiteExecutionRecordQueryModel) model;
			return new ISelectionElement[] { tserModel.itemId(), tserModel.vSuite().itemId(), tserModel.vSuite().testSuite().id(), tserModel.vSuite().testSuite().externalId(), tserModel.vSuite().snapshot()};
		}
		return null;
	}
	
	
	/**
	 * Columns are the versioned plan uuid, then the plan's id and external id.
	 */
	protected ISelectionElement[] getPlanSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			return new ISelectionElement[] { ergModel.vTestPlan().itemId(), ergModel.vTestPlan().testPlan().id(), ergModel.vTestPlan().testPlan().externalId() };
		}
		return null;
	}
	
	/**
	 * Columns are the uuid, id and external id of the group's test phase.
	 */
	private ISelectionElement[] getTestsuiteLogPhaseSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			return new ISelectionElement[] { ergModel.phase().itemId(), ergModel.phase().id(), ergModel.phase().externalId() };
		}
		return null;
	}

	/**
	 * Columns are the uuid, id and external id of the group's build record.
	 */
	private ISelectionElement[] getTestsuiteLogBuildSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			return new ISelectionElement[] { ergModel.buildRecord().itemId(), ergModel.buildRecord().id(), ergModel.buildRecord().externalId() };
		}
		return null;
	}
	
	/**
	 * Columns are the test cell uuid, internal id and external id.
	 */
	protected ISelectionElement[] getCellSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			return new ISelectionElement[] { ergModel.testCell().itemId(), ergModel.testCell().internalId(), ergModel.testCell().externalId() };
		}
		return null;
	}

	/**
	 * Columns are the uuid, id and external id of each element's test case execution record.
	 */
	private ISelectionElement[] getTestsuiteLogEWISelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			ManyTestExecutionSuiteElementQueryModel taskModel = ergModel.elements();
			return new ISelectionElement[] { taskModel.executionRecord().itemId(), taskModel.executionRecord().id(), taskModel.executionRecord().externalId() };
		}
		return null;
	}

	/**
	 * Contributor columns for the owners of the group's elements.
	 */
	private ISelectionElement[] getTestsuiteLogOwnerSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;
			ContributorQueryModel contributorModel = ergModel.elements().owner();
			return super.getOwnerSelectionElements(contributorModel);
		}
		return null;
	}
	
	/**
	 * Applies the base category columns to the group's collections.
	 */
	@Override
	protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ManyCategoryQueryModel catModel = ((ExecutionResultGroupQueryModel)model).collections();
			return super.getCategorySelectionElements(catModel);
		}
		return null;
	}
	
	/**
	 * Applies the base custom attribute columns to the group's custom attributes.
	 */
	@Override
	protected ISelectionElement[] getCustomAttributesSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel){
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel) model;			
			ManyCustomAttributeQueryModel attributeModel = ergModel.customAttributes();		
			return super.getCustomAttributesSelectionElements(attributeModel);
		}
		return null;
	}
		
	/**
	 * Key and value columns for each extension kind, with the group item id as the last column.
	 */
	protected ISelectionElement[] getCustomAttributeValueSelectionElements(IQueryModel model) {
		if (model instanceof ExecutionResultGroupQueryModel) {
			ExecutionResultGroupQueryModel ergModel = (ExecutionResultGroupQueryModel)model;
			
			return new ISelectionElement[] { ergModel.stringExtensions().key(), ergModel.stringExtensions().value(),
					ergModel.mediumStringExtensions().key(), ergModel.mediumStringExtensions().value(),
					ergModel.intExtensions().key(), ergModel.intExtensions().value(), 
					ergModel.timestampExtensions().key(), ergModel.timestampExtensions().value(),
					ergModel.bigDecimalExtensions().key(), ergModel.bigDecimalExtensions().value(),
					ergModel.booleanExtensions().key(),ergModel.booleanExtensions().value(),
					ergModel.largeStringExtensions().key(),
					ergModel.longExtensions().key(),ergModel.longExtensions().value(),
					ergModel.itemId()};
		}
		
		return null;
	}

	
	/**
	 * Columns are the uuid of the versioned script, then the execution script's id, external id
	 * and script type.
	 */
	protected ISelectionElement[] getScriptSelectionElements(IQueryModel model) {
		if (model instanceof VersionedExecutionScriptQueryModel) {
			VersionedExecutionScriptQueryModel scriptModel = (VersionedExecutionScriptQueryModel) model;
			return new ISelectionElement[] { scriptModel.itemId(), scriptModel.executionScript().id(), scriptModel.executionScript().externalId(), scriptModel.executionScript().scriptType() };
		}
		return null;
	}
	
	/**
	 * Columns are the channel uuid and deleted flag, the two columns that createChannelInfo reads.
	 */
	protected ISelectionElement[] getTestsuiteLogChannelSelectionElements(IQueryModel model) {
		if (model instanceof ChannelQueryModel) {
			ChannelQueryModel channelModel = (ChannelQueryModel)model;
			return new ISelectionElement[] { channelModel.itemId(), channelModel.deleted()};
		}
		return null;
	}
}
