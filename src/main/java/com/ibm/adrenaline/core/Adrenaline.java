package com.ibm.adrenaline.core;

import com.ibm.adrenaline.core.launcher.IJavaLauncher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The core Adrenaline object.  Once configured, an Adrenaline Object will
 * run the list of IAdrenalineOptimizations that have been added to it.
 */

public class Adrenaline {
	
	private List<ILogger> loggers;
	private String[] classpath;
	/**
	 * A null return from getSharedResource can mean either that nothing is stored under the id or
	 * that null was stored there.
	 */
	private Map<String, Object> sharedResources = new HashMap<String, Object>();
	/**
	 * Optimizations run in the order they were added, and one added twice runs twice.
	 */
	private List<IAdrenalineOptimization> optimizations = new LinkedList<IAdrenalineOptimization>();
	private List<IJavaLauncher> javaLaunchers;

	/**
	 * Standard constructor for an Adrenaline object
	 *
	 * @param classpath an array of Strings representing the CLASSPATH
	 *                  for this Adrenaline to work with.
	 */

	public Adrenaline(String[] classpath){
		// The array is cloned on the way in and on the way out, so callers cannot change the
		// classpath this object holds.
		this.classpath = classpath.clone();
		javaLaunchers = new LinkedList<IJavaLauncher>();
		loggers = new LinkedList<ILogger>();
	}

	/**
	 * Returns a copy of the array of Strings representing the CLASSPATH that
	 * this Adrenaline object is using.
	 *
	 * @return an array of Strings representing the CLASSPATH
	 */

	public String[] getClasspath(){
		return classpath.clone();
	}

	/**
	 * Registers an IAdrenalineOptimization with this Adrenaline.
	 *
	 * @param adrenalineOptimization the optimization to register
	 */

	public void addAdrenalineOptimization(IAdrenalineOptimization adrenalineOptimization){
		optimizations.add(adrenalineOptimization);
	}

	/**
	 * Getter for any object in the shared resources list.
	 *
	 * @param resourceId a String representing the requested resource.
	 * @return           the resource, or null if none is stored under resourceId
	 */

	public Object getSharedResource(String resourceId){
		return sharedResources.get(resourceId);
	}

	/**
	 * Setter for any object in the shared resources list.  Any resource
	 * previously stored under resourceId is replaced.
	 *
	 * @param resourceId a String representing the provided resource.
	 * @param resource   the resource to be added to the shared resources list.
	 */

	public void setSharedResource(String resourceId, Object resource){
		sharedResources.put(resourceId, resource);
	}

	/**
	 * Returns a List of all the Java launchers that provide information to this
	 * Adrenaline object.
	 *
	 * @return  a List of all the Java launchers 
	 */

	public List<IJavaLauncher> getJavaLaunchers(){
		// Returns the live list, so changes made by the caller affect this object.
		return javaLaunchers;
	}

	/**
	 * Adds an IJavaLauncher to the list of launchers.
	 *
	 * @param javaLauncher the IJavaLauncher to add
	 */

	public void addJavaLauncher(IJavaLauncher javaLauncher){
		javaLaunchers.add(javaLauncher);
	}

	/**
	 * Removes an IJavaLauncher from the list of launchers.  
	 *
	 * @param javaLauncher the IJavaLauncher to remove
	 */

	public void removeJavaLauncher(IJavaLauncher javaLauncher){
		// Removes only the first entry equal to the argument; nothing happens if it is absent.
		javaLaunchers.remove(javaLauncher);
	}

	/**
	 * Runs through the list of IAdrenalineOptimizations.
	 */

	public void optimize(){
		// Each optimization is logged just before it runs. An exception thrown by one stops the
		// ones after it.
		for (IAdrenalineOptimization optimization: optimizations){
			log(ILogger.INFO, "Running optimization: " + optimization.getClass().getName());
			optimization.optimize();
		}
	}

	/**
	 * Adds a logger to this Adrenaline object.
	 *
	 * @param logger the logger to add
	 */

	public void addLogger(ILogger logger){
		// Null is rejected here so log never calls a null logger.
		if (logger == null){ 
			throw new NullPointerException();
		}
		loggers.add(logger);
	}

	/**
	 * Remove a logger from this Adrenaline object.
	 *
	 * @param logger the logger to remove
	 */

	public void removeLogger(ILogger logger){
		loggers.remove(logger);
	}

	/**
	 * Handles all internal logging by passing on messages and type to all of the
	 * registered loggers
	 *
	 * @param type    the type of message
	 * @param message a string containing the message
	 */

	public void log(int type, String message){
		// With no loggers registered, messages are simply dropped.
		for (ILogger logger: loggers){
			logger.log(type, message);
		}
	}
}
