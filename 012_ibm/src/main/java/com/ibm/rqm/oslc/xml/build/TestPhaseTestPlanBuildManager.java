/*
 * Builds the JAXB reference to a test plan listed under a test phase, as an OSLC link or as a
 * reportable REST URL depending on the request. The phase, request URI, item-id flag, public
 * repository URL and repository service are fixed at construction and used by every build. build
 * fetches the versioned plan and its plan, picks the reference form, then checks whether the
 * phase's iteration is the plan's iteration or a descendant of it. If not, it marks the reference
 * removed and throws an IterationMismatchException that carries it.
 */
package com.ibm.rqm.oslc.xml.build;

import com.ibm.rqm.common.exception.RepositoryRuntimeException;
import com.ibm.rqm.common.service.enhance.IVargsEnhancedRepositoryItemService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.oslc.exception.IterationMismatchException;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.IterationExtension;
import com.ibm.rqm.service.util.URLUtil;
import com.ibm.rqm.string.StringUtils;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/*
 * Builds a single test plan for a ITestPhase
 */
public class TestPhaseTestPlanBuildManager {

  private final ITestPhase testPhase;

  private final IIntegrationServiceURI requestURI;
  private final boolean shouldIncludeItemId;
  private final String publicRepositoryURL;
  private final IVargsEnhancedRepositoryItemService repoService;

  public TestPhaseTestPlanBuildManager(ITestPhase testPhase, IIntegrationServiceURI requestURI, boolean shouldIncludeItemId,
      String publicRepositoryURL, IVargsEnhancedRepositoryItemService repoService) {
    this.testPhase = testPhase;
    this.requestURI = requestURI;
    this.shouldIncludeItemId = shouldIncludeItemId;
    this.publicRepositoryURL = publicRepositoryURL;
    this.repoService = repoService;
  }
  
  private Testphase.Testplan newTestPlan(String href, UUID itemId) {
    Testphase.Testplan testPlan = new Testphase.Testplan();
    testPlan.setHref(href);
    // The item id is written only when the constructor flag asks for it; otherwise the id is left
    // null.
    testPlan.setId(shouldIncludeItemId ? itemId.getUuidValue() : null);
    return testPlan;
  } 

  private IterationExtension newIterationExtension(IIteration iteration) {
    return new IterationExtension(iteration, repoService);
  }  
  
  /**
   * Wraps the checked repository exception so iteration fetching can be used where
   * TeamRepositoryException is not declared.
   */
  private IIteration fetch(IIterationHandle iterationHandle) {
    try {
      return (IIteration) repoService.fetchItemVargs(iterationHandle);
    }
    catch (TeamRepositoryException e) {
      throw new RepositoryRuntimeException(e);
    }
  }
  
  /**
   * Fetches the versioned test plan and its test plan and builds the
   * {@link Testphase.Testplan} JaxB object for them.
   */
  public Testphase.Testplan build(IVersionedTestPlanHandle vTestPlanHandle) 
      throws TeamRepositoryException, IntegrationServiceURIException {
    // Two fetches: the versioned plan first, then the test plan it points to.
    IVersionedTestPlan vTestPlan = (IVersionedTestPlan) repoService.fetchItemVargs(vTestPlanHandle);
    ITestPlan testPlan = (ITestPlan) repoService.fetchItemVargs(vTestPlan.getTestPlan());
    return build(vTestPlan, testPlan);
  }  

  /**
   * Builds the {@link Testphase.Testplan} JaxB object; throws an
   * {@link IterationMismatchException} if the phase is no longer associated
   * with the plan.
   */
  public Testphase.Testplan build(IVersionedTestPlanHandle vTestPlanHandle, ITestPlan testPlan) 
      throws IntegrationServiceURIException {
    Testphase.Testplan jaxbTestPlan;
    
    // OSLC link requests get a link built from the public repository URL and the versioned plan;
    // other requests get a REST URL built from the plan's ids.
    if (requestURI.isOslcLinksRequest()) {
      jaxbTestPlan = buildOslcReference(requestURI.getProjectAreaHandle(), vTestPlanHandle);
    }
    else {
      jaxbTestPlan = buildReportableRestReference(new ItemInfo(
          vTestPlanHandle.getItemId(), testPlan.getId(), testPlan.getExternalId()));
    }
    // The association check runs after the reference is built, so the exception can carry the
    // reference with its removed flag set.
    if (phaseIsNoLongerAssociatedWith(testPlan)) {
      jaxbTestPlan.setRemoved(true);
      throw new IterationMismatchException(jaxbTestPlan);
    }
    return jaxbTestPlan;
  }
  
  public Testphase.Testplan buildOslcReference(IProjectAreaHandle projectArea, IVersionedTestPlanHandle vTestPlan) {
    String href = URLUtil.toOslcURI(publicRepositoryURL, projectArea, vTestPlan).toString();
    return newTestPlan(href, vTestPlan.getItemId());
  }
  
  public Testphase.Testplan buildReportableRestReference(ItemInfo planInfo) throws IntegrationServiceURIException {
    String id = planInfo.externalId;
    if (!StringUtils.isSet(id)) {
      // Without an external id the plan's own id is wrapped in a URN, for example id "42" becomes
      // "urn:com.ibm.rqm:testplan:42".
      id = "urn:com.ibm.rqm:testplan:" + planInfo.id;
    }
    // The URL is resolved against the request URI under the "testplan" resource type.
    String href = requestURI.resolve("testplan", id).toString();
    return newTestPlan(href, planInfo.itemId);
  }
  
  /**
   * A test phase is no longer associated with a plan if:
   *  1. the plan has no iteration
   *  2. the phase's iteration is neither the plan's iteration nor a descendant of it
   *  
   * @param testPlan - the test plan
   */
  private boolean phaseIsNoLongerAssociatedWith(ITestPlan testPlan) {    
    IIterationHandle testPlanIterationHandle = testPlan.getIteration();
    IIterationHandle testPhaseIterationHandle = testPhase.getIteration();
    if (testPlanIterationHandle == null) {
      // the plan has no iteration
      return true;
    }
    // Matching item ids settle the question without fetching either iteration.
    if (testPhaseIterationHandle.sameItemId(testPlanIterationHandle)) {
      // the test phase and the plan share the same iteration
      return false;
    }
    
    // Both iterations are fetched only when their ids differ; a fetch failure surfaces as a
    // RepositoryRuntimeException.
    IterationExtension testPlanIteration = newIterationExtension(fetch(testPlanIterationHandle));
    IterationExtension testPhaseIteration = newIterationExtension(fetch(testPhaseIterationHandle));
    // A phase under a child iteration of the plan's iteration still counts as associated.
    return !testPhaseIteration.isDescendant(testPlanIteration);
  }
}
