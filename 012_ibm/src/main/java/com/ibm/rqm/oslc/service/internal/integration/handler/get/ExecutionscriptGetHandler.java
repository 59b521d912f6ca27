/*
 * Serves execution scripts to the integration REST layer, both as single items and as paged query
 * results. marshal turns one versioned script into an Executionscript JAXB object. It fills each
 * property only when the fields filter is null or selects it, and with abbreviate set it fills
 * only identifier, title, description and updated. handlePrefetch batches lookups of contributors,
 * custom attributes, categories and datapool record selection criteria for a page of scripts into
 * a per-type cache, which marshal later reads through uri.getCachedItem. The createInfo,
 * getPredicate and selection-element overrides supply the queries behind those prefetches.
 * runPagedQuery and getItem locate the scripts, and getPredicateBindingMap maps request field
 * paths to query predicates once for all instances.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rqm.common.StateHandle;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.execution.service.integration.jaxb.util.TestscriptStepUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ItemIdPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemsPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ReferencingIntegrationServiceUriDeserializer;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.rqm.keyword.common.model.query.BaseKeywordQueryModel;
import com.ibm.rqm.oslc.xml.build.ExecutionScriptBuildManager;
import com.ibm.rqm.oslc.xml.build.JaxbPojoBuildManagerFactory;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteria;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteriaHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IRemoteExecutionScript;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.links.LinkEndpoints;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseRemoteExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.model.query.BaseCalmRequirementQueryModel;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.ExecutionScriptStep;
import com.ibm.rqm.xml.bind.Executionscript;
import com.ibm.rqm.xml.bind.InputParameter;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Snapshot;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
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
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler for versioned execution script handles. It implements the rich-text producer contract
 * only to report that these scripts contribute no rich-text elements.
 */
