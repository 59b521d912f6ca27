package com.ibm.team.performance.rpp.base.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The BaseUserState class is responsible for holding information about
 * the current user executing tasks - username/password
 * 
 * As well as storing credentials it is the central store for information
 * relevent to all tasks - current position in the task sequence.
 *
 */

//TODO: Make thread-safe - use interfaces
public class BaseUserState  implements Cloneable {
	/**
	 * The userID is unique user id
	 */
	public String userID;
	/**
	 * Default login name given to new user states
	 */
	public static String usernameDefault;
	/**
	 * Default password given to new user states
	 */
	public static String passwordDefault;
	/**
	 * The username is the login name
	 */
	public String username = usernameDefault;
	/**
	 * The password is the standard
	 */
	public String password = passwordDefault;
	/**
	 * The Url of teh repo
	 */
	public String repoUrl;
	
	/**
	 * Nothing in this class reads the monitor; it is only stored and returned through getMonitor
	 * and setMonitor.
	 */
	private IProgressMonitor monitor = null;
	/**
	 * This is a monitor to prevent the number of concurrent logins
	 */
	public static Integer platformUserLock = 0;

	/**
	 * This is a global couter keeping track of how many users are currently logged into the platform
	 */
	public static Integer platformUsers = 0;
	
	/**
	 * A flag that makes sure that the platformUsers counter is incremented ONCE only
	 * despite the use of clones
	 */
	public Boolean platformSetup = false;
	
	/**
	 * Per-user overrides of configuration values. getValue checks this map first and falls back to
	 * Configuration only when a name is absent here.
	 */
	protected ConcurrentHashMap<String,Object> userParameterMap = new ConcurrentHashMap<String,Object>();
	/**
	 * The LocalUserID is a local copy of a unique user id
	 */
	protected int localUserInstanceID;
	/**
	 * Next local instance ID to hand out. It starts at 0 and is read and advanced only while
	 * holding counterLock.
	 */
	protected static Integer counter = 0;
	/**
	 * A separate lock object is needed because counter is reassigned to a new Integer on each
	 * increment. counterLock itself is never reassigned, so every thread synchronizes on the same
	 * object.
	 */
	protected static Integer counterLock = 0;
	/**
	 * The transactionName is the current transaction that will be run
	 */	
	public  String taskThreadName;

	
	/**
	 * If true the current transactionThreadName is the name of a list
	 * that will be shuffle based on weighting
	 */
	public  boolean ratioBased=false;
	
	/**
	 * The LoopName is the current transactionLoopIteration that is being run
	 */
	public  String taskIterationName;
	/**
	 * Delay between executing each task, in seconds
	 */
	public  int taskDelay_secs = 0;
	/**
	 * The current number of transactions that have been run including loops
	 */
	public int taskCount=0;
	/**
	 * The current number of tasks that have generated Exceptions
	 */
	public int taskExceptionCount=0;
	/**
	 * If true abort on fatal exceptions
	 */
	public boolean fatalError=false;
	
	/**
	 * The pointer to the task sequence executing
	 */
	public TaskSequence sequence = null;
	
	/**
	 * For performance testing the start time of the current task
	 */
	public long startTime = 0;
	
	/**
	 * The currently running task
	 */
	public BaseTask currentTest = null;
	
	public boolean setup=false;
	
	// task timing variables
	public long taskRateStartTime = 0;
	public int taskRateOpCount = 0;
	public double taskRateTargetTime = 0;
	public Random taskRateRandomizer = null;
	public int taskRateFailureCount = 0;
	public int taskRateFailureMaxMins = 0;
	public long taskRateStartedFailing = 0;		// the time we started failing, 0 means successful
	public long taskRateEndTime = 0;			//the time we should stop (X minutes after the max mins tripped)
	public long taskLastCompleted = 0;
	
	/**
	 * Storage for arbitrary objects
	 */
	public ConcurrentHashMap<String,Object> objectMap = new ConcurrentHashMap<String,Object>();
	
	// the lookup for the user state
	protected static ConcurrentHashMap<String,BaseUserState> userStateMap = new ConcurrentHashMap<String,BaseUserState>();
	
