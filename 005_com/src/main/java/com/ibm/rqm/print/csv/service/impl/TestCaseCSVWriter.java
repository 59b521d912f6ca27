/*
 * Converts test case summary DTOs into CSV cell strings for the test case export. The writer keeps
 * a reference to the TestCaseCategoryCSVHandler that creates it, and it reuses that handler's
 * list-reference formatting, copy-column helper, PLE options and service. A cell is chosen in one
 * of two ways. Columns backed by a DTO attribute are matched by EMF feature identity. Derived
 * columns, such as child ID columns, link columns and validity, are matched by column name.
 * Anything unmatched goes to the superclass, and state values are turned into names through a
 * workflow helper bound to the print job's project area.
 */
package com.ibm.rqm.print.csv.service.impl;

import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.web.rest.dto.RestPackage;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.requirement.common.service.rest.ICalmRequirementRestService;
import com.ibm.rqm.requirement.common.web.rest.dto.TestCaseRequirementValidityDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Inner class of CategoryCSVHandler, so every writer is tied to an enclosing handler through the
 * qualified super call in the constructor.
 */
class TestCaseCSVWriter extends AbstractCategoryCSVService.CategoryCSVHandler.CategoryCSVWriter {

  /**
   * Created once per writer, so the workflow name lookups for all rows share one helper for the
   * TESTCASE workflow type.
   */
  private CSVWorkflowHelper workflowHelper;

  final TestCaseCategoryCSVHandler categoryHandler;

  TestCaseCSVWriter(TestCaseCategoryCSVHandler categoryHandler,
    AbstractCategoryCSVService.CategoryCSVHandler handler, AbstractCSVService.CSVHandler csvHandler) {

    this.categoryHandler = categoryHandler;
    // Binds the superclass, which is an inner class of CategoryCSVHandler, to the given handler as
    // its enclosing instance.
    handler.super(csvHandler);
    // Reads the project area from the print job, so csvHandler.printJobDTO must already be set
    // when the writer is built.
    this.workflowHelper = new CSVWorkflowHelper(csvHandler.printJobDTO.getProjectArea(),
      categoryHandler.service, IWorkflowService.WorkflowType.TESTCASE);
  }


  protected EClass getEClass() {
    return RestPackage.eINSTANCE.getTestCaseSummaryDTO();
  }

  @Override
  protected EStructuralFeature getRiskFeature() {
    return RestPackage.eINSTANCE.getTestCaseSummaryDTO_Risk();
  }

