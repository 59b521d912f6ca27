package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.enterprise.build.common.simulationregistry.util.SimulationRegistryUtil;

import org.apache.tools.ant.Task;

/**
 * Helper methods supporting simulation mode.
 */
public class SimulationUtil implements IStaticReset {
	/**
	 * Fixed at class load and not cleared by staticMemoryReset, so every simulated file created in
	 * this JVM shares one timestamp.
	 */
	private static final long timestamp = System.currentTimeMillis();

	/**
	 * True when scmee.simulate is set to any value, even an empty one. setIsSimulationMode can
	 * override this, and staticMemoryReset re-reads the property.
	 */
	private static boolean isSimulationMode = System.getProperty("scmee.simulate") != null; //$NON-NLS-1$
	/**
	 * Null means the value has not been read yet. The first task's project decides it, and later
	 * calls reuse it until staticMemoryReset.
	 */
	private static Boolean isSimulationBuildOutputCheck = null;
	
	/** The simulation registry.*/
	private static ISimulationRegistry registry = null;

	/**
	 * Prevent instantiation
	 */
	private SimulationUtil() {
	}

	/**
	 * Checks if the given file exists. Uses the simulation registry if it is
	 * set.
	 *
	 * @param buildFile
	 *            build file
	 * @param nativePath
	 *            native path
	 * @return true if it exists in the registry, false if not or if no registry is set
	 */
	public static boolean exists(IBuildFile buildFile, String nativePath) {
		// With no registry, nothing is treated as existing.
		if (registry == null)
			return false;

		ISimulationRegistryFile file = SimulationRegistryUtil.createFile(buildFile,
				timestamp, nativePath);
		return registry.contains(file);
	}

	/**
	 * Checks if the given file exists. Uses the simulation registry if it is
	 * set.
	 *
	 * @param buildFileName
	 *            buildFileName
	 * @param buildPath
	 * 			  buildFile's buildPath
	 * @param nativePath
	 *            native path
	 * @param isHFS
	 * 			  whether this file is an HFS file
	 * @return true if it exists in the registry, false if not or if no registry is set
	 * 
	 */
	public static boolean exists(String buildFileName, String buildPath, String nativePath, boolean isHFS) {
		if (registry == null)
			return false;

		ISimulationRegistryFile file = SimulationRegistryUtil.createFile(buildFileName, buildPath,
				timestamp, nativePath, isHFS);
		return registry.contains(file);
	}
	
	/**
	 * Deletes the given file.
	 *
	 * @param buildFile
	 *            build file
	 */
	public static void delete(IBuildFile buildFile) {
		// Not yet used.
	}

	/**
	 * Determines the last modified timestamp of the given file. Uses the
	 * simulation registry if it is set. If a registry is set, and no entry is
	 * found, one is created only when requested by the caller.
	 *
	 * @param buildFile
	 *            file
	 * @param create
	 *            create an entry in the registry if one is missing
	 * @param nativePath
	 *            native path
	 * @return last modified, 0 if no registry is set
	 */
	public static long lastModified(IBuildFile buildFile, boolean create, String nativePath) {
		if (registry == null)
			return 0;

		ISimulationRegistryFile simFile = SimulationRegistryUtil.createFile(buildFile,
				timestamp, nativePath);
		ISimulationRegistryFile resolvedFile = registry.findFile(simFile);
		// When the file is not found and create is false, the shared timestamp is returned, not 0.
		// Only the no-registry case returns 0.
		if (create && resolvedFile == null) {
			// file isn't in registry, so add it
			registry.add(simFile);
			resolvedFile = simFile;
		}
		return resolvedFile == null ? timestamp : resolvedFile.getTimestamp();
	}

	/**
	 * Adds the given file to the registry.
	 *
	 * @param buildFile
	 *            build file
	 * @param timestamp
	 *            the time stamp
	 * @param nativePath
	 *            native path
	 */
	public static void addToRegistry(IBuildFile buildFile, long timestamp, String nativePath) {
		// This method has no registry check. setRegistry must have supplied a non-null registry
		// first, or a NullPointerException is thrown.
		registry.add(SimulationRegistryUtil.createFile(buildFile, timestamp, nativePath));
	}

	/**
	 * Sets the simulation registry.
	 *
	 * @param registry
	 *            simulation registry
	 */
	public static void setRegistry(ISimulationRegistry registry) {
		SimulationUtil.registry = registry;
	}

	/**
	 * Gets the simulation registry.
	 *
	 * @return simulation registry
	 */
	public static ISimulationRegistry getRegistry() {
		return SimulationUtil.registry;
	}

	/**
	 * Get timestamp used for simulated build.
	 */
	public static long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Determine if in simulation mode.
	 */
	public static boolean isSimulationMode() {
		return isSimulationMode;
	}
	
	/**
	 * Determine if Ant property team.enterprise.build.ant.simulationModeBinaryCheck is true
	 * @param task
	 * @return true is simulationModeBinaryCheck
	 */
	public static boolean isSimulationBuildOutputCheck(Task task){
		if(isSimulationBuildOutputCheck == null) {
			// Boolean.valueOf gives true only for "true", ignoring case. An unset property gives
			// false.
			isSimulationBuildOutputCheck = Boolean.valueOf(task.getProject().getProperty("team.enterprise.build.ant.simulationModeBinaryCheck"));
		}
		return isSimulationBuildOutputCheck;
	}
	
	/**
	 * Set simulation mode.
	 */
	public static void setIsSimulationMode(boolean value){
		isSimulationMode = value;
	}
	
	/**
	 * Invoked reflectively by StaticMemoryReset.reset. The final timestamp is kept.
	 */
	public static void staticMemoryReset() {
		isSimulationMode = System.getProperty("scmee.simulate") != null;
		isSimulationBuildOutputCheck = null;
		registry = null;
	}
}
