/*
 * Tests the configuration management service: creating and updating streams and baselines,
 * building a stream–baseline–stream hierarchy, and copying an item's state from a baseline into
 * another stream. setUp fails every test unless a system property switches on configuration-aware
 * mode. Private helpers build new configuration items in the public context and route them to
 * createRootStream, createStream or createBaseline, depending on the parent.
 * queryForConfigurationNamed requires exactly one match by name. Tests that save items set the
 * current TeamServiceContext configuration so the save lands in a chosen stream. They restore the
 * prior configuration in finally so later code does not run against it.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditable;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.tests.api.IUnlockedRepositoryItemService;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import java.sql.Timestamp;

/**
 * Tests for IConfigurationManagementService
 *
 */
public class ConfigurationManagementServiceTest extends AbstractRemoteServiceTestCase {
	
	/**
	 * Boolean.getBoolean reads this system property and yields true only when it exists and equals
	 * "true", ignoring case.
	 */
	private static final String CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME = "com.ibm.team.repository.service.internal.configurationAware";
	
	public ConfigurationManagementServiceTest(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		// The check runs before super.setUp, so no remote setup happens when the property is
		// missing.
		boolean testModeProperty = Boolean.getBoolean(CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME);
		if (!testModeProperty) {
			fail("These tests must have the property \"" + CONFIGURATION_AWARE_OVERRIDE_PROPERTY_NAME + "\" set.");
		}
		super.setUp();
		
	}
	
