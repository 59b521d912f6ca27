/*
 * Tests the build request service against a live test repository. Each test creates a definition,
 * associates it with the test's process area and registers engines, then calls requestBuild,
 * requestBuild2 or cancelPendingRequest and checks the returned IItemsResponse and the items
 * fetched back from the server. The request tests check three things: the snapshot of the
 * definition carried by a request, the NOT_STARTED result with OK status linked to it, and that a
 * pending request for the same definition is returned again instead of a second one being stored.
 * The property tests check which values are replaced by a dummy password and moved to a separate
 * secret store. The cancel tests cover argument checks, the state error for a running build, and
 * the processed, handler-free, CANCELED outcome.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.PasswordHelper;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.util.ObfuscationHelper;

/**
 * Relies on the inherited base class to create definitions and engines, fetch and save items,
 * count stored items and read stored secrets. The item-count assertions assume each test starts
 * with no build requests stored.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Definition that the cancel tests request builds against. Each of those tests first registers
     * a fresh engine for it under the test name, so a request can be made.
     */
    private IBuildDefinition fBuildDefinition;

    /**
     * Tests requesting a build when multiple engines support the build definition. The request should still succeed
     * and return a single build request.
     */
    public void testRequestBuildMultipleSupportingEngines() throws Exception {
        // The test name serves as both the definition id and the engine id, which keeps each
        // test's artifacts apart from those of other tests.
        String id = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 0);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);
        // The second engine gets a ".2" suffix so the two engine ids differ while both support the
        // same definition.
        createBuildEngine(buildDefinition, id + ".2", true, true); //$NON-NLS-1$

        IItemsResponse response = getRequestService().requestBuild(buildDefinition, null, null, true, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        // Severity 0 in the operation report is the success value asserted after every request in
        // this file.
        assertEquals(0, response.getOperationReport().getSeverity());
        // Exactly one client item: two capable engines still yield a single request, not one per
        // engine.
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
    }

    /**
     * Tests with no existing duplicate build requests and build requests not allowed for a build definition. This is the
     * normal case where a build request is normally accepted.
     */
    public void testRequestBuildDuplicatesNotAllowedNoDuplicateRequestsExist() throws Exception {
        String id = getTestName();
        // Server time is read before the request so the created timestamp can be compared against
        // the server's own clock rather than the client's.
        long now = getCurrentMillisecondsOnServer();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);

        // The fourth argument is false here. With no earlier request for this definition, a new
        // request is still created and returned.
        IItemsResponse response = getRequestService().requestBuild(buildDefinition, null, null, false, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        assertNotNull(buildRequest.getCreated());
        // The check is strict. If the server read returned 1000 and the request was created at
        // 1000, the assertion would fail.
        assertTrue(now < buildRequest.getCreated().getTime());

        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction()); //$NON-NLS-1$

        // The definition instance is the request's copy of the definition. Its id, description and
        // property count must equal the definition's, and each definition property is checked
        // against the instance's list by verifyBuildProperty.
        IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        assertEquals(buildDefinition.getProperties().size(), buildDefinitionInstance.getProperties().size());
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }

        assertNotNull(buildRequest.getInitiatingContributor());

        assertNotNull(buildRequest.getBuildResult());

        // Fetching with PROPERTIES_COMPLETE loads the full result, which the state, status,
        // definition and contribution checks below need.
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(buildResult);
        // A newly requested build has a result that has not started and carries OK status.
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        // The contributions are read through the internal BuildResult class, hence the cast from
        // the interface.
        assertNotNull(((BuildResult) buildResult).getBuildResultContributions());

        IBuildRequest fetchedRequest = (IBuildRequest) fetchCurrent(buildRequest);
        assertNotNull(fetchedRequest);
        // The result links back to its request: its first request handle must have the same UUID
        // as the stored request, so the link runs both ways.
        IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }

    /**
     * Tests with an existing duplicate build requests not allowed for a build definition. No new build request is
     * made; the existing request is returned.
     */
    public void testRequestBuildDuplicatesNotAllowedDuplicateRequestsExist() throws Exception {
        String id = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);

        // make the first build request
        IItemsResponse response = getRequestService().requestBuild(buildDefinition, null, null, true, false);
        // The first call passes true in the fourth argument, and the count check below confirms
        // exactly one request is stored.
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest1 = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest1);

        assertEquals(1, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

        // try to make a second build request
        response = getRequestService().requestBuild(buildDefinition, null, null, false, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest2 = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest2);
        assertEquals(buildRequest1.getItemId().getUuidValue(), buildRequest2.getItemId().getUuidValue());

        assertEquals(1, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
    }

    /**
     * Tests with an existing duplicate build requests not allowed for a build definition but the request is for a
     * different build definition so duplicate requests are not an issue.
     */
    public void testRequestBuildDuplicatesNotAllowedOtherRequestsExist() throws Exception {
        String id = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);

        // make the first build request
        IItemsResponse response = getRequestService().requestBuild(buildDefinition, null, null, true, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest1 = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest1);

        assertEquals(1, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

        // make a new build definition
        id = createTestArtifactId("2"); //$NON-NLS-1$
        buildDefinition = createBuildDefinition(id, id, 3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);

        // make a request for the new build definition
        response = getRequestService().requestBuild(buildDefinition, null, null, true, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest2 = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest2);

        // Two stored requests: the pending request for the first definition did not stop one being
        // stored for the second.
        assertEquals(2, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
    }

    /**
     * Tests requesting a build when the capabilities of the engine do not support the build request.
     */
    public void testRequestBuildWithSingleNonSupportingPotentialHandler() throws Exception {
        long now = getCurrentMillisecondsOnServer();
        String id = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        // The engine is created with a null definition, so it is not tied to buildDefinition. It
        // is named as a potential handler only through params below.
        IBuildEngine buildEngine = createBuildEngine(null, id, true, true);

        // requestBuild2 takes a params object instead of positional arguments. The potential
        // handlers listed in it appear on the stored request, as the handler checks below confirm.
        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        params.getPotentialHandlers().add(buildEngine);

        IItemsResponse response = getRequestService().requestBuild2(params);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        // Even though the engine does not support the definition, the request succeeds with
        // severity 0 and one item.
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        assertNotNull(buildRequest.getCreated());
        assertTrue(now < buildRequest.getCreated().getTime());

        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction()); //$NON-NLS-1$

        assertEquals(1, buildRequest.getPotentialHandlers().size());
        // Exactly one potential handler is on the request, and it matches the engine given in
        // params by item id.
        assertEquals(buildEngine.getItemId(), ((IBuildEngineHandle) buildRequest.getPotentialHandlers().get(0)).getItemId());

        IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        assertEquals(buildDefinition.getProperties().size(), buildDefinitionInstance.getProperties().size());
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }

        assertNotNull(buildRequest.getInitiatingContributor());

        assertNotNull(buildRequest.getBuildResult());

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        assertNotNull(((BuildResult) buildResult).getBuildResultContributions());
        // A request made this way is not a personal build.
        assertFalse(buildResult.isPersonalBuild());

        IBuildRequest fetchedRequest = (IBuildRequest) fetchCurrent(buildRequest);
        assertNotNull(fetchedRequest);
        IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }

    /**
     * A non-empty password path: the value must be moved to the secret store and replaced in the
     * request.
     */
    public void testRequestBuildWithSecretPassword() throws Exception {
        String buildAgentPassword = "TOPSECRET.BUILDAGENT"; //$NON-NLS-1$
        doTestRequestBuildWithSecretPassword(buildAgentPassword);
    }

    /**
     * An empty password path: the value stays as given and nothing is recorded as a secret.
     */
    public void testRequestBuildWithSecretPasswordEmpty() throws Exception {
        String buildAgentPassword = ""; //$NON-NLS-1$
        doTestRequestBuildWithSecretPassword(buildAgentPassword);
    }

    /**
     * Requests a build that supplies one password property with the given value, then compares the
     * value kept in the request's definition instance with what the secret store holds under the
     * property name.
     */
    private void doTestRequestBuildWithSecretPassword(String buildAgentPassword)
            throws Exception {
        String id = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(id, id,
                3);

        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, id, true, true);

        //com.ibm.rational.brinonix.buildagent.password is a secret property
        String PROPERTY_BUILDAGENT_PASSWORD = "com.ibm.rational.brinonix.buildagent.password";
        // The property is passed as the second argument to requestBuild rather than saved on the
        // definition. getProperty below shows it reaches the request's definition instance.
        IBuildProperty[] newProperties = new IBuildProperty[] { 
                BuildItemFactory.createBuildProperty(PROPERTY_BUILDAGENT_PASSWORD, buildAgentPassword)
        };

        IItemsResponse response = getRequestService().requestBuild(buildDefinition, newProperties, null, true, false);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);

        IBuildProperty property = buildRequest.getBuildDefinitionInstance().getProperty(PROPERTY_BUILDAGENT_PASSWORD);
        assertNotNull(property);
        assertNotNull(property.getValue());

        // An empty value is kept as is, and getSecret returns null because no secret was recorded
        // for it.
        if (buildAgentPassword.isEmpty()) {
            String storedPassword = property.getValue();
            assertTrue(storedPassword.isEmpty()); 
            assertEquals(null, getSecret(buildRequest, PROPERTY_BUILDAGENT_PASSWORD));

        } else {
            //The password has been stored as a secret and replaced with a dummy password
            String storedPassword = ObfuscationHelper.decryptString(property.getValue());
            assertTrue(PasswordHelper.isDummyPassword(storedPassword));
            assertEquals(buildAgentPassword.length(), storedPassword.length());
            
            // verify the secret has been stored
            assertEquals(buildAgentPassword, getSecret(buildRequest, PROPERTY_BUILDAGENT_PASSWORD));
        }
    }

    public void testRequestBuildWithHiddenProperty() throws Exception {
        // Three cases: a plain value is moved to the secret store. A run of asterisks and an empty
        // value are kept in the request unchanged, with no secret stored.
        doTestRequestBuildWithHiddenProperty("TOPSECRET", true);
        doTestRequestBuildWithHiddenProperty("*****", false);
        doTestRequestBuildWithHiddenProperty("", false);
    }

    /**
     * Saves a definition with one property marked HIDDEN in its description and requests a build.
     * It then checks whether the value was replaced and stored as a secret
     * (propertyStoredAsSecret) or kept as given.
     */
    private void doTestRequestBuildWithHiddenProperty(String password, boolean propertyStoredAsSecret) throws Exception {
        // Definitions and engines are cleared first because the three calls above reuse the same
        // test name as the id. Without this, items from an earlier call would remain with that
        // same id.
        deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
        deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);

        String id = getTestName();
        IBuildDefinition buildDefinition = createBuildDefinition(id, getProcessArea());
        String propertyName = createTestArtifactId("name"); //$NON-NLS-1$
        IBuildProperty property = BuildItemFactory.createBuildProperty(propertyName, password);
        // The HIDDEN marker is carried only in the description. The name and value are set as for
        // any other property.
        property.setDescription("NORMAL, HIDDEN");
        buildDefinition.getProperties().add(property);
        // Saving returns the stored definition, which replaces the local copy so the engine and
        // the request both see the added property.
        buildDefinition = (IBuildDefinition) getBuildService().save(buildDefinition).getFirstClientItem();
        createBuildEngine(buildDefinition, id, true, true);

        IItemsResponse response = getRequestService().requestBuild(buildDefinition, null, null, true, false);
        assertNotNull(response);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);

        property = buildRequest.getBuildDefinitionInstance().getProperty(propertyName);
        assertNotNull(property);
        assertNotNull(property.getValue());
        String storedPassword = property.getValue();
        // Hidden properties are read from the secret store under the key from
        // BuildEngineHelper.getSecretKey. The password test above reads its secret by the bare
        // property name instead.
        String secret = getSecret(buildRequest, BuildEngineHelper.getSecretKey(propertyName));

        if (propertyStoredAsSecret) {
            // When stored as a secret, the request keeps only an encrypted dummy, and the secret
            // store holds the real value.
            assertTrue(PasswordHelper.isDummyPassword(ObfuscationHelper.decryptString(storedPassword)));
            assertEquals(password, secret);
        } else {
            // When not stored as a secret, the request keeps the exact value and the secret store
            // has nothing under the derived key.
            assertEquals(password, storedPassword);
            assertEquals(null, secret);
        }
    }

    public void testCancelPendingRequestNullBuildRequest() throws Exception {
        try {
            // A null handle must be rejected with IllegalArgumentException naming the
            // buildRequestHandle parameter. fail() catches the case where no exception is raised.
            getRequestService().cancelPendingRequest(null, IBuildRequest.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildRequestHandle"); //$NON-NLS-1$
        }
    }

    public void testCancelPendingRequestNullElementsInProperties() throws Exception {
        try {
            // A null at index 1 of the properties array must be rejected, and the error must
            // report that index. The handle is a new unsaved item, so the argument check has to
            // fail before the handle is ever used.
            String[] properties = new String[] { IBuildRequest.PROPERTY_BUILD_RESULT, null };
            getRequestService().cancelPendingRequest((IBuildRequestHandle) IBuildRequest.ITEM_TYPE.createItem(),
                    properties);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "properties", 1); //$NON-NLS-1$
        }
    }

    /**
     * Tests cancelling a pending request when a handler has already started processing the request. The request should
     * be marked as "processed" but have no handler, and its corresponding build result should be marked as "canceled".
     */
    public void testCancelPendingRequestAlreadyProcessed() throws Exception {

        createBuildEngine(fBuildDefinition, getTestName(), true, true);

        IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(fBuildDefinition, null, null, true, false).getFirstClientItem();

        // fake, that a handler has already started processing the request
        buildRequest = (IBuildRequest) buildRequest.getWorkingCopy();
        // Marking the request processed and saving it simulates a handler that has already taken
        // the request. save returns the stored copy, which is then passed to cancel.
        buildRequest.setProcessed(true);
        buildRequest = save(buildRequest);

        // Cancelling a request already marked processed still succeeds and returns the request
        // with the complete property set.
        IItemsResponse response = getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(response);

        buildRequest = (IBuildRequest) response.getClientItems()[0];
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());
        // After the cancel no engine is the handler, but the contributor who cancelled is recorded
        // as the handling contributor.
        assertNull(buildRequest.getHandler());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        // The linked result moves to CANCELED even though the request had been taken.
        assertEquals(BuildState.CANCELED, buildResult.getState());
    }

    /**
     * Tests cancelling a pending request when the request's build result is in the wrong state. The cancel should
     * throw a TeamBuildStateException.
     */
    public void testCancelPendingRequestInWrongState() throws Exception {
        createBuildEngine(fBuildDefinition, getTestName(), true, true);

        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(fBuildDefinition, null, null, true, false).getFirstClientItem();

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

        // fake, that a build engine has already started building a result
        buildResult = (IBuildResult) buildResult.getWorkingCopy();
        // The result is moved to IN_PROGRESS through the base-class setBuildState and saved, so
        // the cancel below finds a build already running.
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        getBuildService().save(buildResult);

        try {
            getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_REQUIRED);
            fail();
        } catch (TeamBuildStateException exception) {
            // The state exception must refer to this result and carry the service message looked
            // up by its key. fail() above catches the case where the cancel is accepted.
            validateTeamBuildStateException(exception, buildResult,
                    Messages.getClientString("TeamBuildRequestService.1"));
        }
    }

    public void testCancelPendingRequestPropertiesComplete() throws Exception {

        createBuildEngine(fBuildDefinition, getTestName(), true, true);
        IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(fBuildDefinition, null, null, true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        // The new request is still unprocessed, so this is the plain cancel case.
        assertFalse(buildRequest.isProcessed());

        IItemsResponse response = getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(response);
        buildRequest = (IBuildRequest) response.getClientItems()[0];
        assertTrue(buildRequest.isProcessed());
        assertNull(buildRequest.getHandler());
        assertNotNull(buildRequest.getHandlingContributor());
        // Because PROPERTIES_COMPLETE was requested, the returned request is a complete item.
        assertTrue(buildRequest.isComplete());

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.CANCELED, buildResult.getState());
    }

    public void testCancelPendingRequestPropertiesPartial() throws Exception {

        createBuildEngine(fBuildDefinition, getTestName(), true, true);
        IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(fBuildDefinition, null, null, true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());

        // Only the build action is requested, so the service returns a partial item.
        String[] properties = new String[] { IBuildRequest.PROPERTY_BUILD_ACTION };
        IItemsResponse response = getRequestService().cancelPendingRequest(buildRequest, properties);

        assertNotNull(response);
        buildRequest = (IBuildRequest) response.getClientItems()[0];
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());
        assertNull(buildRequest.getHandler());
        assertNotNull(buildRequest.getHandlingContributor());
        // The returned item is not complete, yet the processed flag, handler and handling
        // contributor can still be read, and PropertyHelper confirms the requested property is
        // set.
        assertFalse(buildRequest.isComplete());
        assertTrue(PropertyHelper.arePropertiesSet(properties, buildRequest));

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        // Even with a partial item returned, the cancel still moved the stored result to CANCELED.
        assertEquals(BuildState.CANCELED, buildResult.getState());
    }
}
