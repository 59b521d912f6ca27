package com.ibm.team.repository.service.internal.serviceability;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.serviceability.query.BaseScenarioQueryModel;
import com.ibm.team.repository.service.internal.verifiers.RepositoryVerifierRegistry;
import com.ibm.team.repository.service.serviceability.IScenarioService;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This service provides a set of APIs and stores the scenario details
 * This service also provides capability to enable enhanced logging for specific scenarios
 **/
@SuppressWarnings({"deprecation", "restriction"})
@Service(requiredServices = { ICounterService.class, IInternalTransactionService.class,
		                      IRepositoryItemService.class, IServerQueryService.class,
		                      ITransactionService.class, IMqttService.class }, 
         provides = { @ProvidesService(service = IScenarioService.class), @ProvidesService(service = IInternalScenarioService.class) }, 
         configProperties = {
         @ConfigProperty(name = ScenarioService.SCENARIO_LOGGING_STATES, type = "STRING", 
        		         defaultValue = "null", description = "This is the property to hold the logging enablement flag for the scenarios", 
        		         displayableName = "This is not being displayed", required = true,
        		         accessPolicy = AccessPolicy.OPEN, updatePolicy = UpdatePolicy.NO_RESTART_REQUIRED) })
public class ScenarioService extends AbstractService implements IScenarioService, IInternalScenarioService {
	// This holds the counter group name to be used to store counter details for scenarios
	public static final String SCENARIO_SERVICE_GROUP = "scenarios";

	// This represents the units of counter defined for this service
	public static final String SCENARIO_SERVICE_FACET_TIME = "elapsed time in millisecs";

	// Configuration property name for storing logging state
	public static final String SCENARIO_LOGGING_STATES = "loggingStates";

	// Logger instance used by this service
	private final static Logger LOGGER = LoggerFactory.getLogger(ScenarioService.class);
	
	// This holds the range counters
	private final Map<String,IRangeCounter> scenarioCounters = new ConcurrentHashMap<String, IRangeCounter>(1);
	
	// This holds all the completed scenarios, cleared each time they are fetched through getScenarioDetails
	private final Map<String, ScenarioData> completedScenarioDataCache = new ConcurrentLinkedHashMap.Builder<String, ScenarioData>()
																		.maximumWeightedCapacity(1000)
																		.build();
	
	// This holds all the active scenarios, which are not yet complete
	private final Map<String, ScenarioData> activeScenarioDataCache = new ConcurrentLinkedHashMap.Builder<String, ScenarioData>()
																	  .maximumWeightedCapacity(1000)
																	  .build();
	
	// This determines if the service is initialized
	private boolean isServiceInitialized = false;
	
	// Handle to the MQTT Service
	protected IMqttService mqttService = null;
	// Base topic for this service
	private static final String TOPIC = "ScenarioService.toggleLogging";

	/*
	 * This is to initialize the built-in scenarios
	 */
	private void initialize() throws TeamRepositoryException {
		// These names are what doesScenarioExist matches on. Renaming one creates a new scenario
		// on the next initialization, and the old one stays.
		String scenarioName1 = "Run_Diagnostics";
		String scenarioName2 = "Run_Data_Validation";
		String scenarioName3 = "Collect_Item_Count_Metrics";
		
		// Check to see if the scenario already exists in the system
		if (!doesScenarioExist(scenarioName1)) {
			// Add the source code name to be activated during verbose logging
			List<String> classNames = new ArrayList<String>(1);
			classNames.add("com.ibm.team.repository.service.diagnostic.AbstractDiagnostic");
			classNames.add("com.ibm.team.repository.service.internal.diagnostic.DiagnosticExecutionService");
			classNames.add("com.ibm.team.repository.service.internal.diagnostic.DiagnosticRestService");
			
			String description = "This operation provides diagnostics which analyze many aspects of the server to quickly identify problems.";
			// Save the scenario information in the repository
			addScenarioInternal(scenarioName1, "Foundation", "Diagnostics", description, classNames);
		}
		
		// Check to see if the scenario already exists in the system
		if (!doesScenarioExist(scenarioName2)) {
			// Add the source code name to be activated during verbose logging
			List<String> classNames = new ArrayList<String>(1);
			classNames.add("com.ibm.team.repository.service.internal.serviceability.OnlineVerifyMetricsTask");
			// obtain all repository verifier classes
			List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> descriptors = RepositoryVerifierRegistry.INSTANCE.getExtensionServiceElementDescriptors();
			// add all classes to verbose logging scenario
			for (IExtensionServiceElementDescriptor<IRepositoryVerifier> item : descriptors ) {
				try {
					// A verifier class that fails to load is logged and left out; the scenario is
					// still created with the remaining names.
					classNames.add(item.getImplementationClass().getName());
				} catch (ClassNotFoundException e) {
					LOGGER.error("Class not found when registering for verbose logging", e);
				}
			}
			
			String description = "This operation is a scheduled background task which performs data integrity checks against the database to identify inconsistencies";
			// Save the scenario information in the repository
			addScenarioInternal(scenarioName2, "Foundation", "Data Validation", description, classNames);
		}
		
		// Check to see if the scenario already exists in the system
		if (!doesScenarioExist(scenarioName3)) {
			// Add the source code name to be activated during verbose logging
			List<String> classNames = new ArrayList<String>(1);
			classNames.add("com.ibm.team.repository.service.internal.serviceability.ItemCountMetricsCollectorTask");
			
			String description = "This operation collects detailed item counts and item size information from the repository which help understand data growth and data distribution patterns";
			// Save the scenario information in the repository
			addScenarioInternal(scenarioName3, "Foundation", "Item Count Metrics", description, classNames);
		}
		
		// The flag is set only after all three checks and saves succeed. If one throws, the next
		// call retries, and the existence checks keep scenarios already created from being added
		// twice.
		isServiceInitialized = true;
	}
	