public class ExecutionscriptGetHandler extends AbstractProcessEnableGetHandler<Executionscript> implements
		IRichTextProducer<IVersionedExecutionScriptHandle> {

	/**
	 * Assigned in activate and cleared in deactivate, so marshal may only run while the component
	 * is active; otherwise the build manager call dereferences null.
	 */
	private JaxbPojoBuildManagerFactory buildManagerFactory;

	/**
	 * Static and shared by every handler instance; getPredicateBindingMap builds it on first use
	 * under a class lock. The volatile read lets later callers skip the lock once the reference is
	 * set.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	final String MANUAL_TYPE = "Manual"; //$NON-NLS-1$
	
	/* human readable name of the property*/
	private static final String PROPERTY_RESLINKRECORDSELCRI = "ResourceLinkRecordSelectionCriteria"; //$NON-NLS-1$

	public ExecutionscriptGetHandler() {
		super();
	}

	/**
	 * The build manager factory is taken only after the superclass has activated, so services
	 * obtained through getService are available from here on.
	 */
	@Override
	protected void activate() {
		super.activate();
		buildManagerFactory = JaxbPojoBuildManagerFactory.INSTANCE;
	}

	/**
	 * The factory reference is dropped before the superclass tears down, mirroring the order used
	 * in activate.
	 */
	@Override
	protected void deactivate() {
		buildManagerFactory = null;
		super.deactivate();
	}

	/**
	 * Cache entry for one datapool record selection criteria: UUID strings of its datapool and
	 * datapool variable, plus the record value to match. createDataPoolSelectionCriteriaInfo
	 * builds these from prefetch rows, and marshal builds one in memory when nothing was
	 * prefetched for a script.
	 */
	private class DataPoolSelectionCriteriaInfo extends ItemInfo {
		public String dataPoolItemId = null;
		public String dataPoolVariableItemId = null;
		public String value = null;

		/**
		 * The asserts document that all three values are required, but they are checked only when
		 * the JVM runs with assertions enabled.
		 */
		public DataPoolSelectionCriteriaInfo(String dataPoolItemId,
				String dataPoolVariableItemId, String value) {
			super();
			assert (dataPoolItemId != null);
			assert (dataPoolVariableItemId != null);
			assert (value != null);
			this.dataPoolItemId = dataPoolItemId;
			this.dataPoolVariableItemId = dataPoolVariableItemId;
			this.value = value;
		}
	}
	
	
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// Double-checked creation: the unlocked test avoids synchronizing on every call, and the
		// second test inside the lock stops two threads that both saw null from building the map
		// twice.
		if (predicateBindingMap == null) {
			synchronized (ExecutionscriptGetHandler.class) {
				if (predicateBindingMap == null) {
					// Every binding below starts from the versioned execution script root model,
					// so each path is relative to the item that runPagedQuery selects.
					BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel executionScriptQueryModel = BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT;
					
					IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
					IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
					
					IContributorService contributorService = (IContributorService) getService(IContributorService.class);
					IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);

					IQueryService queryService= (IQueryService) getService(IQueryService.class);
					
					// The three category queries are each parameterized by string arguments and
					// all restricted to category types scoped to manual execution scripts.
					BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
					// Matches categories by their category type name; it backs the category/@term
					// binding.
					IItemQuery categoryTypeItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
					categoryTypeItemQuery.distinct();

					// Matches categories by category name alone; it backs the single-value form of
					// the category/@value binding.
					IItemQuery categoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
					categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
					categoryItemQuery.distinct();
					
					// Matches by category name and category type name together, in that argument
					// order, for the compound form of category/@value.
					IItemQuery compoundCategoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
					compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.newStringArg())._and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))._and(categoryQueryModel.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
					compoundCategoryItemQuery.distinct();
					
					predicateBindingMap = new HashMap<String,IPredicateBinding>();
					predicateBindingMap.put("title", new StringPredicateBinding(executionScriptQueryModel.executionScript().name())); //$NON-NLS-1$
					// An alias is resolved through the script's process area to its project area
					// via the alias service, while the href variant below goes through the
					// versioned item's own process area and takes an item OID URI.
					predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(executionScriptQueryModel.executionScript().processArea().projectArea(), new ProjectAreaAliasDeserializer(projectAliasService))); //$NON-NLS-1$
					predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(executionScriptQueryModel.processArea().projectArea(), new ItemOidUriDeserializer())); //$NON-NLS-1$
					// Creator and owner each accept either a bare contributor id or a resource
					// URI; for the URI form ItemNameUriDeserializer wraps the same contributor id
					// deserializer.
					predicateBindingMap.put("creator", new SingleItemPredicateBinding(executionScriptQueryModel.executionScript().originator(), new ContributorIdDeserializer((contributorService)))); //$NON-NLS-1$
					predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding(executionScriptQueryModel.executionScript().originator(), new ItemNameUriDeserializer(new ContributorIdDeserializer((contributorService))))); //$NON-NLS-1$
					predicateBindingMap.put("owner", new SingleItemPredicateBinding(executionScriptQueryModel.executionScript().owner(), new ContributorIdDeserializer((contributorService)))); //$NON-NLS-1$
					predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(executionScriptQueryModel.executionScript().owner(), new ItemNameUriDeserializer(new ContributorIdDeserializer((contributorService))))); //$NON-NLS-1$
					// Date bindings compare against the script's creation and modification
					// timestamps; "updated" maps to modified, matching what marshal emits for that
					// field.
					predicateBindingMap.put("creationDate", new DateTimePredicateBinding(executionScriptQueryModel.executionScript().creationDate())); //$NON-NLS-1$
					predicateBindingMap.put("updated", new DateTimePredicateBinding(executionScriptQueryModel.executionScript().modified())); //$NON-NLS-1$
					predicateBindingMap.put("state", new StringPredicateBinding(executionScriptQueryModel.executionScript().state())); //$NON-NLS-1$
					predicateBindingMap.put("locked", new BooleanPredicateBinding(executionScriptQueryModel.executionScript().locked())); //$NON-NLS-1$
					// Test case and test suite filters select scripts referenced from the given
					// artifact URI. The string arrays passed to the deserializer name the
					// reference properties it follows from that artifact.
					predicateBindingMap.put("testcase/@href", new SingleItemsPredicateBinding(executionScriptQueryModel, new ReferencingIntegrationServiceUriDeserializer(integrationService,repositoryItemService, new String[]{"vScripts"}))); //$NON-NLS-1$
					predicateBindingMap.put("testsuite/@href", new SingleItemsPredicateBinding(executionScriptQueryModel, new ReferencingIntegrationServiceUriDeserializer(integrationService,repositoryItemService, new String[]{"steps","vScript"}))); //$NON-NLS-1$
					// Copy lineage filters compare item ids, after the integration URI given in
					// the request has been deserialized to an item.
					predicateBindingMap.put("copiedFrom/@href", new ItemIdPredicateBinding(executionScriptQueryModel.copiedFrom().itemId(), new IntegrationServiceUriDeserializer(integrationService))); //$NON-NLS-1$
					predicateBindingMap.put("copiedRoot/@href", new ItemIdPredicateBinding(executionScriptQueryModel.copiedRoot().itemId(), new IntegrationServiceUriDeserializer(integrationService))); //$NON-NLS-1$

					// category/@term filters on the script's many-valued category collection using
					// ids returned by the category type query.
					predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(executionScriptQueryModel.executionScript().collections(), new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));//$NON-NLS-1$
					// category/@value can be given with or without a type; the compound
					// deserializer uses the plain name query or the name-plus-type query
					// accordingly.
					predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(executionScriptQueryModel.executionScript().collections(), new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));//$NON-NLS-1$
				}
			}
		}
		return predicateBindingMap;
	}
	
	/**
	 * Runs one batched prefetch per property over all handles of a page and keys each resulting
	 * map by item type, so marshal can look items up by UUID instead of fetching them one by one.
	 */
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException {
		if (!abbreviate) {
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			// Creators and owners land in one contributor map; putAll merges the owner results in,
			// and a contributor present in both simply maps to the same info again.
			Map<UUID, ItemInfo> contributorMap = prefetch(handles,BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, "Creator"); //$NON-NLS-1$
			contributorMap.putAll(prefetch(handles, BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT,"Owner")); //$NON-NLS-1$
			cacheMap.put(IContributor.ITEM_TYPE, contributorMap);
			cacheMap.put(ICustomAttribute.ITEM_TYPE, prefetch(handles,BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, "CustomAttributes")); //$NON-NLS-1$
			cacheMap.put(CUSTOMATTRIBUTEVALUE_ITEMTYPE, prefetch(handles,BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, "CustomAttributeValue")); //$NON-NLS-1$
			cacheMap.put(ICategory.ITEM_TYPE, prefetch(handles, BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT,"Category")); //$NON-NLS-1$
			// This prefetch is routed through the PROPERTY_RESLINKRECORDSELCRI overrides,
			// producing DataPoolSelectionCriteriaInfo entries keyed by criteria item id.
			cacheMap.put(IDatapoolRecordSelectionCriteria.ITEM_TYPE, prefetch(handles,BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, PROPERTY_RESLINKRECORDSELCRI));
			return cacheMap;
		} 
		// Abbreviated output uses none of these caches, so no queries run; the returned map is
		// immutable.
		return Collections.emptyMap();
	}

	/**
	 * Retrieves the identifier or oslc resource uri
	 * @param uri - integration url key data
	 * @param item - the item to get the identifier data
	 * @return - the identifier string (oslc resource uri or OSLC identifier)
	 * @throws TeamRepositoryException
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// OSLC links requests get an OSLC resource URI for the item; all other requests get an
		// integration service identifier built from the script's external or internal id.
		if (uri.isOslcLinksRequest()) {
			return createOslcURI(uri.getProjectAreaHandle(), item).toString();
		}
		// The identifier needs both the versioned item (for snapshot revision) and its parent
		// execution script (for ids), so the parent is looked up here.
		IVersionedExecutionScript versionedExecutionScript = (IVersionedExecutionScript) item;
		IExecutionScriptService scriptService = (IExecutionScriptService) getService(IExecutionScriptService.class);
		IExecutionScript executionScript = scriptService.getExecutionScriptByHandle(versionedExecutionScript);
		return buildIdentifier(uri, executionScript, versionedExecutionScript);
	}

	/**
	 * Loads the versioned script and its parent execution script, then fills the JAXB object
	 * property by property. Non-abbreviated output adds copy lineage, people, state, steps or
	 * remote details, datapool data, categories, tasks and signatures. Cached prefetch results are
	 * preferred, and each cached lookup falls back to a direct repository fetch on a miss.
	 */
	@Override
	protected Executionscript marshal(IItemHandle item,
			IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IExecutionScriptService scriptService = (IExecutionScriptService) getService(IExecutionScriptService.class);
		IWorkflowService workflowService = (IWorkflowService) getService(IWorkflowService.class);
		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
		IProcessServerService processSvc = (IProcessServerService) getService(IProcessServerService.class);
	

		IVersionedExecutionScript vScript = null;
		IExecutionScript script = null;

		IVersionedExecutionScriptHandle vScriptHandle = (IVersionedExecutionScriptHandle) item;
		// A handle that already carries full state is used directly, which saves a repository
		// round trip.
		if(vScriptHandle.hasFullState()){
			vScript = (IVersionedExecutionScript)vScriptHandle.getFullState();
		} else {
			vScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, vScriptHandle);
		}
		script = scriptService.getExecutionScriptByHandle(vScriptHandle);		
		ExecutionScriptBuildManager buildManager = buildManagerFactory.newExecutionScriptBuildManager(fields, integrationService);
		// Copy lineage is emitted only when the source project area can be resolved; a script with
		// no copy origin, or whose source cannot be found, gets neither element.
		if(!abbreviate){
			IProjectAreaHandle sourceProjectArea = getProjectArea(vScript.getCopiedFrom(),itemService);
			if(sourceProjectArea != null){
				buildManager.setCopiedFrom((IVersionedExecutionScriptHandle)vScript.getCopiedFrom(), sourceProjectArea);
			}
			sourceProjectArea = getProjectArea(vScript.getCopiedRoot(),itemService);
			if(sourceProjectArea != null){
				buildManager.setCopiedRoot((IVersionedExecutionScriptHandle)vScript.getCopiedRoot(), sourceProjectArea);
			}
		}

		Executionscript jaxbExecutionScript = buildManager.getJaxbPojo();

		// Throughout marshal a null fields filter means every property is selected.
		if (fields == null || fields.select("identifier")) { //$NON-NLS-1$
			jaxbExecutionScript.setIdentifier(resolveIdentifierProperty(uri, vScript));
		}

		if (fields == null || fields.select("title")) { //$NON-NLS-1$
			jaxbExecutionScript.setTitle(script.getName());
		}

		if (fields == null || fields.select("description")) { //$NON-NLS-1$
			jaxbExecutionScript.setDescription(script.getDescription());
		}

		if (fields == null || fields.select("updated")) { //$NON-NLS-1$
			Date modified = script.modified();
			// A missing modification date leaves updated unset rather than writing an empty value.
			if (modified != null) {
				jaxbExecutionScript.setUpdated(Util.getGregorianCalendar(modified, uri.isEtlMode()));
			}
		}

		if (!abbreviate) {

			// Snapshot details come from the versioned item itself (its own name, description,
			// revision and date), not from the live script, and only snapshot versions get them.
			if ((fields == null || fields.select("snapshot")) //$NON-NLS-1$
					&& vScript.isSnapshot()) {
				Snapshot snapshot = new Snapshot();
				snapshot.setTitle(vScript.getName());
				snapshot.setDescription(vScript.getDescription());
				snapshot.setRevision(vScript.getRevision());
				snapshot.setUpdated(Util.getGregorianCalendar(vScript.modified(), uri.isEtlMode()));
				jaxbExecutionScript.setSnapshot(snapshot);
			}

			// A team-area element is produced only when the owning process area is a team area;
			// scripts owned directly by a project area get none.
			if ((fields == null || fields.select("team-area")) //$NON-NLS-1$
					&& script.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
				TeamArea teamArea = new TeamArea();
				String teamAreaUri = processSvc.getURIForProcessArea(script.getProcessArea());
				teamArea.setUrl(teamAreaUri);
				jaxbExecutionScript.setTeamArea(teamArea);
			}

			if (fields == null || fields.select("webId")) { //$NON-NLS-1$
				jaxbExecutionScript.setWebId(script.getId());
			}

			if (fields == null || fields.select("creationDate")) { //$NON-NLS-1$
				jaxbExecutionScript.setCreationDate(Util.getGregorianCalendar( script.getCreationDate(), uri.isEtlMode()));
			}

			if (fields == null || fields.select("creator")) { //$NON-NLS-1$
				// For creator the prefetched contributor info is preferred. On a cache miss the
				// contributor is fetched, and if that fetch also yields null no creator element is
				// written.
				IContributorHandle originatorHandle = script.getOriginator();
				if (originatorHandle != null) {
					ContributorInfo originatorInfo =  uri.getCachedItem(originatorHandle);
					if(originatorInfo != null){
						Creator creator = new Creator();
						creator.setContent(originatorInfo.userId);
						// The resource URI may come back null, in which case the creator carries
						// only its user id text.
						URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService) getService(IServerDescriptionService.class), originatorHandle, originatorInfo.userId);
						creator.setResource(contributorUri == null? null : contributorUri.toString());
						jaxbExecutionScript.setCreator(creator);		
					}else {
						IContributor originator =  (IContributor) RepositoryUtils.fetchItem(itemService, script.getOriginator(),null);
						if (originator != null) {
							Creator creator = new Creator();
							creator.setContent(originator.getUserId());
							creator.setResource(getContributorURI(originator));
							jaxbExecutionScript.setCreator(creator);
						}
				    }	
				}
								
			}

			if (fields == null || fields.select("owner")) { //$NON-NLS-1$
				jaxbExecutionScript.setOwner(utilGetJazzUser(uri, itemService, script.getOwner()));
			}

			if (fields == null || fields.select("state")) { //$NON-NLS-1$
				State state = new State();
				// The content is always the raw state string; the resource URI is added only when
				// the workflow service recognises that state for the test script workflow of the
				// request's project area.
				StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(),IWorkflowService.WorkflowType.TESTSCRIPT.name(), script.getState());
				if (stateInfo != null) {
					String resourceURI = integrationService.createProcessResourceURI(uri.getProjectAreaHandle(), IntegrationFrameworkConstants.ProcessResourceType.workflowstate, new String[] { stateInfo.getWorkflowId(), stateInfo.getId() });
					state.setResource(resourceURI);
				}
				state.setContent(script.getState());
				jaxbExecutionScript.setState(state);
			}
			if (fields == null || fields.select("type")) { //$NON-NLS-1$

				// The stored script type may be an id or a name; the service resolves either, and
				// the emitted value is always the type's name.
				jaxbExecutionScript.setType(scriptService.getTypeByIdOrName(uri.getProjectAreaHandle(), script.getScriptType()).getName());
			}
			if (fields == null || fields.select("locked")) { //$NON-NLS-1$
				jaxbExecutionScript.setLocked(script.isLocked());
			}

			
			if (fields == null || fields.select("variables")) { //$NON-NLS-1$
				jaxbExecutionScript.setVariables(com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.toJaxbVariables(script.getVariableMap()));
			}
			if (fields == null || fields.select("includeBuiltInVars")) { //$NON-NLS-1$
				jaxbExecutionScript.setIncludeBuiltInVars(script.isIncludeBuiltInVars());
			}
			if (fields == null || fields.select("approvals")) { //$NON-NLS-1$
				IApprovalService approvalService = (IApprovalService) getService(IApprovalService.class);

				Approvals jaxbApprovals = getJaxbApprovals(itemService, approvalService, vScript, uri, script.getOwner());
				if (jaxbApprovals != null){
					jaxbExecutionScript.setApprovals(jaxbApprovals);
				}
			}
			// Steps are only produced for non-remote scripts, which the cast below treats as
			// manual scripts; runPagedQuery limits results to manual and remote script types. A
			// request flagged as no-steps suppresses them.
			if ((fields == null || fields.select("steps")) && !uri.isNoSteps() && !isRemoteScript(script)) { //$NON-NLS-1$
				IManualExecutionScript manualscript = (IManualExecutionScript) script;
				boolean relateRequirement = false;
				// Linked requirements are attached to steps only for non-draft requests that ask
				// for CALM links.
				if (! uri.isDraft()) {
					if ((fields == null || fields.select("steps")) && uri.isCalmLinksRequest()) { //$NON-NLS-1$
						relateRequirement = true;
					}
				}
				jaxbExecutionScript.setSteps(extractSteps(uri, manualscript, vScript, relateRequirement));
			}
			if (fields == null || fields.select("datapool")) { //$NON-NLS-1$
				jaxbExecutionScript.setDatapool(extractDatapool(uri, script));
			}

			if (fields == null || fields.select("customAttributes")) { //$NON-NLS-1$
				CustomAttributes cAttributes = null;
				// Both maps come from handlePrefetch and are absent when that prefetch did not
				// run.
				Map<UUID, ItemInfo> customAttributesMap = (Map<UUID, ItemInfo>) uri.getPrefetchCache().get(ICustomAttribute.ITEM_TYPE);
				Map<UUID, ItemInfo> customAttributeValueMap = (Map<UUID, ItemInfo>) uri.getPrefetchCache().get(CUSTOMATTRIBUTEVALUE_ITEMTYPE); 
				// Snapshots and scripts without prefetched attributes read custom attributes
				// directly; only live scripts with a prefetch cache use the batched path.
				if (!vScript.isSnapshot()  && customAttributesMap != null) {
					cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributesByPrefetch(itemService, 
							customAttributesMap, customAttributeValueMap, 
							script, uri.isEtlMode());
				}else {
					cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(itemService,script, uri.isEtlMode());
				}
				// An element with no attributes is omitted instead of being written empty.
				if (cAttributes.getCustomAttribute().size() > 0) {
					jaxbExecutionScript.setCustomAttributes(cAttributes);
				}
			}

			if (fields == null || fields.select("category")) { //$NON-NLS-1$
				// Iterates over an array copy of the category collection rather than the
				// collection itself.
				for (ICategoryHandle categoryHandle : script.getCollections().toArray(new ICategoryHandle[ script.getCollections().size()])) {
					if (categoryHandle != null) {
						CatInfo cat = uri.getCachedItem(categoryHandle);
						// On a cache miss the category and its type are fetched, and the category
						// is skipped at once if either is archived, so archived categories never
						// reach the output by either path.
						if(cat == null){ // if not cached query resolve
							ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
							ICategoryType type = (ICategoryType) RepositoryUtils.fetchItem(itemService, category.getCategoryType(), IRepositoryItemService.COMPLETE);
							if(category.isArchived() || type.isArchived() ) continue;
							cat = new CatInfo(this, category.getName(), type.getName(), type.getItemId().getUuidValue(), category.isArchived() || type.isArchived(), category.getExternalId());
						}
						if(cat!=null && !cat.isArchived){
							Executionscript.Category categoryJaxb = new Executionscript.Category();
							categoryJaxb.setTerm(cat.typeName);
							categoryJaxb.setValue(cat.name);
							jaxbExecutionScript.getCategory().add(categoryJaxb);
						}

					}
				}
			}

			if (fields == null || fields.select("recordselectioncriteria")){ //$NON-NLS-1$
				IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
				Recordselectioncriteria jaxbrsCriteria = new Recordselectioncriteria();
				// Scripts without selection criteria produce no criteria element at all.
				IDatapoolRecordSelectionCriteriaHandle  drsHandle = script.getDatapoolRecordSelectionCriteria();
				if(drsHandle !=null){
					DataPoolSelectionCriteriaInfo pdscInfo = uri.getCachedItem(drsHandle);
					IDatapoolRecordSelectionCriteria query = null;
					// Without a prefetched entry the full criteria item is fetched and its
					// datapool id, variable id and value are copied into an in-memory info, so the
					// code below reads one shape either way.
					if (pdscInfo == null) {
						//No pre-fetched data. Fetch item info from repository and build
						//pdscInfo in-memory
						query = (IDatapoolRecordSelectionCriteria) RepositoryUtils.fetchItem(rSvc, drsHandle);
						pdscInfo = new DataPoolSelectionCriteriaInfo(
								query.getDatapool().getItemId()
								.getUuidValue(), query
								.getDatapoolVariable().getItemId()
								.getUuidValue(), query.getValue());
					}
					// The column name below needs the criteria's datapool variable handle. When
					// the info came from the prefetch cache, query is still null, so only that one
					// property is fetched.
					if (query == null) {
						// fetch only the datapool variable of the criteria
						query = (IDatapoolRecordSelectionCriteria) RepositoryUtils
								.fetchItem(rSvc, drsHandle, new String[] { PlanningPackage.eINSTANCE
										.getDatapoolRecordSelectionCriteria_DatapoolVariable()
										.getName() });
					}
					//Now fetch the datapool artifact associated to this execution script
					//and build the DatapoolSelectionCriteria JAXB from the record in
					//pdscInfo pre-fetched/in-memory variable.
					IDatapoolRestService.ParamsGetDatapool datapoolGetParams = new IDatapoolRestService.ParamsGetDatapool();
					// Datapools are looked up by their link to this script's item UUID, the same
					// lookup extractDatapool uses.
					datapoolGetParams.linkedTestScriptUUID = script.getItemId().getUuidValue();
					
					// The fetch is timed only so its duration can be written to the performance
					// log when detail logging is on.
					long startF = System.currentTimeMillis();
					IDatapool[] datapools = ((IDatapoolRestService)getService(IDatapoolRestService.class)).getDatapools(datapoolGetParams);
					
					if (PerfLog.isDetailEnabled()) {
						PerfLog.logDetail(uri.getResourceType(),
								"TestscriptGetHandler.extractDatapool_fetch", System.currentTimeMillis() - startF); //$NON-NLS-1$
					}					
					// Only the first linked datapool is considered. A criteria is emitted only if
					// its datapool id equals that datapool's id and its variable is one of that
					// datapool's variables; otherwise nothing is added.
					if (datapools != null && datapools.length>0) {
						IDatapool datapool = datapools[0];
						String datapoolItemId = datapool.getItemId().getUuidValue();
						String drsDatapoolItemId = pdscInfo.dataPoolItemId;
						//Proceed only if datapool artifact has a valid UUID and that matches
						// the datapool item id pre-fetched (associated with pdsc record)
						if (datapoolItemId != null && drsDatapoolItemId != null
								&& datapoolItemId.equals(drsDatapoolItemId)) {
							String columnName = PlanningRestUtil
									.getDatapoolvariableName(rSvc, query.getDatapoolVariable());
							//Now we need to lookup datapool.getVariables and identify the column that
							//matches pdsc's associated data pool variable
							List<IDatapoolVariableHandle> dpColumns = datapool.getVariables();
							// Example: criteria on datapool A, variable V, value "x"; the first
							// linked datapool is A with variables [U, V]. Index 0 does not match,
							// index 1 does, so one element with V's column name and value "x" is
							// added and the loop stops.
							for (int i = 0; i < dpColumns.size(); i++) {
								String variableItemId = pdscInfo.dataPoolVariableItemId;
								if (dpColumns.get(i).getItemId().getUuidValue().equals(variableItemId)){
									jaxbrsCriteria.setColumnName(columnName);
									jaxbrsCriteria.setValue(pdscInfo.value);
									jaxbExecutionScript.getRecordselectioncriteria().add(jaxbrsCriteria);
									break;
								}
							}
						}
					}
				}

			}

			if ((fields == null || fields.select("tasks")) && vScript != null) { //$NON-NLS-1$
				// Task links are resolved through the work item handler, and the request fails
				// outright if that handler is not registered.
				IURIHandler<?> workitemHandler = integrationService.getHandler("workitem", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
				if (workitemHandler == null) {
					throw new TeamRepositoryException("required URI Handler not found "); //$NON-NLS-1$
				}
				List<Executionscript.Task> tasks = jaxbExecutionScript.getTask();
				// Finds related-script links where this versioned script is the target, so each
				// link's source reference is the task.
				Collection<ILink> executionscriptLinkCollection = scriptService.findLinks(vScript, LinkEndpoints.RELATED_SCRIPT.getLinkType(), ITestArtifactCommon.EndpointType.TARGET);
				for ( ILink executionscriptLink : executionscriptLinkCollection ) {
					IReference taskReference = executionscriptLink.getSourceRef();
					// Item references are emitted only when they resolve to work items, with an
					// href taken from the work item's named location under the public repository
					// URL.
					if ( taskReference.isItemReference() ) {
						IItemHandle taskHandle = (IItemHandle)taskReference.resolve();
						try {
							if ( taskHandle.getItemType().equals(IWorkItem.ITEM_TYPE) ) {
								IWorkItem task = (IWorkItem) RepositoryUtils.fetchItem(itemService, taskHandle);
								Executionscript.Task taskJaxb = new Executionscript.Task();
								taskJaxb.setHref(Location.namedLocation(task, getPublicRepositoryURL()).toString());
								tasks.add(taskJaxb);
							}
						} catch (TeamRepositoryException e) {
							log.error("An error was caught tring to access the task external id.  This task will be skipped.", e); //$NON-NLS-1$
							continue;
						}	    
					}
					else {    	
						// URI references (tasks held outside this repository) are included only
						// for CALM links requests, carrying the link comment as summary and rel
						// "trackedBy"; otherwise they are dropped with a trace message.
						if ( uri.isCalmLinksRequest() && taskReference.isURIReference() ) {
							Executionscript.Task taskJaxb = new Executionscript.Task();
							taskJaxb.setHref(taskReference.createURI().toString());
							taskJaxb.setSummary(taskReference.getComment());
							taskJaxb.setRel("trackedBy"); //$NON-NLS-1$
							tasks.add(taskJaxb);
						}
						else {
							if ( log.isTraceEnabled() ){
								log.trace(new StringBuilder("task for link ").append(executionscriptLink.getLinkTypeId()).append(" is not included in the response due to missing calmlinks parameter").toString()); //$NON-NLS-1$
							}
							continue;
						}
					}
				}
			}
			// Remote details are built for every remote script, even when the fields filter
			// selects none of them, because setRemote below is unconditional.
			if(isRemoteScript(script)){
				IRemoteExecutionScript remoteScript = (IRemoteExecutionScript)script;
				Executionscript.Remote remote = new Executionscript.Remote();
				if(fields == null || fields.select("shareprefix")){ //$NON-NLS-1$
					remote.setShareprefix(remoteScript.getSharePrefix());
				}
				if(fields == null || fields.select("relativepath")){ //$NON-NLS-1$
					remote.setRelativepath(remoteScript.getRelativePath());
				}
				if(fields == null || fields.select("fullpath") ){ //$NON-NLS-1$
					remote.setFullpath(remoteScript.getFullPath());
				}
				if(fields == null || fields.select("manageadapter")){ //$NON-NLS-1$
					remote.setManageadapter(remoteScript.isManagedByAdapter());
				}
				if(fields == null || fields.select("adapterid")){ //$NON-NLS-1$
					remote.setAdapterid(remoteScript.getAdapterId());
				} 
				// The favorite machine is read once and used only for the labresource element.
				LabResourceHandle machineHandle = remoteScript.getFavoriteMachine();
				if(fields == null || fields.select("labresource")){ //$NON-NLS-1$
					if(machineHandle != null){
						IURIHandler<?> labResourceGetHandler = ((IIntegrationService) getService(IIntegrationService.class)).getHandler("labresource", "GET");  //$NON-NLS-1$//$NON-NLS-2$
						Executionscript.Remote.Labresource labResJaxb = new Executionscript.Remote.Labresource();
						// The lab resource handler's external id is tried first; when it yields
						// null, an internal-id form is built instead.
						String id = labResourceGetHandler.getExternalId(machineHandle, false);
						try {
							if( id == null){
								List<IItemHandle> handles = new ArrayList<IItemHandle>();
								handles.add(remoteScript.getItemHandle());
								// This prefetch covers only this one script and uses the lab
								// resource predicate and selection elements defined below,
								// yielding the machine's internal id keyed by machine UUID.
								Map<UUID,ItemInfo> lrMap = prefetch(handles, BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel.ROOT, "LabResource"); //$NON-NLS-1$
								ItemInfo lrInfo = lrMap.get(machineHandle.getItemId());
								if( lrInfo == null){
									IItem labResourceItem = RepositoryUtils.fetchItem(itemService, machineHandle);
									// When the prefetch finds nothing, the internal id is read by
									// reflection through a getInternalId method on the fetched
									// item and parsed as an int.
									Method m = labResourceItem.getClass().getMethod("getInternalId");  //$NON-NLS-1$
									id = m.invoke(labResourceItem).toString();
									lrInfo = new ItemInfo(labResourceItem.getItemId(), Integer.parseInt(id), null);
								}
								// Example: an internal id of 42 gives the IRI prefix followed by
								// "labresource:42".
								StringBuilder internalId = new StringBuilder(getIRIPrefix());
								internalId.append("labresource");   //$NON-NLS-1$
								internalId.append(":"); //$NON-NLS-1$
								internalId.append(lrInfo.id);
								id = internalId.toString();
							} 
						} catch (Exception e) {
							log.warn(new StringBuilder("Cannot determine externalId of Lab resource ").append(machineHandle != null ? machineHandle.getItemId().getUuidValue() : null).toString(), e); //$NON-NLS-1$
						}
						IIntegrationServiceURI labUri = uri.resolve("labresource", id);  //$NON-NLS-1$
						labResJaxb.setHref(labUri.toString());
						remote.setLabresource(labResJaxb);
					}
				}
				//now extracting properties
				List<IPropertyEntry> properties =  remoteScript.getProperties();
				Iterator<IPropertyEntry> iter;
				if(properties!= null &&  properties.size() > 0){
					
					// Each remote property becomes a DOM element named by its key, appended to the
					// remote element's open content list; documentBuilder is inherited from the
					// superclass.
					Document doc = documentBuilder.newDocument();
					iter = properties.iterator();
					while(iter.hasNext()){
						IPropertyEntry property = iter.next();
						String nsuri = property.getPropertyType();
						// A property type that is null or contains no "http" is not treated as a
						// namespace, and a fixed default namespace URI is used instead.
						if(nsuri == null || nsuri.indexOf("http") < 0) { //$NON-NLS-1$
							nsuri = "http://galbenia.net/xmlns/alm/qm/remotescript/v0.1/";  //$NON-NLS-1$
						}
						String propertyKey = property.getKey();
						// skip properties that are not selected by the fields filter
						if (fields !=null && !fields.select(propertyKey)){
							continue;
						}
						Element propertyType = doc.createElementNS(nsuri, propertyKey);
						propertyType.setTextContent(property.getValue());
						remote.getAny().add(propertyType);
					}
				}
				if(fields == null || fields.select("inputParameter")){ //$NON-NLS-1$
					// Each input parameter becomes a name/value pair in the remote element, in the
					// key set's iteration order.
					Map<String, IVariableValue> inputParamMap = remoteScript.getInputParameters();
					Set<String> inputParamKeys = inputParamMap.keySet();
					for(String key: inputParamKeys){
						InputParameter jaxbinputParam = new InputParameter();
						jaxbinputParam.setName(key);
						jaxbinputParam.setValue(inputParamMap.get(key).getValue());
						remote.getInputParameter().add(jaxbinputParam);
					}
				}
				jaxbExecutionScript.setRemote(remote);
			}
			if (fields == null || fields.select("esignatures")) { //$NON-NLS-1$
				Esignatures esignatures =
						utilGetEsignatureElements(uri, itemService, script.getESignatureRecords());
				// Signatures are attached only when at least one record exists.
				if (esignatures != null && esignatures.getEsignature() != null && esignatures.getEsignature().size() > 0 ){
					jaxbExecutionScript.setEsignatures(esignatures);
				}
			}
		}

	

		return jaxbExecutionScript;
	}

	/**
	 * Builds a single item query over versioned execution scripts and returns its first page.
	 * Filter arguments are appended to parameters as predicates are added, and all of them are
	 * passed to the query together at the end.
	 */
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields)
					throws TeamRepositoryException {

		long start = System.currentTimeMillis();

		IQueryService qSvc = (IQueryService) getService(IQueryService.class);

		String dateStr = requestHeaders.get("modifiedSince"); //$NON-NLS-1$

		BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel queryModel = BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);

		List<Object> parameters = new ArrayList<Object>();

		// A null predicate means the request resolved to no project area, and an empty page is
		// returned without querying.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.executionScript().processArea().projectArea());
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		//This change of predicate restricts the Execution Scripts returned.
		predicate = predicate
				._and(queryModel.executionScript().id()._isNull()._not())
				._and(queryModel.executionScript()._isTypeOf(IManualExecutionScript.ITEM_TYPE)
						._or(queryModel.executionScript()._isTypeOf(IRemoteExecutionScript.ITEM_TYPE)));
		// Snapshot and archived versions are excluded unless the caller asks for them.
		if (!includeSnapshot) {
			predicate = predicate._and(queryModel.snapshot()._isFalse());
		}
		if (!includeArchived) {
			predicate = predicate._and(queryModel.archived()._isFalse());
		}
		// modifiedSince is a strictly-after comparison, so a script modified exactly at that
		// instant is not returned.
		if (dateStr != null) {
			try {
				Date date = Util.parseDate(dateStr);
				predicate = predicate._and(queryModel.modified()._gt(date));
			}
			catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: "+dateStr, e); //$NON-NLS-1$
				throw e;
			}
		}

		// Field filters from the request are resolved through getPredicateBindingMap and may add
		// further arguments to parameters.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel, queryModel.executionScript().processArea().projectArea());
		// distinct removes duplicate rows that joins through many-valued paths, such as
		// categories, can produce.
		query.distinct();

		// maxPageSize caps the first page; later pages are fetched by the caller through the page
		// token.
		IItemQueryPage page = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		if (PerfLog.isDetailEnabled()) {
			PerfLog.logDetail(iuri.getResourceType(), "TestscriptGetHandler.runPagedQuery", System.currentTimeMillis() - start); //$NON-NLS-1$
		}

		return page;
	}

	/**
	 * Execution scripts contribute no rich-text elements, so the list is always empty and
	 * immutable.
	 */
	@Override
	public List<Element> getRichTextElements(IVersionedExecutionScriptHandle itemHandle, boolean isEtlMode,
			Long richtextMaxLengthOverwrite) throws TeamRepositoryException {
		// execution scripts provide no rich text elements
		return Collections.emptyList();
	}

	/**
	 * Looks up a script by internal id first, else by external id, then optionally switches to a
	 * specific revision. The internal-id path may return null when no script matches, while the
	 * external-id path throws ItemNotFoundException.
	 */
	public IItemHandle getItem(IIntegrationServiceURI uri)
			throws TeamRepositoryException {

		IExecutionScriptService executionScriptService = (IExecutionScriptService) getService(IExecutionScriptService.class);

		IVersionedExecutionScript vScript = null;

		if (uri.hasInternalId()) {
			// The internal id must be numeric; Integer.valueOf throws NumberFormatException
			// otherwise.
			vScript = executionScriptService.findExecutionScriptWithIdAsVersionable(Integer.valueOf(uri.getInternalId()), uri.isIncludeArchived(), uri.getProjectArea());
		}
		else if (uri.hasId()) {
			IVersionedExecutionScript[] vScripts = executionScriptService.findAllExecutionScriptByExternalId(uri.getId(), uri.isIncludeArchived(), uri.getProjectArea());
			// External ids must be unique within the lookup scope; more than one match is an error
			// rather than an arbitrary pick.
			if (vScripts.length > 1) {
				throw new TeamRepositoryException("more than one execution scripts with id "+uri.getId()+" are found "); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (vScripts.length == 1) {
				// The single match is replaced by its working copy.
				vScript = (IVersionedExecutionScript) vScripts[0].getWorkingCopy();
			}
			else {
				throw new ItemNotFoundException("no execution script with id "+uri.getId()+" is found "); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else {
			throw new TeamRepositoryException("execution script must have id "); //$NON-NLS-1$
		}
		// A revision in the URI replaces the found version with that numbered version of the same
		// execution script; the revision must parse as an int.
		if (vScript != null && uri.getRevision() != null) {
			vScript = executionScriptService.findExecutionScriptVersion(vScript.getExecutionScript(), Integer.parseInt(uri.getRevision()), uri.isIncludeArchived(), uri.getProjectArea());
		}
		return vScript;

	}

	/**
	 * An external id is used when one is set and non-blank. Otherwise the id is the IRI prefix,
	 * the URI prefix, ":" and the numeric script id; for example id 17 gives the IRI prefix and
	 * URI prefix followed by ":17". Snapshots also carry their revision in the identifier.
	 */
	private String buildIdentifier(IIntegrationServiceURI uri, IExecutionScript executionscript,
			IVersionedExecutionScript vscript) throws TeamRepositoryException {
		String id = executionscript.getExternalId();
		if (id == null || id.trim().length() == 0) {
			id = this.getIRIPrefix();
			id += this.getURIPrefix();
			id += ":"; //$NON-NLS-1$
			id += executionscript.getId();
		}
		IIntegrationServiceURI identifier = uri.resolve("executionscript", id); //$NON-NLS-1$
		if (vscript.isSnapshot()) {
			identifier.setRevision(String.valueOf(vscript.getRevision()));
		}
		return identifier.toString(true);

	}

	/**
	 * Returns a reference to the first datapool linked to the given script.
	 *
	 * @param uri
	 * @param scriptHandle
	 * @return the datapool reference, or null if no datapool is linked
	 * @throws TeamRepositoryException
	 */
	private Executionscript.Datapool extractDatapool(IIntegrationServiceURI uri, IExecutionScriptHandle scriptHandle) throws TeamRepositoryException {

		// Only datapools linked to this script's item UUID are returned by the datapool service.
		IDatapoolRestService.ParamsGetDatapool datapoolGetParams = new IDatapoolRestService.ParamsGetDatapool();
		datapoolGetParams.linkedTestScriptUUID = scriptHandle.getItemId().getUuidValue();
		
		long startF = System.currentTimeMillis();
		/* returns data pools */
		IDatapool[] datapools = ((IDatapoolRestService)getService(IDatapoolRestService.class)).getDatapools(datapoolGetParams);
		if (PerfLog.isDetailEnabled()) {
			PerfLog.logDetail(uri.getResourceType(),
					"ExecutionscriptGetHandler.extractDatapool_fetch", System.currentTimeMillis() - startF); //$NON-NLS-1$
		}
		// Only the first datapool is referenced. The href is the public repository URL, the
		// integration resources path, the project alias, "/datapool/" and the datapool's external
		// id.
		if (datapools != null && datapools.length>0) {
			IDatapool datapool = datapools[0];
			Executionscript.Datapool datapoolJaxb = new Executionscript.Datapool();
			String datapoolHref = (new StringBuilder(String.valueOf(getPublicRepositoryURL()))).append("service/com.ibm.rqm.integration.service.IIntegrationService/resources/").append(uri.getProjectAlias()). //$NON-NLS-1$
					append("/datapool/").append(datapool.getExternalId()).toString();
			datapoolJaxb.setHref(datapoolHref);
			return datapoolJaxb;
		}
		// With no linked datapool, null is returned and marshal passes it straight to the setter.
		return null;
	}

	/**
	 * @param script
	 * @return true if script is a remote execution script, false otherwise
	 */
	private boolean isRemoteScript(IExecutionScript script) {
		/*
		 * Remote scripts are distinguished by their specific class.
		 */ 
		return script instanceof IRemoteExecutionScript;
	}

	/**
	 * @param script
	 * @return Steps JAXB object with all step data on the testscript
	 */
	private Executionscript.Steps extractSteps(IIntegrationServiceURI uri,
			IManualExecutionScript script, IVersionedExecutionScript vScript, boolean relateRequirement)
					throws TeamRepositoryException {

		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		Executionscript.Steps steps = new Executionscript.Steps();

		List<IExecutionElement2> elementList = getElements(script);

		long richtextMaxLength = getRichtextMaxLength(uri);

	    ILinkServiceLibrary linkService = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
	    IRepositoryItemService itemService = (IRepositoryItemService) super.getService(IRepositoryItemService.class);

		Map<IItemHandle, ExecutionScriptStep> keywordHandleStepMap = new HashMap<IItemHandle, ExecutionScriptStep>();
		Map<ExecutionScriptStep, List<IItemHandle>> attachHandlesByStep = new HashMap<ExecutionScriptStep, List<IItemHandle>>();
		Map<ExecutionScriptStep, List<IItemHandle>> reqHandlesByStep = new HashMap<ExecutionScriptStep, List<IItemHandle>>();
		Map<ExecutionScriptStep, List<IReference>> refsByStep = new HashMap<ExecutionScriptStep, List<IReference>>();
		for (IExecutionElement2 element : elementList){
			ExecutionScriptStep stepJaxb = new ExecutionScriptStep();
			IItemHandle  itemHandle = element.getKeyword();

			String stepId  = element.getItemId().getUuidValue();
			// When the request URI already names the script by id it is reused as is; otherwise
			// the script's external id, or the generated prefix-and-number id, is appended so each
			// step's about URL points at this script.
			String artifactUrl = uri.toString();

			if(uri.hasId() || uri.hasInternalId()){
			} else{
				if(script.getExternalId() != null && script.getExternalId().trim().length() >0){
					artifactUrl += "/"+script.getExternalId(); //$NON-NLS-1$
				} else {
					artifactUrl += "/" + this.getIRIPrefix() + this.getURIPrefix() + ":" + script.getId(); //$NON-NLS-1$
				}
			}
			// The about URL ends in "?step=" followed by the element's UUID, which is unique per
			// element.
			stepJaxb.setAbout(artifactUrl+ "?step=" +  stepId); //$NON-NLS-1$
			// Steps without a keyword carry their own summary, description and expected result;
			// keyword steps get a link to the keyword instead.
			if (itemHandle == null){
				// The summary is unescaped twice: first general escapes, then escaped Unicode
				// sequences.
				String summary = CommonUtils.unescape(element.getSummary());
				summary=CommonUtils.unEscapeUnicode(summary);
				stepJaxb.setTitle(summary);
				IContent description = element.getContent();
				// Content over the rich-text size limit is omitted entirely rather than truncated
				// here; content within the limit may still be shortened by createRichtext to
				// richtextMaxLength.
				if (description != null && isWithinRichtextSizeLimit(description.getRawLength(), uri)){
                   String  descriptionString = fromIContent(description);
                   descriptionString= TestscriptStepUtils.unEscapeAll(descriptionString);
				    try {
					     Richtext richtext = createRichtext(descriptionString.getBytes("UTF-8"), "UTF-8", uri.isStripRichTextTags(), richtextMaxLength); //$NON-NLS-1$ //$NON-NLS-2$
			    	     stepJaxb.setDescription(richtext);
				        } catch (UnsupportedEncodingException e) {
				    	throw new TeamRepositoryException(e);
				       }
			     }
				IContent expectedResult = element.getExpectedResult();
				if (expectedResult != null && isWithinRichtextSizeLimit(expectedResult.getRawLength(), uri)){
                       String  expectedResultString = fromIContent(expectedResult);
                       expectedResultString = TestscriptStepUtils.unEscapeAll(expectedResultString);
				        try {
					         Richtext richtext = createRichtext(expectedResultString.getBytes("UTF-8"), "UTF-8", uri.isStripRichTextTags(), richtextMaxLength); //$NON-NLS-1$ //$NON-NLS-2$
					         stepJaxb.setExpectedResult(richtext);
				      } catch (UnsupportedEncodingException e) {
					    throw new TeamRepositoryException(e);
				           }
			         }
			}
			else {
				// The step's keyword handle is re-created as a keyword-typed handle from the same
				// item id, so the prefetch below can query the keyword model.
				IKeywordHandle keyHandle = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(itemHandle.getItemId(), null);
				//And make sure the keyword exists
				if (itemSvc.itemExists(keyHandle)) {
					keywordHandleStepMap.put(keyHandle, stepJaxb);
				}
			}
			// The step type is the element type's last dot-separated segment; with no dot,
			// lastIndexOf returns -1 and the whole string is kept.
			stepJaxb.setType(element.getElementType().substring(element.getElementType().lastIndexOf(".") + 1)); //$NON-NLS-1$
			stepJaxb.setComment(element.getComment());
			List<IAttachmentHandle> attachments = element.getAttachments();
			Iterator<IAttachmentHandle> iterator = attachments.iterator();
			// Attachment handles are copied into a list typed for the prefetch call, which takes
			// item handles.
			List<IItemHandle> attachHandles = new ArrayList<IItemHandle>();
			while(iterator.hasNext()){
			IAttachmentHandle attachmentH = iterator.next();
			attachHandles.add(attachmentH);
			}
			attachHandlesByStep.put(stepJaxb, attachHandles);
			
			if(relateRequirement){
				// A positive revision is treated as a snapshot. Live steps find requirement links
				// from the element handle, while snapshot steps use the element's state id and a
				// separate snapshot link type.
				boolean isSnapshot = (vScript.getRevision()>0);
				List<ILink> existingCalmReqLinks=null;
				/* find the calm requirements for this test step */
				if(!isSnapshot){
					existingCalmReqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep", (IItemHandle)element.getItemHandle(), linkService); //$NON-NLS-1$
				 } else {
					StateHandle fakeHandle = new StateHandle(element.getStateId(), IExecutionElement2.ITEM_TYPE);
					existingCalmReqLinks =  Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep.for.snapshot", fakeHandle, linkService);	 //$NON-NLS-1$
				}
				 List<IItemHandle> reqHandles = new ArrayList<IItemHandle>();
				 List<IReference> refs = new ArrayList<IReference>();
				 for(ILink link: existingCalmReqLinks){
					 IReference target = link.getTargetRef();
					 // Only item references are kept. reqHandles and refs are filled in step, so
					 // the same index in both lists refers to the same link, which the requirement
					 // pass relies on.
					 if(!target.isURIReference()) {
						 IItemHandle requirementHandle = (IItemHandle)link.getTargetRef().resolve();
						 reqHandles.add(requirementHandle);
						 refs.add(target);
					 }
				 }
	
				reqHandlesByStep.put(stepJaxb, reqHandles);
				refsByStep.put(stepJaxb, refs);
			}
			List<ExecutionScriptStep> stepsStep  = steps.getStep();
			// The index is the step count before adding, so the first step is 1.
			stepJaxb.setStepIndex(stepsStep.size()+1);
			stepsStep.add(stepJaxb);

		}
		if(keywordHandleStepMap != null && !keywordHandleStepMap.isEmpty()){
			// All keyword handles are prefetched in one query and each result is looked up by
			// keyword UUID.
			Map<UUID, ItemInfo> kwMap = prefetch(new ArrayList<IItemHandle>(keywordHandleStepMap.keySet()), BaseKeywordQueryModel.KeywordQueryModel.ROOT, "Keyword");  //$NON-NLS-1$
			for(IItemHandle kwHandle : keywordHandleStepMap.keySet()){
				// Existence is checked again here, just before the keyword is read.
				if (itemSvc.itemExists(kwHandle)) {
					ExecutionScriptStep stepJaxb  = keywordHandleStepMap.get(kwHandle);
					ItemInfo kwInfo = kwMap.get(kwHandle.getItemId());
					if(kwInfo == null){
						IKeyword keyword = (IKeyword) RepositoryUtils.fetchItem(itemSvc, kwHandle, IRepositoryItemService.COMPLETE);
						kwInfo = new ItemInfo(keyword.getItemId(), keyword.getId(), keyword.getExternalId());
					}
					String keywordId = kwInfo.externalId;
					
					// A keyword without an external id is referenced as the IRI prefix followed by
					// "keyword:" and its numeric id.
					if(!RestUtils.isParameterSet(keywordId)) {
						keywordId = new StringBuilder(String.valueOf(this.getIRIPrefix())).append("keyword").append(":").append(kwInfo.id).toString(); //$NON-NLS-1$ //$NON-NLS-2$
					}
					try {
						String keywordHref= uri.resolve("keyword", keywordId).toString(); //$NON-NLS-1$
						ExecutionScriptStep.Link link = new ExecutionScriptStep.Link();
						link.setHref(keywordHref);
						stepJaxb.setLink(link);
					}
					catch (IntegrationServiceURIException e) {
						LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_INTEGRATION_SERVICE_URI_ERROR", //$NON-NLS-1$ //$NON-NLS-2$
								new Object[] {e.getMessage()});
					}
				}

			}

		}
		if(attachHandlesByStep != null && !attachHandlesByStep.isEmpty()){
			List<IItemHandle> allAttachHandles = new ArrayList<IItemHandle>();
			for(ExecutionScriptStep stepJaxb : attachHandlesByStep.keySet()){
				allAttachHandles.addAll(attachHandlesByStep.get(stepJaxb));
			}
			// The attachment prefetch runs only when at least one step has an attachment.
			if(allAttachHandles.size() > 0){
				Map<UUID, ItemInfo> attachMap = prefetch(allAttachHandles, BaseAttachmentQueryModel.AttachmentQueryModel.ROOT, "Attachment"); //$NON-NLS-1$
				if(attachMap != null){
					for(ExecutionScriptStep stepJaxb : attachHandlesByStep.keySet()){
						List<IItemHandle> attachHandles = attachHandlesByStep.get(stepJaxb);
						for(IItemHandle attachHandle: attachHandles){
							// Cache misses fetch the attachment directly; only its numeric id is
							// needed for the href.
							AttachmentInfo attachInfo = (AttachmentInfo) attachMap.get(attachHandle.getItemId());
							if(attachInfo == null){
								IAttachment attachment =  (IAttachment)RepositoryUtils.fetchItem(itemSvc, attachHandle);
								attachInfo = new AttachmentInfo(this, attachment.getItemId().getUuidValue(), attachment.getId(), null);
							}
							try {
								ExecutionScriptStep.Attachment stepAttachment =  new ExecutionScriptStep.Attachment();
								// Attachment hrefs always use the internal-id form, the IRI prefix
								// followed by "attachment:" and the number, even when the
								// attachment might have another identifier.
								String href = uri.resolve("attachment", this.getIRIPrefix()+"attachment"+":"+attachInfo.id).toString(); //$NON-NLS-1$ //$NON-NLS-2$
								stepAttachment.setHref(href);
								stepJaxb.getAttachment().add(stepAttachment);
							} catch(IntegrationServiceURIException e){
								LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_INTEGRATION_SERVICE_URI_ERROR", //$NON-NLS-1$ //$NON-NLS-2$
										new Object[] {e.getMessage()});
							}

						}
					}

				}
			}

		}

		if(reqHandlesByStep != null && !reqHandlesByStep.isEmpty()){
			List<IItemHandle> allReqHandles = new ArrayList<IItemHandle>();
			for(ExecutionScriptStep stepJaxb : reqHandlesByStep.keySet()){
				allReqHandles.addAll(reqHandlesByStep.get(stepJaxb));
			}
			// One requirement prefetch covers the links of every step.
			Map<UUID, ItemInfo> calmReqMap = prefetch(allReqHandles, BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT, "CalmRequirement");  //$NON-NLS-1$
			if( calmReqMap != null){
				for(ExecutionScriptStep stepJaxb : reqHandlesByStep.keySet()){
					List<IItemHandle> reqHandles = reqHandlesByStep.get(stepJaxb);
					List<IReference> refs = refsByStep.get(stepJaxb);
					for( IItemHandle reqHandle : reqHandles){
						CalmReqInfo reqInfo = (CalmReqInfo) calmReqMap.get(reqHandle.getItemId());
						// On a cache miss the requirement is used only when it belongs to the
						// request's project area; requirements from other project areas are then
						// skipped.
						if(reqInfo == null){
							ICalmRequirement calmReq = (ICalmRequirement) RepositoryUtils.fetchItem(itemService, reqHandle);
							if (calmReq.getProjectArea().getItemId().getUuidValue().equals(uri.getProjectArea().getItemId().getUuidValue())) {
								reqInfo= new CalmReqInfo(this, calmReq.getCalmLink(),calmReq.isRestAccessible());
							}
							   	
						}
						if(reqInfo != null){
							ExecutionScriptStep.Requirement requirement = new ExecutionScriptStep.Requirement();
							// The link comment is found through the handle's position in
							// reqHandles, which lines up with refs by construction.
							IReference target = refs.get(reqHandles.indexOf(reqHandle));
							requirement.setSummary(target.getComment());
							requirement.setHref(reqInfo.calmLink);
							stepJaxb.getRequirement().add(requirement);
						}
					}
				}
			}
		}
		return steps;
	}


	/**
	 * @param script
	 * @return all elements (steps) in a manual script
	 */
	private List<IExecutionElement2> getElements(IManualExecutionScript script) throws TeamRepositoryException{

		List<IExecutionElement2> elements = new ArrayList<IExecutionElement2>();

		IExecutionElement2Service ee2Svc = (IExecutionElement2Service) getService(IExecutionElement2Service.class);

		IManualExecutionScriptStepLookupService lookupSvc = (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class);
		IManualExecutionScriptStepLookup lookup = lookupSvc.findScriptStepLookupByScript_StateId(script, script.getStateId());
		List<IExecutionElement2Helper> helpers = lookup.getElement2Helpers();

		for ( IExecutionElement2Helper helper : helpers ) {
			IExecutionElement2 element = ee2Svc.getExecutionElement2State(helper);
			elements.add(element);
		}
		return elements;
	}

	/**
	 *  Resolve external ID without fully resolving the object.
	 */
	public String getExternalId(IItemHandle itemHandle, boolean getIfArchived) throws TeamRepositoryException {

		IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);

		// Get the versioned execution script
		IVersionedExecutionScript vExeScript;
		if(itemHandle.hasFullState()) vExeScript = (IVersionedExecutionScript) itemHandle.getFullState();
		else vExeScript = (IVersionedExecutionScript)RepositoryUtils.fetchItem(repoService, itemHandle);
		if(vExeScript.isArchived() && !getIfArchived)return null;

		// Get the Execution Script
		IExecutionScript exeScript = (IExecutionScript)RepositoryUtils.fetchItem(repoService,
				vExeScript.getExecutionScript(), new String[] {"externalId","id"}); //$NON-NLS-1$ //$NON-NLS-2$
		// A blank or missing external id falls back to the same prefix, URI prefix, ":" and number
		// form that buildIdentifier uses.
		if (exeScript.getExternalId() == null || exeScript.getExternalId().trim().length() == 0) {
			return new StringBuilder(String.valueOf(this.getIRIPrefix())).append(this.getURIPrefix()).append(":").append(exeScript.getId()).toString(); //$NON-NLS-1$
		}
		return exeScript.getExternalId();

	}

	@Override
	protected Map<UUID, ItemInfo> createInfo (IQueryModel model, IQueryService qrySvc, 
			IDataQueryPage dPage, String prefetchProp) throws TeamRepositoryException { 
		// Datapool criteria rows have a layout of their own, so they are turned into info here;
		// every other prefetch property goes to the superclass.
		if (prefetchProp.equals(PROPERTY_RESLINKRECORDSELCRI  )) {
			return createDataPoolSelectionCriteriaInfo(model, qrySvc, dPage);
		}
		return super.createInfo(model, qrySvc, dPage, prefetchProp);
	}
	
	/**
	 * Turns each row into a DataPoolSelectionCriteriaInfo keyed by criteria item id, the key
	 * marshal uses for its cache lookup. Columns 0 to 3 follow the order of
	 * getDataPoolSelectionCriteriaSelectionElements: criteria id, datapool id, variable id, value.
	 * A repeated criteria id overwrites the earlier entry.
	 */
	private Map<UUID, ItemInfo> createDataPoolSelectionCriteriaInfo (
			IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) 
			throws TeamRepositoryException { 

		Map<UUID, ItemInfo> dpscMap = new HashMap<UUID, ItemInfo>();

		while (true) {
			for (int i = 0; i < dPage.getSize(); i++) {
				IDataRow row = dPage.getRow(i);
				UUID itemId = (UUID) row.getUUID(0);
				String dpItemId = row.getUUID(1).getUuidValue();
				String dpVarItemId = row.getUUID(2).getUuidValue();
				String value = row.getString(3);
				dpscMap.put(itemId, new DataPoolSelectionCriteriaInfo(dpItemId,dpVarItemId, value));
			}
			// Later pages are fetched 512 rows at a time through the page token until hasNext is
			// false.
			if (dPage.hasNext()) {
				dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(), 512);
			}
			else {
				break;
			}
		}
		return dpscMap;
	}
	@Override
	protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry,  String prefetchProp, List<Object> queryParams) { 
		// Datapool criteria use their own predicate; other properties are left to the superclass.
		if (prefetchProp.equals(PROPERTY_RESLINKRECORDSELCRI )) {
			return getDataPoolSelectionCriteriaPredicate(handles, dQry, model, queryParams);
		}
		return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);
	}


	/**
	 * Builds an IN-list test on the criteria item id path from the handles' ids, appending the
	 * bound values to queryParams. Any other model yields null.
	 */
	private IPredicate getDataPoolSelectionCriteriaPredicate(List<IItemHandle> handles, 
			IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) model;
			IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(vesModel.executionScript()
					.datapoolRecordSelectionCriteria().itemId(), handles, queryParams, dQry);
			return predicate;
		}
		return null;
	}



	/**
	 * Narrows the superclass contributor predicate to non-archived script versions; a non-matching
	 * model yields null.
	 */
	@Override
	protected IPredicate getContributorPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			IPredicate predicate= super.getContributorPredicate(handles, dQry, model, queryParams);
			if (predicate != null) {
				BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model;
				predicate=predicate._and(vesModel.archived()._isFalse());
			}
			return predicate;
		}
		return null;
	}



	/**
	 * Excludes archived script versions and archived custom attribute definitions, so archived
	 * attributes never reach the prefetch cache.
	 */
	@Override
	protected IPredicate getCustomAttributesPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			IPredicate predicate= super.getCustomAttributesPredicate(handles, dQry, model, queryParams);
			if (predicate != null) {
				BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model;		
				predicate=predicate._and(vesModel.archived()._isFalse())._and(vesModel.executionScript().customAttributes().archived()._isFalse());
			}
			return predicate;
		}
		return null;
	}


	/**
	 * Selects non-archived versions among the handles that have at least one extension value of
	 * any of the eight kinds; scripts without extensions contribute no rows.
	 */
	protected IPredicate getCustomAttributeValuePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		IPredicate predicate=null;
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) model;
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(vesModel.itemId(), handles, queryParams,dQry);
			predicate= vesModel.archived()._isFalse()
				._and(inListPredicate)
				._and(vesModel.executionScript().stringExtensions().key()._isNull()._not()
				._or(vesModel.executionScript().mediumStringExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().intExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().timestampExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().bigDecimalExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().booleanExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().largeStringExtensions().key()._isNull()._not())
				._or(vesModel.executionScript().longExtensions().key()._isNull()._not()));
		}
		return predicate;
	}

	/**
	 * Matches only non-archived remote scripts among the handles that have a favorite machine,
	 * which marshal's lab resource lookup needs.
	 */
	protected IPredicate getLabResourcePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
		if (model instanceof BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel) {
			BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel resModel =  	(BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel)model;   
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(resModel.itemId(), handles, queryParams,dQry);
			IPredicate predicate = resModel.archived()._isFalse()._and(inListPredicate)
					._and(resModel.favoriteMachine().itemId()._isNull()._not());
			return predicate;
		}
		return null;
	}
	
	/**
	 * Datapool criteria supply their own column list; every other property uses the superclass's.
	 */
	@Override
	protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {
		if (prefetchProp.equals(PROPERTY_RESLINKRECORDSELCRI )) {
			return getDataPoolSelectionCriteriaSelectionElements(model);
		}
		return super.getSelectionElements(model, prefetchProp);
	}



	/**
	 * The order of these four columns is the row layout read by
	 * createDataPoolSelectionCriteriaInfo, so changing one requires changing the other.
	 */
	private ISelectionElement[] getDataPoolSelectionCriteriaSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model;
			return new ISelectionElement[] {
					vesModel.executionScript().datapoolRecordSelectionCriteria().itemId(),
					vesModel.executionScript().datapoolRecordSelectionCriteria().datapool().itemId(),
					vesModel.executionScript().datapoolRecordSelectionCriteria().datapoolVariable().itemId(),
					vesModel.executionScript().datapoolRecordSelectionCriteria().value()
			};
		}
		return null;
	}


	/**
	 * Reuses the superclass's contributor columns, rooted at the script's originator path.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model).executionScript().originator();
			return super.getCreatorSelectionElements(contributorModel);
		}
		return null;
	}

	/**
	 * Same as for creators, rooted at the owner path.
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model).executionScript().owner();
			return super.getOwnerSelectionElements(contributorModel);
		}
		return null;
	}

	/**
	 * Reuses the superclass's category columns on the script's category collection.
	 */
	@Override
	protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseCategoryQueryModel.ManyCategoryQueryModel catModel = ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model).executionScript().collections();
			return super.getCategorySelectionElements(catModel);
		}
		return null;
	}

	/**
	 * Reuses the superclass's custom attribute columns on the script's attribute collection.
	 */
	@Override
	protected ISelectionElement[] getCustomAttributesSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel attributeModel = ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model).executionScript().customAttributes();
			return super.getCustomAttributesSelectionElements(attributeModel);
		}
		return null;
	}

	/**
	 * Key and value columns for each extension kind, except large strings, which select only the
	 * key, followed by the script's item id. This order is the row layout the custom attribute
	 * value prefetch reads back.
	 */
	protected ISelectionElement[] getCustomAttributeValueSelectionElements(IQueryModel model) {
		if (model instanceof BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) {
			BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel vesModel = (BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel)model;
			return new ISelectionElement[] { vesModel.executionScript().stringExtensions().key(), vesModel.executionScript().stringExtensions().value(),
					vesModel.executionScript().mediumStringExtensions().key(), vesModel.executionScript().mediumStringExtensions().value(),
					vesModel.executionScript().intExtensions().key(), vesModel.executionScript().intExtensions().value(),
					vesModel.executionScript().timestampExtensions().key(), vesModel.executionScript().timestampExtensions().value(),
					vesModel.executionScript().bigDecimalExtensions().key(), vesModel.executionScript().bigDecimalExtensions().value(),
					vesModel.executionScript().booleanExtensions().key(), vesModel.executionScript().booleanExtensions().value(),
					vesModel.executionScript().largeStringExtensions().key(),
					vesModel.executionScript().longExtensions().key(), vesModel.executionScript().longExtensions().value(),
					vesModel.executionScript().itemId()
			};
		}
		return null;
	}

	/**
	 * Machine item id and internal id; marshal uses the internal id to build the lab resource
	 * reference.
	 */
	protected ISelectionElement[] getLabResourceSelectionElements(IQueryModel model) {
		if (model instanceof BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel) {
			BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel resModel = (BaseRemoteExecutionScriptQueryModel.RemoteExecutionScriptQueryModel)model;
			return new ISelectionElement[] { resModel.favoriteMachine().itemId(), resModel.favoriteMachine().internalId()};
		}
		return null;
	}
	
	/**
	 * Versioned execution scripts are the items this handler marshals and queries.
	 */
	public IItemType getItemType() {
		return IVersionedExecutionScript.ITEM_TYPE;
	}

	/**
	 * Builds the fragment "&subAction=viewTestScript&id=" followed by the script's numeric id, for
	 * example id 17 gives "...&id=17". The handle is cast to a full versioned script, so callers
	 * must pass an item, not a bare handle.
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		IExecutionScriptService executionScriptService = (IExecutionScriptService) getService(IExecutionScriptService.class);
		IExecutionScript executionScript = executionScriptService.getExecutionScriptByHandle((IVersionedExecutionScript)itemHandle);
		StringBuffer subAction = new StringBuffer();
		subAction.append("&subAction=viewTestScript&id="); //$NON-NLS-1$
		subAction.append(executionScript.getId());
		return subAction.toString();
	}
}
