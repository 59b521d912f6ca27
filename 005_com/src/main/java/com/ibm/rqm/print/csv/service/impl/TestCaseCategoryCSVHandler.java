/*
 * Provides the test case category of the CSV export. It loads test case summary DTOs for a batch
 * of items, defines the default column layout, and creates a TestCaseCSVWriter to render each
 * cell. toSummaryDTO asks the test case REST service for summaries, resolving parent plans, suites
 * and scripts only when those columns are selected, and can then rewrite remote link labels. The
 * column names that getDefaultColumns adds are the same strings the writer matches on, so the two
 * must be kept in step. The copyHelper field is shared with the writer for copy-origin columns.
 */
package com.ibm.rqm.print.csv.service.impl;

import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.ITestCaseRestService;
import com.ibm.rqm.planning.common.web.rest.dto.RestPackage;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.rqm.planning.service.integration.RemoteLinkLabelResolver;
import com.ibm.rqm.risk.common.model.RiskPackage;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

class TestCaseCategoryCSVHandler extends AbstractCategoryCSVService.CategoryCSVHandler {

  /**
   * These column names are matched as literal strings by TestCaseCSVWriter, so renaming one here
   * requires the matching string there to change too.
   */
  private static final String TEST_SCRIPTS = "testScripts"; // //$NON-NLS-1$

  private static final String TEST_SCRIPTS_ID = "testScriptsId"; // //$NON-NLS-1$

  private static final String REQ_LINK = "reqlLink"; // //$NON-NLS-1$

  private static final String REQ_LINK_URL = "reqlLinkURL"; // //$NON-NLS-1$

  private static final String DEV_ITEM_LINK = "devItemLink"; // //$NON-NLS-1$

  private static final String DEV_ITEM_LINK_URL = "devItemLinkURL"; // //$NON-NLS-1$

  private static final String TEST_PLAN_ID = "testPlanID"; // //$NON-NLS-1$

  private static final String TEST_SUITE_ID = "testSuiteID"; // //$NON-NLS-1$

  private static final String SUSPECTEDBY_REQ_LINK_URL = "suspectedByCalmLinks"; // //$NON-NLS-1$

  /**
   * Added to the defaults only when PLE is enabled for the project, taking the place of the
   * suspect column.
   */
  private static final String VALIDITY = "validity";

  /**
   * Built from the copied-root and copied-from features. Its columns are appended last in
   * getDefaultColumns and their values are read back by the writer.
   */
  CSVCopyHelper copyHelper = new CSVCopyHelper(RestPackage.eINSTANCE.getTestCaseSummaryDTO_CopiedRootArtifact(), RestPackage.eINSTANCE.getTestCaseSummaryDTO_CopiedFromArtifact());

  final TestCaseCSVService service;

  /**
   * categoryService.super() binds this inner handler to the enclosing category service, which
   * supplies the shared columns and PLEOptions.
   */
  TestCaseCategoryCSVHandler(TestCaseCSVService service, AbstractCategoryCSVService categoryService) {
    this.service = service;
    categoryService.super();
  }

  /**
   * Returns a raw List that holds TestCaseSummaryDTO elements. Each item is cast to IItemHandle to
   * build the request list, and an empty array produces an empty request.
   */
  protected List toSummaryDTO(IItem[] items, AbstractCSVService.PLEOptions options) throws TeamRepositoryException {

    List<IItemHandle> itemHandles = new ArrayList<IItemHandle>(items.length);

    for (int i = 0; i < items.length; i++) {
      itemHandles.add((IItemHandle) items[i]);
    }

    ITestCaseRestService restService = (ITestCaseRestService) service.getService(ITestCaseRestService.class);
    IPagedSearchRestService.PagedSearchParamWrapper params = new IPagedSearchRestService.PagedSearchParamWrapper();
    params.traceabilityViewType = Column.isTraceability(columns);

    // Parent plans, suites and scripts are requested only when a selected column has that
    // feature's name, so unselected relations are not resolved.
    params.resolveParentTestPlans = this.isResolvedColumn(columns,
      RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestPlanSummary().getName());

    params.resolveParentTestSuites = this.isResolvedColumn(columns,
      RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestSuiteSummary().getName());

    params.resolveScripts = this.isResolvedColumn(columns,
      RestPackage.eINSTANCE.getTestCaseSummaryDTO_Scripts().getName());

    // The global configuration URI and project area from the options scope the search, and
    // attributes and defects are requested on every call.
    params.gcConfigValue = options.globalConfigurationURI;
    params.resolveAttributes = true;
    params.processArea = options.projectAreaUUID;
    params.traceabilityViewType = true;
    params.resolveDefects = true;

    List<TestCaseSummaryDTO> testCaseSummaries =
      restService.toSearchResultsDTO(itemHandles, params);

    // Remote labels are updated in place on each DTO's link type DTOs, so both branches return the
    // same list object.
    boolean isRemoteLinkLabelLookupRequired =
      service.isRemoteLinkLabelLookupRequired(options);

    if (isRemoteLinkLabelLookupRequired) {
      RemoteLinkLabelResolver remoteLinkLabelUpdater = new RemoteLinkLabelResolver(
        (IAuthenticatingClientService) this.service
          .getService(IAuthenticatingClientService.class));
      for (TestCaseSummaryDTO dto : testCaseSummaries) {
        remoteLinkLabelUpdater.updateRemoteLinkLabelsUsingTestArtifactLinkTypeDTOs(dto.getLinkTypeDTOs());
      }
      return testCaseSummaries;
    } else {
      return testCaseSummaries;
    }
  }