	// Keys used to store callback handlers
	public static final String SHUTDOWN_HANDLERS = "SHUTDOWN_HANDLERS"; 
	public static final String EXCEPTION_HANDLERS = "EXCEPTION_HANDLERS"; 
	public static final String STATS_INIT_HANDLERS = "STATS_INIT_HANDLERS"; 
	public static final String STATS_PRINT_HANDLERS = "STATS_PRINT_HANDLERS"; 
	public static final String HTTPCLIENT_HANDLER = "BaseTask.HttpClientHandler";
	
	/**
	 * Registers this state in userStateMap under userID, before the rest of the constructor runs.
	 * A second state built with the same userID replaces the first in the lookup.
	 */
	public BaseUserState(String userID) {		
		this.userID = userID;
		//
		// Register the user state in the lookup
		//
		userStateMap.put(userID, this);	
		//
		// Manage the generation of the local (numeric) userID
		//
		synchronized(counterLock) {
			// The read and the increment happen under one lock, so two states created at the same
			// time never get the same local ID. IDs follow creation order: 0, 1, 2, and so on.
			localUserInstanceID = counter;
			counter = counter + 1;
		}
	}
	
	/**
	 * Shallow copy made with Object.clone. The copy shares objectMap, userParameterMap, sequence
	 * and currentTest with the original and keeps the same localUserInstanceID. It is not added to
	 * userStateMap. Returns null if cloning throws.
	 */
	public BaseUserState cloneCopy() {
		BaseUserState clonedState = null;
		try {
			clonedState = (BaseUserState) this.clone();
		} catch (CloneNotSupportedException e) {
			clonedState = null;
		}
		return clonedState;
	}
	
	/**
	 * Creates the Random only on the first call, seeded from System.nanoTime. Later calls keep the
	 * existing generator.
	 */
	public void randomizer() {
		if (taskRateRandomizer == null) taskRateRandomizer = new Random(System.nanoTime());
	}
	
	/**
	 * The key is the userID given to the constructor. Returns null when no state is registered
	 * under it.
	 */
	public static BaseUserState lookupTestUser( final String userName ) {
		return (BaseUserState)userStateMap.get(userName);
	}
	
	public IProgressMonitor getMonitor() {
		return monitor;
	}
	
	public void setMonitor(IProgressMonitor mon) {
		this.monitor = mon;
	}

	
	public static void unregisterTestUser( final String userName) {
		userStateMap.remove(userName);
	}
		
	public void setTaskThreadName(String threadName) {
		this.taskThreadName = threadName;
	}
	
	public void taskLoop(String iterationName,int delay) {
		this.taskIterationName = iterationName;
		this.taskDelay_secs = delay;
	}
	
