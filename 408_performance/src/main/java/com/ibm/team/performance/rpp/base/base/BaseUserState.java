package com.ibm.team.performance.rpp.base.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/** basic data about a thread pool user */
public class BaseUserState implements Cloneable {

	/** the name of the user. In this case, it's known to the team repository but for tester simulation apps
	 * they may do their own things */
	public  String userID ;
	/**
	 * Copied from the static defaults when each instance is built, so later changes to
	 * usernameDefault or passwordDefault do not reach existing users.
	 */
	public String username = usernameDefault;
	public String password = passwordDefault;
	public static String usernameDefault ;
	public static String passwordDefault ;
	
	public String repoUrl;


	private IProgressMonitor monitor = null;
	
	// whether platformSetup has been done. Used to share one platform among all users, which takes a really long time to setup
	public static Integer platformUserLock = 0;
	/**
	 * Read under the platformUserLock monitor; anyone updating it must synchronize on that same
	 * object, so the lock field must not be reassigned.
	 */
	public static Integer platformUsers = 0;
	public Boolean platformSetup = false;

	
	/* local lookup table where user parameters can be resolved. If the parameter is not found there, the Configuration is searched. */
	protected ConcurrentHashMap<String,Object> userParameterMap = new ConcurrentHashMap<String,Object>();
	
	/** there are cases where the application needs a value i.e. ensure a unique value, which only should be set by one
	 * thread. This is used to obtain a counter for use with such things. 
	 */
	protected int localUserInstanceID;   // the instances of this loadtest
	/**
	 * Guarded by counterLock rather than by itself, because counter++ replaces the Integer object
	 * each time.
	 */
	protected  static Integer counter = 0;   // the master count of user instances 
	protected static Integer counterLock = 0;
	
	/** the  semantic name of the actual thread assigned for this user */
	public String taskThreadName;

	// iteration-loop information
	public boolean ratioBased = false;
	public String taskIterationName;
	public int taskDelay_secs = 0;
	
	// how many tasks get executed (used during loops)
	public int taskCount = 0;
	public int taskExceptionCount = 0;
	
	// if an error occurs which tells us we should stop all activity for this user, this is set. This lets the task itself
	// figure out if it should quit its loop
	public boolean fatalError = false;
	
	// the sequence we are running (used to keep track of operations)
	public TaskSequence sequence = null;

	// what time we started this sequence (using System.currentTimeMillis())
	public long startTime = 0;
	
	// what task is currently running (if you wish to use this)
	public BaseTask currentTest = null;

	/** records whether this user has been setup yet */
	public boolean setup = false;
	
	
	/** support for taskRate */
	public long taskRateStartTime = 0;              // the time the rate setting was asked for
	public int taskRateOpCount = 0;                 // the count of ops since the rate setting was asked for
	public double taskRateTargetTime = 0.0;         // the target number of minutes per op
	public Random taskRateRandomizer = null;        // randomizer
	public int taskRateFailureCount = 0;            // how many failures in a row occurred
	public int taskRateFailureMaxMins = 0;          // configured maximum number of minutes of continuous failure
	public long taskRateStartedFailing = 0;         // the time when we started failing...
	public long taskRateEndTime = 0;                // the time when we ended during a rate managed sequence (or 0 if not ended)
	
	public long taskLastCompleted = 0;              // used by the framework to track when the last task completed in order to implement rate control..


	/** used by the service to enable / disable stats collection. This flag says whether we should check if stats are to be recorded */
	public boolean enableTaskStats = true;

	
	/** location to store data shared between different tasks for a user */
	public ConcurrentHashMap<String,Object> objectMap = new ConcurrentHashMap<String,Object>();

	/** registry of the user states, keyed by user ID */
	protected static ConcurrentHashMap<String,BaseUserState> userStateMap = new ConcurrentHashMap<String,BaseUserState>();
	

	public BaseUserState(String user) {

		// register ourselves
		userID = user;
		// A second state with the same userID replaces the first in the registry. A null userID
		// throws NullPointerException here.
		userStateMap.put(userID,this);

		// allocate a localUserInstanceID
		synchronized (counterLock) {
			// The first instance gets 0. IDs keep counting up within the JVM and are not reused
			// after unregisterTestUser.
			localUserInstanceID = counter++;
		}
	}
	

