/*
 * Tests for the build request service, run against a live repository through the shared remote
 * test base class. Each test follows the same flow: create a build definition, tie it to the
 * test's process area, add a build engine, then call requestBuild with optional added/overriding
 * and deleted properties. The test then checks the returned request, its snapshot of the
 * definition, and the linked build result. The snapshot's properties must come from merging the
 * definition's properties with the request's additions and deletions. A further test swaps in a
 * process configuration that denies the request and expects the call to be cancelled with nothing
 * stored.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.IAntConfigurationElement;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import java.util.List;

/**
 * Each public method named test* is a separate scenario that builds its own definition and engine
 * keyed by getTestName(), so scenarios do not share repository items.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Checks that configuration elements and their properties on the definition, not just plain
     * build properties, are copied into the request's definition instance.
     */
    public void testRequestBuildWithConfigElementsWithProperties() throws Exception {
    	String id = getTestName();
    	
    	// Taken before the definition is created so the request's created time, set later by the
    	// server, must be strictly greater.
    	long now = getCurrentMillisecondsOnServer();
    	
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		
		// The definition returned by associateProcessArea is not edited directly; a working copy
		// is taken so its configuration element list can be changed and then saved.
		buildDefinition = (IBuildDefinition)buildDefinition.getWorkingCopy();
		
		// Add a configuration element
		IBuildConfigurationElement element = BuildItemFactory.createBuildConfigurationElement();
		// The element id and phase are later compared field by field against the instance's copy,
		// so any value works as long as save accepts it.
		element.setElementId("com.ibm.team.build.ant");
		element.setBuildPhase(IAntConfigurationElement.BUILD_PHASE);
		element.setName(getTestName());
		element.setDescription(getTestName());
		
		// Add a configuration property
		IConfigurationProperty configProperty = BuildItemFactory.createConfigurationProperty();
		configProperty.setName(getTestName());
		// createTestArtifactId gives the property a value unique to this run, so a match at the
		// end shows the value was carried over rather than coincidentally equal.
		configProperty.setValue(createTestArtifactId("value"));
			
		element.getConfigurationProperties().add(configProperty);
		
		buildDefinition.getConfigurationElements().add(element);
		// save returns the stored definition, which replaces the local reference so later id and
		// property comparisons use the persisted state.
		buildDefinition = save(buildDefinition);
		
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		// Submit a request with no build properties
    	IItemsResponse response = getRequestService().requestBuild(buildDefinition,
    			null, // new properties
    			null, // deleted properties
    			true,
    			false);
    	assertNotNull(response);
    	assertNotNull(response.getOperationReport());
    	assertNotNull(response.getClientItems());
    	// Severity 0 in the operation report means the request went through with no warnings or
    	// errors.
    	assertEquals(0, response.getOperationReport().getSeverity());
    	// The response must hold exactly one client item, the new build request, which
    	// getFirstClientItem then reads.
    	assertEquals(1, response.getClientItems().length);
    	
    	IBuildRequest buildRequest = (IBuildRequest)response.getFirstClientItem();
    	assertNotNull(buildRequest);
    	// A freshly submitted request must not be marked as processed yet.
    	assertFalse(buildRequest.isProcessed());
    	assertNotNull(buildRequest.getCreated());
    	assertTrue(now < buildRequest.getCreated().getTime());
    	assertNotNull(buildRequest.getBuildAction());
    	// Requests made through requestBuild carry this action id, which is checked in every
    	// successful scenario.
    	assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction());
    	
    	IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
    	assertNotNull(buildDefinitionInstance);
    	assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
    	assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
    	
    	// No properties were passed in, so the instance must hold exactly the definition's
    	// properties, and each one is then looked up by verifyBuildProperty.
    	assertEquals(buildDefinition.getProperties().size(), buildDefinitionInstance.getProperties().size());
    	for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
    		IBuildProperty buildProperty = (IBuildProperty)buildDefinition.getProperties().get(i);
    		verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
    	}
    	
    	// Verify configuration elements
    	List instanceElements = buildDefinitionInstance.getConfigurationElements();
		// Only one configuration element was added to the definition, so the instance must copy
		// exactly one.
		assertEquals(1, instanceElements.size());
		assertEquals(element.getElementId(), ((IBuildConfigurationElement)instanceElements.get(0)).getElementId());
		assertEquals(element.getName(), ((IBuildConfigurationElement)instanceElements.get(0)).getName());
		assertEquals(element.getDescription(), ((IBuildConfigurationElement)instanceElements.get(0)).getDescription());
		assertEquals(element.getBuildPhase(), ((IBuildConfigurationElement)instanceElements.get(0)).getBuildPhase());
		
		IConfigurationProperty actualConfigProperty =
			((IBuildConfigurationElement)instanceElements.get(0)).getConfigurationProperty(getTestName());
		assertNotNull(actualConfigProperty);
		
		assertEquals(configProperty.getName(), actualConfigProperty.getName());
		assertEquals(configProperty.getValue(), actualConfigProperty.getValue());
    	
    	assertNotNull(buildRequest.getInitiatingContributor());
    	
    	assertNotNull(buildRequest.getBuildResult());
    	// The request only holds a handle to the result; fetchCurrent with PROPERTIES_COMPLETE
    	// loads the full item so state, status and request links can be read.
    	IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
    	assertNotNull(buildResult);
    	// A result created at request time has not started and starts with OK status.
    	assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    	assertSame(BuildStatus.OK, buildResult.getStatus());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	// Contributions are only reachable through the internal BuildResult class, so the
    	// interface is cast here.
    	assertNotNull(((BuildResult)buildResult).getBuildResultContributions());
    	assertFalse(buildResult.isPersonalBuild());
    	
    	IBuildRequest fetchedRequest = (IBuildRequest)fetchCurrent(buildRequest);
    	assertNotNull(fetchedRequest);
    	// The result must point back at this request; its first request handle is compared to the
    	// stored request by UUID, since the handle and the fetched item are different objects.
    	IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
    	assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }
    
	/**
	 * Tests that a TeamOperationCanceledException with a PermissionDeniedAdvice is
	 * thrown when trying to submit a build requests as a team member who doesn't have a specific
	 * permission granted in the process configuration.
	 */
	public void testRequestBuildNoProcessPermissions() throws Exception {
		String id = getTestName();
		
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		// Update the process so that requesting a build will be denied
		String processPath = new StringBuilder("testdata/process/").append(getName()).append(".xml").toString();
		// The process area is customized only after the definition and engine exist, so the setup
		// calls are not affected by the denial.
		customizeProcess(getProcessArea(), getFileContents(processPath));
		
		try {
			// request a build
	    	getRequestService().requestBuild(buildDefinition,
	    			null, // new properties
	    			null, // deleted properties
	    			true,
	    			false);
	    	// Reaching this line means the request was accepted, which counts as a failure.
	    	fail(); // should have thrown an exception
		} catch (TeamOperationCanceledException e) {
			// The caught exception must carry a permission-denied report for the operation named
			// "Request Build".
			assertIsPermissionDeniedException(e, "Request Build");
		}
		// A denied request must leave no build request stored in the repository.
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
	}

	/**
	 * @return The current system time in milliseconds.
	 */
	private long getCurrentMillisecondsOnServer() {
		// Uses a 10 ms pause, enough that anything created after this call gets a later
		// millisecond timestamp than the one returned.
		return getCurrentMillisecondsOnServer(10);
	}
	/**
	 * Takes the current system time in milliseconds and then pauses
	 * for the given duration before returning it.
	 * @param delay time in milliseconds to sleep before returning
	 * @return the system time in milliseconds taken before the pause
	 */
	private long getCurrentMillisecondsOnServer(int delay) {
		// The time is read from this JVM's clock, before the sleep, so the returned value is at
		// least the delay earlier than any time stamped after the call.
		long nowOnServer = System.currentTimeMillis();
		if (delay > 0) {
			try {
				// If the sleep is interrupted, the pause is cut short and the timestamp taken
				// before it is still returned.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// ignored
			}
		}

		return nowOnServer;
	}
    
    /**
     * Checks that properties passed as new, with names the definition lacks, are added to the
     * instance next to the definition's own properties.
     */
    public void testRequestBuildNewBuildProperties() throws Exception {
    	String id = getTestName();
		
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		long now = getCurrentMillisecondsOnServer();
		// The "NewBuildProperty" prefix keeps these names apart from the definition's, so none of
		// them override an existing property.
		String propPrefix = "NewBuildProperty";
		IBuildProperty[] newProperties = new IBuildProperty[] {
				createBuildProperty(propPrefix, 1),
				createBuildProperty(propPrefix, 2),
				};
		
		// Submit a request
    	IItemsResponse response = getRequestService().requestBuild(buildDefinition,
    			newProperties, // new properties
    			null, // deleted properties
    			true,
    			false);
    	assertNotNull(response);
    	assertNotNull(response.getOperationReport());
    	assertNotNull(response.getClientItems());
    	assertEquals(0, response.getOperationReport().getSeverity());
    	assertEquals(1, response.getClientItems().length);
    	
    	IBuildRequest buildRequest = (IBuildRequest)response.getFirstClientItem();
    	assertNotNull(buildRequest);
    	assertFalse(buildRequest.isProcessed());
    	assertNotNull(buildRequest.getCreated());
    	// The message is built eagerly so a failure shows both timestamps.
    	assertTrue(new StringBuilder("expected created time >= ").append(now).append(", but was ")
    			.append(buildRequest.getCreated().getTime()).toString(), now < buildRequest.getCreated().getTime());
    	assertNotNull(buildRequest.getBuildAction());
    	assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction());
    	
    	IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
    	assertNotNull(buildDefinitionInstance);
    	assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
    	assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
    	
    	// Additions are appended, not merged: the definition's 3 properties plus the 2 new ones
    	// make 5 on the instance.
    	assertEquals(buildDefinition.getProperties().size() + newProperties.length, buildDefinitionInstance.getProperties().size());
    	for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
    		IBuildProperty buildProperty = (IBuildProperty)buildDefinition.getProperties().get(i);
    		verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
    	}
    	// Each new property must appear on the instance with the value it was given.
    	for (int i = 0; i < newProperties.length; i++) {
    		verifyBuildProperty(buildDefinitionInstance.getProperties(), newProperties[i]);
    	}
    	
    	assertNotNull(buildRequest.getInitiatingContributor());
    	
    	assertNotNull(buildRequest.getBuildResult());
    	IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
    	assertNotNull(buildResult);
    	assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    	assertSame(BuildStatus.OK, buildResult.getStatus());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertNotNull(((BuildResult)buildResult).getBuildResultContributions());
    	assertFalse(buildResult.isPersonalBuild());
    	
    	IBuildRequest fetchedRequest = (IBuildRequest)fetchCurrent(buildRequest);
    	assertNotNull(fetchedRequest);
    	IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
    	assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }

    /**
     * Checks that passing properties whose names already exist on the definition replaces their
     * values in the instance rather than adding entries.
     */
    public void testRequestBuildOverrideBuildProperties() throws Exception {
    	String id = getTestName();
		
    	long now = getCurrentMillisecondsOnServer();
    	
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 2);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		IBuildProperty[] newProperties = new IBuildProperty[] {
				createBuildProperty(getPropertyName(id, 0), id+".newValue0", getPropertyDescription(id, 0)),
				createBuildProperty(getPropertyName(id, 1), id+".newValue1", getPropertyDescription(id, 1)),
				};
		
		// Submit a request
    	IItemsResponse response = getRequestService().requestBuild(buildDefinition,
    			newProperties, // new properties overriding existing properties
    			null, // deleted properties
    			true,
    			false);
    	assertNotNull(response);
    	assertNotNull(response.getOperationReport());
    	assertNotNull(response.getClientItems());
    	assertEquals(0, response.getOperationReport().getSeverity());
    	assertEquals(1, response.getClientItems().length);
    	
    	IBuildRequest buildRequest = (IBuildRequest)response.getFirstClientItem();
    	assertNotNull(buildRequest);
    	assertFalse(buildRequest.isProcessed());
    	assertNotNull(buildRequest.getCreated());
    	assertTrue(now < buildRequest.getCreated().getTime());
    	assertNotNull(buildRequest.getBuildAction());
    	assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction());
    	
    	IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
    	assertNotNull(buildDefinitionInstance);
    	assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
    	assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
    	
    	// Overriding keeps the count unchanged: 2 definition properties plus 2 same-named
    	// overrides still gives 2 on the instance.
    	assertEquals(buildDefinition.getProperties().size(), buildDefinitionInstance.getProperties().size());
    	// The instance must show the request's new values, not the definition's.
    	for (int i = 0; i < newProperties.length; i++) {
    		verifyBuildProperty(buildDefinitionInstance.getProperties(), newProperties[i]);
    	}
    	
    	assertNotNull(buildRequest.getInitiatingContributor());
    	
    	assertNotNull(buildRequest.getBuildResult());
    	IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
    	assertNotNull(buildResult);
    	assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    	assertSame(BuildStatus.OK, buildResult.getStatus());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertNotNull(((BuildResult)buildResult).getBuildResultContributions());
    	assertFalse(buildResult.isPersonalBuild());
    	
    	IBuildRequest fetchedRequest = (IBuildRequest)fetchCurrent(buildRequest);
    	assertNotNull(fetchedRequest);
    	IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
    	assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }
    
    /**
     * Checks that properties listed as deleted are left out of the instance while the definition
     * keeps them.
     */
    public void testRequestBuildDeletingBuildProperties() throws Exception {
    	String id = getTestName();
    	
    	long now = getCurrentMillisecondsOnServer();
		
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		// These match the definition's properties at indexes 0 and 1 by name, so they mark those
		// two for deletion.
		IBuildProperty[] deletedProperties = new IBuildProperty[] {
				createBuildProperty(id, 0),
				createBuildProperty(id, 1),
				};
		
		// Submit a request
    	IItemsResponse response = getRequestService().requestBuild(buildDefinition,
    			null, // new properties
    			deletedProperties,
    			true,
    			false);
    	assertNotNull(response);
    	assertNotNull(response.getOperationReport());
    	assertNotNull(response.getClientItems());
    	assertEquals(0, response.getOperationReport().getSeverity());
    	assertEquals(1, response.getClientItems().length);
    	
    	IBuildRequest buildRequest = (IBuildRequest)response.getFirstClientItem();
    	assertNotNull(buildRequest);
    	assertFalse(buildRequest.isProcessed());
    	assertNotNull(buildRequest.getCreated());
    	assertTrue(now < buildRequest.getCreated().getTime());
    	assertNotNull(buildRequest.getBuildAction());
    	assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction());
    	
    	IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
    	assertNotNull(buildDefinitionInstance);
    	assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
    	assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
    	
    	// The stored definition still has all 3 properties; deletions affect only the instance
    	// copied into the request.
    	assertEquals(3, buildDefinition.getProperties().size());
    	// Deleting indexes 0 and 1 of 3 leaves one property, which must be the one named for index
    	// 2.
    	assertEquals(1, buildDefinitionInstance.getProperties().size());
    	IBuildProperty property = (IBuildProperty)buildDefinitionInstance.getProperties().get(0);
    	assertEquals(getPropertyName(id, 2), property.getName());
    	
    	assertNotNull(buildRequest.getInitiatingContributor());
    	
    	assertNotNull(buildRequest.getBuildResult());
    	IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
    	assertNotNull(buildResult);
    	assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    	assertSame(BuildStatus.OK, buildResult.getStatus());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertNotNull(((BuildResult)buildResult).getBuildResultContributions());
    	assertFalse(buildResult.isPersonalBuild());
    	
    	IBuildRequest fetchedRequest = (IBuildRequest)fetchCurrent(buildRequest);
    	assertNotNull(fetchedRequest);
    	IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
    	assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }

    /**
     * Checks how additions, overrides and deletions combine when the same names show up in more
     * than one list. The definition has properties 0, 1 and 2.
     */
    public void testRequestBuildWithPropertiesSpecifiedAsBothNewModifiedAndDeleted() throws Exception {
    	String id = getTestName();
    	
    	long now = getCurrentMillisecondsOnServer();
    	
		// Create a build definition
		IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
		// Associate the build definition with my project area
		buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
		// Create an engine for the build definition
		createBuildEngine(buildDefinition, id, true, true);
		
		// Index 1 exists on the definition and is only deleted.
		IBuildProperty deletedProperty = createBuildProperty(id, 1);
		// Index 2 exists and is both given a new value and listed for deletion.
		IBuildProperty modifiedAndDeletedProperty = createBuildProperty(getPropertyName(id, 2), id+".newValue2", getPropertyDescription(id, 2));
		// Index 3 is not on the definition; it is added and also deleted.
		IBuildProperty newAndDeletedProperty = createBuildProperty(id, 3);
		// Index 4 is a plain addition.
		IBuildProperty newProperty = createBuildProperty(id, 4);
		// Index 5 is neither on the definition nor added, yet is listed for deletion.
		IBuildProperty nonExistentDeletedProperty = createBuildProperty(id, 5);
		IBuildProperty[] newAndModifiedProperties = new IBuildProperty[] {
				modifiedAndDeletedProperty,
				newAndDeletedProperty,
				newProperty,
				};
		IBuildProperty[] deletedProperties = new IBuildProperty[] {
				deletedProperty,
				modifiedAndDeletedProperty,
				newAndDeletedProperty,
				nonExistentDeletedProperty,
				};
		
		// Deleting the absent index 5 must not make the request fail; the severity check below
		// expects a clean report.
		IItemsResponse response = getRequestService().requestBuild(buildDefinition,
				newAndModifiedProperties,
				deletedProperties,
				true,
    			false);
    	assertNotNull(response);
    	assertNotNull(response.getOperationReport());
    	assertNotNull(response.getClientItems());
    	assertEquals(0, response.getOperationReport().getSeverity());
    	assertEquals(1, response.getClientItems().length);
    	
    	IBuildRequest buildRequest = (IBuildRequest)response.getFirstClientItem();
    	assertNotNull(buildRequest);
    	assertFalse(buildRequest.isProcessed());
    	assertNotNull(buildRequest.getCreated());
    	assertTrue(now < buildRequest.getCreated().getTime());
    	assertNotNull(buildRequest.getBuildAction());
    	assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction());
    	
    	IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
    	assertNotNull(buildDefinitionInstance);
    	assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
    	assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
    	
    	assertEquals(3, buildDefinition.getProperties().size());
    	// Worked through: start with 0,1,2; add 3,4 and override 2; delete 1,2,3,5. Deletion wins
    	// over addition and override, so only 0 and 4 remain.
    	assertEquals(2, buildDefinitionInstance.getProperties().size());
    	// A property built fresh for index 0 matches the definition's untouched original, so it is
    	// compared against the instance.
    	IBuildProperty initialProperty = createBuildProperty(id, 0);
    	verifyBuildProperty(buildDefinitionInstance.getProperties(), initialProperty);
    	// The plain addition must keep the value it was given.
    	verifyBuildProperty(buildDefinitionInstance.getProperties(), newProperty);
    	
    	assertNotNull(buildRequest.getInitiatingContributor());
    	
    	assertNotNull(buildRequest.getBuildResult());
    	IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
    	assertNotNull(buildResult);
    	assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    	assertSame(BuildStatus.OK, buildResult.getStatus());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
    	// Unlike the other successful scenarios, this one does not assert the personal-build flag.
    	assertNotNull(((BuildResult)buildResult).getBuildResultContributions());
    	
    	IBuildRequest fetchedRequest = (IBuildRequest)fetchCurrent(buildRequest);
    	assertNotNull(fetchedRequest);
    	// The request link on the result is checked the same way as in the other scenarios, by
    	// UUID.
    	IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
    	assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());
    }
    
}
