/*
 * Serves read requests for manual test scripts: it turns a request URI into a versioned execution
 * script, builds a Testscript JAXB object from it, and runs filtered, paged queries over versioned
 * scripts. marshal loads the versioned script and its execution script, then fills each field that
 * the fields selection allows, where a null selection means every field. Steps come from
 * extractSteps, which converts execution elements into Step objects and then resolves keyword
 * links and attachment links in batched prefetches. Two pieces of state are shared: a static
 * predicate binding map that is built lazily and used by all instances, and a build manager
 * factory that exists only between activate and deactivate. Abbreviated output keeps only the
 * identifier, updated, title and description.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.StateHandle;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableQueryModel.ExecutionVariableQueryModel;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel;
import com.ibm.rqm.execution.service.integration.jaxb.util.TestscriptStepUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants.ProcessResourceType;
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
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ReferencingIntegrationServiceUriDeserializer;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.rqm.keyword.common.model.query.BaseKeywordQueryModel.KeywordQueryModel;
import com.ibm.rqm.oslc.xml.build.JaxbPojoBuildManagerFactory;
import com.ibm.rqm.oslc.xml.build.TestScriptBuildManager;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteria;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteriaHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.links.LinkEndpoints;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel.AttachmentQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel.CategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon.EndpointType;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.IManualExecutionScriptRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.planning.service.utils.ExecutionVariableUtil;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.model.query.BaseCalmRequirementQueryModel.CalmRequirementQueryModel;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.RelatedChangeRequest;
import com.ibm.rqm.xml.bind.Snapshot;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Step;
import com.ibm.rqm.xml.bind.Step.Property;
import com.ibm.rqm.xml.bind.Step.Requirement;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Testscript.Datapool;
import com.ibm.rqm.xml.bind.Testscript.Steps;
import com.ibm.rqm.xml.bind.Testscript.Workitem;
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
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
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
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Handles GET requests for versioned manual test scripts. It also acts as the rich text producer
 * for them, but leaves that work to marshal.
 */
