/*
 * BaseUserState holds the state of one simulated user: credentials, task loop and task rate
 * settings, counters, callback handlers and parameter overrides. Each new instance registers
 * itself in a static map keyed by its user ID and takes the next number from a counter shared by
 * every instance. Parameter getters look in the instance's own map first and fall back to
 * Configuration. Setters have Configuration check the type before they store a value. Callback
 * handlers are kept as lists in objectMap under keys prefixed "BaseTask.handlers.", and the HTTP
 * client handler is kept there under HTTPCLIENT_HANDLER.
 */
package com.ibm.team.performance.rpp.base.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaseUserState implements Cloneable {

	public String userID;

	public static String usernameDefault = null;
	public static String passwordDefault = null;

	/**
	 * These copy the static defaults when an instance is built, so the defaults must be set before
	 * instances are created to have any effect on them.
	 */
	public String username = usernameDefault;
	public String password = passwordDefault;

	private IProgressMonitor monitor=null;

	// The url for the repo.
	public String repoUrl;

	/**
	 * In this class it is used only as the monitor that getPlatformUsers locks while reading
	 * platformUsers.
	 */
	public static Integer platformUserLock = 0;

	public static Integer platformUsers=0;

	public Boolean platformSetup = false;
	

	// parameterized user strings
	protected ConcurrentHashMap<String, Object> userParameterMap = new ConcurrentHashMap<String, Object>();

	// this one tracks an instance id (counting from 0) which increments on the scale out worker as
	// each thread is generated

	protected int localUserInstanceID;

	/**
	 * counter holds the next localUserInstanceID. It is guarded by the separate counterLock
	 * because counter++ replaces the Integer object that counter refers to.
	 */
	protected static Integer counter = 0;
	protected static Integer counterLock = 0;

	// taskLoop and taskRate variables
	public String taskThreadName;
	
	//shoot for simpler ratio calculation
	public boolean ratioBased=false;
	

	public String taskIterationName;
	public int taskDelay_secs=0;

	public int taskCount = 0;
	public int taskExceptionCount = 0;
	public boolean fatalError = false;
	public TaskSequence sequence = null;
	public long startTime = 0;
	public BaseTask currentTest = null;
	public boolean setup = false;

	// vars for doing task rates
	public long taskRateStartTime = 0;
	public int taskRateOpCount = 0;
	/**
	 * Minutes allowed per operation, set by taskRate.
	 */
	public double taskRateTargetTime = 0.0;
	public Random taskRateRandomizer = null;

	
	public int taskRateFailureCount = 0;
	public int taskRateFailureMaxMins = 0;
	public long taskRateStartedFailing = 0;
	public long taskRateEndTime = 0;
	
	public long taskLastCompleted = 0l;

	// can turn stuff off and on to find alarms
	public boolean enableTaskStats = true;

	/**
	 * Holds the handler lists built by registerCallbackHandler and the HTTP client handler, each
	 * under its own string key.
	 */
	public ConcurrentHashMap<String, Object> objectMap = new ConcurrentHashMap<String, Object>();
			
	/**
	 * Registry of every constructed instance, keyed by userID. A later instance with the same ID
	 * replaces the earlier entry; lookupTestUser and unregisterTestUser read and remove entries.
	 */
	protected static ConcurrentHashMap<String, BaseUserState> userStateMap = new ConcurrentHashMap<String, BaseUserState>();

	public BaseUserState(String userID) {
		this.userID = userID;
		// keep a hash table of everyone
		userStateMap.put(userID, this);

		// create an (ugly) test user ID number
		synchronized (counterLock) {
			// The first instance created in the JVM gets 0 and the next gets 1, across all
			// threads.
			localUserInstanceID = counter.intValue();
			counter++;
		}
	

	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares userParameterMap, objectMap, monitor,
	 * sequence and taskRateRandomizer with the original. It keeps the same localUserInstanceID and
	 * is not added to userStateMap.
	 */
	public BaseUserState cloneCopy() {
		try {
			return (BaseUserState) this.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Creates the generator lazily, only once per instance. Every user built with the same
	 * RANDOM_NUMBER_SEED gets the same number sequence, and a configuration failure surfaces as a
	 * RuntimeException.
	 */
	public void randomizer() {

		if (this.taskRateRandomizer == null) {
			// if we haven't initialized our randomizer yet do that now

			try {
				this.taskRateRandomizer = new Random(Configuration.getLong("RANDOM_NUMBER_SEED"));

			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}

	}

	public static BaseUserState lookupTestUser(String userName) {
		return userStateMap.get(userName);
	}
	
	public IProgressMonitor getMonitor() {
		return monitor;
	}
	
	public void setMonitor(IProgressMonitor mon) {
		monitor=mon;
	}

	public static void unregisterTestUser(String userName) {
		userStateMap.remove(userName);
	}

	public void setTaskThreadName(String threadName) {
		this.taskThreadName = threadName;
	
	}

	public void taskLoop(String iterationName, int delay) {
		this.taskIterationName = iterationName;
		this.taskDelay_secs = delay;
	}

	/**
	 * Restarts the rate window by resetting the start time and op count. The result is minutes per
	 * operation: ops=60 and timeMins=30 give 0.5. Because the division is done in double, ops=0
	 * gives Infinity rather than an exception.
	 */
	public void taskRate(Integer ops, Integer timeMins)  {
		Integer alarmMins=10;
		try {
			alarmMins = Configuration.getInteger("SEQ_RATE_ALARM_MINS");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		taskRateStartTime = System.currentTimeMillis();
		taskRateOpCount = 0;
		taskRateTargetTime = 1.0 * timeMins / ops;
		taskRateFailureMaxMins = alarmMins;
		
	}

	public int getLocalUserInstanceID() {
		return localUserInstanceID;
	}

	public static Integer getPlatformUsers() {
		synchronized(platformUserLock) {
			return platformUsers;
		}
	}


	// -------------------------- call back handler for a configured http client
	public void registerHttpClientHandler(IHttpClientHandler handler) {
		
		objectMap.put(HTTPCLIENT_HANDLER, handler);
		
	}

	public IHttpClientHandler getHttpClientHandler() {
		
		
		return (IHttpClientHandler) objectMap.get(HTTPCLIENT_HANDLER);
		
	}
	
	// ------------------- call back handlers for anything useful

	public void registerCallbackHandler(String handlerName , IBaseCallbackHandler handler) {
		
		
		// The list is created on the first registration for a name; later handlers are appended in
		// order, and duplicates are kept.
		String stateName = "BaseTask.handlers." + handlerName;
		
		ArrayList<IBaseCallbackHandler> handlers = (ArrayList<IBaseCallbackHandler>) objectMap.get(stateName);
		
		if (handlers == null) {
			handlers = new ArrayList<IBaseCallbackHandler>();
			objectMap.put(stateName, handlers);
		}
		
		handlers.add(handler);
		
		
	}
	
	
	
	public void registerShutdownHandler(IBaseCallbackHandler handler) {
		
		registerCallbackHandler("SHUTDOWN_HANDLERS", handler);
		
	}
	
	/**
	 * Returns the stored list itself, not a copy, or null if nothing was registered under that
	 * name.
	 */
	public ArrayList<IBaseCallbackHandler> getHandlers(String name) {
		
		String stateName = "BaseTask.handlers." + name;

		ArrayList<IBaseCallbackHandler> handlers = (ArrayList<IBaseCallbackHandler>) objectMap.get(stateName);
		
		return handlers;
		
		
	}
	
	
	public ArrayList<IBaseCallbackHandler> getShutdownHandlers() {
		
		return getHandlers("SHUTDOWN_HANDLERS");
		
		
	}
	
	
	public void registerExceptionHandler(IBaseCallbackHandler handler) {
		
		registerCallbackHandler("EXCEPTION_HANDLERS", handler);
		
	}
	
	
	public ArrayList<IBaseCallbackHandler> getExceptionHandlers() {

		return getHandlers("EXCEPTION_HANDLERS");
		
		
	}
	// -----------------------------
	


	
	static public final String SHUTDOWN_HANDLERS = "SHUTDOWN_HANDLERS";
	/**
	 * These values match the names passed by the register methods, so
	 * getHandlers(EXCEPTION_HANDLERS) returns the list that registerExceptionHandler fills. The
	 * STATS names have no dedicated methods and go through registerCallbackHandler.
	 */
	static public final String EXCEPTION_HANDLERS = "EXCEPTION_HANDLERS";
	static public final String STATS_INIT_HANDLERS = "STATS_INIT_HANDLERS";
	static public final String STATS_PRINT_HANDLERS = "STATS_PRINT_HANDLERS";
	
	/**
	 * This key lacks the "BaseTask.handlers." prefix, so it cannot collide with a handler list.
	 */
	static public final String HTTPCLIENT_HANDLER = "BaseTask.HttpClientHandler";

	
	
	/**
	 * Lists only keys set on this instance, sorted alphabetically. A value that getString fails to
	 * read shows the error placeholder, and any key containing "_PASSWORD" is left out.
	 */
	public String printParameters() {
		StringBuffer buffer = new StringBuffer();

		ArrayList<String> sortList = Collections.list(userParameterMap.keys());

		Collections.sort(sortList);
		for(String key : sortList) {

			String value="(ERROR - unavailable)";
			try {
				value=getString(key);

			} catch (Exception e) {
				// just say it's unavailable
			}
			if (! key.contains("_PASSWORD")) {
				buffer.append (("  " +  key + " = " + value + "\n"));
			}


		}
		return buffer.toString();
	}

	/**
	 * The type name comes from the runtime class, for example "java.lang.Integer". A null value
	 * throws NullPointerException here, and the value is stored only if checkType returns without
	 * throwing.
	 */
	private void setValue(String name, Object value) throws Exception {
		String type = value.getClass().getName();

		Configuration.checkType(name,type);
		userParameterMap.put(name, value);

	}

	/**
	 * A local override wins; a missing local entry falls through to Configuration with the
	 * requested type name.
	 */
	private Object getValue(String name, String type) throws Exception {
		Object local = userParameterMap.get(name);
		if (local != null) {
			return local;
		} else {
			// no local value so get config file one
			return Configuration.getValue(name, type);
		}
	}

	public void setString(String name, String value) throws Exception {
		setValue(name, value);
	}

	/**
	 * Uses toString, so it works for any stored type. getBoolean and getInteger cast instead and
	 * throw ClassCastException if the stored object is of another type.
	 */
	public String getString(String name) throws Exception { 
		return getValue(name, String.class.getName()).toString();
	}

	public void setBoolean(String name, Boolean value) throws Exception {
		setValue(name, value);
	}

	public Boolean getBoolean(String name) throws Exception { 
		return (Boolean)getValue(name, Boolean.class.getName());
	}

	public void setInteger(String name, Integer value) throws Exception {
		setValue(name, value);
	}

	public Integer getInteger(String name) throws Exception { 
		return (Integer)getValue(name, Integer.class.getName());
	}



}
