/*
 * Serves read requests for versioned test suites: it finds suites by URI or by a filtered, paged
 * query and turns each one into a Testsuite XML binding object. marshal builds each requested
 * field from the suite version and its current or snapshot suite state. It reads related
 * contributors, test cases, scripts, categories and other items from the URI's prefetch cache and
 * fetches them from the repository when an entry is missing. handlePrefetch fills a cache of that
 * shape, keyed by item type, and the selection-element and predicate hooks at the end of the class
 * define the batched queries behind it, with the Config property routed to helpers in this class.
 * A static map, built once on first use, binds filter field paths to query-model predicates.
 * activate must run before marshal, because it installs the build manager factory that marshal
 * uses.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.AssetConfiguration;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.ResourceCollection;
import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.rational.test.lm.common.model.query.BaseAssetConfigurationQueryModel;
import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableQueryModel;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableValueQueryModel;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.common.IStyleSheetEnabled;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ItemIdPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemsPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ReferencingIntegrationServiceUriDeserializer;
import com.ibm.rqm.oslc.xml.build.JaxbPojoBuildManagerFactory;
import com.ibm.rqm.oslc.xml.build.TestSuiteBuildManager;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.ITestSuiteHandle;
import com.ibm.rqm.planning.common.ITestSuiteStep;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.model.Attachment;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestPlanQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestSuiteQueryModel;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.ITestSuiteRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.integration.PlanningRestPathConstants;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.risk.common.IRisk;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.integration.IRiskRestHandler;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.ReportableArtifact;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.rqm.xml.bind.Sections;
import com.ibm.rqm.xml.bind.Snapshot;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Suiteelements;
import com.ibm.rqm.xml.bind.Testsuite;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.rqm.xml.bind.stylesheet.Stylesheet;
import com.ibm.rqm.xml.service.IJAXBContextService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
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
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Read handler for versioned test suites. It also supplies section rich text and a section
 * stylesheet, and it adapts the superclass prefetch hooks to the versioned test suite query model.
 */