public class TestscriptGetHandler extends AbstractProcessEnableGetHandler<Testscript> 
          implements IRichTextProducer<IVersionedExecutionScriptHandle>{

  /**
   * Shared by every handler instance because it is static. It is built on first use by
   * getPredicateBindingMap. volatile lets the lock-free null check see a reference that another
   * thread assigned.
   */
  private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

  
  /**
   * Set by activate and cleared by deactivate, so marshal only works while the service is active.
   * It creates the build manager that makes the empty Testscript object.
   */
  private JaxbPojoBuildManagerFactory buildManagerFactory;
  
  
  /*
   * (non-Javadoc)
   * @see com.ibm.team.repository.common.service.AbstractService#activate()
   */
  @Override
  protected void activate() {
    // The parent's activation runs first, so the factory is assigned only once the base service is
    // ready.
    super.activate();
    buildManagerFactory = JaxbPojoBuildManagerFactory.INSTANCE;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.repository.common.service.AbstractService#deactivate()
   */
  @Override
  protected void deactivate()
  {
    // Cleared before the parent is deactivated, which reverses the order used in activate.
    buildManagerFactory = null;
    super.deactivate();
  }
  
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// Fast path once the map exists, with no locking.
		if (predicateBindingMap != null) {
			return predicateBindingMap;
		}

		// Locks on the class object because the map is static and shared across instances. The
		// second null check stops a thread that was waiting on the lock from building the map
		// again.
		synchronized (TestscriptGetHandler.class) {
			// double check
			if (predicateBindingMap == null) {
				final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
				IIntegrationService integrationService = getService(IIntegrationService.class);
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IContributorService contributorService = getService(IContributorService.class);
				IProjectAliasService paService = getService(IProjectAliasService.class);
				IQueryService queryService = getService(IQueryService.class);
				final CategoryQueryModel cQM = CategoryQueryModel.ROOT;
				// The query takes one string argument and matches categories whose category type
				// name equals it, limited to types scoped to manual execution scripts. distinct
				// drops duplicate rows.
				final IItemQuery categoryTypeItemQuery = IItemQuery.FACTORY.newInstance(cQM);
				categoryTypeItemQuery.filter(cQM.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())
						._and(cQM.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
				categoryTypeItemQuery.distinct();
				// Same scope as the type query, but the single string argument is compared with
				// the category's own name.
				final IItemQuery categoryItemQuery = IItemQuery.FACTORY.newInstance(cQM);
				categoryItemQuery.filter(cQM.name()._eq(categoryItemQuery.newStringArg())
						._and(cQM.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
				categoryItemQuery.distinct();
				// The first argument created is the category name and the second is the category
				// type name, so values passed to this query must follow that order.
				final IItemQuery compoundCategoryItemQuery = IItemQuery.FACTORY.newInstance(cQM);
				compoundCategoryItemQuery
						.filter(cQM.name()._eq(compoundCategoryItemQuery.newStringArg())
								._and(cQM.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))
								._and(cQM.categoryType().scope()._eq(IManualExecutionScript.ITEM_TYPE.getName())));
				compoundCategoryItemQuery.distinct();
				// The map is assigned here and then filled by the puts below while the lock is
				// still held.
				predicateBindingMap = new HashMap<String, IPredicateBinding>();

				predicateBindingMap.put("title", new StringPredicateBinding(queryModel.executionScript().name()));
				// Two ways to filter by project area: by its alias, resolved through the project
				// alias service, or by an href that names the item.
				predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(queryModel.executionScript()
						.processArea().projectArea(), new ProjectAreaAliasDeserializer(paService)));
				predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(queryModel.executionScript()
						.processArea().projectArea(), new ItemOidUriDeserializer()));
				// creator and owner each accept a plain user id or, with the /@resource suffix, a
				// URI whose name part is resolved to a user id.
				predicateBindingMap.put("creator", new SingleItemPredicateBinding(queryModel
						.executionScript().originator(), new ContributorIdDeserializer(contributorService)));
				predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding(queryModel.executionScript()
						.originator(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
				predicateBindingMap.put("owner", new SingleItemPredicateBinding(queryModel.executionScript()
						.owner(), new ContributorIdDeserializer(contributorService)));
				predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(queryModel.executionScript()
						.owner(), new ItemNameUriDeserializer(new ContributorIdDeserializer(contributorService))));
				// creationDate and updated both bind to date and time attributes: the script's
				// creation date and its modified stamp.
				predicateBindingMap.put("creationDate", new DateTimePredicateBinding(queryModel
						.executionScript().creationDate()));
				predicateBindingMap.put("updated",
						new DateTimePredicateBinding(queryModel.executionScript().modified()));
				predicateBindingMap.put("state", new StringPredicateBinding(queryModel.executionScript()
						.state()));
				predicateBindingMap.put("locked", new BooleanPredicateBinding(queryModel.executionScript().locked()));
				// Filters by the test case an href names, using the referencing deserializer with
				// the path name "vScripts". The testsuite binding below uses "steps" then
				// "vScript" in the same way.
				predicateBindingMap.put("testcase/@href", new SingleItemsPredicateBinding(queryModel,
						new ReferencingIntegrationServiceUriDeserializer(integrationService, itemService, new String[] {
								"vScripts", })));
				predicateBindingMap.put("testsuite/@href", new SingleItemsPredicateBinding(queryModel,
						new ReferencingIntegrationServiceUriDeserializer(integrationService, itemService, new String[] {
								"steps", "vScript"})));
				// category/@term matches scripts whose categories belong to a type with the given
				// name, through the category type query above. category/@value uses both the name
				// query and the compound name-plus-type query.
				predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(queryModel
						.executionScript().collections(), new QueriedStringDeserializer(queryService,
						categoryTypeItemQuery)));
				predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(queryModel
						.executionScript().collections(), new QueriedStringsCompoundDeserializer(queryService,
						categoryItemQuery, compoundCategoryItemQuery)));
				predicateBindingMap.put("customAttributes/customAttribute/name", new StringPredicateBinding(
						queryModel.executionScript().customAttributes().name()));
				// One custom attribute value is compared against the string, medium string,
				// integer and timestamp extension values of the script.
				predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(
						queryModel.executionScript().stringExtensions().value(),
						queryModel.executionScript().mediumStringExtensions().value(), queryModel.executionScript()
								.intExtensions().value(), queryModel.executionScript().timestampExtensions().value()));
				// copiedFrom and copiedRoot take an integration service href, which is
				// deserialized and compared with the item id of the referenced versioned script.
				predicateBindingMap.put("copiedFrom/@href", new ItemIdPredicateBinding(queryModel.copiedFrom().itemId(),
						new IntegrationServiceUriDeserializer(integrationService)));
				predicateBindingMap.put("copiedRoot/@href", new ItemIdPredicateBinding(queryModel.copiedRoot().itemId(),
						new IntegrationServiceUriDeserializer(integrationService)));
			}
		}
		return predicateBindingMap;
	}

  /**
   * For full output, loads the items related to the given scripts in batches: one prefetch per
   * relation. The results are grouped by item type and then by UUID. Abbreviated output needs none
   * of them, so an empty map is returned.
   */
  protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles,
				boolean abbreviate) throws TeamRepositoryException {
		if (!abbreviate) {
			final Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			final Map<UUID, ItemInfo> contributorMap = prefetch(handles, VersionedExecutionScriptQueryModel.ROOT,
					"Creator");
			// Creators and owners are both contributors, so the owner results are merged into the
			// creator map. A person who is both appears once under their UUID.
			contributorMap.putAll(prefetch(handles, VersionedExecutionScriptQueryModel.ROOT, "Owner"));
			cacheMap.put(IContributor.ITEM_TYPE, contributorMap);
			cacheMap.put(ICategory.ITEM_TYPE,
					prefetch(handles, VersionedExecutionScriptQueryModel.ROOT, "Category"));
			cacheMap.put(IExecutionVariable.ITEM_TYPE,
					prefetch(handles, VersionedExecutionScriptQueryModel.ROOT, "ExecutionVariable"));
			cacheMap.put(IExecutionVariableValue.ITEM_TYPE,
					prefetch(handles, VersionedExecutionScriptQueryModel.ROOT, "ExecutionVariableValue"));

			return cacheMap;
		}

		return Collections.emptyMap();
	}  
  
  /**
   * In OSLC links mode the identifier is the OSLC URI of the item within the request's project
   * area. Otherwise it is the identifier built by buildIdentifier from the manual script.
   */
  protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
    if (uri.isOslcLinksRequest()) {
      return createOslcURI(uri.getProjectAreaHandle(), item).toString();
    } else {
      IVersionedExecutionScript versionedExecutionScript = (IVersionedExecutionScript) item;
      IManualExecutionScript executionScript = null;
      // A draft item carries its execution script directly. A stored item is looked up through the
      // execution script service. Both paths cast to the manual script type.
      if (uri.isDraft()) {
        executionScript = (IManualExecutionScript) (versionedExecutionScript).getExecutionScript();
      } else {
        executionScript = (IManualExecutionScript) ((IExecutionScriptService) getService(IExecutionScriptService.class))
        .getExecutionScriptByHandle(versionedExecutionScript);
      }
      return buildIdentifier(uri, executionScript, versionedExecutionScript);
    }
  }
  
  /**
   * Builds the Testscript for one versioned script. Copied-from details go on the build manager's
   * object first. The remaining content is added only when the execution script is manual;
   * otherwise only the build manager's fields are returned. Every field is gated by the fields
   * selection, and almost every field past the title and description is skipped when abbreviate is
   * true.
   */
  @Override
  protected Testscript marshal(IItemHandle item, 
          IIntegrationServiceURI uri, 
          boolean abbreviate,
          IFields fields) throws TeamRepositoryException {
	  IExecutionScriptService scriptService = getService(IExecutionScriptService.class);
	  IRepositoryItemService itemService = super.getService(IRepositoryItemService.class);
	  
	  IProcessServerService processSvc =  getService(IProcessServerService.class);
	  IWorkflowService workflowService = getService(IWorkflowService.class);
	  IIntegrationService integrationService = getService(IIntegrationService.class);
	 
    /*
     * Go fetch the full blown testscript, either item or item handle
     */
    IVersionedExecutionScript vScript = null;
    IExecutionScript script = null;
    Object executionScript;
    // For a draft, the passed item is already the full versioned script. Otherwise it is a handle:
    // its full state is used when present and fetched otherwise.
    if (uri.isDraft()) {
      vScript = (IVersionedExecutionScript) item;
      executionScript = (IManualExecutionScript) vScript.getExecutionScript();
    } else {
      IVersionedExecutionScriptHandle vScriptHandle = (IVersionedExecutionScriptHandle) item;
      vScript = (IVersionedExecutionScript) vScriptHandle.getFullState();
      if (vScript == null) {
        vScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, vScriptHandle);
      }
      // Typed as Object because only the manual script kind gets the full treatment below, at the
      // instanceof check.
      executionScript = scriptService.getExecutionScriptByHandle(vScriptHandle);
    }
           
    if (PerfLog.isDetailEnabled()) {
      long startF = System.currentTimeMillis();
      PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_fetch", (System.currentTimeMillis() - startF));
    }
    
    // The build manager is created per request and owns the JAXB object that getJaxbPojo returns.
    // The copied-from and copied-root setters must run before that call is made.
    TestScriptBuildManager buildManager = buildManagerFactory.newTestScriptBuildManager(fields, integrationService);
    if (!abbreviate) {
      /*
       * Set copied from and copied root source project areas.
       */
      IProjectAreaHandle sourceProjectArea = getProjectArea(vScript.getCopiedFrom(), itemService);
      if (sourceProjectArea != null) {
        buildManager.setCopiedFrom((IVersionedExecutionScriptHandle) vScript.getCopiedFrom(), sourceProjectArea);
      }
      sourceProjectArea = getProjectArea(vScript.getCopiedRoot(), itemService);
      if (sourceProjectArea != null) {
        buildManager.setCopiedRoot((IVersionedExecutionScriptHandle) vScript.getCopiedRoot(), sourceProjectArea);
      }
    }
    
    Testscript testscriptJaxb = buildManager.getJaxbPojo();

    if (executionScript instanceof IManualExecutionScript) {
      long startB = 0;
    if (PerfLog.isDetailEnabled()) {
      startB = System.currentTimeMillis();
    }
    // Attributes
    IManualExecutionScript testscriptJazz = (IManualExecutionScript) executionScript;
    // A null fields object selects everything. Otherwise only the named fields are produced. The
    // same test guards every field below.
    if (fields == null || fields.select("identifier")) {
      testscriptJaxb.setIdentifier(resolveIdentifierProperty(uri, vScript));
    }
    
    if (PerfLog.isDetailEnabled()) {
      long startI = System.currentTimeMillis();
      PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_identifier", (System.currentTimeMillis() - startI));
    }

    // updated comes from the versioned script's modified stamp, not from the execution script. The
    // ETL mode flag is passed on to the calendar conversion.
    if (fields == null || fields.select("updated")) {
      Date modified = vScript.modified();
      if (modified != null) {
        testscriptJaxb.setUpdated(Util.getGregorianCalendar(modified, uri.isEtlMode()));
      }
    }
    if (fields == null || fields.select("title")) {
      testscriptJaxb.setTitle(testscriptJazz.getName());
    }
    if (fields == null || fields.select("description")) {
      testscriptJaxb.setDescription(testscriptJazz.getDescription());
    }

    // Everything from here on is produced only for full, non-abbreviated output.
    if (!abbreviate) {
      if (fields == null || fields.select("snapshot")) {
        // A snapshot reports the versioned script's own name, description, revision and modified
        // date, which are kept separately from the current script values shown as title and
        // description.
        if (vScript.isSnapshot()) {
          Snapshot snapshot = new Snapshot();
          snapshot.setTitle(vScript.getName());
          snapshot.setDescription(vScript.getDescription());
          snapshot.setRevision(vScript.getRevision());
          snapshot.setUpdated(Util.getGregorianCalendar(vScript.modified(), uri.isEtlMode()));
          testscriptJaxb.setSnapshot(snapshot);
        }  
      }
      if (fields == null || fields.select("webId")) {
        testscriptJaxb.setWebId(testscriptJazz.getId());
      }
      
      if (fields == null || fields.select("steps")) {
        // The noSteps request flag can suppress steps even when the steps field is selected. The
        // requirement block further down then builds its own steps if it needs them.
        if (!uri.isNoSteps()) {
          long startS = System.currentTimeMillis();
          testscriptJaxb.setSteps(extractSteps(uri, testscriptJazz));
          if (PerfLog.isDetailEnabled()) {
            PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_steps", (System.currentTimeMillis() - startS));
          }
        }
      }
      
      if (fields == null || fields.select("state")) {
        State state   = new State();
        // State info is looked up by project area, the test script workflow type and the raw state
        // string. The resource URI is set only when that lookup finds the state, while the raw
        // state string is always written as content.
        StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTSCRIPT.name(), testscriptJazz.getState());
        if(stateInfo != null){
          String resourceURI = integrationService.createProcessResourceURI(uri.getProjectAreaHandle(), ProcessResourceType.workflowstate, 
              new String[] {stateInfo.getWorkflowId(), stateInfo.getId()});
           state.setResource(resourceURI);
        }
        state.setContent(testscriptJazz.getState());
        testscriptJaxb.setState(state);
      }
  
      if (fields == null || fields.select("scripttype")) {
        testscriptJaxb.setScripttype(testscriptJazz.getScriptType());
      }
      
      if (fields == null || fields.select("alias")) {                   
        // Boolean.valueOf is false for a missing parameter and for any value other than "true" in
        // any letter case, so aliases appear only when they are asked for.
        if (Boolean.valueOf(uri.getParameter("aliases"))) {
          // add this tests alias
          testscriptJaxb.getAlias().add(createAlias(testscriptJazz.getItemId()));
        }
      }
      
      if (fields == null || fields.select("variables")) {
        // extract the variables
        List<IArtifactExecutionVariable> aevList = testscriptJazz.getExecutionVariables();
        Map<String, IVariableValue> variableMap = testscriptJazz.getVariableMap();
        // Variables are built from the script's declared execution variables together with its
        // name-to-value map.
        testscriptJaxb.setVariables(getJaxbVariableList(aevList, variableMap, itemService, uri));
      }
      
      if (fields == null || fields.select("recordselectioncriteria")) {
        IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
        Recordselectioncriteria jaxbrsCriteria = new Recordselectioncriteria();
        // A criteria entry is written only when all of these hold: the script has selection
        // criteria, at least one datapool is linked to the script, the first linked datapool is
        // the criteria's datapool, and the criteria's variable is one of that datapool's columns.
        IDatapoolRecordSelectionCriteriaHandle drsHandle = testscriptJazz.getDatapoolRecordSelectionCriteria();

        if (drsHandle != null) {
          IDatapoolRecordSelectionCriteria query = (IDatapoolRecordSelectionCriteria) RepositoryUtils.fetchItem(rSvc,
                      drsHandle);
          // If we have datapools, query for our linked datapool uuid
          IDatapoolRestService.ParamsGetDatapool datapoolGetParams = new IDatapoolRestService.ParamsGetDatapool();
          datapoolGetParams.linkedTestScriptUUID = ((IExecutionScript)executionScript).getItemId().getUuidValue();
          long startF = System.currentTimeMillis();
          IDatapool[] datapools = getService(IDatapoolRestService.class).getDatapools(datapoolGetParams);
          if (PerfLog.isDetailEnabled()) {
            PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.extractDatapool_fetch", (System.currentTimeMillis() - startF));
          }
          if (datapools != null && datapools.length > 0) {
            // Only the first linked datapool is considered, as in extractDatapool.
            IDatapool datapool = datapools[0];
            String datapoolItemId = datapool.getItemId().getUuidValue();
            String drsDatapoolItemId = query.getDatapool().getItemId().getUuidValue();
            // If we have a datapool and its the datapool in the criteria and linked to our test script
            if (datapoolItemId != null && drsDatapoolItemId != null
                        && datapoolItemId.equals(drsDatapoolItemId)) {
      
              PlanningRestUtil.getDatapoolvariableName(rSvc, query.getDatapoolVariable());
              List<IDatapoolVariableHandle> dpColumns = datapool.getVariables();
              // Columns are matched by UUID. For example, with columns A and B and criteria on B,
              // the second pass matches and adds one entry holding B's name and the criteria
              // value. break keeps it to at most one entry.
              for (int i = 0; i < dpColumns.size(); i++) {
                // Find the datapool column selected by the criteria
                String variableItemId = query.getDatapoolVariable().getItemId().getUuidValue();
                if (dpColumns.get(i).getItemId().getUuidValue().equals(variableItemId)) {
                  jaxbrsCriteria.setColumnName(PlanningRestUtil.getDatapoolvariableName(rSvc, query
                              .getDatapoolVariable()));
                  jaxbrsCriteria.setValue(query.getValue());
                  testscriptJaxb.getRecordselectioncriteria().add(jaxbrsCriteria);
                  break;
                }
              }
            }
          }
        }
      }
      
      if (fields == null || fields.select("includeBuiltInVars")) {
        testscriptJaxb.setIncludeBuiltInVars(testscriptJazz.isIncludeBuiltInVars());
      }
      if (fields == null || fields.select("datapool")) {
        // The execution script object is also its own handle, so it can be passed where a handle
        // is expected.
        testscriptJaxb.setDatapool(extractDatapool(uri,(IExecutionScriptHandle) executionScript));
      }
      
      if (PerfLog.isDetailEnabled()) {
        long startD = System.currentTimeMillis();
        PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_datapool", (System.currentTimeMillis() - startD));
      }
      
      if (fields == null || fields.select("creator")) {
        IContributorHandle originatorHandle = testscriptJazz.getOriginator();
        if (originatorHandle != null) {
          // On a cache hit, the creator uses the cached user id and a contributor URI from the
          // server description service. On a miss the contributor is fetched; if that fetch
          // returns null, no creator is written.
          final ContributorInfo originatorInfo = (ContributorInfo) uri.getCachedItem(originatorHandle);
          if (originatorInfo != null) {
            Creator creator = new Creator();
            creator.setContent(originatorInfo.userId);

            // Try to resolve the creator uri
            URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService) getService(IServerDescriptionService.class), originatorHandle, originatorInfo.userId);
            creator.setResource(contributorUri == null ? null : contributorUri.toString());
            testscriptJaxb.setCreator(creator);
          } else {
            final IContributor originatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, originatorHandle);
            if (originatorContributor != null) {
              Creator creator = new Creator();
              creator.setResource(getContributorURI(originatorContributor));
              creator.setContent(originatorContributor.getUserId());
              testscriptJaxb.setCreator(creator);
            }
          }
        }
      }
      if (fields == null || fields.select("owner")) {
        testscriptJaxb.setOwner(utilGetJazzUser(uri, itemService, testscriptJazz.getOwner()));
      }
      if (fields == null || fields.select("locked")) {
        testscriptJaxb.setLocked(testscriptJazz.isLocked());
      }
      if (fields == null || fields.select("approvals")) {
        IApprovalService approvalService = getService(IApprovalService.class);
        // Approvals are built for the versioned script, with the execution script's owner passed
        // along. The element is set only when a non-null result comes back.
        Approvals jaxbApprovals = getJaxbApprovals(itemService, approvalService, vScript, uri, ((IExecutionScript)executionScript).getOwner());
        if (jaxbApprovals != null) {
          testscriptJaxb.setApprovals(jaxbApprovals);
        }
      }
      if (fields == null || fields.select("creationDate")) {
        Date creationDate = testscriptJazz.getCreationDate();
        if (creationDate != null) {
          testscriptJaxb.setCreationDate(Util.getGregorianCalendar(creationDate, uri.isEtlMode()));
        }
      }
      if (fields == null || fields.select("customAttributes")) {
        // An empty custom attribute list is not set, so the element is omitted rather than written
        // empty.
        CustomAttributes cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(itemService,testscriptJazz, uri.isEtlMode());
        if(cAttributes.getCustomAttribute().size() > 0){
          testscriptJaxb.setCustomAttributes(cAttributes);
        }
      }
      
      if (fields == null || fields.select("category")) {
        long startCat = System.currentTimeMillis();
        // The metadata parameter must equal "UUID" exactly, with case taken into account. Only
        // then are the term and value UUIDs added to each category.
        boolean includeVegaId = "UUID".equals(uri.getMetadata());
        // Iterates over an array copy of the script's category collection.
        for (ICategoryHandle categoryHandle : testscriptJazz.getCollections().toArray(
            new ICategoryHandle[testscriptJazz.getCollections().size()])) {
          if (categoryHandle != null) {
            String valueUUID = categoryHandle.getItemId().getUuidValue();
            // Categories are read from the request's item cache first. On a miss both the category
            // and its type are fetched. If either is archived, cat stays null and the category is
            // skipped; cached entries marked archived are skipped at the continue below.
            CatInfo cat = (CatInfo) uri.getCachedItem(categoryHandle);
            if (cat == null) {
              ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
              ICategoryType type = (ICategoryType) RepositoryUtils.fetchItem(itemService, category.getCategoryType(),
                  IRepositoryItemService.COMPLETE);
              if (!category.isArchived() && !type.isArchived()) {
                cat = new CatInfo(category.getName(), type.getName(), type.getItemId().getUuidValue(), (category
                    .isArchived() || type.isArchived()), category.getExternalId());

              }
            }
            if (cat != null) {
              if (cat.isArchived) {
                continue;
              }
              Testscript.Category jaxbCategory = new Testscript.Category();
              jaxbCategory.setTerm(cat.typeName);
              jaxbCategory.setValue(cat.name);

              if (includeVegaId) {
                jaxbCategory.setTermUUID(cat.typeUUID);
                jaxbCategory.setValueUUID(valueUUID);
              }

              testscriptJaxb.getCategory().add(jaxbCategory);
            }
          }
        }
        if (PerfLog.isDetailEnabled()) {
          PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_buildJaxbFull_cat", (System
              .currentTimeMillis() - startCat));
        }

      }
      
      if (fields == null || fields.select("workitem")) {
        long startWorkItemTime = System.currentTimeMillis();
        if (vScript != null) {
          IURIHandler workitemHandler = getService(IIntegrationService.class).getHandler("workitem",
          "GET");
          // Throws when no work item GET handler is registered, which fails the whole request.
          if (workitemHandler == null) {
            throw new TeamRepositoryException("required URI Handler not found ");
          }
          List<Workitem> workitems = testscriptJaxb.getWorkitem();
          // Finds related-script links where the versioned script is the target end. The source
          // end of each link is the work item side.
          Collection <ILink> testScriptLinkCollection = scriptService.findLinks(vScript,LinkEndpoints.RELATED_SCRIPT.getLinkType(), EndpointType.TARGET);
          List<IItemHandle> wiHandles  = new ArrayList<IItemHandle>();
          for(ILink testScriptLink:testScriptLinkCollection){
            IReference workItemReference = testScriptLink.getSourceRef();
            // Item references are resolved, and only work item handles are kept for the batch step
            // below. URI references are written directly with rel "trackedBy", but only for calm
            // links requests; all other links are traced and dropped.
            if(workItemReference.isItemReference()){
              IItemHandle workItemHandle = (IItemHandle) workItemReference.resolve();
              if(workItemHandle.getItemType() == IWorkItem.ITEM_TYPE){
                wiHandles.add(workItemHandle);
              }
            }else {
              if((uri.isCalmLinksRequest()) && (workItemReference.isURIReference())){
                  final Testscript.Workitem jaxbWorkItem = new Testscript.Workitem();
                  jaxbWorkItem.setHref(workItemReference.createURI().toString());
                  jaxbWorkItem.setSummary(workItemReference.getComment());
                  jaxbWorkItem.setRel("trackedBy");
                  workitems.add(jaxbWorkItem);
              }else {
                if (log.isTraceEnabled()) {
                  log.trace(new StringBuilder("workitem for link ").append(testScriptLink.getLinkTypeId()).append(" is not included in the response due to missing calmlinks parameter").toString());
                }
              }
            }
          }
          // Prefetched work items get an href of the form prefix + "workitem:" + numeric id,
          // resolved against the request URI. For example, id 42 resolves "workitem/" + prefix +
          // "workitem:42".
          if (wiHandles != null && !wiHandles.isEmpty()) {
            Map<UUID, ItemInfo> wiMap = prefetch(wiHandles, WorkItemQueryModel.ROOT,
              "Workitem");
            for (IItemHandle wiHandle : wiHandles) {
              if (wiHandle == null) {
                continue;
              }
              final Testscript.Workitem jaxbWorkItem = new Testscript.Workitem();
              final WorkitemInfo wiInfo = (WorkitemInfo) wiMap.get(wiHandle.getItemId());
              if (wiInfo != null) {
                String id = getIRIPrefix() + "workitem" + ":" + wiInfo.id;
                IIntegrationServiceURI workitemUri = uri.resolveHref("workitem"
                  + "/" + id);
                jaxbWorkItem.setHref(workitemUri.toString());
                workitems.add(jaxbWorkItem);
              } else {
                // On a cache miss the full work item is fetched and its named location URL is
                // used. A failed fetch is logged and that work item is left out instead of failing
                // the response.
                if (wiHandle.getItemType() == IWorkItem.ITEM_TYPE) {
                  try{
                    IWorkItem workitem = (IWorkItem) RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), wiHandle, null);
                    jaxbWorkItem.setHref(Location.namedLocation(workitem, getPublicRepositoryURL()).toString());
                    workitems.add(jaxbWorkItem);
                  }
                  catch (TeamRepositoryException e) {
                    log.error("An error was caught tring to access the workitem external id.  This work item will be skipped.", e);
                  }
                }
              }
            }
          }
          if (PerfLog.isDetailEnabled()) {
            PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_buildJaxbFull_workitems", (System.currentTimeMillis()
                - startWorkItemTime));
          }
        }
      }
      
      // Runs when fields is null, or when the field is selected and the request asks for calm
      // links, because && binds more tightly than ||.
      if (fields == null || fields.select("relatedChangeRequest") && (uri.isCalmLinksRequest())) {
        long startWI = System.currentTimeMillis();
        List<RelatedChangeRequest> relatedChangeRequestList = testscriptJaxb.getRelatedChangeRequest();
        if (vScript != null) {
            ILinkService linkSvc = getService(ILinkService.class);
            // Reads outgoing related-change-request links from the versioned script. Only URI
            // targets become entries, each with its comment as the summary and rel "trackedBy".
            Collection<ILink> links = Util.findLinksFrom("com.ibm.rqm.oslc.linktype.testscript.relatedChangeRequest", vScript, linkSvc);
            for(ILink link: links){
              IReference targetRef = link.getTargetRef();          
              RelatedChangeRequest relatedChangeRequest = new RelatedChangeRequest();        
              if(targetRef.isURIReference()){                 
                URI targetURI = targetRef.createURI();
                String comment = targetRef.getComment();
                relatedChangeRequest.setHref(targetURI.toString());
                relatedChangeRequest.setSummary(comment);
                relatedChangeRequest.setRel("trackedBy");
                relatedChangeRequestList.add(relatedChangeRequest);
              }else {
                if (log.isTraceEnabled()) {
                 log.trace(new StringBuilder("related change request for link ").append(link.getLinkTypeId()).append(" is not included in the response due to missing calmlinks parameter").toString());
               }
              }
            }
        
      }
        if (PerfLog.isDetailEnabled()) {
          PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_buildJaxbFull_relatedChangeRequest", (System
              .currentTimeMillis() - startWI));
        }
      }
      // Attaches requirement links to steps, for stored scripts only. The lists are filled only
      // for calm links requests, so otherwise this block finds nothing to add.
      if ((!uri.isDraft()) && (fields == null || fields.select("steps"))) {
        long startRequirementTime = System.currentTimeMillis();
        List<IItemHandle> reqHandles = new ArrayList<IItemHandle>();
        List<Step> stepList = new ArrayList<Step>();
        List<IReference> targetList = new ArrayList<IReference>();
        if (uri.isCalmLinksRequest()) {
          if (vScript != null) {
            IManualExecutionScript manualScript = (IManualExecutionScript) ((IExecutionScriptService)getService(IExecutionScriptService.class)).getExecutionScript(vScript);
            final List <Step> jaxbSteps;
            // Reuses the steps already placed on the response. When steps were not set, for
            // example under noSteps, they are built here.
            if (testscriptJaxb.getSteps() != null){
            jaxbSteps = testscriptJaxb.getSteps().getStep();
            }
            else {
              Steps steps = extractSteps(uri, testscriptJazz);
              jaxbSteps = steps.getStep();
            }
            final List <IExecutionElement2>elements = getElements(manualScript);
            ILinkServiceLibrary linkService = (ILinkServiceLibrary) getService(ILinkService.class).getServiceLibrary(
                ILinkServiceLibrary.class);
            // A revision above zero counts as a snapshot. Snapshot steps are looked up through a
            // StateHandle built from the element's state id and use the snapshot link type; live
            // steps use an item handle and the normal link type.
            boolean isSnapshot = vScript.getRevision() > 0;
            for(Step jaxbStep: jaxbSteps){
              // A step is matched to the element whose UUID equals the step id. The matched
              // element is then removed, so each element is used once and later steps search a
              // shorter list.
              for(int i = 0; i< elements.size();i++){
                IExecutionElement2 element = elements.get(i);
                if(jaxbStep.getId().equals(element.getItemId().getUuidValue())){
                  List<ILink> existingCalmReqLinks = null;
                  if(!isSnapshot){
                    final IItemHandle stepItemHandle = IExecutionElement2.ITEM_TYPE.createItemHandle(element.getItemId(), null);
                    existingCalmReqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep", stepItemHandle, linkService);
                  }else {
                    StateHandle fakeItemHandle = new StateHandle(element.getStateId(), IExecutionElement2.ITEM_TYPE);
                    existingCalmReqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testStep.for.snapshot", fakeItemHandle, linkService);
                  }
                  for (ILink link:existingCalmReqLinks) {
                    IReference target = link.getTargetRef();
                    // Only item-reference targets are kept. Each one adds an entry at the same
                    // index in reqHandles, stepList and targetList, and those three parallel lists
                    // are read together below.
                    if (!target.isURIReference()) {
                      final IItemHandle requirementHandle = (IItemHandle) link.getTargetRef().resolve();
                      ICalmRequirement calmReq = (ICalmRequirement) RepositoryUtils.fetchItem(itemService, requirementHandle);
                      reqHandles.add(calmReq);
                      stepList.add(jaxbStep);
                      targetList.add(target);
                    }
                  }
                  elements.remove(i);
                  break;
                }
              }
            }
          }
        }
        if (reqHandles != null && !reqHandles.isEmpty()) {
          Map<UUID, ItemInfo> calmReqMap = prefetch(reqHandles, CalmRequirementQueryModel.ROOT,"CalmRequirement");
          for (IItemHandle reqHandle : reqHandles) {
            if (reqHandle == null) {
              continue;
            }
            // indexOf finds this requirement's position in the parallel lists, which gives the
            // step that receives the requirement and the link comment used as its summary.
            final int index = reqHandles.indexOf(reqHandle);
            final Requirement requirement = new Requirement();
            requirement.setSummary(targetList.get(index).getComment());
            final CalmReqInfo reqInfo = (CalmReqInfo) calmReqMap.get(reqHandle.getItemId());
            if (reqInfo != null) {
              requirement.setHref(reqInfo.calmLink);
            } else {
              // On a cache miss the requirement is fetched. Its href is set only when its project
              // area matches the request's, so a requirement from another project area keeps only
              // its summary.
              ICalmRequirement calmReq = (ICalmRequirement) RepositoryUtils.fetchItem(itemService, reqHandle);
              if (calmReq.getProjectArea().getItemId().getUuidValue().equals(
                  uri.getProjectArea().getItemId().getUuidValue())) {
                requirement.setHref(calmReq.getCalmLink());
              }
            }
            stepList.get(index).getRequirement().add(requirement);
          }
       }
        if (PerfLog.isDetailEnabled()) {
          PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_buildJaxbFull_requirement", (System
              .currentTimeMillis() - startRequirementTime));
        }
     }
      // Written only when the owning process area is a team area; scripts owned directly by a
      // project area get no team-area element.
      if ((fields == null || fields.select("team-area")) && ((IExecutionScript)executionScript).getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
        TeamArea teamArea = new TeamArea();                 
        String teamAreaUri = processSvc.getURIForProcessArea(((IExecutionScript)executionScript).getProcessArea());
        teamArea.setUrl(teamAreaUri);
        testscriptJaxb.setTeamArea(teamArea);
      }
      if (fields == null || fields.select("esignatures")) {
        Esignatures sign = utilGetEsignatureElements(uri, itemService,
            ((IExecutionScript)executionScript).getESignatureRecords());
        // The esignatures element is set only when at least one signature is present.
        if (sign != null && sign.getEsignature() != null && sign.getEsignature().size() > 0) {
          testscriptJaxb.setEsignatures(sign);
        }
      }

      if (PerfLog.isDetailEnabled()) {
        PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.marshal_jaxb", (System.currentTimeMillis() - startB));
      }
    }
    }
    // For a non-manual execution script, only what the build manager added is returned.
    return testscriptJaxb;
  }
  
  
  @Override
  protected ISelectionElement[] getExecutionVariableValueSelectionElements(IQueryModel model) {
    // These four overrides step from the versioned script query model down to the nested execution
    // script's sub-model before they delegate. Any other model gives null.
    if (model instanceof VersionedExecutionScriptQueryModel) {
      ExecutionVariableValueQueryModel valueModel = ((VersionedExecutionScriptQueryModel) model).executionScript()
          .executionVariables().executionVariableValue();
      return super.getExecutionVariableValueSelectionElements(valueModel);
    }
    return null;
  }
  
  @Override
  protected ISelectionElement[] getExecutionVariableSelectionElements(IQueryModel model) {
    if (model instanceof VersionedExecutionScriptQueryModel) {
      ExecutionVariableQueryModel variableModel = ((VersionedExecutionScriptQueryModel) model).executionScript()
    .executionVariables().executionVariable();
      return super.getExecutionVariableSelectionElements(variableModel);
    }
    return null;
  }
  
  @Override
  protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
    if (model instanceof VersionedExecutionScriptQueryModel) {
      ContributorQueryModel contributorModel = ((VersionedExecutionScriptQueryModel) model).executionScript()
    .originator();
      return super.getCreatorSelectionElements(contributorModel);
    }
    return null;
  }

  @Override
  protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
    if (model instanceof VersionedExecutionScriptQueryModel) {
      ContributorQueryModel contributorModel = ((VersionedExecutionScriptQueryModel) model).executionScript()
    .owner();
      return super.getOwnerSelectionElements(contributorModel);
    }
    return null;
  }  

  /**
   * {@inheritDoc} Get the backing item's item type.
   * 
   * @return the item type that this handler may be used for
   */
  public IItemType getItemType() {
    return IVersionedExecutionScript.ITEM_TYPE;
  }

  /**
   * Get the item in the Jazz repository represented by the input URI.
   * 
   * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getItem(com.ibm.rqm.integration.common.IIntegrationServiceURI)
   * 
   * @param iuri
   *            the URI as requested in the REST request
   * @return the item that will be marshaled into an atom element or feed
   * @throws TeamRepositoryException
   */
  public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
    // Resolves the request id in one of three ways: a draft lookup, a REST query by generated id
    // or external id with an optional revision, or a plain lookup by external id.
    String externalId = iuri.getId();
    String iriPrefix = getIRIPrefix() + getURIPrefix();
    // An id such as prefix + ":17" starts with the combined prefix. Taking the substring from the
    // prefix length plus one drops the colon and leaves "17".
    boolean isId = externalId.startsWith(iriPrefix);
    if (isId || iuri.getRevision() != null || iuri.isDraft()) {
      IManualExecutionScriptRestService.ParamsGetExecutionScripts params = new IManualExecutionScriptRestService.ParamsGetExecutionScripts();
      if (iuri.isDraft()) {
        IManualExecutionScriptRestService manualRestSvc = getService(IManualExecutionScriptRestService.class);
        try {
          // A missing draft returns null instead of raising an error.
          return manualRestSvc.getDraftItem(iuri.getProjectArea(), iuri.getId(), null);
        } catch (ItemNotFoundException e) {
          return null;
        }
      }

      // revision is required to get snapshot from IVersionedScript
      params.revision = iuri.getRevision();

      if (isId) {
        // to query we need resource external id, not with IRI scheme
        params.id = externalId.substring(iriPrefix.length() + 1);
      } else {
        params.externalId = externalId;
      }
      params.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();
      params.includeArchived = iuri.isIncludeArchived();

      IManualExecutionScriptRestService manualRestSvc = super.getService(IManualExecutionScriptRestService.class);
      IVersionedExecutionScript[] scripts = manualRestSvc.getExecutionScripts(params);
      // Only the first matching script is returned, and null is returned when none is found.
      if (scripts != null && scripts.length > 0) {
        return scripts[0];
      }
    } else {
      IManualExecutionScriptService manualSvc = getService(IManualExecutionScriptService.class);
      return manualSvc.findManualScriptByExternalId(externalId, iuri.isIncludeArchived(), iuri.getProjectArea());
    }

    return null;
  }

  /**
   * Check if the input item is archived.
   * 
   * @param item
   *            the item to check
   * @return flag indicating whether or not this item is archived
   */
  public boolean isArchived(IItem item) {
    // The cast requires a versioned execution script; any other item type raises
    // ClassCastException.
    IVersionedExecutionScript ves = (IVersionedExecutionScript) item;
    return ves.isArchived();

  }

  /* Build an identifier string using the server/project area/external id */
  private String buildIdentifier(IIntegrationServiceURI uri, IManualExecutionScript testscript, IVersionedExecutionScript vscript)
    throws TeamRepositoryException {
    // Uses the external id when it is not blank. Otherwise it builds prefix + URI prefix + ":" +
    // numeric id; id 17 gives prefix + URI prefix + ":17". A snapshot also gets its revision added
    // to the resolved URI.
    String id = testscript.getExternalId();
    if (id == null || id.trim().length() == 0) {
      // if it doesn't have an externalId then use the RQM generated id
      StringBuffer sb = new StringBuffer(50);
      sb.append(super.getIRIPrefix());
      sb.append(super.getURIPrefix());
      sb.append(":");
      sb.append(Integer.valueOf(testscript.getId()).toString());
      id = sb.toString();
    } 
    
    IIntegrationServiceURI identifier = uri.resolve("testscript", id);
    if (vscript.isSnapshot()){
      //add testscript snapshot revision number to indicate snapshot
      identifier.setRevision(String.valueOf(vscript.getRevision())); 
    }
    return identifier.toString(true);
    
  }
  
  /**
   * Returns an href to the first datapool linked to the script, or null when none is linked. The
   * href is the public repository URL, then the integration service resources path, then the
   * project alias, then "datapool", then the datapool's external id.
   */
  private Datapool extractDatapool(IIntegrationServiceURI uri, IExecutionScriptHandle scriptHandle) throws TeamRepositoryException {
    boolean includeVegaId = "UUID".equals(uri.getMetadata());
    IDatapoolRestService.ParamsGetDatapool datapoolGetParams = new IDatapoolRestService.ParamsGetDatapool();
    datapoolGetParams.linkedTestScriptUUID = scriptHandle.getItemId().getUuidValue();
    long startF = System.currentTimeMillis();
    IDatapool[] datapools = getService(IDatapoolRestService.class).getDatapools(datapoolGetParams);
    if (PerfLog.isDetailEnabled()) {
      PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.extractDatapool_fetch", (System.currentTimeMillis() - startF));
    }
  
    if (datapools != null && datapools.length > 0) {
      IDatapool datapool = datapools[0];
      //Retrieve the linked datapool
      Datapool datapoolJaxb = new Datapool();
      // The datapool UUID is included only when the metadata parameter is exactly "UUID".
      if (includeVegaId) {
        datapoolJaxb.setId(datapool.getItemId().getUuidValue());
      }
      String datapoolHref = new StringBuilder().append(getPublicRepositoryURL()).append(
                  "service/com.ibm.rqm.integration.service.IIntegrationService/resources/").append(uri.getProjectAlias()).append(
                  "/").append("datapool")
                  .append("/").append(datapool.getExternalId()).toString();
      datapoolJaxb.setHref(datapoolHref);
      return datapoolJaxb;
    }
    return null;
  }
  
  /**
   * Turns execution elements into numbered Step objects. Keyword calls and attachments are first
   * collected into maps inside the loop, then resolved with one prefetch each, which avoids a
   * fetch per step.
   */
  private Steps extractSteps(
      IIntegrationServiceURI uri, 
      IManualExecutionScript testscript) 
    throws TeamRepositoryException {
    
    Testscript.Steps steps = new Testscript.Steps();
    List<IExecutionElement2> elementList;
    IRepositoryItemService rSvc = super.getService(IRepositoryItemService.class);
    // A draft converts its own element list. A stored script resolves its elements through the
    // step lookup for its current state.
    if (uri.isDraft()) {
      // For a draft, convert the script's own element list
      elementList = getElements(testscript.getElements());
    } else {
      elementList = getElements(testscript);
    }
    
    // Loop through the steps and build up a map for keywords and attachments
    Map<IItemHandle, Step> keywordHandleStepMap = new HashMap<IItemHandle, Step>();
    Map<Step, List<IItemHandle>> attachHandlesByStep = new HashMap<Step, List<IItemHandle>>();
    long richtextMaxLength = getRichtextMaxLength(uri);
    for (IExecutionElement2 element : elementList) {
      Step stepJaxb = new Step();
      // Project execution variables are replaced before the content is expanded, so the
      // description and nested steps already hold the substituted text.
      String content = fromIContent(element.getContent());
      content = ExecutionVariableUtil.replaceProjectExecutionVariables(content, testscript.getExecutionVariables(),
          false, rSvc);
      Step inflatedStep = TestscriptStepUtils.expand(content, uri.isStripRichTextTags(), richtextMaxLength);
      // If we do not have a keyword, then we have a step definition, else we have a call to a keyword
      IItemHandle itemH = element.getKeyword();
      stepJaxb.setId(element.getItemId().getUuidValue());
      // A step without a keyword gets its name, title, description and expected result here. A
      // keyword call gets none of these and only receives a link later.
      if (itemH == null) {
        String summary = CommonUtils.unescape(element.getSummary());
        summary = CommonUtils.unEscapeUnicode(summary);
        stepJaxb.setName(summary);
        stepJaxb.setTitle(stepJaxb.getName());
        stepJaxb.setDescription(inflatedStep.getDescription());
        IContent expectedResult = element.getExpectedResult();
        String result = fromIContent(element.getExpectedResult());
        result = ExecutionVariableUtil.replaceProjectExecutionVariables(result, testscript.getExecutionVariables(),
          false, rSvc);
        // The raw length of the expected result is checked against the request's rich text size
        // limit. An over-limit or missing expected result is left unset.
        if (expectedResult != null && isWithinRichtextSizeLimit(expectedResult.getRawLength(), uri)) {
          stepJaxb.setExpectedResult(TestscriptStepUtils.extractStepExpectedResult(result, uri.isStripRichTextTags()));
        }
      } else {
        // Load the keyword item handle into our map
        IKeywordHandle keyH = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(itemH.getItemId(),null);
        keywordHandleStepMap.put(keyH, stepJaxb);
      }
        // The type is whatever follows the last dot: "a.b.Execution" gives "Execution". With no
        // dot, lastIndexOf returns -1 and the whole string is kept.
        stepJaxb.setType(element.getElementType().substring(element.getElementType().lastIndexOf(".") + 1));
        stepJaxb.getStep().addAll(inflatedStep.getStep());
        stepJaxb.setComment(element.getComment());
        stepJaxb.setCompare(element.getCompare());
       
        //Create an attachment list with all associated attachment handles
        List<IAttachmentHandle> attachments = element.getAttachments();
        List<IItemHandle> attachHandles = new ArrayList<IItemHandle>();
        for (Iterator iterator = attachments.iterator(); iterator.hasNext();) {
          IAttachmentHandle attachmentH = (IAttachmentHandle)iterator.next();
          attachHandles.add(attachmentH);
        }
        
        // Every step gets an entry here, even one with an empty attachment list.
        attachHandlesByStep.put(stepJaxb, attachHandles);
        
        for (IPropertyEntry property : element.getProperties()) {
          Property propertyJaxb = new Property();
          String key = property.getKey();
          String value = property.getValue();
          // A property whose key or value is null is skipped.
          if (key != null && value != null) {
            propertyJaxb.setName(key);
            propertyJaxb.setValue(value);
            stepJaxb.getProperty().add(propertyJaxb);
          }
        }
        List<Step> stepsStep = steps.getStep();
        // stepIndex is one-based and follows list order, so the first step is 1 and the third is
        // 3.
        stepJaxb.setStepIndex(stepsStep.size() + 1);
        stepsStep.add(stepJaxb);
    }
    
    // Process the keyword handle
    if (keywordHandleStepMap != null && !keywordHandleStepMap.isEmpty()) {
      Map<UUID, ItemInfo> kwMap = prefetch(new ArrayList<IItemHandle>(keywordHandleStepMap.keySet()), KeywordQueryModel.ROOT,
          "Keyword");
      // Process each of the keywords
      for (Iterator iterator = keywordHandleStepMap.keySet().iterator(); iterator.hasNext();) {
        IItemHandle kwHandle = (IItemHandle)iterator.next();
        // A keyword that no longer exists is skipped, and its step is left without a link.
        if(rSvc.itemExists(kwHandle)){
          Step stepJaxb = (Step)keywordHandleStepMap.get(kwHandle);
          String keywordId = null;
          int id = -1;
          ItemInfo kwInfo = (ItemInfo) kwMap.get(kwHandle.getItemId());
          if (kwInfo != null) {
            keywordId = kwInfo.externalId;
            id = kwInfo.id;
          } else {
            IKeyword keyword = (IKeyword) RepositoryUtils.fetchItem(rSvc, kwHandle, IRepositoryItemService.COMPLETE);
            keywordId = keyword.getExternalId();
            id = keyword.getId();
          }
          // A keyword without an external id falls back to prefix + "keyword:" + numeric id.
          if (!RestUtils.isParameterSet(keywordId)) {
            keywordId = getIRIPrefix() + "keyword" + ":" + id;
          }
          try {
            String kwdHref = uri.resolve("keyword", keywordId).toString();
            // Create our JAXB link 
            Step.Link link = new Step.Link();
            link.setHref(kwdHref);
            stepJaxb.setLink(link);
          } catch (IntegrationServiceURIException e) {
            LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_INTEGRATION_SERVICE_URI_ERROR", new Object[] { e.getMessage() });
          }
        }
      }
    }
    
    // All attachment handles from every step are prefetched in one call. Each href is prefix +
    // "attachment:" + numeric id, so id 5 gives prefix + "attachment:5".
    if (attachHandlesByStep != null && !attachHandlesByStep.isEmpty()) {
      List<IItemHandle> allAttachHandles = new ArrayList<IItemHandle>();
      for (Step stepJaxb : attachHandlesByStep.keySet()) {
        allAttachHandles.addAll(attachHandlesByStep.get(stepJaxb));
      }
      Map<UUID, ItemInfo> attachMap = prefetch(allAttachHandles, AttachmentQueryModel.ROOT,
          "Attachment");
      if (attachMap != null) {
        for (Step stepJaxb : attachHandlesByStep.keySet()) {
          List<IItemHandle> attachHandles = attachHandlesByStep.get(stepJaxb);
          for (IItemHandle attachHandle : attachHandles) {
            int attId = -1;
            AttachmentInfo attachInfo = (AttachmentInfo) attachMap.get(attachHandle.getItemId());
            if (attachInfo != null) {
              attId = attachInfo.id;
            } else {
              // On a cache miss the attachment is fetched directly to read its id.
              IAttachment attachment = (IAttachment) RepositoryUtils.fetchItem(super.getService(IRepositoryItemService.class), attachHandle, null);
              attId = attachment.getId();
            }
            try {
            // Create our JAXB attachment 
              Step.Attachment stepAttachment = new Step.Attachment();
              String href = uri.resolve("attachment", getIRIPrefix() + "attachment" + ":" + attId).toString();
              stepAttachment.setHref(href);
              stepJaxb.getAttachment().add(stepAttachment);
            } catch (IntegrationServiceURIException e) {
              LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_INTEGRATION_SERVICE_URI_ERROR", new Object[] { e
                  .getMessage() });
            }
          }
        }
      }
    }
    return steps;
  }
  
  //If we have an elementList, use this method to transform it to a list of elements
  private List<IExecutionElement2> getElements(List<IExecutionElement> elements) {
    // Copies the comment, compare flag, content, element type, expected result, keyword, summary
    // and attachments into new IExecutionElement2 items. Properties are not copied, so steps built
    // from this list carry none.
    List<IExecutionElement2> element2List = new ArrayList<IExecutionElement2>();
    for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
      IExecutionElement element = (IExecutionElement)iterator.next();
      IExecutionElement2 element2 = (IExecutionElement2)IExecutionElement2.ITEM_TYPE.createItem();
      element2.setComment(element.getComment());
      element2.setCompare(element.getCompare());
      element2.setContent(element.getContent());
      element2.setElementType(element.getElementType());
      element2.setExpectedResult(element.getExpectedResult());
      element2.setKeyword(element.getKeyword());
      element2.setSummary(element.getSummary());
      element2.getAttachments().addAll(element.getAttachments()); 
      element2List.add(element2);
    }
    return element2List;
  }
  
  /**
   * Get the URL part to link to the action subaction for the template.
   * 
   * @param itemHandle
   *            the handle of the versioned test script
   * @return the action control for the template
   * @throws TeamRepositoryException
   */
  protected String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
    // Produces "&subAction=viewTestScript&id=" followed by the execution script's numeric id; id
    // 17 gives "&subAction=viewTestScript&id=17".
    IExecutionScript executionScript = ((IExecutionScriptService) getService(IExecutionScriptService.class))
        .getExecutionScriptByHandle((IVersionedExecutionScript) itemHandle);
    StringBuffer subAction = new StringBuffer();
    subAction.append("&subAction=viewTestScript&id=");
    subAction.append(executionScript.getId());
    return subAction.toString();
  }

  /**
   * Always returns an empty list, since marshal already handles rich text.
   */
  @Override
  public List<Element> getRichTextElements(IVersionedExecutionScriptHandle itemHandle, boolean isEtlMode, Long richtextMaxLengthOverwrite) throws TeamRepositoryException {
    //this is already handled in the marshaling code, as we are modifying the actual context and not just transforming it.
    //kept to satisfy interface implementation.
    return Collections.emptyList();
  }
  
  @Override
  public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
        boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {

    // Builds one predicate step by step from the project area filter, the manual-type rule, the
    // snapshot, archive and modifiedSince filters, and the fields filters. The query is then
    // sorted, made distinct and run for one page.
    final long start = System.currentTimeMillis();
    // Do the query
    final IQueryService qSvc = getService(IQueryService.class);
  
    final String dateStr = requestHeaders.get("modifiedSince");

    final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
    final IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
     
    List<Object> parameters = new ArrayList<Object>();
    
    IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.executionScript().processArea()
        .projectArea());
    // A null project area predicate means no project area applies, so the empty page is returned
    // without running a query.
    if (predicate == null) {
      return IItemQueryPage.EMPTY_RESULT;
    }
    
    
    // Keeps only versions whose execution script has an id and is a manual execution script.
    predicate = predicate._and(queryModel.executionScript().id()._isNull()._not())
            ._and(queryModel.executionScript()._isTypeOf(IManualExecutionScript.ITEM_TYPE));


    // Snapshot and archived versions are excluded unless the caller includes them.
    if (!includeSnapshot) {
      // snapshots are not filtered out automatically in the variants, so filter them manually
      predicate = predicate._and(queryModel.snapshot()._isFalse());
    }
    if (!includeArchived) {
      predicate = predicate._and(queryModel.archived()._isFalse());
    }

    // modifiedSince is read from the request headers, and only versions modified strictly after
    // that time match.
    if (dateStr != null) {
      try {
        final java.util.Date date = Util.parseDate(dateStr);
        predicate = predicate._and(queryModel.modified()._gt(date));
      } catch (IllegalArgumentException e) {
        // if user specified incorrect value format of the parameter, we throw the error to notify user but we still
        // log a warning message in the log file.
        log.warn("Cannot parse modifiedSince request parameter: " + dateStr, e);
        // A badly formatted date is logged as a warning and then rethrown, so the request fails
        // and the caller is told.
        throw e;
      }
    }

    // Field filters may add query arguments to parameters. The list must stay in the same order as
    // the placeholders added to the predicate.
    predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

    query.filter(predicate);

    // add order by if exists
    sortQueryResults(
        iuri,
        query,
        queryModel,
        queryModel.executionScript().processArea()
            .projectArea());

    query.distinct();
    // The argument list becomes the query's parameter array, and at most maxPageSize items are
    // returned per page.
    final IItemQueryPage page = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
    if (PerfLog.isDetailEnabled()) {
      PerfLog.logDetail(iuri.getResourceType(), "TestscriptGetHandler.runPagedQuery", (System.currentTimeMillis() - start));
    }

    return page;
  }
  
  /**
   * Returns null for an archived script unless getIfArchived is true. Otherwise it returns the
   * external id, or prefix + URI prefix + ":" + numeric id when the external id is blank.
   */
  public String getExternalId(IItemHandle itemHandle, boolean getIfArchived) throws TeamRepositoryException{
      IRepositoryItemService repoService = getService (IRepositoryItemService.class);
      IVersionedExecutionScript vTestscript;
      if(itemHandle.hasFullState()){
        vTestscript = (IVersionedExecutionScript) itemHandle.getFullState();
      }
      else{
        vTestscript = (IVersionedExecutionScript) RepositoryUtils.fetchItem (repoService, itemHandle);
      }   
      if(vTestscript.isArchived() && ! getIfArchived){
        return null;
      }
      // Only the externalId and id properties are fetched, which are the only two read below.
      IExecutionScript testscript = (IExecutionScript) RepositoryUtils.fetchItem (repoService, vTestscript.getExecutionScript(), new String[] { "externalId", "id"});

      if(testscript.getExternalId() == null ||  testscript.getExternalId().trim().length() == 0){
          return getIRIPrefix() + getURIPrefix() + ":" + testscript.getId();
      }
      return testscript.getExternalId();
  }
  
  /**
   * Returns the execution elements of the manual execution script, resolved through the
   * step lookup for the script's current state id.
   * @param script
   * @return
   * @throws TeamRepositoryException
   */
  private List<IExecutionElement2> getElements(IManualExecutionScript script) throws TeamRepositoryException {

    // Resolves the elements through the step lookup stored for the script's current state id, so
    // the steps match that state. Element states are returned in the order of the lookup's
    // helpers.
    List<IExecutionElement2> elements =  new ArrayList<IExecutionElement2>();
    IExecutionElement2Service ee2Svc = getService(IExecutionElement2Service.class);
    IManualExecutionScriptStepLookupService lookupSvc = getService(IManualExecutionScriptStepLookupService.class);
    IManualExecutionScriptStepLookup lookup = lookupSvc.findScriptStepLookupByScript_StateId(script, script.getStateId());
    
    List <IExecutionElement2Helper> helpers = lookup.getElement2Helpers();
    
    for (IExecutionElement2Helper helper:helpers){
      IExecutionElement2 element = ee2Svc.getExecutionElement2State(helper);
      elements.add(element);
    }
    return elements;
 
  }
  
}
