package com.ibm.team.enterprise.build.ant;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.filesystem.client.ILocation;

import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Task;

/**
 *  Utility services for working with the local file system
 */
public interface IFileSystemUtil
{
		
	/**
	 * Loads the files of the given buildable resources.
	 * 
	 * @param task
	 * @param subComponentBuildables
	 */
	public void loadFiles(Task task, List<IBuildableResource> subComponentBuildables);
    /**
     * The same load as the two-argument form, with an explicit isZOS flag.
     */
    public void loadFiles(Task task, List<IBuildableResource> subComponentBuildables, boolean isZOS);
	
	/**
	 * Determines if the build map input exists
	 * @return
	 */
	public boolean exists(Task task, IBuildFile buildMapInput);
	
	
	/**
	 * Determines if a PDS is a valid PDS or PDSE
	 * @param task
	 * @param fullPDSName
	 * @return
	 */
	public boolean isPDSValid(Task task, String fullPDSName);
	
	/**
	 * Determines if an USS file or PDS member exists
	 * @param task
	 * @param hfsPath
	 * @return
	 */
	public boolean exists(Task task, String hfsPath, String pdsLib, String pdsUnit);
	
	/**
	 * Normalizes the build map input
	 * @return
	 */
	public void normalize(Task task, IBuildFile buildMapInput);

	
	/**
	 * Get the last modified timestamp of the input
	 * 
	 * @return
	 */
	public long lastModified(Task task, IBuildFile buildMapInput);
	
	/**
	 * Get the last modified timestamp of the input.
	 * 
	 * @param task
	 * @param buildMapInput
	 * @param resolve whether the client expects to resolve the input to a path
	 * 
	 * @return
	 */
	public long lastModified(Task task, IBuildFile buildMapInput, boolean resolve);
	
	/**
	 * Delete the output if an HFS file
	 * @param task
	 * @param buildMapInput
	 */
	public void delete(Task task, IBuildFile buildMapInput);
	
	/**
	 * Delete the output if a data set member
	 * @param task
	 * @param target
	 * @param volume
	 */
	public void delete(Task task, String target, String volume, String pds);

	
	public String getPrefix();
	public void setPrefix(String prefix);
	
	public String getTeamPrefix();
	public void setTeamPrefix(String prefix);
	
	/**
	 * Each setter pairs with the getter of the same name, not the one next to it.
	 * setTeamWorkspaceUuid goes with getTeamWorkspaceUuid, and setWorkspaceUuid goes with
	 * getWorkspaceUuid.
	 */
	public String getWorkspaceUuid();
	public void setTeamWorkspaceUuid(String teamWorkspaceUuid);
	public String getTeamWorkspaceUuid();
	public void setWorkspaceUuid(String workspaceUuid);
	
	public ILocation createLocation(String localUrl);
	
	/**
	 * Gets the destination path
	 * @return
	 */
	 public String getDestinationPath();
	 
	 
	 public void setDestinationPath(String destinationPath);

	/**
	 * Checks if the file exists on the local system
	 * 
	 * @param task
	 * @param map
	 * @return
	 */
	public boolean fileExists(Task task, ISimulationRegistryFile map);
	
	/**
	 * Returns whether running on the native platform
	 * @return
	 */
	public boolean isNativePlatform();
	
	
	/**
	 * Worker method to resolve system symbols in a path
	 * 
	 * @param resolvedInputHFSPath
	 * 
	 */
	public String substituteSystemSymbols(String resolvedInputHFSPath);
	
	/**
	 * Declared without public, but interface methods are public anyway.
	 */
	boolean doesFileExist(Task ctx, IOutputBuildFile bof);
	
	public String substituteYenSignIfNeeded(String token);
	
	/**
	 * This lastModified overload takes a deleted output rather than a build map input.
	 */
	public long lastModified(Task task, IDeletedOutputFile dOutputFile);
	
	public long resolveHFSOutputs(Task task, String workBuildFile, String resolvedInput, String languageCode, IBuildMap map, String langDefId, String context, List<String> output, String outputType, Properties resolveHFSOutputOptions);
	
	/**
	 * The only method here declared to throw a checked exception, so callers must handle
	 * Exception.
	 */
	public boolean resolveFile(Task ctx, IBuildableResource resource, BuildFileXMLModel input) throws Exception;
}