	/*
	 * This updates the details of an existing scenario
	 */
	@Override
	public String updateScenario(final String scenarioId, final String productName, final String componentName,
			                            final String description, final List<String> classNames) throws TeamRepositoryException {
		if (scenarioId == null) {
			throw new IllegalArgumentException("scenarioId must not be null");
		}

		// Every public entry point initializes lazily, so the built-in scenarios exist before any
		// lookup or change.
		if(!isServiceInitialized) {
			initialize();
		}

		// scenarioId must be a UUID value, given without quotes as returned by addScenario and
		// getScenarios.
		final IItemHandle handle = IScenario.ITEM_TYPE.createItemHandle(
				UUID.valueOf(scenarioId), null);

		// Check to see whether the scenario exists in the database. 
		final Scenario scenario = (Scenario) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		if (scenario == null) {
			throw new TeamRepositoryException("The scenario " + scenarioId + " does not exist in the system.");
		}

		// Holds the handle of the saved scenario
		final IItemHandle[] result = new IItemHandle[1];

		// Update the scenario details
		getTransactionService().runInTransaction(false,
				new ITransactionRunnable<Void>() {
					@Override
					public Void run() throws TeamRepositoryException {
						// The fetched item is read-only; changes go to a working copy, which is
						// then saved.
						Scenario scenarioWorkingCopy = (Scenario) scenario.getWorkingCopy();

						if (componentName != null) {
							scenarioWorkingCopy.setComponentName(componentName);
						}

						if (description != null) {
							scenarioWorkingCopy.setDescription(description);
						}

						if (productName != null) {
							scenarioWorkingCopy.setProductName(productName);
						}

						// A null or empty list keeps the existing logging classes. A non-empty
						// list replaces them entirely in this transaction. Any other null argument
						// keeps the stored field.
						if (classNames != null && !classNames.isEmpty()) {
							// Iterate through the classes and set it in scenario
							ArrayList<ILoggingClassDetailsHandle> list = new ArrayList<ILoggingClassDetailsHandle>(1);

							// Delete the old set ofattributes 
							List<ILoggingClassDetailsHandle> loggingList = scenarioWorkingCopy.getLoggingDetails();
							
							for (ILoggingClassDetailsHandle loggingClassHandle : loggingList) {
								getRepositoryItemService().deleteItemInTxn(loggingClassHandle);
							}
							// Clear after deleting, so the saved scenario does not refer to
							// deleted detail items.
							scenarioWorkingCopy.getLoggingDetails().clear();
							
							for (String name : classNames) {
								LoggingClassDetails details = (LoggingClassDetails) LoggingClassDetails.ITEM_TYPE.createItem();
								details.setClassName(name);
								details.setContextId(IContext.PUBLIC);
								ILoggingClassDetailsHandle loggingClassDetailsHandle = (ILoggingClassDetailsHandle) getRepositoryItemService().saveItemInTxn(details);
								list.add(loggingClassDetailsHandle);
							}

							scenarioWorkingCopy.getLoggingDetails().addAll(list);
						}
						
						result[0] = getRepositoryItemService().saveItemInTxn(scenarioWorkingCopy);
						return null;
					}
				});

		return scenarioId;
	}