	/** clone a copy of the item -- done if the user wants to run multiple custom or clone based tests 
	 * this would normally be done to create multiple user states for the same user. Each runs differently */
	public BaseUserState cloneCopy() {
		
		try {
			// Shallow copy: the copy shares objectMap, userParameterMap, sequence and monitor with
			// the original. It keeps the same localUserInstanceID and is not put in the registry.
			BaseUserState copy = (BaseUserState) this.clone();
			return copy;
		}
		catch (CloneNotSupportedException ex) {
			// this should never happen
			return null;
		}
	}

	public void randomizer() {
		// Seeds only once; later calls keep the existing generator and its sequence.
		if (taskRateRandomizer == null) {
			taskRateRandomizer = new Random(System.nanoTime());
		}
		
	}

	public static BaseUserState lookupTestUser(String user) {
		return userStateMap.get(user);
	}

	public IProgressMonitor getMonitor() {
		return this.monitor;
	}
	
	public void setMonitor(IProgressMonitor mon) {
		this.monitor = mon;
	}
	
	public static void unregisterTestUser(String userID) {
		
		userStateMap.remove(userID);
	}

	/** record the name of the thread in the user state table */
	public void setTaskThreadName(String name) {
		this.taskThreadName = name;
	}
	
	/** record the loop information for the task */
	public void taskLoop(String name, int delay_secs) {
		this.taskIterationName = name;
		this.taskDelay_secs = delay_secs;
	}
	
	/** rate control -- <b>ops</b> indicates how many operations we want to do in a <b>duration_mins</b> 
	 * number of minutes.
	 */
	public void taskRate(Integer ops, Integer duration_mins) {

		
		// see if we have a configuration parameter which overrides the failure max time mins
		Integer failureMaxMins = 10;
		try {
			// A malformed value aborts rate setup with an unchecked exception instead of falling
			// back to a default.
			failureMaxMins = Configuration.getInteger("SEQ_RATE_ALARM_MINS");
		}
		catch (Exception ex) {
			// else configured for malformed info
			throw new RuntimeException(ex);
		}
		
		this.taskRateStartTime = System.currentTimeMillis();
		this.taskRateOpCount = 0;

		
		// Minutes between ops, e.g. 60 ops over 30 minutes gives 0.5. Zero ops gives Infinity
		// rather than an error, and a null argument throws NullPointerException on unboxing.
		this.taskRateTargetTime = duration_mins * 1.0 / ops;       // figure out target time period between each task

		this.taskRateFailureMaxMins = failureMaxMins;      // how long to keep on trying before we flag an error / abort..
	}


	/**
	 * @return the instance ID number of this user for this loadtest.
	 * 
	 * Application note: The user can limit one thread from doing somethign by having only that thread do the operation
	 * on instanceID==0, and having all other threads wait for it.
	 */
	public int getLocalUserInstanceID() {
		return this.localUserInstanceID;
	}
	
	/** how many users have the setup completed for this user's given sequence */
	public static Integer getPlatformUsers() {
		synchronized (platformUserLock) {
			return platformUsers;
		}

	}

	/** called to register the http client -- a sequence should call this before using the derived http methods, like logon */
	public void registerHttpClientHandler(IHttpClientHandler handler) {
		objectMap.put(HTTPCLIENT_HANDLER, handler);
	}
	
	public IHttpClientHandler getHttpClientHandler() {
		return (IHttpClientHandler) objectMap.get(HTTPCLIENT_HANDLER);
	}
	
	/** register handler that implements IBaseCallbackHandler under the given handler list name */
	public void registerCallbackHandler(String name, IBaseCallbackHandler handler) {
		String handlerName = "BaseTask.handlers."+name;
		// Each list is stored in objectMap under "BaseTask.handlers." plus the name. Handlers keep
		// their registration order, and duplicates are kept.
		ArrayList<IBaseCallbackHandler> list =  (ArrayList<IBaseCallbackHandler>) objectMap.get(handlerName);
		if (list == null) {
			list = new ArrayList<IBaseCallbackHandler>();
			objectMap.put(handlerName, list);
		}
		list.add(handler);

	}
	
	/** register handler that implements IBaseCALLBACKhandler, which will be called when the shutdown sequence for this test user is done */
	public void registerShutdownHandler(IBaseCallbackHandler shutDownhandler) {
		registerCallbackHandler(SHUTDOWN_HANDLERS,shutDownhandler);

	}
	
