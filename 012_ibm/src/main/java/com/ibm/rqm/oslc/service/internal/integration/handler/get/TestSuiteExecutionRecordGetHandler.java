/*
 * Serves integration-service GET requests for test suite execution records. It turns a stored
 * record into a Suiteexecutionrecord JAXB object, maps a request URI back to a record, and builds
 * the paged repository query behind feeds. getPredicateBindingMap maps request field paths to
 * predicates on the record query model. runPagedQuery applies those predicates through
 * resolveFieldsFilter. handlePrefetch gathers item info per item type, and marshal first tries
 * uri.getCachedItem for linked items, reading the repository only on a miss. Generated identifiers
 * take the form IRI prefix, resource prefix, colon and numeric id; resolveIdentifierProperty and
 * getExternalId build them and getItem parses them back.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.logging.RlmLogger;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecordHandle;
import com.ibm.rqm.execution.common.model.query.BaseTestSuiteExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionResultGroupService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.rest.ITestSuiteExecutionRecordRestService;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.ITestSuiteHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Suiteexecutionrecord;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.team.process.common.IProcessArea;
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

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Get handler whose payload is the Suiteexecutionrecord JAXB type; the overridden hooks all assume
 * the test suite execution record query model and item type.
 */
public class TestSuiteExecutionRecordGetHandler extends AbstractGetHandler<Suiteexecutionrecord> {

  /**
   * Shared by every instance of this handler. It stays null until the first getPredicateBindingMap
   * call and is then reused, with the services of the instance that built it held inside its
   * deserializers.
   */
  private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

  public TestSuiteExecutionRecordGetHandler() {
  }

  protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
    if (predicateBindingMap == null) {
      synchronized (TestSuiteExecutionRecordGetHandler.class) {
        // Checked again under the lock because another thread may have built the map while this
        // one waited.
        if (predicateBindingMap == null) {
          BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel testSuiteExecutionRecordQueryModel =
              BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT;

          // These services go into deserializers inside the static map, so later calls reuse the
          // instances captured here.
          IIntegrationService integrationService = getService(IIntegrationService.class);
          IContributorService contributorService = getService(IContributorService.class);
          IProjectAliasService projectAliasService = getService(IProjectAliasService.class);
          IQueryService queryService = getService(IQueryService.class);

          // Query to get the category types
          BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
          // Category type query with one string argument matched against the type name, limited to
          // category types scoped to this handler's item type name; the "category/@term" binding
          // uses it.
          IItemQuery categoryTypeItemQuery =
              (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
          categoryTypeItemQuery
              .filter(categoryQueryModel.categoryType().name()._eq(
                  categoryTypeItemQuery.newStringArg())._and(
                  categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
          // Distinct keeps each matching category once in the result.
          categoryTypeItemQuery.distinct();

          // Query to get the category values by name
          IItemQuery categoryItemQuery =
              (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
          // Category value query with one string argument matched against the category's own name,
          // under the same item type scope; the "category/@value" binding uses it for values given
          // without a term.
          categoryItemQuery.filter(categoryQueryModel.name()
              ._eq(categoryItemQuery.newStringArg())._and(
                  categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
          categoryItemQuery.distinct();

          IItemQuery compoundCategoryItemQuery =
              (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
          // Two string arguments: the first matches the category name and the second its type
          // name, under the same scope. This lets a value be looked up within a given term.
          compoundCategoryItemQuery.filter(categoryQueryModel.name()
              ._eq(compoundCategoryItemQuery.newStringArg())
              ._and(
                  categoryQueryModel.categoryType().name()._eq(
                      compoundCategoryItemQuery.newStringArg()))._and(
                  categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));

          compoundCategoryItemQuery.distinct();

          predicateBindingMap = new HashMap<String, IPredicateBinding>();
          // "title" maps to the record's name, the same property marshal writes as the title.
          predicateBindingMap.put("title", new StringPredicateBinding(testSuiteExecutionRecordQueryModel.name()));
          // A project area can be filtered by alias, resolved through the project alias service,
          // or by href, parsed as an item OID URI; both bind the record's process area's project
          // area.
          predicateBindingMap.put("projectArea/@alias",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.processArea().projectArea(),
                  (IDeserializer) new ProjectAreaAliasDeserializer(projectAliasService)));
          predicateBindingMap.put("projectArea/@href",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.processArea().projectArea(),
                  (IDeserializer) new ItemOidUriDeserializer()));
          // The creator is bound to the originator property. The plain form deserializes a
          // contributor id, and the "/@resource" form wraps the same contributor-id deserializer
          // in ItemNameUriDeserializer. The owner pair below follows the same pattern.
          predicateBindingMap.put("creator",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.originator(),
                  (IDeserializer) new ContributorIdDeserializer(contributorService)));
          predicateBindingMap
              .put(
                  "creator/@resource",
                  new SingleItemPredicateBinding(
                      testSuiteExecutionRecordQueryModel.originator(), (IDeserializer) new ItemNameUriDeserializer(
                          (IDeserializer) new ContributorIdDeserializer(contributorService))));
          predicateBindingMap.put("owner",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.owner(),
                  (IDeserializer) new ContributorIdDeserializer(contributorService)));
          predicateBindingMap
              .put(
                  "owner/@resource",
                  new SingleItemPredicateBinding(
                      testSuiteExecutionRecordQueryModel.owner(), (IDeserializer) new ItemNameUriDeserializer(
                          (IDeserializer) new ContributorIdDeserializer(contributorService))));
          predicateBindingMap.put("creationDate", new DateTimePredicateBinding(
              testSuiteExecutionRecordQueryModel.creationDate()));
          // "updated" filters on the modified timestamp, the value marshal writes into the updated
          // element.
          predicateBindingMap.put("updated", new DateTimePredicateBinding(
              testSuiteExecutionRecordQueryModel.modified()));
          // Test plan and test suite hrefs are resolved to items through the integration service.
          // The suite binding targets the versioned suite (vSuite), not the plain test suite.
          predicateBindingMap.put("testplan/@href",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.testPlan(), (IDeserializer) new IntegrationServiceUriDeserializer(
                      integrationService)));
          predicateBindingMap.put("testsuite/@href",
              new SingleItemPredicateBinding(
                  testSuiteExecutionRecordQueryModel.vSuite(), (IDeserializer) new IntegrationServiceUriDeserializer(integrationService)));
          // A term filters the record's category collection through the category type query. A
          // value uses the compound deserializer, which can run either the name-only or the
          // name-and-type query.
          predicateBindingMap.put("category/@term",
              new ManyItemsFilterPredicateBinding(
                  testSuiteExecutionRecordQueryModel.collections(),
                  (IDeserializer) new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));
          predicateBindingMap.put(
              "category/@value",
              new ManyItemsCompoundPredicateBinding(
                  testSuiteExecutionRecordQueryModel.collections(),
                  new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
          predicateBindingMap.put("customAttributes/customAttribute/name", new StringPredicateBinding(testSuiteExecutionRecordQueryModel.customAttributes()
              .name()));
          // A custom attribute value is matched against four extension columns: string, medium
          // string, int and timestamp values.
          predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(testSuiteExecutionRecordQueryModel.stringExtensions().value(), 
              testSuiteExecutionRecordQueryModel.mediumStringExtensions().value(), testSuiteExecutionRecordQueryModel.intExtensions().value(),
              testSuiteExecutionRecordQueryModel.timestampExtensions().value()));
        }
      }
    }

    return predicateBindingMap;
  }
  
  /**
   * When output is not abbreviated, returns three maps keyed by item type: categories,
   * contributors, and versioned test suites. Abbreviated output reads none of these links, so it
   * gets an empty map.
   */
  protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException {
    if (!abbreviate) {
      Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
      cacheMap.put(ICategory.ITEM_TYPE,
          prefetch(handles, BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT, "Category"));
      Map<UUID, ItemInfo> contributorMap =
          prefetch(handles, BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT, "Creator");
      // Creator and owner are both contributors, so their info goes into one map keyed by UUID; a
      // contributor who is both creator and owner ends up as a single entry.
      contributorMap.putAll(prefetch(handles, BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT, "Owner"));
      cacheMap.put(IContributor.ITEM_TYPE, contributorMap);
      cacheMap.put(IVersionedTestSuite.ITEM_TYPE,
          prefetch(handles, BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT, "Suite"));
      return cacheMap;
    } else {
      // This is no-op
      return Collections.emptyMap();
    }
  }

  /**
   * Builds the record's identifier URI. The external id is used when present; otherwise an id is
   * generated from the IRI prefix, the request's resource type, a colon and the numeric id (for id
   * 42: prefix + type + ":42"). A revision in the request URI is carried onto the result.
   */
  protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
    ITestSuiteExecutionRecord testSuiteExecutionRecord = (ITestSuiteExecutionRecord) item;

    String resourceId = testSuiteExecutionRecord.getExternalId();
    // A whitespace-only external id counts as missing here and gets a generated id.
    if ((resourceId == null) || (resourceId.trim().isEmpty())) {
      resourceId = getIRIPrefix() + uri.getResourceType() + ":" + testSuiteExecutionRecord.getId();
    }

    IIntegrationServiceURI resourceUri = uri.resolve(uri.getResourceType(), resourceId);

    String revision = uri.getRevision();
    if (revision != null && revision.length() != 0) {
      resourceUri.setRevision(revision);
    }

    return resourceUri.toString(true);
  }

  /**
   * Fills the JAXB record field by field. A null fields argument means every field; otherwise each
   * element is written only when fields.select accepts its name. Abbreviated output stops after
   * title, description, updated, identifier and categories, plus custom attributes. Linked items
   * are read from the URI cache first and fetched from the repository only when not cached.
   */
  @Override
  protected Suiteexecutionrecord marshal(IItemHandle item, final IIntegrationServiceURI uri,
      final boolean abbreviate, final IFields fields) throws TeamRepositoryException {
    final Suiteexecutionrecord jaxbTSER = new Suiteexecutionrecord();

    IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
    IIntegrationService integrationSvc = getService(IIntegrationService.class);
    IProcessServerService processSvc = getService(IProcessServerService.class);
    IExecutionResultGroupService executionResultGroupService =
        getService(IExecutionResultGroupService.class);
    // Handlers of sibling resource types, looked up by name, supply the external ids of linked
    // suite logs, test phases and configurations.
    IURIHandler<?> ergGETHandler = integrationSvc.getHandler("testsuitelog", "GET");
    IURIHandler<?> testPhaseGETHandler = integrationSvc.getHandler("testphase", "GET");
    IURIHandler<?> configurationGetHandler = integrationSvc.getHandler("configuration", "GET");

    // Only the exact metadata value "UUID" turns this on; the linked categories, suite, plan,
    // phase, configuration and logs then also carry their item UUIDs.
    boolean includeVegaId = "UUID".equals(uri.getMetadata());

    // A handle may carry no full state, in which case the record is fetched.
    ITestSuiteExecutionRecord tser = (ITestSuiteExecutionRecord) item.getFullState();
    if (tser == null)
      tser = (ITestSuiteExecutionRecord) RepositoryUtils.fetchItem(rSvc, item);

    if (fields == null || fields.select("title")) {
      jaxbTSER.setTitle(tser.getName());
    }

    if (fields == null || fields.select("description")) {
      jaxbTSER.setDescription(tser.getSummary());
    }

    // The timestamp is written only when modified is set; ETL mode is passed on to the calendar
    // conversion.
    if ((fields == null || fields.select("updated")) && tser.modified() != null) {
      XMLGregorianCalendar date = Util.getGregorianCalendar(tser.modified(), uri.isEtlMode());
      jaxbTSER.setUpdated(date);
    }

    if (fields == null || fields.select("identifier")) {
      jaxbTSER.setIdentifier(resolveIdentifierProperty(uri, tser));
    }

    if (fields == null || fields.select("category")) {
      // The category collection is copied into an array before the loop; null entries are skipped.
      final ICategoryHandle[] categoryHandles =
          tser.getCollections().toArray(new ICategoryHandle[tser.getCollections().size()]);
      for (ICategoryHandle categoryHandle : categoryHandles) {
        if (categoryHandle != null) {
          String valueUUID = categoryHandle.getItemId().getUuidValue();
          // Prefetched category info, if any; on a miss the category and its type are fetched and
          // info is built only if neither is archived.
          CatInfo catInfo = (CatInfo) uri.getCachedItem(categoryHandle);

          if (catInfo == null) {
            ICategory category =
                (ICategory) RepositoryUtils.fetchItem(rSvc, categoryHandle);
            ICategoryType type =
                (ICategoryType) RepositoryUtils.fetchItem(rSvc, category.getCategoryType(),
                    IRepositoryItemService.COMPLETE);
            // When the category or its type is archived, catInfo stays null and the category is
            // left out of the output.
            if (!category.isArchived() && !type.isArchived())
              catInfo =
                  new CatInfo(category.getName(), type.getName(), type.getItemId()
                      .getUuidValue(), type.isArchived(), category.getExternalId());
          }

          // Cached info can carry an archived flag, so archived categories from the cache are also
          // skipped.
          if (catInfo != null && !catInfo.isArchived) {
            Suiteexecutionrecord.Category jaxbCategory = new Suiteexecutionrecord.Category();
            jaxbCategory.setTerm(catInfo.typeName);
            jaxbCategory.setValue(catInfo.name);
            // The term UUID is the category type's and the value UUID is the category item's own.
            if (includeVegaId) {
              jaxbCategory.setTermUUID(catInfo.typeUUID);
              jaxbCategory.setValueUUID(valueUUID);
            }
            jaxbTSER.getCategory().add(jaxbCategory);
          }
        }
      }
    }

    if (!abbreviate) {

      if (fields == null || fields.select("creationDate")) {
        Date creationDate = tser.getCreationDate();
        if (creationDate != null)
          jaxbTSER.setCreationDate(Util.getGregorianCalendar(creationDate, uri.isEtlMode()));
      }

      // webId is the record's numeric id, the same number used in generated identifiers.
      if (fields == null || fields.select("webId"))
        jaxbTSER.setWebId(tser.getId());

      if (fields == null || fields.select("creator")) {
        IContributorHandle originatorHandle = tser.getOriginator();
        if (originatorHandle != null) {
          // Creator info comes from the cache or a contributor fetch. The resource is a
          // contributor URI built from the handle and user id, left null when none can be built.
          // The element content is the user id.
          ContributorInfo originatorInfo =
              (ContributorInfo) uri.getCachedItem(originatorHandle);
          if (originatorInfo == null) {
            IContributor creatorContributor =
                (IContributor) RepositoryUtils.fetchItem(rSvc, originatorHandle);
            if (creatorContributor != null) {
              originatorInfo =
                  new ContributorInfo(creatorContributor.getItemId(), creatorContributor
                      .getUserId(), creatorContributor.getName());
            }
          }
          if (originatorInfo != null) {
            Creator creator = new Creator();

            URI contributorUri =
                JaxbUtils.getContributorUri(
                    getService(IServerDescriptionService.class), originatorHandle,
                    originatorInfo.userId);
            creator.setResource(contributorUri == null ? null : contributorUri.toString());

            creator.setContent(originatorInfo.userId);

            jaxbTSER.setCreator(creator);
          }
        }
      }

      // The owner element is built by utilGetJazzUser from the owner handle.
      if (fields == null || fields.select("owner"))
        jaxbTSER.setOwner(utilGetJazzUser(uri, rSvc, tser.getOwner()));

      if (fields == null || fields.select("weight"))
        jaxbTSER.setWeight(tser.getWeight());

      if (fields == null || fields.select("priority")) {
        Priority jaxbPriority = new Priority();
        jaxbPriority.setContent(tser.getExecutionPriority());
        jaxbPriority.setResource(com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils
            .computePriorityResource(tser.getExecutionPriority(), uri.getProjectAreaHandle(),
                integrationSvc));
        jaxbTSER.setPriority(jaxbPriority);
      }

      // Negative estimates are treated as unset and omitted: -1 writes nothing, while 0 is
      // written. timeSpent below follows the same rule.
      if (fields == null || fields.select("estimate")) {
        long estimate = tser.getEstimate();
        if (estimate > -1)
          jaxbTSER.setEstimate(estimate);
      }

      if (fields == null || fields.select("timeSpent")) {
        long timeSpent = tser.getTimeSpent();
        if (timeSpent > -1)
          jaxbTSER.setTimeSpent(timeSpent);
      }

      // The process area is fetched complete to reach its project area, which the result group
      // lookups below need.
      IProcessArea processArea =
          (IProcessArea) RepositoryUtils.fetchItem(
              (IRepositoryItemService) getService(IRepositoryItemService.class), tser
                  .getProcessArea(), IRepositoryItemService.COMPLETE);
      // These result groups are fetched here only to tell whether the record has any suite logs
      // before the missing-handler check.
      IExecutionResultGroupHandle[] results =
          executionResultGroupService
              .findExecutionResultGroupWithTestSuiteExecutionRecord(
                  (ITestSuiteExecutionRecordHandle) tser.getItemHandle(), false,
                  processArea.getProjectArea());
      // With no "testsuitelog" handler, a record that has a current result or any logs cannot be
      // marshalled with log links. The error is logged and the request fails with the same
      // localized message.
      if (ergGETHandler == null
          && (tser.getCurrentResult() != null || results.length > 0)) {
        LogUtils.error("com.ibm.rqm.execution.service",
            "EXEC_SUITELOG_URI_HANDLER_NOT_FOUND",
            new Object[] { tser.getName() });
        String message =
            RlmLogger
                .getLogger("com.ibm.rqm.execution.service")
                .getMessage(
                    "EXEC_SUITELOG_URI_HANDLER_NOT_FOUND",
                    new Object[] { tser.getName() });

        throw new TeamRepositoryException(message);
      }

      if (fields == null || fields.select("testsuite")) {
        IVersionedTestSuiteHandle vtsHandle = tser.getVSuite();
        if (vtsHandle != null) {
          // With cached suite info, a snapshot suite gets the revision of the request URI. Without
          // a cache entry, the versioned suite is fetched and its own revision is used.
          SuiteInfo suiteInfo = (SuiteInfo) uri.getCachedItem(vtsHandle);
          if (suiteInfo != null) {
            Suiteexecutionrecord.Testsuite jaxbTestSuite = new Suiteexecutionrecord.Testsuite();

            String suiteExternalId = suiteInfo.externalId;
            if (suiteExternalId == null || suiteExternalId.length() == 0) {
              suiteExternalId = getIRIPrefix() + "testsuite" + ":" + suiteInfo.id;
            }

            IIntegrationServiceURI testsuiteUri =
                uri.resolve("testsuite", suiteExternalId);
            if (suiteInfo.isSnapshot) {
              testsuiteUri.setRevision(uri.getRevision());
            }
            jaxbTestSuite.setHref(testsuiteUri.toString());

            if (includeVegaId)
              jaxbTestSuite.setId(suiteInfo.itemId.getUuidValue());

            jaxbTSER.setTestsuite(jaxbTestSuite);
          } else {
            IVersionedTestSuite vSuite =
                (IVersionedTestSuite) RepositoryUtils.fetchItem(rSvc, tser
                    .getVSuite(), IRepositoryItemService.COMPLETE);
            ITestSuite suite;
            // For a snapshot, the test suite state is fetched at the versioned suite's version
            // state id, so the id and external id are the ones captured in the snapshot.
            if (vSuite.isSnapshot()) {
              ITestSuiteHandle suiteHandle =
                  (ITestSuiteHandle) ITestSuite.ITEM_TYPE.createItemHandle(vSuite
                      .getTestSuite().getItemId(), vSuite.getVersionStateId());
              suite = (ITestSuite) rSvc.fetchState(suiteHandle, null);
            } else {
              suite = (ITestSuite) RepositoryUtils.fetchItem(rSvc, vSuite.getTestSuite());
            }

            String suiteExternalId = suite.getExternalId();
            if (suiteExternalId == null || suiteExternalId.length() == 0) {
              suiteExternalId = getIRIPrefix() + "testsuite" + ":" + suite.getId();
            }

            IIntegrationServiceURI testsuiteUri = uri.resolve("testsuite", suiteExternalId);
            if (vSuite.isSnapshot()) {
              testsuiteUri.setRevision(String.valueOf(vSuite.getRevision()));
            }

            Suiteexecutionrecord.Testsuite jaxbSuite =
                new Suiteexecutionrecord.Testsuite();
            jaxbSuite.setHref(testsuiteUri.toString());
            if (includeVegaId) {
              jaxbSuite.setId(vSuite.getItemId().getUuidValue());
            }

            jaxbTSER.setTestsuite(jaxbSuite);
          }
        }
      }

      if (fields == null || fields.select("testplan")) {
        IVersionedTestPlanHandle vPlanH = tser.getTestPlan();
        if (vPlanH != null) {
          // Plan info is built on a cache miss only for a snapshot plan, or for a plan that is not
          // archived when OSLC links are not requested. Otherwise it stays null and the plan is
          // omitted unless OSLC links are requested.
          ItemInfo planInfo = (ItemInfo) uri.getCachedItem(vPlanH);
          if (planInfo == null) {
            IVersionedTestPlan versionedTestPlan =
                (IVersionedTestPlan) RepositoryUtils.fetchItem(rSvc, vPlanH);
            if (versionedTestPlan.isSnapshot()) {
              ITestPlanHandle testplanHandle =
                  (ITestPlanHandle) ITestPlan.ITEM_TYPE.createItemHandle(versionedTestPlan
                      .getTestPlan().getItemId(), versionedTestPlan.getVersionStateId());
              ITestPlan testplan = (ITestPlan) rSvc.fetchState(testplanHandle, null);
              planInfo =
                  new ItemInfo(versionedTestPlan.getItemId(), testplan.getId(), testplan
                      .getExternalId(), versionedTestPlan.getRevision(), versionedTestPlan
                      .isSnapshot());
            } else if (!versionedTestPlan.isArchived() && !uri.isOslcLinksRequest()) {
              ITestPlanHandle testplanHandle = versionedTestPlan.getTestPlan();
              ITestPlan testplan =
                  (ITestPlan) RepositoryUtils.fetchItem(rSvc, testplanHandle);
              planInfo =
                  new ItemInfo(versionedTestPlan.getItemId(), testplan.getId(), testplan
                      .getExternalId());
            }

          }

          // An OSLC links request always gets a plan link from createOslcURI, even without plan
          // info. Otherwise the href uses the external id or a generated "testplan:" id, plus the
          // revision for snapshots.
          if (uri.isOslcLinksRequest() || planInfo != null) {
            Suiteexecutionrecord.Testplan jaxbPlan = new Suiteexecutionrecord.Testplan();
            // Add OSLC link for test plan if OslcLinks is requested.
            if (uri.isOslcLinksRequest()) {
              URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vPlanH);
              jaxbPlan.setHref(oslcURI.toString());
            } else {
              String id = planInfo.externalId;
              if (id == null || id.length() == 0) {
                id = getIRIPrefix() + "testplan" + ":" + planInfo.id;
              }
              IIntegrationServiceURI planUri =
                  uri.resolveHref("testplan/" + id);
              if (planInfo.isSnapshot)
                planUri.setRevision(String.valueOf(planInfo.revision));

              jaxbPlan.setHref(planUri.toString());
            }

            if (includeVegaId)
              jaxbPlan.setId(vPlanH.getItemId().getUuidValue());

            jaxbTSER.setTestplan(jaxbPlan);
          }
        }
      }

      if (fields == null || fields.select("testphase")) {
        ITestPhaseHandle phaseH = tser.getPhase();
        if (phaseH != null) {
          // The phase is linked only when the testphase handler returns an id that
          // RestUtils.isParameterSet accepts; the configuration block below uses the same rule
          // with the configuration handler.
          String phaseExternalId =
              testPhaseGETHandler.getExternalId(phaseH, false /* noArchive */);
          if (RestUtils.isParameterSet(phaseExternalId)) {
            Suiteexecutionrecord.Testphase jaxbPhase =
                new Suiteexecutionrecord.Testphase();
            IIntegrationServiceURI phaseUri =
                uri.resolveHref("testphase/" + phaseExternalId);
            jaxbPhase.setHref(phaseUri.toString());

            if (includeVegaId)
              jaxbPhase.setId(phaseH.getItemId().getUuidValue());

            jaxbTSER.setTestphase(jaxbPhase);
          }
        }
      }

      if (fields == null || fields.select("configuration")) {
        IItemHandle confH = tser.getConfiguration();
        if (confH != null) {
          String confExternalId =
              configurationGetHandler.getExternalId(confH, false /* noArchive */);
          if (RestUtils.isParameterSet(confExternalId)) {
            Suiteexecutionrecord.Configuration jaxbConf =
                new Suiteexecutionrecord.Configuration();
            IIntegrationServiceURI confUri =
                uri.resolveHref("configuration/" + confExternalId);
            jaxbConf.setHref(confUri.toString());

            if (includeVegaId)
              jaxbConf.setId(confH.getItemId().getUuidValue());

            jaxbTSER.setConfiguration(jaxbConf);
          }
        }
      }
      
      // the clone created for a snapshot is only included in PDF mode
      boolean includeCloneForSnapshot = uri.isPdfMode();

      // Finds the most recent result group in the PASSED state, honouring the include-archived
      // flag and the PDF-only snapshot clone flag. Its href uses the external id, or a generated
      // "testsuitelog:" id when that is blank.
      if (fields == null || fields.select("lastpassedtestsuitelog")) {
        IExecutionResultGroupHandle executionResultGroupHandle =
            executionResultGroupService.findLastExecutionResultGroupInTSERWithStateId(
                (ITestSuiteExecutionRecordHandle) tser.getItemHandle(),
                uri.isIncludeArchived(), includeCloneForSnapshot, processArea.getProjectArea(),
                IExecutionResultStateService.DefaultExecutionState.PASSED.getId());
        if (executionResultGroupHandle != null) {
          ItemInfo executionResultGroupItemInfo =
              (ItemInfo) uri.getCachedItem(executionResultGroupHandle);
          if (executionResultGroupItemInfo == null) {
            IExecutionResultGroup executionResultGroup =
                (IExecutionResultGroup) RepositoryUtils.fetchItem(rSvc,
                    executionResultGroupHandle);
            if (executionResultGroup != null) {
              executionResultGroupItemInfo =
                  new ItemInfo(executionResultGroup.getItemId(), executionResultGroup.getId(),
                      executionResultGroup.getExternalId());
            }
          }
          if (executionResultGroupItemInfo != null) {
            String executionResultGroupId = executionResultGroupItemInfo.externalId;
            if ((executionResultGroupId == null) || (executionResultGroupId.trim().isEmpty())) {
              executionResultGroupId =
                  getIRIPrefix() + "testsuitelog" + ":" + executionResultGroupItemInfo.id;
            }
            Suiteexecutionrecord.Lastpassedtestsuitelog lastpassedtestsuitelog =
                new Suiteexecutionrecord.Lastpassedtestsuitelog();
            lastpassedtestsuitelog.setHref(uri
                .resolveHref("testsuitelog/" + executionResultGroupId).toString());
            jaxbTSER.setLastpassedtestsuitelog(lastpassedtestsuitelog);
          }
        }
      }

      // Same lookup and href rules as the last passed log, with the FAILED state; keep the two
      // blocks in step.
      if (fields == null || fields.select("lastfailedtestsuitelog")) {
        IExecutionResultGroupHandle executionResultGroupHandle =
            executionResultGroupService.findLastExecutionResultGroupInTSERWithStateId(
                (ITestSuiteExecutionRecordHandle) tser.getItemHandle(),
                uri.isIncludeArchived(), includeCloneForSnapshot, processArea.getProjectArea(),
                IExecutionResultStateService.DefaultExecutionState.FAILED.getId());
        if (executionResultGroupHandle != null) {
          ItemInfo executionResultGroupItemInfo =
              (ItemInfo) uri.getCachedItem(executionResultGroupHandle);
          if (executionResultGroupItemInfo == null) {
            IExecutionResultGroup executionResultGroup =
                (IExecutionResultGroup) RepositoryUtils.fetchItem(rSvc,
                    executionResultGroupHandle);
            if (executionResultGroup != null) {
              executionResultGroupItemInfo =
                  new ItemInfo(executionResultGroup.getItemId(), executionResultGroup.getId(),
                      executionResultGroup.getExternalId());
            }
          }
          if (executionResultGroupItemInfo != null) {
            String executionResultGroupId = executionResultGroupItemInfo.externalId;
            if ((executionResultGroupId == null) || (executionResultGroupId.trim().isEmpty())) {
              executionResultGroupId =
                  getIRIPrefix() + "testsuitelog" + ":" + executionResultGroupItemInfo.id;
            }
            Suiteexecutionrecord.Lastfailedtestsuitelog lastfailedtestsuitelog =
                new Suiteexecutionrecord.Lastfailedtestsuitelog();
            lastfailedtestsuitelog.setHref(uri
                .resolveHref("testsuitelog/" + executionResultGroupId).toString());
            jaxbTSER.setLastfailedtestsuitelog(lastfailedtestsuitelog);
          }
        }
      }

      // The current log uses the three-argument getExternalId so that PDF mode can resolve
      // snapshot clones. The relation is fixed to "currenttestsuitelog".
      if ((fields == null || fields.select("currenttestsuitelog"))
          && tser.getCurrentResult() != null) {
        IExecutionResultGroupHandle ergHandle = tser.getCurrentResult();
        String ergExternalId =
            ergGETHandler.getExternalId(ergHandle, false /* noArchive */, includeCloneForSnapshot);
        if (RestUtils.isParameterSet(ergExternalId)) {
          IIntegrationServiceURI suiteLogUri =
              uri.resolveHref("testsuitelog/" + ergExternalId);
          Suiteexecutionrecord.Currenttestsuitelog jaxbCurrentTestsuite =
              new Suiteexecutionrecord.Currenttestsuitelog();
          jaxbCurrentTestsuite.setHref(suiteLogUri.toString());
          jaxbCurrentTestsuite.setRelation("currenttestsuitelog");

          if (includeVegaId)
            jaxbCurrentTestsuite.setId(ergHandle.getItemId().getUuidValue());

          jaxbTSER.setCurrenttestsuitelog(jaxbCurrentTestsuite);
        }
      }

      if (fields == null || fields.select("testsuitelog")) {
        // Lists every result group of the record again and adds a "testsuitelog" link for each one
        // whose external id passes RestUtils.isParameterSet.
        IExecutionResultGroupHandle[] ergs =
            executionResultGroupService.findExecutionResultGroupWithTestSuiteExecutionRecord(
                (ITestSuiteExecutionRecordHandle) tser.getItemHandle(), false,
                processArea.getProjectArea());
        for (IExecutionResultGroupHandle ergHandle : ergs) {
          String ergExternalId =
              ergGETHandler.getExternalId(ergHandle, false /* noArchive */);
          if (RestUtils.isParameterSet(ergExternalId)) {
            Suiteexecutionrecord.Testsuitelog jaxbLog =
                new Suiteexecutionrecord.Testsuitelog();
            IIntegrationServiceURI suiteLogUri =
                uri.resolveHref("testsuitelog/" + ergExternalId);
            jaxbLog.setHref(suiteLogUri.toString());
            jaxbLog.setRelation("testsuitelog");

            if (includeVegaId)
              jaxbLog.setId(ergHandle.getItemId().getUuidValue());

            jaxbTSER.getTestsuitelog().add(jaxbLog);
          }
        }
      }

      // Written only when the record belongs to a team area; records owned directly by a project
      // area get no team-area element.
      if ((fields == null || fields.select("team-area"))
          && tser.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
        TeamArea teamArea = new TeamArea();
        String teamAreaUri = processSvc.getURIForProcessArea(tser.getProcessArea());
        teamArea.setUrl(teamAreaUri);
        jaxbTSER.setTeamArea(teamArea);
      }

    }

    // Add Custom Attributes to output.
    if (fields == null || fields.select("customAttributes")) {
      // Custom attributes are written even in abbreviated output, and only when at least one
      // exists.
      CustomAttributes cAttributes =
          com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(
              rSvc, tser, uri.isEtlMode());
      if (cAttributes.getCustomAttribute().size() > 0) {
        jaxbTSER.setCustomAttributes(cAttributes);
      }
    }

    return jaxbTSER;
  }