  @Override
  protected String getCSVFieldString(EObject eObject, EStructuralFeature feature) {

    // Features are compared by identity with the RestPackage singleton's metadata, so only
    // TestCaseSummaryDTO features match here. For example, the state feature produces the workflow
    // name for the stored state value instead of the raw value.
    if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_State()) {
      String workflowState = (String) eObject.eGet(feature);
      String workflowName = workflowHelper.getWorkflowName(workflowState);
      return workflowName;
    } else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_Modified()) {
      return getCSVFieldDateString(eObject, feature);
    } else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_Priority()) {
      return getCSVFieldPriority(eObject, feature);
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_Estimate()) {
      return getCSVFieldTimeString(eObject, feature);
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestPlanSummary()) {
      // The plan, suite and script lists are each flattened by the category handler into one cell
      // using the referenced items' name feature. Their ID counterparts come from the column-name
      // overload below.
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getTestPlanSummary(),
        RestPackage.eINSTANCE.getTestPlanSummaryDTO_Name());
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_TestSuiteSummary()) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getTestSuiteSummary(),
        RestPackage.eINSTANCE.getTestSuiteDTO_Name());
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_Scripts()) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getScripts(),
        RestPackage.eINSTANCE.getExecutionScriptDTO_Name());
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_TeamAreaName()) {
      return getCSVFieldTeamAreaString(eObject, feature);
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_OwnerName()) {
      return getCSVFieldOwnerString(eObject, feature);
    }

    else if (feature == RestPackage.eINSTANCE.getTestCaseSummaryDTO_CreatedBy()) {
      return getCSVFieldOriginatorString(eObject, feature);
    }

    // Any feature without special formatting, such as name or locked, falls back to the superclass
    // rendering.
    return super.getCSVFieldString(eObject, feature);
  }

  @Override
  protected String getCSVFieldString(EObject eObject, Column column) {
    String columnName = column.getName();
    if (columnName.equals("testScriptsId")) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getScripts(),
        RestPackage.eINSTANCE.getExecutionScriptDTO_Id());
    }

    else if (columnName.equals("testPlanID")) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getTestPlanSummary(),
        RestPackage.eINSTANCE.getTestPlanSummaryDTO_Id());
    }

    else if (columnName.equals("testSuiteID")) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return categoryHandler.getCSVFieldListReferences(dto.getTestSuiteSummary(),
        RestPackage.eINSTANCE.getTestSuiteDTO_Id());
    }

    else if (columnName.equals("reqlLink")
      || columnName.equals("reqlLinkURL")
      || columnName.equals("devItemLink")
      || columnName.equals("devItemLinkURL")) {

      // The column name chooses the link type and whether URLs or labels are written. reqlLink
      // gives validatesRequirement labels and reqlLinkURL gives the same type as URLs. devItemLink
      // and devItemLinkURL do the same for testedByTestCase.
      String linkType = "com.ibm.rqm.planning.linktype.testcase.validatesRequirement";
      boolean getURL = false;
      if (columnName.equals("reqlLink")) {
        linkType = "com.ibm.rqm.planning.linktype.testcase.validatesRequirement";
      } else if (columnName.equals("reqlLinkURL")) {
        linkType = "com.ibm.rqm.planning.linktype.testcase.validatesRequirement";
        getURL = true;
      }

      else if (columnName.equals("devItemLink")) {
        linkType = "com.ibm.rqm.planning.linktype.testedByTestCase";
      } else if (columnName.equals("devItemLinkURL")) {
        linkType = "com.ibm.rqm.planning.linktype.testedByTestCase";
        getURL = true;
      }

      EStructuralFeature linksFeature =
        RestPackage.eINSTANCE.getTestCaseSummaryDTO_LinkTypeDTOs();
      return CSVUtilities.getLinksField(eObject, linksFeature, linkType, getURL);
    }

    else if (columnName.equals("suspectedByCalmLinks")) {
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      return CSVUtilities.getSuspectedByLinksField(dto.getSuspectedByCalmLinks());
    } else if (this.categoryHandler.copyHelper.isCopyColumn(columnName)) {
      return this.categoryHandler.copyHelper.getCopyColumnStringValue(eObject, columnName);
    } else if (columnName.equals("validity")) {
      // Validity is fetched per row with one REST call for this test case's versionable item id,
      // made as the functional user. The call is made only when the global configuration URI is
      // non-empty and passes the GC query-parameter check.
      TestCaseSummaryDTO dto = (TestCaseSummaryDTO) eObject;
      ICalmRequirementRestService.ParametersTestCasesvalidity params =
        new ICalmRequirementRestService.ParametersTestCasesvalidity();
      params.testCaseItemIds = new String[] {
          dto.getVersionableItemId()
      };
      params.processArea = categoryHandler.PLEOptions.projectAreaUUID;
      params.useFunctionalUser = true;
      String gcUrl = categoryHandler.PLEOptions.globalConfigurationURI;
      if (gcUrl != null && !gcUrl.isEmpty() && PlanningRestUtil.isGCConfigQueryParameter(gcUrl)) {
        params.gcUrl = gcUrl;
        try {
          ICalmRequirementRestService rsCalmReq = (ICalmRequirementRestService) this.categoryHandler.service.getService(ICalmRequirementRestService.class);

          TestCaseRequirementValidityDTO[] validityDTOs =
            rsCalmReq.postGetTestCasesValidity(params);
          // Only a single-result response is mapped. Codes 1, 2 and 3 give the localized VALID,
          // INVALID and SUSPECT. Any other code or result count, or a skipped call, falls through
          // to the superclass.
          if (validityDTOs != null && validityDTOs.length == 1) {
            int validity = validityDTOs[0].getValidity();
            if (validity == 1) {
              return Messages.getServerString("VALID");
            } else if (validity == 2) {
              return Messages.getServerString("INVALID");
            } else if (validity == 3) {
              return Messages.getServerString("SUSPECT");
            }
          }
        } catch (TeamRepositoryException e) {
          // A repository failure leaves this cell empty instead of stopping the export.
          return ""; // $NON-NLS-1$
        }
      }
    }
    return super.getCSVFieldString(eObject, column);
  }
}