public class TestSuiteGetHandler
	extends AbstractProcessEnableGetHandler<Testsuite>
	implements IRichTextProducer<IVersionedTestSuite>,
		PlanningRestPathConstants, IStyleSheetEnabled
{
	/**
	 * Set by activate and cleared by deactivate. marshal dereferences it without a check, so
	 * marshal only works while the handler is active.
	 */
	private JaxbPojoBuildManagerFactory buildManagerFactory;

	/**
	 * Shared by every instance of the handler. It stays null until the first
	 * getPredicateBindingMap call and is volatile so the unlocked first null check can see a map
	 * built by another thread.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Prefetch property name that makes createInfo, getPredicate and getSelectionElements use the
	 * asset-configuration helpers instead of the superclass. marshal passes the same literal when
	 * it prefetches a step's configuration.
	 */
	private static final String PROPERTY_CONFIG = "Config";
	
	/**
	 * super.activate runs first, so the base handler is ready before the factory is attached.
	 */
	@Override
	protected void activate() {
		super.activate();
		this.buildManagerFactory = JaxbPojoBuildManagerFactory.INSTANCE;
	}
	
	/**
	 * Teardown runs in the reverse order of activate: the factory is released first, then the base
	 * handler is deactivated.
	 */
	@Override
	protected void deactivate() {
		this.buildManagerFactory = null;
		super.deactivate();
	}
	
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if(predicateBindingMap == null){
			// The second null check inside the class lock lets only the first thread that wins the
			// lock build the map. Threads that queued behind it return the existing instance.
			synchronized(TestSuiteGetHandler.class){
				if(predicateBindingMap == null){
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel testSuiteQueryModel = BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT;
					final IIntegrationService integrationService = getService(IIntegrationService.class);
					final IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
					final IContributorService contributorService = (IContributorService)getService(IContributorService.class);
					final IProjectAliasService projectAliasService = (IProjectAliasService)getService(IProjectAliasService.class);
					final IQueryService queryService = getService(IQueryService.class);
					
					// category queries used by the deserializers
					BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel =
						BaseCategoryQueryModel.CategoryQueryModel.ROOT;
					// Finds categories by category-type name, with one string argument, limited to
					// category types whose scope is the test suite item type. It backs the
					// "category/@term" filter.
					IItemQuery categoryTypeItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().scope()._eq(ITestSuite.ITEM_TYPE.getName())));
					categoryTypeItemQuery.distinct();
						
					// Two category queries back the "category/@value" filter. This one matches by
					// category name alone. The next one matches by category name and then type
					// name, with two string arguments in that order. Both keep the test-suite
					// scope.
					IItemQuery categoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().scope()._eq(ITestSuite.ITEM_TYPE.getName())));
					categoryItemQuery.distinct();
						
					IItemQuery compoundCategoryItemQuery = IItemQuery.FACTORY.newInstance(categoryQueryModel);
					compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.newStringArg())
							._and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))
							._and(categoryQueryModel.categoryType().scope()._eq(ITestSuite.ITEM_TYPE.getName())));
					compoundCategoryItemQuery.distinct();
					
					// From this point each put adds one filter path. Paths that are absent from
					// the map are not bound here.
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("title", new StringPredicateBinding(testSuiteQueryModel.testSuite()
							.name()));
					// The project area can be filtered either by its alias, resolved through the
					// project alias service, or by an href whose item id names the project area
					// directly.
					predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(testSuiteQueryModel.testSuite().processArea().projectArea(), 
							new ProjectAreaAliasDeserializer(projectAliasService)));
					predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(testSuiteQueryModel.testSuite().processArea().projectArea(), 
							new ItemOidUriDeserializer()));
					// Creator and owner each accept two forms: a plain contributor id, or a
					// "/@resource" URI that the name-URI deserializer reduces to that id before
					// the contributor lookup.
					predicateBindingMap.put("creator",new SingleItemPredicateBinding(
							testSuiteQueryModel.testSuite().originator(),
								new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("creator/@resource",new SingleItemPredicateBinding(
							testSuiteQueryModel.testSuite().originator(),
								new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					predicateBindingMap.put("owner",new SingleItemPredicateBinding(
							testSuiteQueryModel.testSuite().owner(),
								new ContributorIdDeserializer(contributorService)));
					predicateBindingMap.put("owner/@resource",new SingleItemPredicateBinding(
							testSuiteQueryModel.testSuite().owner(),
								new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
					// "creationDate" maps to the suite's creation date, while "updated" maps to
					// its modified timestamp.
					predicateBindingMap.put("creationDate", new DateTimePredicateBinding(testSuiteQueryModel.testSuite().creationDate()));
					predicateBindingMap.put("updated", new DateTimePredicateBinding(testSuiteQueryModel.testSuite().modified()));
					predicateBindingMap.put("state", new StringPredicateBinding(testSuiteQueryModel.testSuite().state()));
					predicateBindingMap.put("locked", new BooleanPredicateBinding(testSuiteQueryModel.testSuite().locked()));
					// Test case and test script hrefs are matched against the versioned test case
					// or script referenced by any of the suite's steps.
					predicateBindingMap.put("suiteelements/suiteelement/testcase/@href", new SingleItemPredicateBinding(
							testSuiteQueryModel.steps().vTestCase(), new IntegrationServiceUriDeserializer(integrationService)));
					predicateBindingMap.put("suiteelements/suiteelement/testscript/@href", new SingleItemPredicateBinding(
							testSuiteQueryModel.steps().vScript(), new IntegrationServiceUriDeserializer(integrationService)));
					// An execution-result href is resolved with the reference name testCase and
					// compared with the steps' test cases. A test-plan href uses testSuites and is
					// compared with the suite version itself.
					predicateBindingMap.put("executionresult/@href", new SingleItemsPredicateBinding(
							testSuiteQueryModel.steps().vTestCase(), new ReferencingIntegrationServiceUriDeserializer(
									integrationService, repositoryItemService, "testCase")));
					predicateBindingMap.put("testplan/@href", new SingleItemsPredicateBinding(
							testSuiteQueryModel, new ReferencingIntegrationServiceUriDeserializer(
									integrationService, repositoryItemService, "testSuites")));
					// Category term filters go through a filter over the suite's categories, using
					// the category-type query built above. Category value filters use the compound
					// binding with both category queries.
					predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(
							testSuiteQueryModel.testSuite().collections(), new QueriedStringDeserializer(queryService,
									categoryTypeItemQuery)));
					predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(
							testSuiteQueryModel.testSuite().collections(), new QueriedStringsCompoundDeserializer(queryService,
									categoryItemQuery, compoundCategoryItemQuery)));
					predicateBindingMap.put("customAttributes/customAttribute/name", new StringPredicateBinding(testSuiteQueryModel.testSuite().customAttributes()
							.name()));
					// A custom attribute value is searched only in the string, medium-string, int
					// and timestamp extension values. Other extension kinds are not part of this
					// filter.
					predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(
							testSuiteQueryModel.testSuite().stringExtensions().value(),
							testSuiteQueryModel.testSuite().mediumStringExtensions().value(),
							testSuiteQueryModel.testSuite().intExtensions().value(),testSuiteQueryModel.testSuite().timestampExtensions().value()));
					// Copy lineage filters compare the item id of the copied-from or copied-root
					// version with the item named by an integration-service href.
					predicateBindingMap.put("copiedFrom/@href", new ItemIdPredicateBinding(testSuiteQueryModel.copiedFrom().itemId(), 
 							new IntegrationServiceUriDeserializer(integrationService)));
					predicateBindingMap.put("copiedRoot/@href", new ItemIdPredicateBinding(testSuiteQueryModel.copiedRoot().itemId(), 
 							new IntegrationServiceUriDeserializer(integrationService)));
				}
			}
		}
		return predicateBindingMap;
	}

	/**
	 * Batch-loads related items for the given suite handles into a map keyed by item type, then by
	 * item UUID. Each prefetch call is identified by a property name such as "Case" or "Script".
	 * When abbreviate is true, no query runs and an empty immutable map is returned, because the
	 * abbreviated form does not read these entries.
	 */
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate)
			throws TeamRepositoryException {
		
		if(!abbreviate) {
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			// Creator and owner rows share one contributor map, so a cache lookup for either
			// handle finds the entry in the same place. putAll lets an owner entry replace a
			// creator entry with the same UUID.
			Map<UUID, ItemInfo> contributorMap = prefetch(handles,BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Creator");
			contributorMap.putAll(prefetch(handles,BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Owner"));
			cacheMap.put(IContributor.ITEM_TYPE, contributorMap);
			cacheMap.put(IVersionedTestCase.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Case"));
			cacheMap.put(IVersionedExecutionScript.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Script"));
			cacheMap.put(ICategory.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Category"));
			cacheMap.put(ICustomAttribute.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "CustomAttributes"));
			cacheMap.put(CUSTOMATTRIBUTEVALUE_ITEMTYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "CustomAttributeValue"));
			cacheMap.put(IExecutionVariable.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "ExecutionVariable"));
			cacheMap.put(IExecutionVariableValue.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "ExecutionVariableValue"));
			cacheMap.put(ITemplate.ITEM_TYPE,prefetch(handles,
					BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Template"));			
			// The resource-collection item type is looked up by model name and namespace in the
			// item-type registry, because no ITEM_TYPE constant is used for it. It holds the
			// suite's test cell.
			cacheMap.put(IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getResourceCollection().getName(),
					"com.ibm.rational.test.lm"), prefetch(handles,
							BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT, "Cell"));
			
			return cacheMap;
		}
		return Collections.emptyMap();
	}

	/**
	 * Builds the suite's identifier URI. The suite's external id is used when it is present.
	 * Otherwise the id is the IRI prefix, the URI's resource type, a colon and the numeric suite
	 * id. For example, with resource type "testsuite" and id 42 the id becomes the prefix followed
	 * by "testsuite:42". The request's revision is then carried over.
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {
		
		final IVersionedTestSuite versionedTestSuite = (IVersionedTestSuite)item;
			
		ITestSuite testSuite = RepositoryUtils.fetchItem(
				getService(IRepositoryItemService.class),
				versionedTestSuite.getTestSuite(),
				IRepositoryItemService.COMPLETE);
		
		String resourceId = testSuite.getExternalId();
		// Trimming makes an external id that holds only whitespace count as absent, so it falls
		// back to the generated id.
		if(resourceId == null || resourceId.trim().isEmpty()) {
			resourceId = getIRIPrefix() + uri.getResourceType() + ":" + testSuite.getId();
		}
		
		IIntegrationServiceURI resourceUri = uri.resolve(uri.getResourceType(), resourceId);
			
		String revision = uri.getRevision();
		// The revision is copied only when it is non-null and non-empty, so the identifier points
		// at the same version that was requested.
		if(revision != null && revision.length() != 0) {
			resourceUri.setRevision(revision);
		}
		
		return resourceUri.toString(true);
	}
	
	/**
	 * Builds the Testsuite binding object for one suite version. A null fields object selects
	 * every field. When abbreviate is true, only title, description, updated, identifier and
	 * stylesheet are filled. Related items come from the URI's prefetch cache where possible and
	 * are otherwise fetched one by one from the repository.
	 */
	@Override
	protected Testsuite marshal(IItemHandle item, IIntegrationServiceURI uri,
			boolean abbreviate, IFields fields
	) throws TeamRepositoryException {
		
		IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
		IIntegrationService integrationSvc = getService(IIntegrationService.class);
		IProcessServerService processSvc = getService(IProcessServerService.class);
		IWorkflowService workflowService = getService(IWorkflowService.class);

		// The handle's cached full state is used when it has one, which avoids a repository round
		// trip. Otherwise the version is fetched.
		IVersionedTestSuite vSuite =
			(IVersionedTestSuite)item.getFullState();
		if (vSuite == null) {
			vSuite = RepositoryUtils.fetchItem(rSvc, item);
		}
		
		ITestSuite suite;
		// A snapshot version points at the suite state recorded with it. Building a handle from
		// the suite's item id and the version's state id reads that frozen state, while a live
		// version reads the current complete suite.
		if (vSuite.isSnapshot()) {
			// for a snapshot, fetch the suite state stored with this version
			ITestSuiteHandle suiteHandle =
				(ITestSuiteHandle)ITestSuite.ITEM_TYPE.createItemHandle(
						vSuite.getTestSuite().getItemId(),
						vSuite.getVersionStateId()
				);
			suite = (ITestSuite)rSvc.fetchState(suiteHandle, null);
		} else {
			suite = RepositoryUtils.fetchItem(rSvc, vSuite.getTestSuite(),
					IRepositoryItemService.COMPLETE);
		}
		
		// When the request metadata is exactly "UUID", every link element below also carries the
		// target item's UUID as its id.
		boolean includeVegaId = "UUID".equals(uri.getMetadata());

		TestSuiteBuildManager buildManager = 
			buildManagerFactory.newTestSuiteBuildManager(fields, integrationSvc);
			
		// Copy lineage is reported only in the full form, and only when getProjectArea yields a
		// source project area for the copied-from or copied-root handle.
		if (! abbreviate) {
			IProjectAreaHandle sourceProjectArea = getProjectArea(
				vSuite.getCopiedFrom(), rSvc);
			if (sourceProjectArea != null) {
				buildManager.setCopiedFrom(
					(IVersionedTestSuiteHandle) vSuite.getCopiedFrom(), 
					sourceProjectArea);
			}
			sourceProjectArea = getProjectArea(
				vSuite.getCopiedRoot(), rSvc);
			if (sourceProjectArea != null) {
				buildManager.setCopiedRoot(
					(IVersionedTestSuiteHandle) vSuite.getCopiedRoot(), 
					sourceProjectArea);
			}
		}

		Testsuite jaxbTestSuite = buildManager.getJaxbPojo();
		
		// Each "fields == null || fields.select(...)" guard lets a partial-field request skip the
		// work of building an element it does not need.
		if (fields == null || fields.select("title"))
			jaxbTestSuite.setTitle(suite.getName());
		
		if (fields == null || fields.select("description"))
			jaxbTestSuite.setDescription(suite.getDescription());
		
		if (fields == null || fields.select("updated")) {
			// The updated value comes from the version's modified date, not the suite's. A null
			// date leaves the element unset. The ETL flag is passed to the calendar conversion.
			Date modified = vSuite.modified();
			if (modified != null) {
				XMLGregorianCalendar date =
					Util.getGregorianCalendar(modified, uri.isEtlMode());
				jaxbTestSuite.setUpdated(date);
			}
		}

		if (fields == null || fields.select("identifier"))
			jaxbTestSuite.setIdentifier(resolveIdentifierProperty(uri, vSuite));
		
		// The stylesheet href derives the resource id the same way resolveIdentifierProperty does,
		// but it does not copy the revision. It then asks the integration service for the
		// stylesheet URI of that resource.
		if(fields == null || fields.select("stylesheet")) {
			String resourceId = suite.getExternalId();
			if (resourceId == null || resourceId.trim().isEmpty()) {
				resourceId =
					getIRIPrefix() + uri.getResourceType() + ":" + suite.getId();
			}
			IIntegrationServiceURI resourceUri =
				uri.resolve(uri.getResourceType(), resourceId);
			IIntegrationServiceURI stylesheetUri =
				integrationSvc.createStylesheetURI(resourceUri, null);
			ReportableArtifact.Stylesheet stylesheet = new ReportableArtifact.Stylesheet();
			stylesheet.setHref(stylesheetUri.toString(true));
			jaxbTestSuite.setStylesheet(stylesheet);
		}
		
		if(!abbreviate){
			
			if (fields == null || fields.select("snapshot")) {
				// The snapshot element exists only for snapshot versions. Its title, description,
				// revision and timestamp come from the version, not from the suite state.
				if (vSuite.isSnapshot()) {
					Snapshot snapshot = new Snapshot();
					snapshot.setTitle(vSuite.getName());
					snapshot.setDescription(vSuite.getDescription());
					snapshot.setRevision(vSuite.getRevision());
					snapshot.setUpdated(Util.getGregorianCalendar(vSuite.modified(),
							uri.isEtlMode()));
					jaxbTestSuite.setSnapshot(snapshot);
				}
			}
	
			if (fields == null || fields.select("creationDate")) {
				Date creationDate = suite.getCreationDate();
				if (creationDate != null) {
					jaxbTestSuite.setCreationDate(Util.getGregorianCalendar(
							creationDate, uri.isEtlMode()));
				}
			}
			
			// The state text is always the suite's raw state. A link to the workflow-state process
			// resource is added only when the workflow service knows that state for the project
			// area's test suite workflow.
			if (fields == null || fields.select("state")) {
				State state = new State();
				StateInfo stateInfo =
					workflowService.getStateInfo(
						uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTSUITE.name(),
								suite.getState());
				
				if (stateInfo != null) {
					String resourceURI = integrationSvc.createProcessResourceURI( 
							uri.getProjectAreaHandle(),
							IntegrationFrameworkConstants.ProcessResourceType.workflowstate,
							stateInfo.getWorkflowId(), stateInfo.getId());
					
					state.setResource(resourceURI);
				}
				
				state.setContent(suite.getState());
				jaxbTestSuite.setState(state);
			}
			
			if (fields == null || fields.select("webId"))
				jaxbTestSuite.setWebId(suite.getId());
			
			if (fields == null || fields.select("alias")) {
				// Aliases are added only when the "aliases" request parameter parses as true.
				// Boolean.valueOf yields false for null or any other text.
				if(Boolean.valueOf(uri.getParameter("aliases"))) {
					jaxbTestSuite.getAlias().add(createAlias(suite.getItemId()));
				}
			}
			
			if (fields == null || fields.select("sequentialExecution")) {
				jaxbTestSuite.setSequentialExecution(suite.isSequentialExecution());
			}
			
			if (fields == null || fields.select("passVariables")) {
				jaxbTestSuite.setPassVariables(suite.isPassVariables());
			}
			
			if (fields == null || fields.select("haltOnFailure")) {
				jaxbTestSuite.setHaltOnFailure(suite.isHaltOnFailure());
			}
			
			// authorid and creator share one contributor lookup, so the repository is hit at most
			// once, and both elements get the same resource URI and user id.
			boolean selectAuthorId = fields == null || fields.select("authorid");
			boolean selectCreator = fields == null || fields.select("creator");
			if (selectAuthorId || selectCreator) {
				IContributorHandle originatorHandle = suite.getOriginator();
				if (originatorHandle != null) {
					// The cache holds ContributorInfo entries for contributors. On a miss the
					// contributor is fetched. If that fetch yields null, neither element is
					// written.
					ContributorInfo originatorInfo = (ContributorInfo) uri.getCachedItem(originatorHandle);
					if (originatorInfo == null) {
						IContributor originatorContributor = 
							RepositoryUtils.fetchItem(rSvc, originatorHandle);
						if (originatorContributor != null) {
							originatorInfo = new ContributorInfo(originatorContributor.getItemId()
									, originatorContributor.getUserId(), originatorContributor.getName() );
						}
					}
					if (originatorInfo != null) {
						URI originatorUri = JaxbUtils.getContributorUri(getService(IServerDescriptionService.class),
								originatorHandle, originatorInfo.userId);
						String originatorUserId = originatorInfo.userId;
						if (selectAuthorId) {
							Testsuite.Authorid authorid = new Testsuite.Authorid();
							authorid.setResource(originatorUri == null ? null
									: originatorUri.toString());
							authorid.setContent(originatorUserId);
							jaxbTestSuite.setAuthorid(authorid);
						}
						if (selectCreator) {
							Creator creator = new Creator();
							creator.setResource(originatorUri == null ? null
									: originatorUri.toString());
							creator.setContent(originatorUserId);
							jaxbTestSuite.setCreator(creator);
						}
					}
				}
			}
			
			boolean selectOwnerId = fields == null || fields.select("ownerid");
			boolean selectOwner = fields == null || fields.select("owner");
			if (selectOwnerId || selectOwner) {
				// The owner element is built once by utilGetJazzUser, and ownerid copies its
				// resource and content, so the two elements always agree.
				Owner owner =
					utilGetJazzUser(uri, rSvc, suite.getOwner());
				if (selectOwnerId) {
					Testsuite.Ownerid ownerid = new Testsuite.Ownerid();
					ownerid.setResource(owner.getResource());
					ownerid.setContent(owner.getContent());
					jaxbTestSuite.setOwnerid(ownerid);
				}
				if (selectOwner) {
					jaxbTestSuite.setOwner(owner);
				}
			}
			
			if (fields == null || fields.select("locked"))
				jaxbTestSuite.setLocked(suite.isLocked());
			
			if(fields==null || fields.select("approvals") ){
				IApprovalService approvalService = (IApprovalService)getService(IApprovalService.class);
				// The approvals element is set only when getJaxbApprovals returns one. The suite
				// owner is passed in along with the version.
				Approvals jaxbApprovals = getJaxbApprovals(rSvc, approvalService, vSuite, uri, 
						suite.getOwner());
				if(jaxbApprovals!=null){
					jaxbTestSuite.setApprovals(jaxbApprovals);
				}
			}
			if (fields == null || fields.select("weight"))
				jaxbTestSuite.setWeight(suite.getWeight());
	
			if (fields == null || fields.select("priority")) {
				Priority jaxbPriority = new Priority();
				jaxbPriority.setContent(suite.getPriority());
				// The priority's resource URI is computed from the priority value and the
				// request's project area, and the raw priority is kept as content.
				jaxbPriority.setResource(com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.computePriorityResource(suite.getPriority(),
						uri.getProjectAreaHandle(), integrationSvc ));
				jaxbTestSuite.setPriority(jaxbPriority);
			}
	
			if (fields == null || fields.select("estimate")) {
				long estimate = suite.getEstimate();
				// A negative estimate counts as unset and produces no element, while 0 is still
				// emitted.
				if (estimate > -1) {
					jaxbTestSuite.setEstimate(estimate);
				}
			}
			
			if (fields == null || fields.select("suiteelements")) {
				List<ITestSuiteStep> suiteSteps = vSuite.getSteps();
				 
				Suiteelements jaxbSuiteElements = new Suiteelements();						
				
				// The element index counts only steps that are actually emitted. For example,
				// steps [A, no test case, B] give A index 0 and B index 1, because skipped steps
				// do not advance the index.
				int index = 0;
				Iterator<ITestSuiteStep> stepIt = suiteSteps.iterator();
				while (stepIt.hasNext()) {
					boolean isIncludeTestCase = true;
					ITestSuiteStep step = stepIt.next();
					IVersionedTestCaseHandle vTestcaseH = step.getVTestCase();
					// A step without a versioned test case produces no suite element at all.
					if(vTestcaseH == null){
						continue;
					}
 					Suiteelements.Suiteelement jaxbStep = new Suiteelements.Suiteelement();
					// On a cache miss the versioned test case is fetched, and an archived one
					// drops the whole step. Cached entries come from the "Case" prefetch, whose
					// predicate already excludes archived test cases.
					CaseInfo caseInfo = (CaseInfo) uri.getCachedItem(vTestcaseH);
					IVersionedTestCase vTestcase = null;
					if (caseInfo == null) {
						vTestcase = RepositoryUtils.fetchItem(rSvc, vTestcaseH);
						if(vTestcase.isArchived()){
							isIncludeTestCase = false;
						} else {
							ITestCase testcase = RepositoryUtils.fetchItem(rSvc, vTestcase.getTestCase(), null);
							caseInfo = new CaseInfo(vTestcase.getItemId(), testcase.getId(), 
									testcase.getExternalId());
						}
					}

					if(isIncludeTestCase) {
						Suiteelements.Suiteelement.Testcase jaxbTestcase =
								new Suiteelements.Suiteelement.Testcase();
						
						// An OSLC-links request links to the test case's OSLC URI. Otherwise the
						// link uses the test case's external id, or the test case urn prefix plus
						// the numeric id when the external id is empty; for example, id 7 gives
						// that prefix followed by 7.
						if (uri.isOslcLinksRequest()) {
							// use the OSLC URI
							URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vTestcaseH);
							jaxbTestcase.setHref(oslcURI.toString());
						} else {
							String testcaseExternalId = caseInfo.externalId;
							if (testcaseExternalId == null
									|| testcaseExternalId.length() == 0)
								testcaseExternalId =
										"urn:com.ibm.rqm:testcase:" + String.valueOf(caseInfo.id);
			
							IIntegrationServiceURI testcaseLinkUri =
									uri.resolve("testcase", testcaseExternalId);
							jaxbTestcase.setHref(testcaseLinkUri.toString());
						}
						if (includeVegaId) {
							jaxbTestcase.setId(vTestcaseH.getItemId().getUuidValue());
						}
						jaxbStep.setTestcase(jaxbTestcase);
						
						// A script is linked only when it is still one of the test case's current
						// scripts, compared by item id. vTestcase is fetched here only when the
						// cache hit above skipped the fetch.
						IVersionedExecutionScriptHandle vScriptH = step.getVScript();
						if (vScriptH != null) {
							if(vTestcase==null){
								vTestcase = RepositoryUtils.fetchItem(rSvc, vTestcaseH);
							}
							List<IVersionedExecutionScriptHandle> scriptList = vTestcase.getVScripts();
							boolean scriptFound = false;
							for (IVersionedExecutionScriptHandle vsh : scriptList) {
								if (vsh.sameItemId(vScriptH)) {
									scriptFound = true;
									break;
								}
							}
							if (scriptFound) {
								// Script details come from the "Script" prefetch cache or from
								// fetching the versioned script and its execution script. The
								// fetch path also checks whether the versioned script is archived.
								ScriptInfo scriptInfo = (ScriptInfo) uri.getCachedItem(vScriptH);
								if (scriptInfo == null) {
									IVersionedExecutionScript vExecutionScript =
											RepositoryUtils.fetchItem(rSvc, vScriptH);
									IExecutionScript executionScript =
											RepositoryUtils.fetchItem(rSvc,
											vExecutionScript.getExecutionScript(), null);
									if (vExecutionScript.isArchived()){
										continue;
									}
									String type = executionScript.getScriptType();
									// A script counts as manual only when its type equals the
									// manual script-type constant. That choice picks both the URI
									// resource type and the element kind, testscript or
									// remotescript, as well as the urn prefix used for the
									// fallback id.
									boolean isManual =
										type != null && 
										"com.ibm.rqm.planning.common.scripttype.manual".equals(type);
									scriptInfo = new ScriptInfo(executionScript.getId(),
											executionScript.getExternalId(),
											vExecutionScript.getRevision(),
											vExecutionScript.isSnapshot(), isManual);
								}
		
								String scriptHref = null;
								boolean isManual = scriptInfo.isManual;
								if (uri.isOslcLinksRequest()) {
									// use the OSLC URI
									URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vScriptH);
									scriptHref = oslcURI.toString();
								} else {
									String urnPrefix =
											isManual ? "urn:com.ibm.rqm:testscript:" :
													"urn:com.ibm.rqm:remotescript:";
		
									String scriptExternalId = scriptInfo.externalId;
									if (scriptExternalId == null
											|| scriptExternalId.length() == 0)
										scriptExternalId = urnPrefix + scriptInfo.id;
		
									IIntegrationServiceURI scriptURI =
											uri.resolve(
													isManual ? "testscript" : "remotescript",
															scriptExternalId);
									// The script link gets the script's own revision whenever the
									// request URI has any non-null revision, even an empty one.
									if (uri.getRevision() != null) {
										scriptURI.setRevision(Integer.toString(scriptInfo.revision));
									}
									scriptHref = scriptURI.toString();
								}
		
								if (isManual) {
									Suiteelements.Suiteelement.Testscript jaxbStepManualScript =
										new Suiteelements.Suiteelement.Testscript();
									if (includeVegaId) {
										jaxbStepManualScript.setId(vScriptH.getItemId().getUuidValue());
									}
									jaxbStepManualScript.setHref(scriptHref);
									jaxbStep.setTestscript(jaxbStepManualScript);
								} else {
									Suiteelements.Suiteelement.Remotescript jaxbStepRemoteScript =
										new Suiteelements.Suiteelement.Remotescript();
									if (includeVegaId) {
										jaxbStepRemoteScript.setId(vScriptH.getItemId().getUuidValue());
									}							
									jaxbStepRemoteScript.setHref(scriptHref);
									jaxbStep.setRemotescript(jaxbStepRemoteScript);
								}
							}
						}
						
						// Each configured step runs its own "Config" prefetch for that single
						// handle, which createConfigInfo turns into an AssetConfigInfo. A missing
						// row falls back to fetching the configuration. Deleted configurations
						// produce no element.
						IItemHandle confH = step.getConfiguration();
						if(confH != null) {
							IURIHandler<?> confUriHandler = integrationSvc.getHandler("configuration", "GET");
							String configId = confUriHandler.getExternalId(confH, false);
							
							final List<IItemHandle> handles = new ArrayList<IItemHandle>();
							handles.add(confH);
							Map<UUID,ItemInfo> configMap = prefetch(handles, BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel.ROOT, "Config");
							AssetConfigInfo configInfo = (AssetConfigInfo) configMap.get(confH.getItemId());
							if(configInfo == null) {
								AssetConfiguration configuration = (AssetConfiguration)RepositoryUtils.fetchItem(rSvc, confH);
								configInfo = new AssetConfigInfo(configuration.getItemId(), configuration.isDeleted(), configuration.getConfigHashCode());
							}
							
							boolean isDeleted = configInfo.deleted;
							
							if (!isDeleted) {
								// Without an external id from the configuration handler, the id
								// becomes the configuration urn prefix plus the config hash code;
								// for example, hash 12345 gives that prefix followed by 12345.
								if (configId == null || configId.length() == 0) {
									int hashcode = configInfo.configHashCode;
									configId = "urn:com.ibm.rqm:configuration:" + hashcode;
								}
								
								String configHref = uri.resolve("configuration", configId).toString();
								
								Suiteelements.Suiteelement.Configuration jaxbConfiguration =
										new Suiteelements.Suiteelement.Configuration();
								jaxbConfiguration.setHref(configHref);
								if (includeVegaId) {
									jaxbConfiguration.setId(configInfo.itemId.getUuidValue());
								}
								
								jaxbStep.setConfiguration(jaxbConfiguration);
							}
						}
						
						// A step owner is taken from the contributor cache, whose owner prefetch
						// selects both suite and step owner columns, or is fetched otherwise. The
						// step's resource URI comes from the server description.
						IContributorHandle stepOwnerH = step.getOwner();
						if(stepOwnerH!= null){
							ContributorInfo ownerInfo = (ContributorInfo) uri.getCachedItem(stepOwnerH);
							if(ownerInfo==null) {
								IContributor stepOwner =
									RepositoryUtils.fetchItem(rSvc, stepOwnerH);
								 ownerInfo = new ContributorInfo(stepOwner.getItemId(),
										stepOwner.getUserId(), stepOwner.getName());
							}
							
							URI stepOwnerUri = JaxbUtils.getContributorUri(getService(IServerDescriptionService.class),
									stepOwnerH, ownerInfo.userId);
							String stepOwnerUserId = ownerInfo.userId;
							
							Owner jaxbStepOwner = new Owner();
							jaxbStepOwner.setResource(stepOwnerUri == null
									? null : stepOwnerUri.toString());
							jaxbStepOwner.setContent(stepOwnerUserId);
							jaxbStep.setOwner(jaxbStepOwner);
						}
						
						
						// The index is assigned and incremented only after an element is fully
						// built, which keeps the emitted indices contiguous.
						jaxbStep.setElementindex(index++);
						jaxbSuiteElements.getSuiteelement().add(jaxbStep);
					}
				}
				jaxbTestSuite.setSuiteelements(jaxbSuiteElements);
			}
				
			if (fields == null || fields.select("variables")) {
				// Execution variables are rendered from the suite's variable list together with
				// its name-to-value map.
				List<IArtifactExecutionVariable> aevList =
					suite.getExecutionVariables();
				Map<String, IVariableValue> variableMap = suite.getVariableMap();
				jaxbTestSuite.setVariables(
						getJaxbVariableList(aevList, variableMap, rSvc, uri));
			}
			
			if (fields == null || fields.select("category")) {
				// The collection is copied into an array of category handles, and null entries are
				// skipped. The value UUID always comes from the handle, even when the rest of the
				// details come from the cache.
				ICategoryHandle[] categoryHandles =
					(ICategoryHandle[]) suite.getCollections().toArray(
						new ICategoryHandle[suite.getCollections().size()]);
				for (ICategoryHandle categoryHandle : categoryHandles) {
					if (categoryHandle != null) {
						String valueUUID = categoryHandle.getItemId().getUuidValue();
						CatInfo catInfo = (CatInfo) uri.getCachedItem(categoryHandle);
						if (catInfo == null) {
							ICategory category =
									RepositoryUtils.fetchItem(rSvc, categoryHandle);
		
							ICategoryType type =
								RepositoryUtils.fetchItem(rSvc, category.getCategoryType(),
										IRepositoryItemService.COMPLETE);
		
							catInfo = new CatInfo(category.getName(), type.getName(),
									type.getItemId().getUuidValue(), type.isArchived(),
									category.getExternalId());
						}
		
						// A category whose category type is archived is left out. The null check
						// never fails here, because the branch above always fills catInfo on a
						// miss.
						if (catInfo != null && !catInfo.isArchived) {
							Testsuite.Category jaxbCategory =
								new Testsuite.Category();
							jaxbCategory.setTerm(catInfo.typeName);
							jaxbCategory.setValue(catInfo.name);
							jaxbTestSuite.getCategory().add(jaxbCategory);
							if (includeVegaId) {
								jaxbCategory.setTermUUID(catInfo.typeUUID);
								jaxbCategory.setValueUUID(valueUUID);
							}
						}
					}
				}
			}
			
			if (fields == null || fields.select("customAttributes")) {
				CustomAttributes cAttributes = null;
				
				// The prefetch cache is read through raw Map casts. When custom attributes were
				// prefetched, values are built from the cached attribute and value maps. Otherwise
				// they are loaded from the suite. An empty result adds no element.
				Map<UUID, ItemInfo> customAttributesMap = (Map) uri.getPrefetchCache().get(ICustomAttribute.ITEM_TYPE);
				Map<UUID, ItemInfo> customAttributeValueMap = (Map) uri.getPrefetchCache().get(CUSTOMATTRIBUTEVALUE_ITEMTYPE);
				
				if(customAttributesMap != null) {
					cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributesByPrefetch(rSvc, customAttributesMap, customAttributeValueMap, suite, uri.isEtlMode());
				} else {
					cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(rSvc, suite, uri.isEtlMode());
				}
				
				if(cAttributes.getCustomAttribute().size() > 0) {
					jaxbTestSuite.setCustomAttributes(cAttributes);
				}
			}
			
			// The risk is read at the risk state id recorded on the version, so a snapshot shows
			// the risk as it was then. The time spent is logged when detailed performance logging
			// is on.
			if (fields == null || fields.select("risk")) {
				long startRSK = System.currentTimeMillis();
				IRiskHandle riskHandle = vSuite.getRisk();
				
				if (riskHandle != null) {
					IRiskHandle handle = (IRiskHandle)IRisk.ITEM_TYPE.createItemHandle(riskHandle.getItemId(), vSuite.getRiskStateId());
					Risk jaxbRisk = (Risk)((IRiskRestHandler)getService(IRiskRestHandler.class)).doGET(handle);			
					
					if (jaxbRisk != null) {
						jaxbTestSuite.setRisk(jaxbRisk);
					}
				}
				
				if (PerfLog.isDetailEnabled()) {
					PerfLog.logDetail(uri.getResourceType(),
							"TestSuiteGetHandler.marshal_buildJaxbFull_risk", (System.currentTimeMillis() - startRSK));
				}
			}
			
			if (fields == null || fields.select("template")) {
				ITemplateHandle templateH = suite.getTemplate();
				if (templateH != null) {
					ItemInfo templateInfo = uri.getCachedItem(templateH);
					// On a cache miss an archived template leaves templateInfo null, so no
					// template link is written. The link path is "template/testsuite/" followed by
					// the info's external id.
					if (templateInfo == null) {
						ITemplate template = RepositoryUtils.fetchItem(rSvc, templateH);
						if (!template.isArchived()) {
							templateInfo = new ItemInfo(template.getItemId(), template.getId());
						}
					}

					if (templateInfo != null) {
						Testsuite.Template jaxbTemplate = new Testsuite.Template();
						IIntegrationServiceURI templateUri = uri.resolveHref(
								"template/testsuite/" + templateInfo.externalId);
						jaxbTemplate.setHref(templateUri.toString());
						if (includeVegaId) {
							jaxbTemplate.setId(templateInfo.itemId.getUuidValue());
						}
						jaxbTestSuite.setTemplate(jaxbTemplate);
					}
				}
			}

			if (fields == null || fields.select("attachment")) {
				List<IAttachmentHandle> attachments = suite
					.getAttachments();
				// All attachment handles are prefetched in one batch. Each handle that the batch
				// does not return is fetched individually. The link id is the external id, or the
				// attachment urn prefix plus the numeric id when the external id is empty.
				List<IItemHandle> attachHandles = new ArrayList<IItemHandle>();
				attachHandles.addAll(attachments);

				Map<UUID, ItemInfo> attachMap = prefetch(
					attachHandles,BaseAttachmentQueryModel.AttachmentQueryModel.ROOT, "Attachment");
				
				for (IAttachmentHandle attachmentHandle : attachments) {
					if (attachmentHandle == null)
						continue;
					
					AttachmentInfo attachInfo = null;
					if (attachMap != null) {
						attachInfo = (AttachmentInfo) attachMap.get(attachmentHandle.getItemId());
					}
					if (attachInfo == null) {
						Attachment attachment =
								RepositoryUtils.fetchItem(rSvc, attachmentHandle,
										IRepositoryItemService.COMPLETE);
						attachInfo = new AttachmentInfo(
								attachment.getItemId().getUuidValue(),
								attachment.getId(),
								attachment.getExternalId());
					}

					String attachmentExternalId = null;
					if (attachInfo.externalId != null && attachInfo.externalId.length() != 0) {
						attachmentExternalId = attachInfo.externalId;
					} else {
						attachmentExternalId = "urn:com.ibm.rqm:attachment:"
							+ Integer.toString(attachInfo.id);
					}
					
					Testsuite.Attachment jaxbAttachment =
						new Testsuite.Attachment();
					
					IIntegrationServiceURI attachmentUri =
						uri.resolve("attachment", attachmentExternalId);
					jaxbAttachment.setHref(attachmentUri.toString());
					
					if (includeVegaId) {
						jaxbAttachment.setId(attachmentHandle.getItemId().getUuidValue());
					}
					
					jaxbTestSuite.getAttachment().add(jaxbAttachment);
				}
			}

			if (fields == null || fields.select("workitem")) {						
				List<Testsuite.Workitem> workitemList = jaxbTestSuite.getWorkitem();
				ILinkService linkService = getService(ILinkService.class);
				// Work items are found through links of the related-suite link type that point at
				// this version. A missing workitem handler makes the whole marshal call fail with
				// a TeamRepositoryException.
				Collection<ILink> links = Util.findLinksTo("com.ibm.rqm.execution.linktype.relatedsuite", vSuite, linkService);
				IURIHandler<?> workitemHandler = integrationSvc.getHandler("workitem", "GET");
				if (workitemHandler == null)
					throw new TeamRepositoryException(
							"required URI Handler not found ");
				
				List<IItemHandle> wiHandles = new ArrayList<IItemHandle>();
				for (ILink link : links) {
					Testsuite.Workitem jaxbWorkitem =
							new Testsuite.Workitem();

					IReference sourceRef = link.getSourceRef();
					// Item references that resolve to work items are collected for a batch
					// prefetch below and skipped in this loop. URI references are written directly
					// only for calm-links requests, with rel "trackedBy".
					if (sourceRef.isItemReference()) {
						IItemHandle workitemHandle;
						workitemHandle = 
								(IItemHandle) sourceRef.resolve();
							if (workitemHandle.getItemType() == 
									IWorkItem.ITEM_TYPE) {
								wiHandles.add(workitemHandle);
								continue;
							}
						if (uri.isCalmLinksRequest() && sourceRef.isURIReference()) {
							URI sourceURI = sourceRef.createURI();
							String comment = sourceRef.getComment();
							jaxbWorkitem.setHref(sourceURI.toString());
							jaxbWorkitem.setSummary(comment);
							jaxbWorkitem.setRel("trackedBy");
							workitemList.add(jaxbWorkitem);
							continue;
						}
						if (log.isTraceEnabled()){
							log.trace("workitem for link " + link.getLinkTypeId() + " is not included in the " +
									"response due to missing calmlinks parameter");
						}
					}
				}

				// Collected work items are prefetched together. A cache miss falls back to a
				// fetch, and a fetch that fails is logged and the work item is skipped rather than
				// failing the request.
				if (wiHandles != null && !wiHandles.isEmpty()) {
					Map<UUID, ItemInfo> wiMap = prefetch(
							wiHandles,BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, "Workitem");

					for (IItemHandle wiHandle : wiHandles) {
						if (wiHandle == null)
							continue;
						
						WorkitemInfo wiInfo = (WorkitemInfo) wiMap.get(wiHandle.getItemId());
						if (wiInfo == null) {
							try {
								if (wiHandle.getItemType() == IWorkItem.ITEM_TYPE) {
									IWorkItem workitem = RepositoryUtils.fetchItem(rSvc, wiHandle);
									wiInfo = new WorkitemInfo(workitem.getId());
								}
							} catch (TeamRepositoryException e) {
								// For archived workitems, it is possible that the external id can
								// not be retrieved
								// catch exception and skip the work item
								log.error("An error was caught trying to access the workitem external id.  This work item will be skipped.", 
										e);
							}
						}
						if (wiInfo == null)
							continue;
						Testsuite.Workitem jaxbWorkitem = new Testsuite.Workitem();

						// The work item href is built from the work item urn prefix and its
						// numeric id. Its UUID is added only in UUID-metadata mode.
						String id = "urn:com.ibm.rqm:workitem:" + wiInfo.id;

						IIntegrationServiceURI workitemUri =
								uri.resolveHref("workitem/" + id);

						jaxbWorkitem.setHref(workitemUri.toString());
						if (includeVegaId) {
							jaxbWorkitem.setId(wiHandle.getItemId().getUuidValue());
						}
						workitemList.add(jaxbWorkitem);
					}
				}
			}
			
			if (fields == null || fields.select("testplan")) {
			
				// Test plans that reference this suite are looked up with the version's snapshot
				// flag passed through. They are then prefetched under "Plan", whose predicate
				// excludes archived plan versions. A cache miss fetches the plan to get its id and
				// external id.
				IVersionedTestPlan[] vPlans =
					((ITestPlanService)getService(ITestPlanService.class)).findAllTestPlansByTestSuite(
							vSuite, false, true, vSuite.isSnapshot());
				List<IItemHandle> planHandles = new ArrayList<IItemHandle>();
				for (IVersionedTestPlan plan : vPlans) {
					planHandles.add(plan.getItemHandle());
				}
				Map<UUID, ItemInfo> planMap = prefetch(
						planHandles, BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT, "Plan");

				for (int i=0; i < vPlans.length; i++) {
					ItemInfo planInfo = null;
					IVersionedTestPlan vTestPlan = vPlans[i];
					if (planMap != null) {
						planInfo = (ItemInfo) planMap.get(vTestPlan.getItemHandle().getItemId());
					}
					if (planInfo == null) {						
						ITestPlanHandle testplanH = vTestPlan.getTestPlan();
						ITestPlan testplan =
							RepositoryUtils.fetchItem(rSvc, testplanH);
						planInfo = new ItemInfo(vTestPlan.getItemId(), testplan.getId(), 
								testplan.getExternalId());
					}
					
					Testsuite.Testplan jaxbLinkTestplan =
						new Testsuite.Testplan();

					// OSLC-links requests link to the plan version's OSLC URI. Otherwise the link
					// uses the plan's external id, falling back to the test plan urn prefix plus
					// the numeric id.
					if (uri.isOslcLinksRequest()) {
						// use the OSLC URI
						URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vTestPlan);
						jaxbLinkTestplan.setHref(oslcURI.toString());
					} else {
						String testplanExternalId = planInfo.externalId;
						if(testplanExternalId == null || testplanExternalId.length() == 0)
							testplanExternalId = "urn:com.ibm.rqm:testplan:" + planInfo.id;
			
						IIntegrationServiceURI testPlanUri =
								uri.resolveHref("testplan/" + testplanExternalId);
			
						jaxbLinkTestplan.setHref(testPlanUri.toString());
					}
					if(includeVegaId){
						jaxbLinkTestplan.setId(vTestPlan.getItemId().getUuidValue());
					}
					jaxbTestSuite.getTestplan().add(jaxbLinkTestplan);
				}
			}

			// The test cell is skipped entirely when the suite has none. Otherwise its details
			// come from the "Cell" prefetch or from fetching the resource collection.
			ResourceCollectionHandle testCellH = suite.getTestCell();
			if(testCellH != null){
				if (fields == null || fields.select("testcell")) {
					ItemInfo cellInfo = uri.getCachedItem(testCellH);
					if (cellInfo == null) {
						ResourceCollection testCell = RepositoryUtils.fetchItem(rSvc, testCellH);
						cellInfo = new ItemInfo(testCell.getItemId(), testCell.getInternalId(),
								testCell.getExternalId());
					}
					
					String testCellId = cellInfo.externalId;
					// When the external id is not set, an id is generated from the IRI prefix,
					// "testcell:" and the internal id, but only for a positive id. A null id at
					// the end means no link can be formed, so an error is logged instead.
					if(!RestUtils.isParameterSet(testCellId)) {
						int id = cellInfo.id;
						if (id > 0) {
							testCellId = getIRIPrefix() + "testcell:" + id;
						}
					}
					if (testCellId != null) {
						IIntegrationServiceURI testcellUri = uri.resolveHref("testcell/" + testCellId);
						Testsuite.Testcell linkTestCell = new Testsuite.Testcell();
						linkTestCell.setHref(testcellUri.toString());
						if(includeVegaId){
							linkTestCell.setId(cellInfo.itemId.getUuidValue());
						}
						jaxbTestSuite.setTestcell(linkTestCell);
					} else {
						log.error("Failed to get link to Testcell from Testsuite "
								+ suite.getName());
					} 
				}
			}
			
			// The team-area element is written only when the suite's process area is a team area.
			// Suites owned directly by a project area get none.
			if (fields == null || fields.select("team-area")) {
				if (suite.getProcessArea().getItemType() 
						== ITeamArea.ITEM_TYPE){
					TeamArea teamArea = new TeamArea();
					String teamAreaUri =
						processSvc.getURIForProcessArea(suite.getProcessArea());
					teamArea.setUrl(teamAreaUri);
					jaxbTestSuite.setTeamArea(teamArea);
				}
			}
			
			if(fields == null || fields.select("esignatures")){
				com.ibm.rqm.xml.bind.Esignatures sign = utilGetEsignatureElements(uri, rSvc, suite.getESignatureRecords());
				// The esignatures element is attached only when at least one signature record was
				// converted.
				if(sign != null && sign.getEsignature() != null && sign.getEsignature().size() > 0 ) {
					jaxbTestSuite.setEsignatures(sign);
				}
			}
			
		}
		
		return jaxbTestSuite;
	}

	public IItemType getItemType() {
		return IVersionedTestSuite.ITEM_TYPE;
	}

	/**
	 * Runs one page of the suite query. Project areas are resolved from the URI, then snapshot and
	 * archived versions are excluded unless asked for, then the modifiedSince header and field
	 * filters are applied. The query is sorted, made distinct and run with the bound parameters.
	 */
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {

		BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel queryModel =
				BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		List<Object> parameters = new ArrayList<Object>();

		// A null predicate means no project area could be resolved for the request, so an empty
		// page is returned without running any query.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters
				, queryModel.processArea().projectArea());
		
		if (predicate == null)
			return IItemQueryPage.EMPTY_RESULT;
		
		if (! includeSnapshot)
			predicate = predicate._and(queryModel.snapshot()._isFalse());
		
		if (! includeArchived)
			predicate = predicate._and(queryModel.archived()._isFalse());
		
		// The header value must parse as a date, and it keeps only suites modified strictly after
		// it. An unparsable value is logged and the IllegalArgumentException is rethrown to the
		// caller.
		String date_str = requestHeaders.get("modifiedSince");
		if (date_str != null) {
			try {
				Date date = Util.parseDate(date_str);
				predicate = predicate._and(queryModel.modified()._gt(date));
			} catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince"
						+ " request parameter: " + date_str, e);
				throw e;
			}
		}


		// The field filters may add query arguments to parameters. The list is passed in order as
		// the query's argument array, so its order must match the order of the newArg calls.
		predicate =
				resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel,
				queryModel.processArea().projectArea()); 

		query.distinct();
		final IQueryService qSvc =
				(IQueryService)getService(IQueryService.class);
		IItemQueryPage queryPage =
				qSvc.queryItems(query, parameters
						.toArray(new Object[parameters.size()]),
						maxPageSize);
		
		return queryPage;
	}
	
	/**
	 * Resolves a URI to one suite version within the URI's project area. An id that starts with
	 * the IRI prefix plus the URI prefix is treated as a generated numeric id; any other id is
	 * looked up as an external id.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri)
			throws TeamRepositoryException {
		ITestSuiteRestService testSuiteRestService = getService(ITestSuiteRestService.class);
		ITestSuiteRestService.ParamsGetTestSuite params = new ITestSuiteRestService.ParamsGetTestSuite();
		String externalId = iuri.getId();
		params.processArea = iuri.getProjectArea().getItemId().getUuidValue();
		final String iriPrefix = getIRIPrefix() + getURIPrefix();
		if(externalId.startsWith(iriPrefix)){
			// The numeric part starts one character past the prefix, which skips the colon used by
			// getExternalId. For example, the prefix followed by ":17" yields id 17. A non-numeric
			// tail throws NumberFormatException.
			params.id = Integer.valueOf(externalId.substring(iriPrefix.length() + 1)); 
		} else {
			params.externalId = externalId;
		}
		params.revision = iuri.getRevision();
		// Archived suites are excluded. Only the first match is returned, and null means no suite
		// matched.
		params.includeArchived = false;
		IVersionedTestSuite[] vTestSuites = testSuiteRestService.getTestSuites(params);
		if(vTestSuites!=null && vTestSuites.length > 0){
			return vTestSuites[0];
		}
		return null;
	}
	
	public boolean isArchived(IItem item) {
		IVersionedTestSuite ver = (IVersionedTestSuite)item;
		return ver.isArchived();
	}
	
	/**
	 * Builds the query fragment for the suite's web view from the numeric id of the current suite
	 * state. This always fetches both the version and the suite.
	 */
	protected String getSubactionURLPart(IItemHandle itemHandle)
			throws TeamRepositoryException {
		IRepositoryItemService repoService =
			getService(IRepositoryItemService.class);
		
		final IVersionedTestSuite vSuite = (IVersionedTestSuite)
			RepositoryUtils.fetchItem(
					repoService, itemHandle);
		ITestSuite suite = (ITestSuite)
			RepositoryUtils.fetchItem(
				repoService, vSuite.getTestSuite(), null);		
					
				return "&subAction=viewTestSuite&id=" + suite.getId();
	}

	/**
	 * Produces one rich-text element for each section of the suite, using the snapshot state for
	 * snapshot versions just as marshal does. An encoding failure is rethrown as a
	 * TeamRepositoryException.
	 */
	@Override
	public List<org.w3c.dom.Element> getRichTextElements(IVersionedTestSuite vSuite, boolean isEtlMode, Long richtextMaxLengthOverwrite)
			throws TeamRepositoryException {
		log.trace("ENTER: " + TestSuiteGetHandler.class.toString() + ":getRichTextElements: " + vSuite);
		IContentService service = getService(IContentService.class);
		IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
		List<org.w3c.dom.Element> richtextElements = new ArrayList<org.w3c.dom.Element>();
		ITestSuite suite;
		if (vSuite.isSnapshot()) {
			// for a snapshot, fetch the suite state stored with this version
			ITestSuiteHandle suiteHandle =
				(ITestSuiteHandle)ITestSuite.ITEM_TYPE.createItemHandle(
						vSuite.getTestSuite().getItemId(),
						vSuite.getVersionStateId()
				);
			suite = (ITestSuite)rSvc.fetchState(suiteHandle, null);
		} else {
			suite = RepositoryUtils.fetchItem(rSvc, vSuite.getTestSuite(), IRepositoryItemService.COMPLETE);
		}
		List<ISection> sections = suite.getSections();
		try {
			for (ISection section : sections) {
				addSectionRichTextElement(
					section, richtextElements, Testsuite.class, isEtlMode, richtextMaxLengthOverwrite
				);
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
		
		log.trace("EXIT: " + TestSuiteGetHandler.class.toString() + ":getRichTextElements");
		return richtextElements;
	}

	/**
	 * Returns the suite's external id, or the IRI prefix plus the URI prefix, a colon and the
	 * numeric id when it is blank. getItem parses that format back. Archived versions return null
	 * unless getIfArchived is set.
	 */
	public String getExternalId(IItemHandle itemHandle, boolean getIfArchived)
			throws TeamRepositoryException {
		IRepositoryItemService rSvc =
			getService(IRepositoryItemService.class);
		IVersionedTestSuite vSuite = null;
		if(itemHandle.hasFullState()){
			vSuite = (IVersionedTestSuite)
				itemHandle.getFullState();
		} else {
			vSuite = (IVersionedTestSuite)
				RepositoryUtils.fetchItem(rSvc, itemHandle);
		}
		if(vSuite.isArchived() && !getIfArchived){
			return null;
		}
		ITestSuite suite = (ITestSuite)
				RepositoryUtils.fetchItem(rSvc, vSuite.getTestSuite(), null);		
				
				String externalId = suite.getExternalId();
				if (externalId == null || externalId.trim().length() == 0) {
					externalId = getIRIPrefix() + getURIPrefix() + ":" + suite.getId();
				}
				return externalId;
	}

	/**
	 * Builds a stylesheet DOM document that lists each section's id and name. Only a handle that
	 * is itself an IVersionedTestSuite is described; any other handle gets an empty new document.
	 * A parser or JAXB failure is logged and null is returned.
	 */
	public Document getStyleSheet(IItemHandle itemHandle, IIntegrationServiceURI uri)
			throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);

		Document doc = null;
		
		try {
			doc = 
				DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Stylesheet jaxbStylesheet = new Stylesheet();
			
			if (hasSections() && itemHandle instanceof IVersionedTestSuite) {
				IVersionedTestSuite vTestsuiteHandle = (IVersionedTestSuite)itemHandle;
				IVersionedTestSuite vTestsuite;
				
				// A handle with full state is used as is. Otherwise the complete version is
				// fetched, and a snapshot then resolves to its recorded suite state.
				if (vTestsuiteHandle.hasFullState()) {
					// we have full state, use it
					vTestsuite = (IVersionedTestSuite)vTestsuiteHandle.getFullState();
				} else {
					// otherwise fetch the complete state
					vTestsuite = (IVersionedTestSuite)RepositoryUtils.fetchItem(itemService, itemHandle, IRepositoryItemService.COMPLETE);
				}
				
				ITestSuite testsuite;
				if (vTestsuite.isSnapshot()) {
					// for a snapshot, fetch the suite state stored with this version
					ITestSuiteHandle suiteHandle =
						(ITestSuiteHandle)ITestSuite.ITEM_TYPE.createItemHandle(
								vTestsuite.getTestSuite().getItemId(),
								vTestsuite.getVersionStateId()
						);
					testsuite = (ITestSuite)itemService.fetchState(suiteHandle, null);
				} else {
					testsuite = RepositoryUtils.fetchItem(itemService, vTestsuite.getTestSuite(),
						IRepositoryItemService.COMPLETE);
				}
				
				List<ISection> sections = testsuite.getSections();
				Sections jaxbSections = new Sections();
				for (ISection section : sections) {
					Sections.Section jaxbSection = new Sections.Section();
					jaxbSection.setId(section.getId());
					jaxbSection.setName(section.getName());
					jaxbSections.getSection().add(jaxbSection);
				}
				jaxbStylesheet.setSections(jaxbSections);
				// marshal the Stylesheet object
				getJAXBContextService().marshalDocument(IJAXBContextService.RQM_CONTEXT_PATH_v2, jaxbStylesheet, doc, null);
			}
		} catch (ParserConfigurationException e) {
			log.error(e.toString());
			doc = null;
		} catch (JAXBException e) {
			log.error("Internal marshal error: " + e.toString());
			doc = null;
		}
		
		return doc;
	}

	/**
	 * Returning true lets getStyleSheet emit the section list.
	 */
	public boolean hasSections() {
		return true;
	}
	

	/**
	 * Config rows go to createConfigInfo, and every other prefetch property is handled by the
	 * superclass.
	 */
	@Override
	protected Map<UUID, ItemInfo> createInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage, String prefetchProp) throws TeamRepositoryException {
		if (prefetchProp.equals(PROPERTY_CONFIG))
			return createConfigInfo(model, qrySvc, dPage);
		else	
			return super.createInfo(model, qrySvc, dPage, prefetchProp);
	}
	
	/**
	 * Turns contributor query rows into a map by UUID, reading item id, user id and name from
	 * columns 0 to 2. It walks all pages until hasNext is false. Duplicate UUIDs keep the last row
	 * read.
	 */
	@Override
	protected Map<UUID, ItemInfo> createContributorInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException {
		HashMap<UUID, ItemInfo> contributorMap = new HashMap<UUID, ItemInfo>();
		while(true){
			for(int i = 0; i < dPage.getSize(); i++){
				IDataRow row = dPage.getRow(i);
				UUID uuid = row.getUUID(0);
				String userId = row.getString(1);
				String name = row.getString(2);
				contributorMap.put(uuid, new AbstractGetHandler.ContributorInfo(uuid, userId, name));
				// With six data fields, as when getOwnerSelectionElements joins the suite-owner
				// and step-owner selections, columns 3 to 5 describe a second contributor. That
				// contributor is added only when its UUID is non-null, for example when the step
				// has an owner.
				if(dPage.getDataFields().size() == 6) {
					UUID _uuid = row.getUUID(3);
					String _userId = row.getString(4);
					String _name = row.getString(5);
					if (_uuid != null) {
						contributorMap.put(_uuid, new AbstractGetHandler.ContributorInfo(_uuid, _userId, _name));
					}
				}
			}
			if(!dPage.hasNext()){
				break;
			}
			// fetch the next page with an explicit fetch size
			dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
		}
		return contributorMap;
	}
	
	/**
	 * Reads item id, deleted flag and config hash code in that column order, matching
	 * getTestSuiteConfigSelectionElements, into AssetConfigInfo entries. It walks every page the
	 * same way createContributorInfo does.
	 */
	private Map<UUID, ItemInfo> createConfigInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException {
		Map<UUID, ItemInfo> configMap = new HashMap<UUID, ItemInfo>();
		
		while (true) {	
			for (int i = 0; i < dPage.getSize(); i++) {
				IDataRow row = dPage.getRow(i);
				UUID uuid = row.getUUID(0);
				boolean isDeleted = row.getBoolean(1);
				int hashCode = row.getInt(2);
				
				configMap.put(uuid, new AssetConfigInfo(uuid, isDeleted, hashCode));
			}
			if(!dPage.hasNext()){
				break;
			}
			// fetch the next page with an explicit fetch size
			dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
		}
		
		return configMap;
	}
	/**
	 * Redirects the superclass's execution-variable selections to the suite's nested variable
	 * models. Any other model yields null.
	 */
	@Override
	protected ISelectionElement[] getExecutionVariableValueSelectionElements(IQueryModel model) {		
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel ) {
			BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel valueModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().executionVariables().executionVariableValue();
			return super.getExecutionVariableValueSelectionElements(valueModel);
		}
		return null;
	}
	
	@Override
	protected ISelectionElement[] getExecutionVariableSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseExecutionVariableQueryModel.ExecutionVariableQueryModel variableModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().executionVariables().executionVariable();
			return super.getExecutionVariableSelectionElements(variableModel);													   
		}
		return null;
	}
	
	@Override
	protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry, String prefetchProp, List<Object> queryParams) {
		if(prefetchProp.equals(PROPERTY_CONFIG))
			return getTestSuiteConfigPredicate(handles, dQry, model, queryParams);
		else
			return super.getPredicate(handles,model,dQry,prefetchProp,queryParams);
	}
	
	/**
	 * Selects non-archived suite versions whose item id is in the requested handle list. It binds
	 * the UUIDs through queryParams and the data query. getCellPredicate reuses it.
	 */
	protected IPredicate getOtherTestSuiteConfigPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tsModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = 	tsModel.archived()._isFalse() // ignore archived assets
													._and(inListPredicate);
			return predicate;
		}
		
		return null;
	}
	
	/**
	 * Limits configuration rows to the requested item ids only. Deleted configurations are still
	 * returned, and marshal drops them using the deleted column.
	 */
	protected IPredicate getTestSuiteConfigPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if(model instanceof BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel) {
			
			BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel acModel = (BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel) model;
			
			IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(acModel.itemId(), handles, queryParams, dQry);
			
			return predicate;
		}
		
		return null;
	}
	
	/**
	 * Requests step test-case rows only for non-archived suite versions in the handle list whose
	 * step test case is not archived.
	 */
	protected IPredicate getCasePredicate(List<IItemHandle> handles, IDataQuery query, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tsModel.itemId(), handles, queryParams, query);
			IPredicate predicate = tsModel.archived()._isFalse()._and(inListPredicate)
					._and(tsModel.steps().vTestCase().archived()._isFalse());
			
			return predicate;
		}
		
		return null;
	}
	
	/**
	 * Same shape as getCasePredicate, but the condition is that the step's script is not archived.
	 */
	protected IPredicate getScriptPredicate(List<IItemHandle> handles, IDataQuery query, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tsModel.itemId(), handles, queryParams, query);
			IPredicate predicate = tsModel.archived()._isFalse()._and(inListPredicate)
					._and(tsModel.steps().vScript().archived()._isFalse());
			
			return predicate;
		}
		
		return null;
	}
	
	/**
	 * Points the superclass's custom-attribute selection at the suite's own custom-attribute
	 * model.
	 */
	@Override
	protected ISelectionElement[] getCustomAttributesSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel ) {
			BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel attributeModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().customAttributes();
			return super.getCustomAttributesSelectionElements(attributeModel);
		}
		
		return null;
	}
	
	/**
	 * Narrows the superclass predicate to non-archived suite versions and non-archived custom
	 * attributes. When the superclass returns null, null is passed through unchanged.
	 */
	@Override
	protected IPredicate getCustomAttributesPredicate(List<IItemHandle> handles, IDataQuery query, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			IPredicate predicate = super.getCustomAttributesPredicate(handles, query, model, queryParams);
			if(predicate != null) {
			   BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			   predicate = predicate._and(tsModel.archived()._isFalse())._and(tsModel.testSuite().customAttributes().archived()._isFalse());
			}
			
			return predicate;
		}
	
		return null;
	}
	
	/**
	 * Selects key and value pairs for each extension kind, except large-string extensions, whose
	 * key is selected without its value. The suite item id is the last column.
	 */
	protected ISelectionElement[] getCustomAttributeValueSelectionElements(IQueryModel model) {
		if(model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			return new ISelectionElement[] {tsModel.testSuite().stringExtensions().key(),
					tsModel.testSuite().stringExtensions().value(),
					tsModel.testSuite().mediumStringExtensions().key(),
					tsModel.testSuite().mediumStringExtensions().value(),
					tsModel.testSuite().intExtensions().key(),
					tsModel.testSuite().intExtensions().value(),
					tsModel.testSuite().timestampExtensions().key(),
					tsModel.testSuite().timestampExtensions().value(),
					tsModel.testSuite().bigDecimalExtensions().key(),
					tsModel.testSuite().bigDecimalExtensions().value(),
					tsModel.testSuite().booleanExtensions().key(),
					tsModel.testSuite().booleanExtensions().value(),
					tsModel.testSuite().largeStringExtensions().key(),
					tsModel.testSuite().longExtensions().key(),
					tsModel.testSuite().longExtensions().value(),
					tsModel.testSuite().itemId()};
		}
		
		return null;
	}
	
	/**
	 * Keeps non-archived suite versions from the handle list that have at least one extension key
	 * of any kind, so suites without custom attribute values add no rows.
	 */
	protected IPredicate getCustomAttributeValuePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		IPredicate predicate = null;
		
		if(model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tsModel.itemId(), handles, queryParams, dQry);
			predicate = tsModel.archived()._isFalse() // ignore archived items
													._and(inListPredicate) // filtered requested uuid
													._and(tsModel.testSuite().stringExtensions().key()._isNull()._not() // custom attribute is not null
															._or(tsModel.testSuite().mediumStringExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().intExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().timestampExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().bigDecimalExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().booleanExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().largeStringExtensions().key()._isNull()._not())
															._or(tsModel.testSuite().longExtensions().key()._isNull()._not()));
		}
		
		return predicate;
	}
	
	/**
	 * Selects the requested test plan versions, leaving out archived ones.
	 */
	protected IPredicate getPlanPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if(model instanceof BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel) {
			BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel vtpModel = (BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel)model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(vtpModel.itemId(), handles, queryParams, dQry);
			IPredicate predicate = vtpModel.archived()._isFalse() //ignore archived components
															._and(inListPredicate); //filtered requested uuid
			
			return predicate;
		}
		
		return null;
	}
	
	protected IPredicate getCellPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		return getOtherTestSuiteConfigPredicate(handles, dQry, model, queryParams);
	}
	
	/**
	 * Config selections come from getTestSuiteConfigSelectionElements, and all other properties
	 * from the superclass.
	 */
	@Override
	protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {
		if(prefetchProp.equals(PROPERTY_CONFIG))
			return getTestSuiteConfigSelectionElements(model);
		else
			return super.getSelectionElements(model, prefetchProp);
	}
	
	protected ISelectionElement[] getTestSuiteConfigSelectionElements(IQueryModel model) {
		if(model instanceof BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel) {
			
			BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel acModel = (BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel)model;
			
			// The column order here is item id, deleted, config hash code, and createConfigInfo
			// reads the columns at those positions.
			return new ISelectionElement[] {acModel.itemId()
					, acModel.deleted(), acModel.configHashCode()};
		}
		
		return null;
	}
	
	protected ISelectionElement[] getCaseSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			// Selects the step test case's item id, numeric id and external id. This is the same
			// triple that marshal builds a CaseInfo from on a cache miss.
			return new ISelectionElement[]{tsModel.steps().vTestCase().itemId(),
					tsModel.steps().vTestCase().testCase().id(),
					tsModel.steps().vTestCase().testCase().externalId()};
		}
		
		return null;
	}
	
	protected ISelectionElement[] getScriptSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			// Selects item id, id, external id, script type, revision and snapshot flag for each
			// step script. These cover the fields marshal fills into a ScriptInfo when fetching.
			return new ISelectionElement[]{tsModel.steps().vScript().itemId(),
										   tsModel.steps().vScript().executionScript().id(),
										   tsModel.steps().vScript().executionScript().externalId(),
										   tsModel.steps().vScript().executionScript().scriptType(),
										   tsModel.steps().vScript().revision(),
										   tsModel.steps().vScript().snapshot()
										   };
		}
		return null;
	}
	
	/**
	 * Creator columns come from the suite's originator through the superclass layout.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		if(model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().originator();
			return super.getCreatorSelectionElements(contributorModel);
		}
		
		return null;
	}
	
	/**
	 * Joins the suite-owner selection and the step-owner selection into one column list, in that
	 * order. createContributorInfo relies on that order when it reads the second contributor from
	 * the later columns.
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		if(model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().owner();
			
			ISelectionElement[] suiteOwnerElems = super.getOwnerSelectionElements(contributorModel);
			
			contributorModel = ((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).steps().owner();
			
			ISelectionElement[] stepOwnerElems = super.getOwnerSelectionElements(contributorModel);
			
			List<ISelectionElement> selectionElems = new ArrayList<ISelectionElement>();
			
			for(ISelectionElement elem : suiteOwnerElems) {
				selectionElems.add(elem);
			}
			
			for(ISelectionElement elem : stepOwnerElems) {
				selectionElems.add(elem);
			}
			
			return selectionElems.toArray(new ISelectionElement[0]);
		}
		
		return null;
	}
	
	/**
	 * Category columns come from the suite's collections model through the superclass layout.
	 */
	@Override
	protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
		if(model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseCategoryQueryModel.ManyCategoryQueryModel catModel = 
				((BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model).testSuite().collections();
			
			return super.getCategorySelectionElements(catModel);
		}
		
		return null;
	}
	
	protected ISelectionElement[] getPlanSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel) {
			BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel vtpModel = (BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel)model;
			
			// The columns are the plan version's item id, then the plan's id and external id,
			// which marshal casts to ItemInfo entries in the plan map.
			return new ISelectionElement[] {vtpModel.itemId(), vtpModel.testPlan().id() , vtpModel.testPlan().externalId()};
		}
		
		return null;
	}
	
	protected ISelectionElement[] getCellSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel) {
			BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel tsModel = (BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel)model;
			// Selects the test cell's item id, internal id and external id, the same triple
			// marshal uses when it fetches the cell directly.
			return new ISelectionElement[]{tsModel.testSuite().testCell().itemId(),
										   tsModel.testSuite().testCell().internalId(),
										   tsModel.testSuite().testCell().externalId()};
		}
		
		return null;
	}
	
	/**
	 * Prefetched configuration details: its item id, deleted flag and config hash code. When
	 * assertions are enabled, the constructor requires a non-null item id and a positive hash
	 * code.
	 */
	public class AssetConfigInfo extends ItemInfo {
		/**
		 * The -1 and false defaults are always replaced by the constructor arguments.
		 */
		public int configHashCode = -1;
		public boolean deleted = false;
		
		public AssetConfigInfo(UUID itemId, boolean deleted,int configHashCode) {
			assert (itemId != null);
			assert (configHashCode > 0);
			
			this.itemId = itemId;
			this.configHashCode = configHashCode;
			this.deleted = deleted;
		}
	}
}