  /**
   * Returns null for an archived record unless getIfArchived is set. Otherwise it returns the
   * external id when it is non-null and not empty, else prefix, getURIPrefix, colon and id. A
   * whitespace-only external id is returned as is here.
   */
  public String getExternalId(final IItemHandle itemHandle, final boolean getIfArchived) throws TeamRepositoryException {
    IExecutionRecord tser =
        (IExecutionRecord) RepositoryUtils.fetchItem(
            (IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle, null);
    if (tser.isArchived() && !getIfArchived) {
      return null;
    } else if (tser.getExternalId() != null && !tser.getExternalId().equals("")) {
      return tser.getExternalId();
    }
    return getIRIPrefix() + getURIPrefix() + ":" + tser.getId();
  }

  /**
   * Resolves a request URI to a record through the REST service, scoped to the URI's project area.
   * Returns the first match, or null when none is found.
   */
  public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
    ITestSuiteExecutionRecord tser = null;

    ITestSuiteExecutionRecordRestService testSuiteRestService =
        (ITestSuiteExecutionRecordRestService) getService(ITestSuiteExecutionRecordRestService.class);
    ITestSuiteExecutionRecordRestService.ParametersGetTSER params =
        new ITestSuiteExecutionRecordRestService.ParametersGetTSER();

    String externalId = iuri.getId();
    params.projectArea = iuri.getProjectArea().getItemId().getUuidValue();
    String iriPrefix = getIRIPrefix() + getURIPrefix();

    // A generated id is parsed back by skipping the prefix and the colon: with prefix length n,
    // "prefix:42" yields substring(n + 1) = "42". A non-numeric remainder makes Integer.valueOf
    // throw NumberFormatException.
    if (externalId.startsWith(iriPrefix)) {
      // generated id of the form {IRI prefix}{URI prefix}:{id}
      params.id = Integer.valueOf(externalId.substring(iriPrefix.length() + 1));
    } else {
      params.externalId = externalId;
    }
    params.revision = iuri.getRevision();
    // Matches marshal: snapshot clones are visible only in PDF mode.
    params.includeCloneForSnapshot = iuri.isPdfMode();

    ITestSuiteExecutionRecord[] tsers = testSuiteRestService.getTestSuiteExecutionRecords(params);
    if (tsers.length > 0)
      tser = tsers[0];

    return tser;
  }

