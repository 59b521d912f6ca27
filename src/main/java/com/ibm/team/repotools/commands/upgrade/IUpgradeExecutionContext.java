package com.ibm.team.repotools.commands.upgrade;

import java.util.Map;

/**
 * Maintains the data used to communicate within and between the steps in the
 * upgrade plan.
 *
 */
public interface IUpgradeExecutionContext {

	/*
	 * Keys for values in the execution context data map.
	 */
	String OLD_APPLICATION_TSP = "old.application.tsp"; //$NON-NLS-1$
	/**
	 * Keys come in old/new pairs, one for the previous installation and one for the target.
	 */
	String NEW_APPLICATION_TSP = "new.application.tsp"; //$NON-NLS-1$
	String OLD_APPLICATION_INSTALL_DIR = "old.application.dir"; //$NON-NLS-1$
	String OLD_APPLICATION_CONTEXT_ROOT = "old.application.context.root"; //$NON-NLS-1$
	String NEW_APPLICATION_CONTEXT_ROOT = "new.application.context.root"; //$NON-NLS-1$
	String NEW_APPLICATION_INSTALL_DIR = "new.application.dir"; //$NON-NLS-1$
	String OLD_APPLICATION_CONF_DIR = "old.application.conf.dir"; //$NON-NLS-1$
	String NEW_APPLICATION_CONF_DIR = "new.application.conf.dir"; //$NON-NLS-1$
	String OLD_VERSION = "old.version"; //$NON-NLS-1$
	String NEW_VERSION = "new.version"; //$NON-NLS-1$
	
	IUpgradeProgressMonitor getProgressMonitor();
	
	void addProperty(String name, String value);
	
	String getProperty(String name);
	
	String removeProperty(String name);
	
	String resolve(String value);
	
	boolean propertyExists(String name);

	/**
	 * In the recording wrapper, initialize starts recording and tearDown saves the results file,
	 * so both must be called around the plan.
	 */
	void initialize() throws UpgradeException;

	void tearDown();
	
	/**
	 * Allows steps to look at parts of the command line provided when the plan was started.  Returns
	 * a map corresponding to the name=value pairs provided on the command line.
	 * @return the map of command line values
	 */
	Map<String, String> getCommandLineArguments();
}