	private String addScenarioInternal(final String scenarioName, final String productName, final String componentName,
			                           final String description, final List<String> classNames) throws TeamRepositoryException {
		// Holds the handle of the saved scenario
		final IItemHandle[] result = new IItemHandle[1];
		
		// Create a new  scenario and store it in the repository
		getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
			@Override
			public Void run() throws TeamRepositoryException {
				Scenario scenario = (Scenario) Scenario.ITEM_TYPE.createItem();
				// Setup the scenario details
				scenario.setComponentName(componentName);
				scenario.setName(scenarioName);
				scenario.setDescription(description);
				scenario.setContextId(IContext.PUBLIC);
				scenario.setProductName(productName);
				
				// This is used to capture the source evidences to be captured for logging through this scenario
				if (classNames != null && !classNames.isEmpty()) {
					// Iterate through the classes and set it in scenario
					ArrayList<ILoggingClassDetailsHandle> list = new ArrayList<ILoggingClassDetailsHandle>(1);
					for (String name : classNames) {
						// Get the logging details item type
						LoggingClassDetails details = (LoggingClassDetails) LoggingClassDetails.ITEM_TYPE.createItem();
						details.setClassName(name);
						details.setContextId(IContext.PUBLIC);
						ILoggingClassDetailsHandle handle = (ILoggingClassDetailsHandle) getRepositoryItemService().saveItemInTxn(details);
						list.add(handle);
					}
					// Add the logging information to the scenario
					scenario.getLoggingDetails().addAll(list);
				}
				
				// Save the scenario into the repository
				result[0] = getRepositoryItemService().saveItemInTxn(scenario);
				
				return null;
			}
		});
		
		// A null handle means the transaction finished without saving the scenario.
		if (result[0] == null) {
			throw new TeamRepositoryException("Failed to create scenario: " + scenarioName);
		}
		
		// Quotes are stripped to match the ID form used by getScenarios and the REST beans.
		String scenarioId = result[0].getItemId().getUuidValue().replace("\"", "");
		
		return scenarioId;
	}
	
	/*
	 * This adds a new scenario to the repository
	 */
	@Override
	public String addScenario(final String scenarioName, final String productName, final String componentName,
			                            final String description, final List<String> classNames) throws TeamRepositoryException {
		if (scenarioName == null) {
			throw new IllegalArgumentException("scenarioName must not be null");
		}

		// componentName, scenarioName and description are required here. productName is passed on
		// unchecked.
		if (componentName == null) {
			throw new IllegalArgumentException("productName must not be null");
		}

		if (description == null) {
			throw new IllegalArgumentException("description must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}
		
		return addScenarioInternal(scenarioName, productName, componentName, description, classNames);
	}

	/*
	 * This actually starts the scenario instance
	 */
	@Override
	public ScenarioRestService.ScenarioInstanceBean startingScenarioInstance(String scenarioName) throws TeamRepositoryException {
		if (scenarioName == null) {
			throw new IllegalArgumentException("scenarioName must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}

		// Generate a unique scenario instance ID
		String uniqueInstanceId = getUniqueScenarioInstanceId();

		// Double quotes are stripped, so the ID used as the cache key, in the header and by
		// scenarioInstanceEnded is this plain form.
		uniqueInstanceId = uniqueInstanceId.replace("\"", "");
		
		// Start the counter to track the scenario to measure its end to end execution time
		long startTime = startCounter();
		
		// Update scenario name. This is for name value pair
		String updatedScenarioName = scenarioName.replaceAll(";", ","); // replace ';' with ','
		// Together with the previous line, this keeps the name from breaking the "id;name=value"
		// header built below. For example, "a=b;c" becomes "a:b,c". The cached ScenarioData keeps
		// the original name, while the bean and the log carry this one.
		updatedScenarioName = updatedScenarioName.replaceAll("=", ":");	// replace '=' with ':
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("A new instance of the scenario: " + updatedScenarioName + " has started:" + uniqueInstanceId);
		}

		// Populate the bean with scenario data
		ScenarioRestService.ScenarioInstanceBean bean = new ScenarioRestService.ScenarioInstanceBean();
		
		bean.setScenarioName(updatedScenarioName);
		bean.setScenarioInstanceId(uniqueInstanceId);
		bean.setScenarioHeaderKey("x-com-ibm-team-scenario");
		
		// Encode the value
		String scenarioHeaderValue = "";
		try {
			// The value is "<id>;name=<name>" URL-encoded, so ";" becomes %3B, "=" becomes %3D and
			// spaces become "+". UTF-8 is always available in Java, so the catch does not run in
			// practice; on that path the header value stays empty.
			scenarioHeaderValue = URLEncoder.encode(uniqueInstanceId + ";name=" + updatedScenarioName, "UTF-8");
		} catch (UnsupportedEncodingException ue) {
		};
				
		bean.setScenarioHeaderValue(scenarioHeaderValue);
		
		ScenarioData scenarioData = new ScenarioData();
		scenarioData.setScenarioInstanceId(uniqueInstanceId);
		scenarioData.setScenarioName(scenarioName);
		scenarioData.setScenarioStartTime(startTime);
		scenarioData.setActive(true);
		
		// Get the current team service context
		TeamServiceContext serviceContext = TeamServiceContext.getCurrent();
		// Without a current service context the user name stays unset.
		if (serviceContext != null) {
			String userId = serviceContext.getUserid();
			scenarioData.setUserName(userId);
		}

		// cache all the active scenario data
		activeScenarioDataCache.put(uniqueInstanceId, scenarioData);
				
		// return back to the caller
		return bean;
	}
	
	/*
	 * This actually ends the scenario instance
	 */
	@Override
	public String scenarioInstanceEnded(String scenarioName, String scenarioInstanceId) throws TeamRepositoryException {
		if (scenarioInstanceId == null) {
			throw new IllegalArgumentException("scenarioInstanceId must not be null");
		}
		
		if (scenarioName == null) {
			throw new IllegalArgumentException("scenarioName must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}

		// As scenario is ending, remove it from the active map
		ScenarioData data = activeScenarioDataCache.remove(scenarioInstanceId);
		// An unknown instance ID, or one already evicted from the active cache (capacity 1000,
		// least recently used first), records no time and is not moved to the completed cache. The
		// call still succeeds and logs.
		Long startTime = (data != null) ? data.getScenarioStartTime() : null;
		long endTime = System.currentTimeMillis();
		
		// Only update the counter, if it's started previously
		if (startTime != null) {
			// The duration is wall-clock milliseconds: a start of 1000 and an end of 3500 records
			// 2500. Counters are keyed by scenario name, not by instance.
			updateCounter(scenarioName, startTime, endTime);
		}
		
		// Update the scenario data in the completed cache
		if (data != null) {
			data.setScenarioEndTime(endTime);
			data.setActive(false);
			// The completed cache is also capped at 1000, so the oldest results are dropped if
			// getScenarioDetails is not called often enough.
			completedScenarioDataCache.put(scenarioInstanceId, data);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("An instance of the scenario: " + scenarioName + " has ended:" + scenarioInstanceId);
		}
		
		// return the scenario instance ID
		return scenarioInstanceId;
	}
	
	/*
	 * This is to get a list of all scenarios
	 */
	@Override
	public List<ScenarioRestService.ScenarioBean> getScenarios() throws TeamRepositoryException {
		List<ScenarioRestService.ScenarioBean> scenarios = new ArrayList<ScenarioRestService.ScenarioBean>(1);
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}
		
		// Get the scenario logging states to infer the state for all scenarios
		Map<String, Boolean> scenarioLoggingStates = getScenarioLoggingStates();
		
		// Get all the scenario items from the database
		IItemQueryResult queryResult = null;

		try {
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseScenarioQueryModel.ScenarioQueryModel.ROOT);
			queryResult = (IItemQueryResult) getServerQueryService().queryItems(query, new Object[0]);
			while (queryResult.hasNext()) {
				// Handles are fetched in batches of up to 2048, which bounds each fetchItems call.
				IItemHandle[] scenarioHandles = queryResult.nextHandles(2048);
				IItem[] allScenarios = getRepositoryItemService().fetchItems(scenarioHandles, IRepositoryItemService.COMPLETE);
				// Iterate through all the scenarios and fill the bean and add it to the return list
				for (IItem scenarioItem : allScenarios) {
					Scenario scenario = (Scenario) scenarioItem;
					
					// Entries that could not be fetched come back null and are skipped.
					if (scenario != null) {
						ScenarioRestService.ScenarioBean scenarioBean = new ScenarioRestService.ScenarioBean();
						scenarioBean.setScenarioName(scenario.getName());
						scenarioBean.setComponentName(scenario.getComponentName());
						scenarioBean.setDescription(scenario.getDescription());
						// remove quotes from the resource IDs
						String scenarioId = scenario.getItemId().getUuidValue().replace("\"", ""); 
						scenarioBean.setScenarioId(scenarioId);
						// A scenario with no stored state reports advanced logging as off.
						Boolean loggingState = scenarioLoggingStates.get(scenarioId);
						scenarioBean.setAdvancedLoggingEnabled((loggingState != null) ? loggingState.booleanValue() : false);
						// add main properties of a scenario to a bean and add it to the list
						scenarios.add(scenarioBean);
					}
				}
			}
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
		
		return scenarios; 
	}
	

	/*
	 * This returns details about a scenario given its scenario ID
	 */
	@Override
	public ScenarioRestService.ScenarioBean getScenario(String scenarioId) throws TeamRepositoryException {
		if (scenarioId == null) {
			throw new IllegalArgumentException("scenarioId must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}

		final IItemHandle handle = IScenario.ITEM_TYPE.createItemHandle(
				UUID.valueOf(scenarioId), null);

		// Check to see whether the scenario exists in the database. If exists, return back the scenario, else,
		// throw an exception indicating that the scenario specified doesn't exist in the system.
		final Scenario scenario = (Scenario) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		if (scenario == null) {
			throw new TeamRepositoryException("The scenario " + scenarioId + " does not exist in the system.");
		}
		
		// Get the scenario logging states to get the state for this scenario
		Map<String, Boolean> scenarioLoggingStates = getScenarioLoggingStates();
		
		// fill the scenario data to be returned back to the caller
		ScenarioRestService.ScenarioBean scenarioBean = new ScenarioRestService.ScenarioBean();
		scenarioBean.setScenarioName(scenario.getName());
		scenarioBean.setComponentName(scenario.getComponentName());
		scenarioBean.setDescription(scenario.getDescription());
		scenarioBean.setScenarioId(scenarioId);
		Boolean loggingState = scenarioLoggingStates.get(scenarioId);
		scenarioBean.setAdvancedLoggingEnabled((loggingState != null) ? loggingState.booleanValue() : false);
		
		return scenarioBean; 
	}
	
	/*
	 * This updates the scenario specific logging state and move it into the configuration for persistence
	 */
	private void updateScenarioLoggingState(String scenarioId, Boolean loggingState) {
		// First obtain the current states and update it accordingly
		Map<String, Boolean> scenarioLoggingStates = getScenarioLoggingStates();
		
		// Remove the existing state and add the scenario state as specified
		scenarioLoggingStates.remove(scenarioId);
		scenarioLoggingStates.put(scenarioId, loggingState);
		
		// Convert it into a single string to be stored in the configuration property
		StringBuffer finalStringBuffer = new StringBuffer();
		// The whole map is written back as one string with a trailing comma after each pair, in
		// HashMap iteration order, not insertion order. For example, {a=true, b=false} becomes
		// "a::true,b::false,".
		for (Map.Entry<String, Boolean> updateEntry : scenarioLoggingStates.entrySet()) {
			String key = updateEntry.getKey();
			Boolean value = updateEntry.getValue();
			// pair separator will be "::" and the toggle state pairs will be separated by a "," comma
			finalStringBuffer.append(key + "::" + value.toString() + ",");
		}
        
		Map<String, Object> m = new HashMap<String, Object>(1);
		// Update the logging states into the configuration property
		m.put(SCENARIO_LOGGING_STATES, finalStringBuffer.toString());
		
		// The annotation declares this property NO_RESTART_REQUIRED, so the new string applies
		// without restarting the service.
		updateConfigurationProperties(m);
	}
	
	
	/*
	 * This obtains the latest states of enabling advanced logging for different scenarios
	 * The property value is in the format  => [scenarioId1]::true,[scenarioId2]::false,
	 */
	private Map<String,Boolean> getScenarioLoggingStates() {
		Map<String,Boolean> result = new HashMap<String, Boolean>(1);
		// Fetch the string property and extract the scenario details from this string
		String statesValue = getStringConfigProperty(SCENARIO_LOGGING_STATES);
		// The literal "null" matches the defaultValue declared for this property in the @Service
		// annotation, so an unset property gives an empty map.
		if (statesValue == null || statesValue.equals("null") || statesValue.equals("") ) {
			// return defaults
			return result;
		}
		// split this string using comma as the delimiter
		String[] scenarioSegs = statesValue.split(",");
		// split drops trailing empty strings, so the trailing comma produces no empty segment.
		// split never returns null.
		if (scenarioSegs == null || scenarioSegs.length == 0) {
			return result;
		}
		
		// Iterate through the scenario segments to get the scenario ID and its state
		for (String currentSegment : scenarioSegs) {
			// A segment without "::" is ignored.
			int index = currentSegment.indexOf("::");
			if (index != -1) {
				String scenarioId = currentSegment.substring(0, index);
				// This holds whenever "::" was found, so "id::" gives an empty state.
				// Boolean.valueOf returns true only for "true" (any case); everything else is
				// stored as false.
				if (currentSegment.length() >= index+2) {
					String state = currentSegment.substring(index+2);
					// create a Boolean object
					Boolean stateValue = Boolean.valueOf(state);
					
					// Add it to the map
					result.put(scenarioId, stateValue);
				}
			}
		}
		
		return result;
	}
	
	/*
	 * This creates a counter given a group and counter name and caches it
	 */
	private final IRangeCounter addCounter(Map<String, IRangeCounter> counters,
											ICounterService counterService, String group, String scenarioName) {
		IRangeCounter counter = counterService.createRangeCounter(group, scenarioName,
				SCENARIO_SERVICE_FACET_TIME);
		counters.put(scenarioName, counter);
		return counter;
	}

	/*
	 * This gets the counter service
	 */
	private final ICounterService getCounterService() {
		return getService(ICounterService.class);
	}
	
	/*
	 * This starts a counter, so as to measure the time taken between start
	 * and end of a scenario
	 */
	private final long startCounter() {
		// Wall-clock milliseconds, which scenarioInstanceEnded subtracts from its own end time.
		return System.currentTimeMillis();
	}

	/*
	 * This adds the time taken to a counter already started
	 */
	private final void updateCounter(String scenarioName, long startTime, long endTime) {
		// Get the in memory cache of counters to check to see whether the counter for this scenario is available
		IRangeCounter counter = (IRangeCounter) this.scenarioCounters.get(scenarioName);
		// obtain hold of the counter service
		ICounterService counterService = getCounterService();
		// If the counter is not already put into the cache, then add it now
		if (counter == null) {
			// The counter is created on the first end of each scenario name and then reused.
			// addCounter replaces any entry with the same name.
			counter = addCounter(this.scenarioCounters, counterService, SCENARIO_SERVICE_GROUP,
					scenarioName);
		}
		counterService.updateCounter(counter, endTime-startTime);
	}
	
	/*
	 * This returns back the server query service
	 */
	private IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	/*
	 * This returns back the repository item service
	 */
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	/*
	 *This returns back the transaction service 
	 */
	private ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}
	
	/*
	 * This generates a unique scenario instance ID
	 */
	private String getUniqueScenarioInstanceId() {
		return UUID.generate().getUuidValue();
	}
	
	/*
	 * This method deletes the scenario specified
	 */
	@Override
	public String deleteScenario(String scenarioId) throws TeamRepositoryException {
		if (scenarioId == null) {
			throw new IllegalArgumentException("scenarioId must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}
		
		// Create a handle for the item 
		final IItemHandle handle = IScenario.ITEM_TYPE.createItemHandle(
				UUID.valueOf(scenarioId), null);

		// Check to see whether the scenario exists in the database. If exists, then proceed with the delete
		final Scenario scenario = (Scenario) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		if (scenario == null) {
			throw new TeamRepositoryException("The scenario " + scenarioId + " does not exist in the system.");
		}
		
		// Delete the scenario from the system
		getRepositoryItemService().deleteItem(scenario);
		
		return scenarioId;
	}

	/*
	 * This returns the scenario data tracked for each scenario
	 */
	@Override
	public List<ScenarioData> getScenarioDetails() {
		// The snapshot is copied before the clear, so the caller receives the entries while the
		// cache starts empty for the next fetch.
		List<ScenarioData> scenarioDataList = new ArrayList<ScenarioData>(this.completedScenarioDataCache.values());
		// Clear the cache as part of this fetch
		this.completedScenarioDataCache.clear();
		// returns a list of completed scenario details
		return scenarioDataList;
	}
	
	/*
	 * This turns on or off advanced logging for a scenario as specified
	 * It also fire a broadcast message to all nodes in JFS, so that all nodes will 
	 * take this action upon receiving the message
	 */
	@Override
	public String toggleAdvancedLoggingForScenario(String scenarioId, boolean enableAdvancedLogging) throws TeamRepositoryException{
		// First toggle the scenario logging state in this node
		scenarioId = internalToggleLogging(scenarioId, enableAdvancedLogging);
		
		// Second send this information to all the cluster nodes
		updateClusterNodes(scenarioId, enableAdvancedLogging);
		
		// The local toggle runs first, so an unknown ID throws before anything is broadcast. The
		// returned ID is the one passed in.
		return scenarioId;
	}
	
	/*
	 * This determines if the scenario specified exists in the system
	 */
	@Override
	public boolean doesScenarioExist(String scenarioName) throws TeamRepositoryException {
		// Get all the scenario items from the database
		IItemQueryResult queryResult = null;

		try {
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseScenarioQueryModel.ScenarioQueryModel.ROOT);
			queryResult = (IItemQueryResult) getServerQueryService().queryItems(query, new Object[0]);
			while (queryResult.hasNext()) {
				IItemHandle[] scenarioHandles = queryResult.nextHandles(2048);
				IItem[] allScenarios = getRepositoryItemService().fetchItems(scenarioHandles, IRepositoryItemService.COMPLETE);
				// Iterate through all the scenarios and look for a matching name
				for (IItem scenarioItem : allScenarios) {
					Scenario scenario = (Scenario) scenarioItem;
					
					if (scenario != null && scenario.getName() != null) {
						// The comparison is exact and case-sensitive over every stored scenario. A
						// scenario with a null name never matches.
						if (scenario.getName().equals(scenarioName)) {
							return true;
						}
					}
				}
			}
		} finally {
			// The finally block also closes the result when the loop returns true early.
			if (queryResult != null) {
				queryResult.close();
			}
		}
		
		return false; 
	}

	/*
	 * This returns back all the active scenario instances
	 */
	@Override
	public List<ScenarioData> getActiveScenarios() {
		// A copy is returned, and active entries stay cached until their scenario ends.
		List<ScenarioData> scenarioDataList = new ArrayList<ScenarioData>(this.activeScenarioDataCache.values());
		// returns a list of active scenario details
		return scenarioDataList;
	}

	
	@Override
	protected void activate() {
		// Get a hold of the MQTT service and subscribe to its topic if it is available
		mqttService = getService(IMqttService.class);

		// If the broker is not available at activation the handle is cleared, so
		// updateClusterNodes sends nothing for the life of this activation and toggles stay on
		// this node.
		if (mqttService != null && mqttService.isBrokerAvailable()) {
			try {
                // QoS 1 gives at-least-once delivery, so a toggle may arrive twice. Applying the
                // same state again has the same result.
                mqttService.subscribeTopicWithQoS(TOPIC,
                        new IMqttCallback() {
                              @Override
                              public boolean shouldGetOwnMessages() {
                                    // The sender has already toggled its own loggers in
                                    // toggleAdvancedLoggingForScenario before publishing, so it
                                    // skips its own message.
                                    return false;   // this message is meant for the other cluster nodes, not the broadcasting node
                              }

                              @Override
                              public void receiveMessage(String forTopic, byte[] message) {
                                    // First byte holds the logging flag, the rest is the UTF-8 scenario ID
                                    boolean enableAdvancedLogging = message[0]==1;
                                    // Message layout is one flag byte followed by the UTF-8
                                    // scenario ID, matching updateClusterNodes; a 37-byte message
                                    // yields a 36-byte ID. Change both sides together.
                                    byte[] byteScenarioId = new byte[message.length-1];
                                    System.arraycopy(message, 1, byteScenarioId, 0, byteScenarioId.length);

                                    try {
                                                String ScenarioId = new String(byteScenarioId, "UTF-8");
                                                // A received toggle runs the same local path as a
                                                // direct call, writing the configuration property
                                                // and log levels, but it is not published again.
                                                internalToggleLogging(ScenarioId, enableAdvancedLogging);
                                    } catch (TeamRepositoryException e) {
                                    } catch (UnsupportedEncodingException e) {
                                                LOGGER.error("Unsupported encoding error occurred: " + e);
                                    }
                              }

                              @Override
                              public void receiveResetMessage(String forTopic) {
                            	  // doing nothing for this kind of message
                              }
                        }, 1);
			} catch (IOException e) {
				LOGGER.error("Failed to subscribe to MQTT Broker", e);
			}
		} else {
			mqttService = null;
		}
	}
	
	@Override
	protected void deactivate() {
		if (mqttService != null) {
			try {
				mqttService.unsubscribeTopic(TOPIC);
				// The reference is cleared only after a successful unsubscribe.
				mqttService = null;
			} catch (IOException e) {
				LOGGER.error("Failed to unsubscribe from MQTT Broker", e);
			}
		}
	}
	
	// This does an internal scenario based logging toggle
	private String internalToggleLogging(String scenarioId, boolean enableAdvancedLogging) throws TeamRepositoryException {
		if (scenarioId == null) {
			throw new IllegalArgumentException("scenarioId must not be null");
		}
		
		if(!isServiceInitialized) {
			initialize();  // make sure all internal scenarios in the system are initialized properly 
		}

		final IItemHandle handle = IScenario.ITEM_TYPE.createItemHandle(
				UUID.valueOf(scenarioId), null);

		// Check to see whether the scenario exists in the database. If exists, proceed with the toggle. Otherwise, throw an exception saying that
		// the scenario doesn't exist in the system.
		final Scenario scenario = (Scenario) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		if (scenario == null) {
			throw new TeamRepositoryException("The scenario " + scenarioId + " does not exist in the system.");
		}
		
		if (enableAdvancedLogging) {
			// This has enabled the logging
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Verbose logging enabled for the scenario: " + scenario.getName());
			}
		} else {
			// Disable the advanced logging
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Verbose logging disabled for the scenario: " + scenario.getName());
			}
		}
		// Get all of the source classes that need to be set to DEBUG mode
		List<ILoggingClassDetailsHandle> loggingList = scenario.getLoggingDetails();
		
		// The state is only stored when the scenario has logging classes. A scenario without any
		// keeps its previous stored state, which reads as false if it was never set.
		if (loggingList != null && !loggingList.isEmpty()) {
			// Update the logging state in the configuration
			updateScenarioLoggingState(scenarioId, enableAdvancedLogging);

			// Now get the actual source items and set the debug logging flag for it
			for (ILoggingClassDetailsHandle loggingClassHandle : loggingList) {
				LoggingClassDetails loggingClass = (LoggingClassDetails) getRepositoryItemService().fetchItem(loggingClassHandle, IRepositoryItemService.COMPLETE);
				
				if (loggingClass != null) {
					String className = loggingClass.getClassName();
				
					if (className != null) {
						if (enableAdvancedLogging) {
							LogManager.getLogger(className).setLevel(Level.DEBUG);
						} else {
							// Disabling copies the root logger's current level onto the class
							// logger as an explicit level. A later change to the root level does
							// not reach these loggers.
							LogManager.getLogger(className).setLevel(LogManager.getRootLogger().getLevel());
						}
					}
				}
			}
		}		

		return scenarioId;

	}

	
	// This is to update all nodes in the cluster about the changes to scenario states through the topic
	private void updateClusterNodes(String scenarioId, boolean enableAdvancedLogging) {		
		if (mqttService != null && mqttService.isBrokerAvailable()) {
	        try {
	                // Get the byte array for the scenario ID
	                byte[] byteScenarioId = scenarioId.getBytes("UTF-8");
	                // Byte 0 carries the flag (1 enables, 0 disables) and the ID bytes follow from
	                // index 1, so the message is one byte longer than the encoded ID. The receiver
	                // in activate reads exactly this layout.
	                byte[] message = new byte[byteScenarioId.length+1];
	                message[0] = (byte) (enableAdvancedLogging ? 1 : 0);
	                System.arraycopy(byteScenarioId, 0, message, 1, byteScenarioId.length);
	
	                // Publishing is skipped when there is no broker. Encoding and IO failures are
	                // only logged, so the local toggle is never rolled back.
	                mqttService.publishMessageWithQoS(TOPIC, message, null, 1);
	            } catch (UnsupportedEncodingException e) {
	                LOGGER.error("Unsupported encoding error occurred: " + e);
	            } catch (IOException e) {
	                LOGGER.error("Error broadcasting message to MQTT: " + e);
	            }
		}
	}
}
