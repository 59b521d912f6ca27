package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import java.util.concurrent.Callable;

/**
 * Tests for the request service's getActiveBuildDefinitions and getNextRequestByBuildDefinition.
 * They check which definitions count as active, how a pending request is claimed by an engine, and
 * how bad arguments, missing permissions and missing read access are rejected.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

  /*====================================================================*
   * getActiveBuildDefinitions API tests.
   *====================================================================*/

  // Tests to check the basics of getActiveBuildDefinitions - only properties check.

  /*
   * Create three build definitions, two of which are supported by one active engine. Verify only
   * the two supported build definitions are returned from the query.
   */

  public void testGetActiveBuildDefinitionsOneSupportingEnginePropertiesComplete() throws Exception {
    // The counts asserted below are repository totals, so they only hold when nothing from earlier
    // tests is left over.
    eliminateAllRelevantItemsFromRepository();

    String id = getTestName();
    IBuildDefinition buildDefinition1 = createBuildDefinition(id, id, 0);

    IBuildDefinition buildDefinition2 = createBuildDefinition(id + " 2", id + " 2", 0);
    IBuildDefinition buildDefinition3 = createBuildDefinition(id + " 3", id + " 3", 0);

    assertEquals(3, getBuildService().getBuildDefinitions().length);

    IBuildEngine buildEngine = createBuildEngine(buildDefinition1, id, true, true);
    // The engine returned by createBuildEngine is edited through a working copy. The added
    // definition only counts once save() persists it, because the query runs against the
    // repository.
    buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
    buildEngine.getSupportedBuildDefinitions().add(buildDefinition2);
    save(buildEngine);
    // One engine, supporting buildDefinition1 from creation and buildDefinition2 as added above.
    assertEquals(1, getBuildService().getBuildEngines().length);

    // PROPERTIES_COMPLETE should yield fully populated items, which isComplete() confirms below.
    IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(IBuildDefinition.PROPERTIES_COMPLETE);
    assertEquals(2, buildDefinitions.length);
    for (int i = 0; i < buildDefinitions.length; i++) {
      // Together with the count of 2, excluding buildDefinition3 means exactly buildDefinition1
      // and buildDefinition2 came back.
      assertTrue(!buildDefinitions[i].getId().equals(buildDefinition3.getId()));
      assertTrue(buildDefinitions[i].isComplete());
    }
  }

  /*
   * Create three build definitions, two of which are supported by one active engine. Verify only
   * the two supported build definitions are returned from the query, with partial properties.
   */

  public void testGetActiveBuildDefinitionsOneSupportingEnginePropertiesPartial() throws Exception {
    eliminateAllRelevantItemsFromRepository();

    String id = getTestName();
    IBuildDefinition buildDefinition1 = createBuildDefinition(id, id, 0);

    IBuildDefinition buildDefinition2 = createBuildDefinition(id + " 2", id + " 2", 0);
    IBuildDefinition buildDefinition3 = createBuildDefinition(id + " 3", id + " 3", 0);

    assertEquals(3, getBuildService().getBuildDefinitions().length);

    IBuildEngine buildEngine = createBuildEngine(buildDefinition1, id, true, true);
    buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
    buildEngine.getSupportedBuildDefinitions().add(buildDefinition2);
    save(buildEngine);
    assertEquals(1, getBuildService().getBuildEngines().length);

    // Only one property is requested, so the returned definitions must report isComplete() as
    // false.
    String[] properties = new String[] { IBuildDefinition.PROPERTY_BUILD_RESULT_PRUNING_POLICY };
    IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(properties);
    assertEquals(2, buildDefinitions.length);
    for (int i = 0; i < buildDefinitions.length; i++) {
      assertTrue(!buildDefinitions[i].getId().equals(buildDefinition3.getId()));
      assertFalse(buildDefinitions[i].isComplete());
    }
  }

  /*
   * Create three build definitions, two of which are supported by active engines. Verify only
   * the two supported build definitions are returned from the query.
   */

  public void testGetActiveBuildDefinitionsMultipleSupportingEngines() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition1 = createBuildDefinition(id, id, 0);

    IBuildDefinition buildDefinition2 = createBuildDefinition(id + " 2", id + " 2", 0);
    IBuildDefinition buildDefinition3 = createBuildDefinition(id + " 3", id + " 3", 0);

    createBuildEngine(buildDefinition1, id, true, true);
    // Each engine supports a single, different definition. The engine ids differ by the "2"
    // suffix.
    createBuildEngine(buildDefinition2, id + "2", true, true);

    assertEquals(2, getBuildService().getBuildEngines().length);

    IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(IBuildDefinition.PROPERTIES_REQUIRED);
    assertEquals(2, buildDefinitions.length);
    for (int i = 0; i < buildDefinitions.length; i++) {
      assertTrue(!buildDefinitions[i].getId().equals(buildDefinition3.getId()));
    }
  }

  /*
   * Create three build definitions, two of which are supported by two active engines each. Verify
   * only the two supported build definitions are returned from the query.
   */

  public void testGetActiveBuildDefinitionsMultipleSupportingEnginesSameType() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition1 = createBuildDefinition(id, id, 0);

    IBuildDefinition buildDefinition2 = createBuildDefinition(id + " 2", id + " 2", 0);
    IBuildDefinition buildDefinition3 = createBuildDefinition(id + " 3", id + " 3", 0);

    IBuildEngine engine1 = createBuildEngine(buildDefinition1, id, true, true);
    engine1 = (IBuildEngine) engine1.getWorkingCopy();
    engine1.getSupportedBuildDefinitions().add(buildDefinition2);
    save(engine1);
    IBuildEngine engine2 = createBuildEngine(buildDefinition1, id + "2", true, true);
    engine2 = (IBuildEngine) engine2.getWorkingCopy();
    engine2.getSupportedBuildDefinitions().add(buildDefinition2);
    save(engine2);

    assertEquals(2, getBuildService().getBuildEngines().length);

    IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(IBuildDefinition.PROPERTIES_REQUIRED);
    // Two engines each support both definitions, which gives four engine/definition pairs. The
    // query still returns each definition once, so the count is 2, not 4.
    assertEquals(2, buildDefinitions.length);
    for (int i = 0; i < buildDefinitions.length; i++) {
      assertTrue(!buildDefinitions[i].getId().equals(buildDefinition3.getId()));
    }
  }

  /*
   * Create two build definitions, both supported only by inactive engines. Verify no build
   * definitions are returned from the query.
   */

  public void testGetActiveBuildDefinitionsMultipleSupportingEnginesNotActive() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition1 = createBuildDefinition(id, id, 0);

    IBuildDefinition buildDefinition2 = createBuildDefinition(id + " 2", id + " 2", 0);

    // The fourth argument is false here, unlike the other tests. With it, neither engine makes its
    // definitions active.
    IBuildEngine engine1 = createBuildEngine(buildDefinition1, id, true, false);
    engine1 = (IBuildEngine) engine1.getWorkingCopy();
    engine1.getSupportedBuildDefinitions().add(buildDefinition2);
    save(engine1);
    IBuildEngine engine2 = createBuildEngine(buildDefinition1, id + "2", true, false);
    engine2 = (IBuildEngine) engine2.getWorkingCopy();
    engine2.getSupportedBuildDefinitions().add(buildDefinition2);
    save(engine2);

    assertEquals(2, getBuildService().getBuildEngines().length);

    IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(IBuildDefinition.PROPERTIES_REQUIRED);
    // Supporting engines exist, but none is active, so nothing is returned.
    assertEquals(0, buildDefinitions.length);
  }

  /*====================================================================*
   * getNextRequestByBuildDefinition API tests.
   *====================================================================*/

  // Tests to check the basics of getNextRequestByBuildDefinition - only properties check.

  /*
   * Create a build request and corresponding build result and ask for the next request for engine
   * and type. Verify the next request is returned.
   */

  public void testGetNextRequestForEngineAndTypePropertiesComplete() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3),
                                                            getProcessArea());

    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);
    // Read before the claim, so the final assertion can require a strictly later contact time.
    long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // A successful call claims the request for this engine. It marks it processed, records the
    // engine as handler and links a build result in NOT_STARTED state.
    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                                                  buildEngine,
                                                                                  IBuildRequest.PROPERTIES_COMPLETE);

    assertNotNull(response);
    // Severity 0 is the expected value for a call that went through.
    assertEquals(0, response.getOperationReport().getSeverity());
    assertEquals(1, response.getClientItems().length);

    buildRequest = (IBuildRequest) response.getFirstClientItem();
    assertNotNull(buildRequest);
    assertTrue(buildRequest.isProcessed());
    assertNotNull(buildRequest.getHandler());
    // The handler is compared by UUID value because the response carries a handle, not the engine
    // item fetched earlier.
    assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
    assertTrue(buildRequest.isComplete());
    assertNotNull(buildRequest.getHandlingContributor());

    IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
    assertNotNull(result);
    assertEquals(BuildState.NOT_STARTED, result.getState());
    // A result that has been created but not started reports Long.MAX_VALUE as its start time.
    assertEquals(Long.MAX_VALUE, result.getBuildStartTime());

    // Check the build engine last contact time was updated.
    assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
  }

  /*
   * Create a build request, then create a second engine for the build definition after the request
   * was made. Ask for the next request with the new engine and verify the request is returned.
   */

  public void testGetNextRequestForEngineAndTypeEngineNotSupportedAtTimeOfRequest() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3),
                                                            getProcessArea());

    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);
    long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // create a different build engine, that is not part of the initial request, to handle the build request
    buildEngine = createBuildEngine(buildDefinition, id + ".2", true, true);

    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                                                  buildEngine,
                                                                                  IBuildRequest.PROPERTIES_COMPLETE);

    assertNotNull(response);
    assertEquals(0, response.getOperationReport().getSeverity());
    assertEquals(1, response.getClientItems().length);

    buildRequest = (IBuildRequest) response.getFirstClientItem();
    assertNotNull(buildRequest);
    assertTrue(buildRequest.isProcessed());
    assertNotNull(buildRequest.getHandler());
    assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
    assertTrue(buildRequest.isComplete());
    assertNotNull(buildRequest.getHandlingContributor());

    IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
    assertNotNull(result);
    assertEquals(BuildState.NOT_STARTED, result.getState());
    assertEquals(Long.MAX_VALUE, result.getBuildStartTime());

    // Check the build engine last contact time was updated.
    assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
  }

  /*
   * Create a build request and corresponding build result and ask for the next request for engine
   * and type with partial properties. Verify the next request is returned.
   */

  public void testGetNextRequestForEngineAndTypePropertiesPartial() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 2),
                                                            getProcessArea());

    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);
    long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // With only these two properties requested, the returned request is partial. It still must
    // carry both of them.
    String[] properties = new String[] { IBuildRequest.PROPERTY_BUILD_ACTION, IBuildRequest.PROPERTY_BUILD_RESULT };
    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                                                  buildEngine,
                                                                                  properties);

    assertNotNull(response);
    assertEquals(0, response.getOperationReport().getSeverity());
    assertEquals(1, response.getClientItems().length);

    buildRequest = (IBuildRequest) response.getFirstClientItem();
    assertNotNull(buildRequest);
    assertTrue(buildRequest.isProcessed());
    assertNotNull(buildRequest.getHandler());
    assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
    assertFalse(buildRequest.isComplete());
    // Checks that each requested property is actually populated on the partial item.
    assertTrue(PropertyHelper.arePropertiesSet(properties, buildRequest));
    assertNotNull(buildRequest.getHandlingContributor());

    IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
    assertNotNull(result);
    assertEquals(BuildState.NOT_STARTED, result.getState());
    assertEquals(Long.MAX_VALUE, result.getBuildStartTime());

    // Check the build engine last contact time was updated.
    assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
  }

  /*
   * Create a build request, then remove the process permission needed to handle it. Verify that
   * asking for the next request is denied and the request stays unprocessed.
   */

  public void testGetNextRequestForEngineAndTypeNoProcessPermissions() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3),
                                                            getProcessArea());

    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);
    long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

    // Set up a build request to process.
    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // Remove the necessary permission on the process.
    String permission = "testdata/process/" + getName() + ".xml";
    customizeProcess(getProcessArea(), getFileContents(permission));

    // Verify that permission denied will be thrown if trying to get the current build request.
    try {
      getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                          buildEngine,
                                                          IBuildRequest.PROPERTIES_COMPLETE);
      // Reaching this line means the call was not denied.
      fail();
    } catch (TeamOperationCanceledException e) {
      // The denial must name the missing permission, "Control The Build Lifecycle".
      assertIsPermissionDeniedException(e, "Control The Build Lifecycle");
    }

    // Check the state of the original build request item.
    buildRequest = (IBuildRequest) fetchCurrent(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // Check the build engine last contact time was not updated.
    assertEquals("Last contact should not have been updated.", lastContact, getBuildService().getLastContactTime(buildEngine).getTime());
  }

  /*
   * Create a build request and ask for the next request for a build definition id that does not
   * exist. Verify that no request is returned.
   */

  public void testGetNextRequestForEngineAndTypeWrongType() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 2),
                                                            getProcessArea());

    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

    // Set up a build request to process.
    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // Verify that no request is returned for the unknown build definition.
    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition("fakeBuildDefinition",
                                                                                  buildEngine,
                                                                                  IBuildRequest.PROPERTIES_REQUIRED);
    assertNotNull(response);
    assertEquals(0, response.getOperationReport().getSeverity());
    assertEquals(0, response.getClientItems().length);
  }

  /*
   * Create a build request and ask for the next request with an engine that does not support the
   * build definition. Verify that no request is returned.
   */

  public void testGetNextRequestByBuildDefinitionWrongEngine() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 2),
                                                            getProcessArea());

    createBuildEngine(buildDefinition, id, true, true);

    // Create a different build definition and build engine to pick up the build request
    IBuildDefinition wrongBuildDefinition = createBuildDefinition(id + "_another", id + "_another", 2);
    IBuildEngine wrongBuildEngine = createBuildEngine(wrongBuildDefinition, id + "_wrong", true, true);

    // Set up a build request to process.
    IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition,
                                                                                  null,
                                                                                  null,
                                                                                  true,
                                                                                  false).getFirstClientItem();
    assertNotNull(buildRequest);
    assertFalse(buildRequest.isProcessed());

    // Using the wrong engine the build request should not get processed
    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                                                  wrongBuildEngine,
                                                                                  IBuildRequest.PROPERTIES_REQUIRED);
    assertNotNull(response);
    assertEquals(0, response.getOperationReport().getSeverity());
    assertEquals(0, response.getClientItems().length);
  }

  /*
   * Verify no request is returned when no build requests exist.
   */

  public void testGetNextRequestByBuildDefinitionNoneExist() throws Exception {
    String id = getTestName();
    IBuildDefinition buildDefinition = createBuildDefinition(id);
    IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

    IItemsResponse response = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                                                  buildEngine,
                                                                                  IBuildRequest.PROPERTIES_REQUIRED);
    assertNotNull(response);
    assertEquals(0, response.getOperationReport().getSeverity());
    // With no pending requests, the response is empty but still has severity 0.
    assertEquals(0, response.getClientItems().length);
  }

  // Tests to check the basics of getNextRequestByBuildDefinition - invalid parameters.

  /*
   * Verify a null engine is rejected.
   */

  public void testGetNextRequestByBuildDefinitionNullEngine() throws Exception {
    // The setup sits inside the try, so the expected IllegalArgumentException must come from the
    // null engine argument, as the parameter name asserted below shows.
    try {
      String id = getTestName();
      IBuildDefinition buildDefinition = createBuildDefinition(id, id, 2);

      getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(),
                                                          null,
                                                          IBuildRequest.PROPERTIES_REQUIRED);
      fail();
    } catch (IllegalArgumentException exception) {
      // The exception must name the rejected parameter, buildEngineHandle.
      assertNotNullValidated(exception, "buildEngineHandle");
    }
  }

  /*
   * Verify a null type is rejected.
   */

  public void testGetNextRequestByBuildDefinitionNullType() throws Exception {
    try {
      String id = getTestName();
      IBuildEngine buildEngine = createBuildEngine(id);

      // A null id and an empty id are rejected by different checks: the not-null check here and
      // the not-empty check in the next test.
      getRequestService().getNextRequestByBuildDefinition(null, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
      fail();
    } catch (IllegalArgumentException exception) {
      assertNotNullValidated(exception, "buildDefinitionId");
    }
  }

  /*
   * Verify an empty type string is rejected.
   */

  public void testGetNextRequestByBuildDefinitionEmptyType() throws Exception {
    try {
      String id = getTestName();
      IBuildEngine buildEngine = createBuildEngine(id);

      getRequestService().getNextRequestByBuildDefinition("", buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
      fail();
    } catch (IllegalArgumentException exception) {
      assertNotEmptyValidated(exception, "buildDefinitionId");
    }
  }

  /*
   * Verify a properties array with a null element is rejected.
   */

  public void testGetNextRequestByBuildDefinitionNullElementsInProperties() throws Exception {
    try {
      String[] properties = new String[] { IBuildRequest.PROPERTY_HANDLER, null };

      // Neither the definition id nor the engine handle refers to a saved item. The test can only
      // pass if the properties array is checked before either is looked up.
      getRequestService().getNextRequestByBuildDefinition(getTestName(),
                                                          (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItem(),
                                                          properties);
      fail();
    } catch (IllegalArgumentException exception) {
      // The null element sits at index 1 of the array, and the assertion expects exactly that
      // index to be reported.
      assertNotNullElementsValidated(exception, "properties", 1);
    }
  }

  /*
   * Verify that lack of read access to the engine corresponding to the input engine handle
   * prevents getting the next request to process.
   */

  public void testGetNextRequestByBuildDefinitionNoReadAccess() throws Exception {
    // The engine is created with no supported definition.
    final IBuildEngine buildEngine = createBuildEngine(null, getTestName(), false, true);

    // The call must fail because the caller cannot read the engine behind the handle, not because
    // of its arguments.
    checkNoReadAccess(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        return getRequestService().getNextRequestByBuildDefinition(getTestName(),
                                                                   buildEngine,
                                                                   null);
      }
    }, true);
  }
}