	/**
	 * Restarts rate tracking: the start time is reset to now and the op count to 0. The target is
	 * minutes per op; for example, 60 minutes over 120 ops gives 0.5. A configuration lookup
	 * failure is rethrown as a RuntimeException.
	 */
	public void taskRate(Integer ops, Integer timeMins) {
		Integer alarmMins = 10;
		try {
			alarmMins = Configuration.getInteger("SEQ_RATE_ALARM_MINS");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		taskRateStartTime = System.currentTimeMillis();
		taskRateOpCount = 0;
		// Multiplying by 1.0 forces floating-point division, so 1 minute over 4 ops gives 0.25
		// rather than 0.
		taskRateTargetTime = (timeMins.intValue() * 1.0)/ops.intValue();
		taskRateFailureMaxMins = alarmMins;
	}
	
	public int getLocalUserInstanceID() {
		return this.localUserInstanceID;
	}
	
	/*
	 * Access function to protect the global counter
	 */
	public static Integer getPlatformUsers() {
		Integer currentUsers = null;
		synchronized( BaseUserState.platformUserLock ) {
			currentUsers = BaseUserState.platformUsers;
		}
		return currentUsers;
	}
	
	public void registerHttpClientHandler(IHttpClientHandler handler) {
		this.objectMap.put(HTTPCLIENT_HANDLER, handler);		
	}

	public IHttpClientHandler getHttpClientHandler() {
		return (IHttpClientHandler)objectMap.get(HTTPCLIENT_HANDLER);
	}

	/**
	 * Handlers are kept in objectMap under "BaseTask.handlers." + name. Duplicates are allowed and
	 * registration order is kept. Because clones share objectMap, a handler registered on a clone
	 * is also seen by the original.
	 */
	public void registerCallbackHandler(String handlerName, IBaseCallbackHandler handler) {
		String stateName = "BaseTask.handlers." + handlerName;
		ArrayList<IBaseCallbackHandler> handlers = (ArrayList<IBaseCallbackHandler>) objectMap.get(stateName);
		if (handlers == null ) {
			handlers = new ArrayList<IBaseCallbackHandler>();
			objectMap.put(stateName, handlers);
		}
		handlers.add(handler);
		
	}

	public void registerShutdownHandler(IBaseCallbackHandler handler) {
		this.registerCallbackHandler(SHUTDOWN_HANDLERS,handler);
	}
	
	/**
	 * Returns the stored list itself, or null when nothing has been registered under that name.
	 */
	public ArrayList<IBaseCallbackHandler> getHandlers(String name) {
		String stateName = "BaseTask.handlers." + name;
		ArrayList<IBaseCallbackHandler> handlers = (ArrayList<IBaseCallbackHandler>) objectMap.get(stateName);
		return handlers;
	}
	
	public ArrayList<IBaseCallbackHandler> getShutdownHandlers() {
		return this.getHandlers(SHUTDOWN_HANDLERS);
	}
	
	public void registerExceptionHandler(IBaseCallbackHandler handler) {
		this.registerCallbackHandler(EXCEPTION_HANDLERS,handler);
	}
	
	public ArrayList<IBaseCallbackHandler> getExceptionHandlers() {
		return this.getHandlers(EXCEPTION_HANDLERS);
	}
	
	/**
	 * Lists only the per-user overrides, sorted by key, with no configuration fallbacks. Keys
	 * containing "_PASSWORD" are left out. A value that cannot be read shows as the error
	 * placeholder.
	 */
	public String printParameters() {
		StringBuffer buffer = new StringBuffer();
		ArrayList<String> sortList = Collections.list(userParameterMap.keys());
		Collections.sort(sortList);
		Iterator<String> iterator = sortList.iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			String value = "(ERROR - unavailable)";
			try {
				value = this.getString((String)key);
			} catch (Exception e) {
				;
			}
			
			if (!((String)key).contains("_PASSWORD")) 
				buffer.append("  " + key + " = " + value + "\n");
		}
		return buffer.toString();
	}
	
	/**
	 * The name and the runtime class of the value go through Configuration.checkType before
	 * storing, so a rejected value leaves the map unchanged. A null value throws a
	 * NullPointerException at getClass.
	 */
	private void setValue(String name, Object value) throws Exception {
		//check the name exists
		String type = value.getClass().getName();
		Configuration.checkType(name, type);
		userParameterMap.put(name, value);
	}
	
	// Get the value specific to this user, falling back to the configuration
	private Object getValue(String name,String type) throws Exception {
		Object local = userParameterMap.get(name);
		if (local != null) {
			return local;
		} else {
			return Configuration.getValue(name, type);
		}
	}
	
	public void setString(String name, String value) throws Exception {
		setValue(name,value);
	}
	
	public String getString(String name) throws Exception {
		// If the value found is null, toString throws a NullPointerException.
		return getValue(name, String.class.getName()).toString();
	}
	
	public void setBoolean(String name, Boolean value) throws Exception {
		setValue(name,value);
	}
	
	public Boolean getBoolean(String name) throws Exception {
		// The cast assumes the stored object is a Boolean.
		return (Boolean)getValue(name, Boolean.class.getName());
	}
	
	public void setInteger(String name, Integer value) throws Exception {
		setValue(name,value);
	}
	
	public Integer getInteger(String name) throws Exception {
		return (Integer)getValue(name, Integer.class.getName());
	}

}