  @Override
  protected EStructuralFeature getCategoryFeature() {
    return RestPackage.eINSTANCE.getTestCaseSummaryDTO_Categories();
  }

  @Override
  protected EStructuralFeature getCustomAttributesFeature() {
    return RestPackage.eINSTANCE.getTestCaseSummaryDTO_CustomAttributes();
  }

  @Override
  protected String getCategoryScope() {
    return ITestCase.ITEM_TYPE.getName();
  }

  @Override
  protected String getCustomAttributeScope() {
    return ItemScope.TEST_CASE_LITERAL.getName();
  }

  /**
   * The order of additions is the export's column order: fixed leading columns, then category and
   * custom attribute columns, then trailing fixed columns, link columns and copy columns.
   */
  protected List<Column> getDefaultColumns() {
    List<Column> defaultColumns = new ArrayList<Column>();

    Column id = new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Id().getName(),
      "id");
    defaultColumns.add(id);
    // newChildAfter attaches a companion column after its parent. Here the feed URL follows id,
    // and the plan, suite and script columns get their ID columns the same way.
    id.newChildAfter(FEED_URL);

    defaultColumns.add(new Column(RiskPackage.eINSTANCE.getRisk_CommunityRisk().getName()));
    defaultColumns.add(new Column(RiskPackage.eINSTANCE.getRisk_CalculatedRisk().getName(),
      "systemRisk"));

    // The PLE flag chooses between the suspect column and the validity column, so an export has
    // exactly one of the two.
    if (!PLEOptions.isPLEEnabledForProject) { // don't put suspect column
      // in case when PLE is enabled
      // for the project area
      defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Suspect().getName()));
    } else { // if PLE is enabled put validity column
      defaultColumns.add(new Column(TestCaseCategoryCSVHandler.VALIDITY));
    }

    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Priority().getName()));
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Name().getName()));
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_State().getName()));

    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_OwnerName().getName(),
      "owner"));
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_CreatedBy().getName(),
      "originator"));
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_TeamAreaName().getName(),
      RestPackage.eINSTANCE.getTestCaseSummaryDTO_TeamArea().getName()));

    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Locked().getName()));

    Column testPlans =
      new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestPlanSummary().getName(),
        "parentVTestPlans");
    defaultColumns.add(testPlans);
    testPlans.newChildAfter(TEST_PLAN_ID);

    Column testSuites =
      new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestSuiteSummary().getName(),
        "parentVTestSuites");
    defaultColumns.add(testSuites);
    testSuites.newChildAfter(TEST_SUITE_ID);

    Column executionScripts =
      new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Scripts().getName(),
        "relatedExecutionScripts");
    defaultColumns.add(executionScripts);
    executionScripts.newChildAfter(TEST_SCRIPTS_ID);

    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Estimate().getName()));

    // hard-coded columns end

    defaultColumns.addAll(getDefaultCategoryColumns());
    defaultColumns.addAll(getDefaultCustomAttributeColumns());

    // hard-coded columns begin
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Weight().getName()));
    defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_Modified().getName()));

    // With PLE enabled no suspectedBy column is added by default.
    if (!PLEOptions.isPLEEnabledForProject) { // don't put suspectedBy
      // columns if PLE is enabled
      // for the project area
      defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestCaseSummaryDTO_SuspectedByCalmLinks().getName(),
        TestCaseCategoryCSVHandler.SUSPECTEDBY_REQ_LINK_URL));
    }

    // Each link column is built with a third argument of 1, and its URL variant is attached with
    // newChildBefore. The writer resolves the label column and the URL column to the same link
    // type.
    Column reqLink =
      new Column(TestCaseCategoryCSVHandler.REQ_LINK, TestCaseCategoryCSVHandler.REQ_LINK,
        1);
    defaultColumns.add(reqLink);

    reqLink.newChildBefore(TestCaseCategoryCSVHandler.REQ_LINK_URL);

    Column devItemLink =
      new Column(TestCaseCategoryCSVHandler.DEV_ITEM_LINK,
        TestCaseCategoryCSVHandler.DEV_ITEM_LINK, 1);
    defaultColumns.add(devItemLink);

    devItemLink.newChildBefore(TestCaseCategoryCSVHandler.DEV_ITEM_LINK_URL);

    // Copy columns go at the end, after every link column.
    this.copyHelper.addCopyColumns(defaultColumns);

    return defaultColumns;
  }

  protected AbstractCSVService.CSVHandler.CSVWriter createCSVWriter(AbstractCSVService.CSVHandler csvHandler) {
    // The handler passes itself twice: once as the typed categoryHandler that the writer reads,
    // and once as the enclosing instance for the writer's superclass.
    return new TestCaseCSVWriter(this, this, csvHandler);
  }
}