  public boolean isArchived(IItem item) {
    ITestSuiteExecutionRecord tser = (ITestSuiteExecutionRecord) item;

    return tser.isArchived();
  }

  /**
   * Uses the handle's full state when present, otherwise fetches the record; for id 17 it returns
   * "&subAction=viewSER&id=17".
   */
  protected String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
    ITestSuiteExecutionRecord testSuiteExecutionRecord =
        (ITestSuiteExecutionRecord) itemHandle.getFullState();
    if (testSuiteExecutionRecord == null)
      testSuiteExecutionRecord =
          (ITestSuiteExecutionRecord) RepositoryUtils.fetchItem(
              (IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle);

    return "&subAction=viewSER&id=" + testSuiteExecutionRecord.getId();
  }

  /**
   * Also used as the category type scope in the predicate bindings' category queries.
   */
  public IItemType getItemType() {
    return ITestSuiteExecutionRecord.ITEM_TYPE;
  }

     /**
      * Builds the feed query by and-ing filters in order. Every argument created on the query must
      * have its value appended to parameters in the same order, since the list is passed
      * positionally to queryItems.
      */
     public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
           Map<String, String> requestHeaders, int maxPageSize,
           boolean includeArchived, boolean includeSnapshot, IFields fields)
           throws TeamRepositoryException {
      BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel queryModel = BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT;
      IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
      List<Object> parameters = new ArrayList<Object>();

      // A null predicate means no project area could be searched, so an empty page is returned
      // without querying.
      IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters,
              queryModel.processArea().projectArea());

      // if there were no project areas to search return an empty result
      if (predicate == null) {
          return IItemQueryPage.EMPTY_RESULT;
      }

      // get only saved items
      predicate = predicate._and(queryModel.id()._isNull()._not());

      // Snapshot clones are excluded unless snapshots are requested. Archived records are excluded
      // only when neither archived items nor snapshots are requested.
      if (!includeSnapshot) {
          predicate = predicate._and(queryModel.clonedForSnapshot()._isFalse());
      }

      if (!includeArchived && !includeSnapshot) {
          predicate = predicate._and(queryModel.archived()._isFalse());
      }

      // The "modifiedSince" header adds a strictly-later-than filter; its date argument is created
      // just before its parameter is added. A date that fails to parse is logged and the
      // IllegalArgumentException is rethrown.
      String dateString = requestHeaders.get("modifiedSince");
      if (dateString != null) {
          try {
              predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
              Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
              parameters.add(modifiedDate);
          } catch (IllegalArgumentException e) {
              log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);
              throw e;
          }
      }

      /* Apply fields filter */
      predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

      query.filter(predicate);

      // set query sorting.
      sortQueryResults(iuri, query, queryModel, queryModel.processArea().projectArea());
      // Distinct keeps each record once when joined conditions match several rows.
      query.distinct();

      IQueryService qSvc = getService(IQueryService.class);
      IItemQueryPage queryPage =
              qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
      return queryPage;
  }
  
  /**
   * Builds a predicate for records whose item id is in the handle list, with the ids bound into
   * queryParams. It keeps only records that are not archived and whose versioned suite is not
   * archived. Any other query model yields null.
   */
  protected IPredicate getSuitePredicate(final List<IItemHandle> handles,
      final IDataQuery dQry, final IQueryModel model, List<Object> queryParams) {
    if (model instanceof BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) {
      BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel tserModel =
          (BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel)model;
      IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(tserModel.itemId(), handles, queryParams, dQry);
      IPredicate predicate = tserModel.archived()._isFalse()._and(inListPredicate)._and(tserModel.vSuite().archived()._isFalse());
      return predicate;
    }
  
    return null;
  }
  
  @Override
  protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
    if (model instanceof BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) {
      BaseCategoryQueryModel.ManyCategoryQueryModel catModel = ((BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) model).collections();

      return super.getCategorySelectionElements(catModel);
    }

    return null;
  }
  
  @Override
  protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
    if (model instanceof BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) {
      BaseContributorQueryModel.ContributorQueryModel contributorModel =
          ((BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) model).originator();

      return super.getCreatorSelectionElements(contributorModel);
    }

    return null;
  }
  
  @Override
  protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
    if (model instanceof BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) {
      BaseContributorQueryModel.ContributorQueryModel contributorModel =
          ((BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) model).owner();

      return super.getOwnerSelectionElements(contributorModel);
    }

    return null;
  }
  
  /**
   * Selects, in order, the versioned suite's item id in the first two positions, then the test
   * suite's id and external id, then the snapshot flag; other models yield null.
   */
  protected ISelectionElement[] getSuiteSelectionElements(IQueryModel model) {
    if (model instanceof BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel) {
      BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel tserModel =
          (BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel)model;
      return new ISelectionElement[]{
          tserModel.vSuite().itemId(),
          tserModel.vSuite().itemId(),
          tserModel.vSuite().testSuite().id(),
          tserModel.vSuite().testSuite().externalId(),
          tserModel.vSuite().snapshot()
        };
    }

    return null;
  }
}