	public ArrayList<IBaseCallbackHandler> getHandlers(String name) {
		String handlerName = "BaseTask.handlers."+name;

		// Returns the stored list itself, so changes made by the caller affect later lookups.
		// Returns null when nothing was registered under the name.
		ArrayList<IBaseCallbackHandler> list =  (ArrayList<IBaseCallbackHandler>) objectMap.get(handlerName);

		return list;

	}

	
	
	/** return the registered shutdown handlers, or null if none were registered */
	public ArrayList<IBaseCallbackHandler> getShutdownHandlers() {

		return getHandlers(SHUTDOWN_HANDLERS);

	}

	/** register handler that implements IBaseCallbackHandler in the exception handler list */
	public void registerExceptionHandler(IBaseCallbackHandler exceptionHandler) {
		registerCallbackHandler(EXCEPTION_HANDLERS,exceptionHandler);

	}

	
	/** return the registered exception handlers, or null if none were registered */
	public ArrayList<IBaseCallbackHandler> getExceptionHandlers() {

		return getHandlers(EXCEPTION_HANDLERS);

	}

	

	final static public String SHUTDOWN_HANDLERS = "SHUTDOWN_HANDLERS";   // the callback handlers for shutdown.
	final static public String EXCEPTION_HANDLERS = "EXCEPTION_HANDLERS";   // the callback handlers for exceptions.
	final static public String STATS_INIT_HANDLERS = "STATS_INIT_HANDLERS";   // the callback handlers for stats init
	final static public String STATS_PRINT_HANDLERS = "STATS_PRINT_HANDLERS";   // print the stats
	
	/**
	 * This key has no "BaseTask.handlers." prefix, so it cannot collide with a handler list key.
	 */
	final static public String HTTPCLIENT_HANDLER = "BaseTask.HttpClientHandler";
	/** return a newline delimited string which contains the user table */
	public String printParameters() {
	 StringBuffer buffer = new StringBuffer();
	 
	 // sort the keys so that the returned lookup table is sorted 
	 ArrayList<String> sortList = Collections.list(this.userParameterMap.keys());
     // Only per-user overrides are listed, not values that fall through to the Configuration.
     Collections.sort(sortList);

     Iterator<String> i = sortList.iterator();
     
     while (i.hasNext()) {
         // Keys containing "_PASSWORD" are left out entirely, and the match is case-sensitive.
         String key = i.next();
         String value = "(ERROR - unavailable)";
         try {
        	 // A failed lookup leaves the placeholder text in the output instead of aborting the
        	 // listing.
        	 value = getString(key);
         }
         catch (Exception ex) {
        	 // do nothing
         }
         
         // don't print anything which has "_PASSWORD" in the name
         if (key.contains("_PASSWORD") == false)
        	 buffer.append("  "+ key + " = " + value + "\n");
     }
     return buffer.toString();
	}


	
	/** supports getting/setting of various parameter types */
	private void setValue(String name , Object obj) throws Exception {

		// The runtime class name, e.g. "java.lang.Integer", is checked against the parameter's
		// type. A null obj throws NullPointerException here, before anything is stored.
		String type = obj.getClass().getName();
		Configuration.checkType(name, type);

		// set the updated value in the table
		this.userParameterMap.put(name, obj);

	}
	

	/** implements name lookups within a per user map
	 */
	private Object getValue(String name, String type) throws Exception {

		Object local = userParameterMap.get(name);
		// ConcurrentHashMap holds no null values, so null here always means there is no per-user
		// override and the Configuration is consulted.
		if (local != null) return local;
		else {
			// otherwise, we have to look up using the Configuration data
			return Configuration.getValue(name, type);
		}
	}

	/** set the updated value in the table for the current user */
	public void setString(String name, String value) throws Exception {
		setValue(name,value) ;
	}

	public String getString(String value) throws Exception {
		// Any stored type is converted with toString, so this also works for Integer and Boolean
		// overrides.
		return getValue(value,String.class.getName()).toString();
	}


	/** set the updated value in the table for the current user */
	public void setBoolean(String name, Boolean o) throws Exception {
		setValue(name, o);
	}

	public Boolean getBoolean(String value) throws Exception {
		// Throws ClassCastException if the value found is not a Boolean; getInteger behaves the
		// same way for Integer.
		return (Boolean) getValue(value,Boolean.class.getName());
	}


	/** set the updated value in the table for the current user */
	public void setInteger(String name, Integer o) throws Exception {
		setValue(name, o);
	}

	public Integer getInteger(String value) throws Exception {
		return (Integer) getValue(value,Integer.class.getName());
	}


}