	/**
	 * Test basic CRUD operations for streams and baselines.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void testCreateAndUpdateStreamAndBaseline() throws TeamRepositoryException {
		// The random UUID suffix keeps the name unique across runs, which
		// queryForConfigurationNamed needs because it fails on more than one match.
		String name = new StringBuilder("testCreateStream").append(UUID.generate().getUuidValue()).toString();
		String description = UUID.generate().getUuidValue();
		
		IConfiguration config = createStream(name, description, null);
		assertNotNull(config.getCreationTime());
		assertTrue(config.isStream());
		assertFalse(config.isBaseline());

		IConfiguration queried = queryForConfigurationNamed(name);
		assertEquals(config.getItemId().getUuidValue(), queried.getItemId().getUuidValue());
		assertEquals(description, config.getDescription());
		assertTrue(config.isStream());
		assertFalse(config.isBaseline());
		assertFalse(config.isImmutableConfiguration());
		
		// Edits go through a working copy, and the result of updateConfiguration replaces config
		// so the baseline below is created from the updated stream.
		config = (IConfiguration) config.getWorkingCopy();
		description = UUID.generate().getUuidValue();
		config.setDescription(description);
		config = getConfigurationManagementService().updateConfiguration(config);
		
		queried = queryForConfigurationNamed(name);
		assertEquals(config.getItemId().getUuidValue(), queried.getItemId().getUuidValue());
		assertEquals(description, queried.getDescription());
		assertTrue(config.isStream());
		assertFalse(config.isBaseline());
		
		name = new StringBuilder("testCreateBaseline").append(UUID.generate().getUuidValue()).toString();
		description = UUID.generate().getUuidValue();
		IConfiguration baseline = createBaseline(name, description, config);
		assertNotNull(baseline.getCreationTime());
		assertFalse(baseline.isStream());
		assertTrue(baseline.isBaseline());
		assertTrue(baseline.isImmutableConfiguration());	
		// A baseline is expected to inherit the context of the stream it is taken from.
		assertEquals(config.getContext(), baseline.getContext());
		
		queried = queryForConfigurationNamed(name);
		assertEquals(baseline.getItemId().getUuidValue(), queried.getItemId().getUuidValue());
		assertEquals(description, queried.getDescription());
		assertFalse(baseline.isStream());
		assertTrue(baseline.isBaseline());
	}
	
	/**
	 * Tests that you can create a hierarchy of streams and baselines.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void testCreateHierarchy() throws TeamRepositoryException {
		// Create stream
		String streamName = new StringBuilder("testCreateHierarchy stream").append(UUID.generate().getUuidValue()).toString();
		
		IConfiguration config = createStream(streamName, "description", null);
		
		// Create a test auditable on the stream
		TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
		IConfiguration originalConfig = currentTSC.getConfiguration();
		// createTestAuditable saves into whatever configuration the current context holds, so
		// switching to config makes the item belong to this stream.
		currentTSC.setConfiguration(config);
		try {
			String data = new StringBuilder("testCreateHierarchy ").append(new Timestamp(System.currentTimeMillis())).toString();
			createTestAuditable(data);			
		} finally {
			currentTSC.setConfiguration(originalConfig);
		}
		
		// Create baseline from the stream
		String baselineName = new StringBuilder("testCreateHierarchy baseline").append(UUID.generate().getUuidValue()).toString();
		IConfiguration baseline = createBaseline(baselineName, "description", config);
		
		// Create a child stream from the baseline
		String childStreamName = new StringBuilder("testCreateHierarchy child stream").append(UUID.generate().getUuidValue()).toString();
		// Passing the baseline as parent makes the helper call createStream instead of
		// createRootStream.
		createStream(childStreamName, "description", baseline);
	}
	
	public void testCopyToStream() throws TeamRepositoryException {
		// Captured before any switch so the finally block can put the context back no matter which
		// step fails.
		IConfiguration originalConfig = TeamServiceContext.getCurrent().getConfiguration();
		try {
			// Create source and target streams
			IConfiguration sourceStream = createStream("sourceStream", null, null);
			IConfiguration targetStream = createStream("targetStream", null, null);
			
			// Create an item in the source stream
			TeamServiceContext.getCurrent().setConfiguration(sourceStream);
			ConfigurationAwareTestAuditable item = createTestAuditable("data");
			// Kept because item is later replaced by a newer state; the last assertion checks that
			// copying from baseline1 restores this one.
			UUID originalStateId = item.getStateId();
			
			// Create a baseline on the source stream
			IConfiguration baseline1 = createBaseline("baseline1", null, sourceStream);
			
			// Copy the item to the target stream
			getConfigurationManagementService().copyToStream(baseline1, targetStream, item);
			
			// Validate the existence and state of item
			TeamServiceContext.getCurrent().setConfiguration(targetStream);
			// Fetching after switching to targetStream proves the copy exists there and is at the
			// state baseline1 captured.
			IItem copied = getRepoItemService().fetchItem(item, IRepositoryItemService.COMPLETE);
			assertNotNull(copied);
			assertEquals(item.getStateId(), copied.getStateId());
			
			// Create a second state for the item
			TeamServiceContext.getCurrent().setConfiguration(sourceStream);
			item = (ConfigurationAwareTestAuditable)item.getWorkingCopy();
			// Saving the unchanged working copy still gives a new state, and item is reassigned so
			// its stateId is the one baseline2 will capture.
			item = (ConfigurationAwareTestAuditable)getService(IUnlockedRepositoryItemService.class).saveItem(item);
			
			// Create another baseline on the source stream
			IConfiguration baseline2 = createBaseline("baseline2",  null, sourceStream);
			
			// Copy to the target stream from the new baseline, and verify it exists at the expected state
			TeamServiceContext.getCurrent().setConfiguration(null);
			getConfigurationManagementService().copyToStream(baseline2, targetStream, item);
			
			TeamServiceContext.getCurrent().setConfiguration(targetStream);
			copied = getRepoItemService().fetchItem(item, IRepositoryItemService.COMPLETE);
			assertNotNull(copied);
			assertEquals(item.getStateId(), copied.getStateId());
			
			// Copy to the target stream from the first baseline, and verify it exists at the expected state
			getConfigurationManagementService().copyToStream(baseline1, targetStream, item);
			
			// Copying from the older baseline1 replaces the newer state already in the target, so
			// the fetch should return originalStateId, not item's current state.
			TeamServiceContext.getCurrent().setConfiguration(targetStream);
			copied = getRepoItemService().fetchItem(item, IRepositoryItemService.COMPLETE);
			assertNotNull(copied);
			assertEquals(originalStateId, copied.getStateId());
		} finally {
			TeamServiceContext.getCurrent().setConfiguration(originalConfig);
		}
	}
	
	/**
	 * Creates a stream with the specified name and description
	 * 
	 * @param name
	 * @param description
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IConfiguration createStream(String name, String description, IConfiguration parent) throws TeamRepositoryException {
		// A new configuration item is built locally and only persisted by the service call below.
		IConfiguration config = (IConfiguration)IConfiguration.ITEM_TYPE.createItem();
		config.setName(name);
		config.setDescription(description);
		config.setContextId(IContext.PUBLIC);		
		
		// A null parent makes a root stream, created with a freshly generated UUID; otherwise the
		// stream is derived from the given parent configuration.
		if (parent == null) {
			return getConfigurationManagementService().createRootStream(config, UUID.generate());
		} else {
			return getConfigurationManagementService().createStream(config, parent);
		}
	}
	
	/**
	 * Creates a baseline with the specified name and description
	 * 
	 * @param name
	 * @param description
	 * @param parent
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IConfiguration createBaseline(String name, String description, IConfiguration parent) throws TeamRepositoryException {
		IConfiguration config = (IConfiguration)IConfiguration.ITEM_TYPE.createItem();
		config.setName(name);
		config.setDescription(description);
		config.setContextId(IContext.PUBLIC);		
		
		// parent is the stream the baseline is taken from; the service returns the stored
		// configuration.
		return getConfigurationManagementService().createBaseline(config, parent);
	}
	
	/**
	 * Creates a ConfigurationAwareTestAuditable with the provided data
	 * 
	 * @param data
	 * @return
	 * @throws TeamRepositoryException
	 */
	private ConfigurationAwareTestAuditable createTestAuditable(String data) throws TeamRepositoryException {
		// The item type is found by the EMF class name of the test auditable within the tests
		// namespace.
		ConfigurationAwareTestAuditable item = (ConfigurationAwareTestAuditable)IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getConfigurationAwareTestAuditable().getName(),
				"com.ibm.team.repository.tests").createItem();
		item.setData(data);
		item.setContextId(IContext.PUBLIC);
		// The saved item returned by the service replaces the local one, so callers get its stored
		// state id.
		return (ConfigurationAwareTestAuditable)getService(IUnlockedRepositoryItemService.class).saveItem(item);
	}
	
	/**
	 * Find a single configuration with the provided name
	 * 
	 * @param name
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IConfiguration queryForConfigurationNamed(String name) throws TeamRepositoryException {
		// Build a query
		IBaseConfigurationQueryModel.IConfigurationQueryModel model = IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// The name filter takes one string argument, bound from the array passed to queryItems.
		query.filter(model.name()._eq(query.newStringArg()));
		
		// Execute the query
		IItemQueryResult queryResult = getServerQueryService().queryItems(query, new Object[] { name });
		// Zero matches or more than one both fail the test, so the caller always receives exactly
		// one configuration.
		if (!queryResult.hasNext()) {
			fail(new StringBuilder("Did not find any configurations named ").append(name).toString());
		}
		IItemHandle result = queryResult.nextHandle();
		if (queryResult.hasNext()) {
			fail(new StringBuilder("Too many configurations named ").append(name).toString());
		}
		
		// Fetch the item
		IConfiguration config = (IConfiguration)getRepoItemService().fetchItem(result, IRepositoryItemService.COMPLETE);
		return config;
	}
	
	private IConfigurationManagementService getConfigurationManagementService() {
		// getService returns a general service reference, which is cast to the management
		// interface.
		return (IConfigurationManagementService)getService(IConfigurationManagementService.class);
	}

}
