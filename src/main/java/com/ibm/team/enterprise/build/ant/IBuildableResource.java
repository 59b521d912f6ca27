package com.ibm.team.enterprise.build.ant;

import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.Task;

/**
 * A buildable resource can consist of a build file, its input files or other
 * build dependencies, and its output files
 */
public interface IBuildableResource {
	
	 /**
	  * A constant shared by every implementer; as an interface field it is implicitly public,
	  * static and final.
	  */
	 static final int RESOLVED_INPUTS_DEFAULT_SIZE = 10;
	
	/**
	 * Gets the build file
	 * 
	 * @return the build file
	 */
	public String getBuildFile();

	/**
	 * Gets the build macro
	 * 
	 * @return the buildMacro
	 */
	public String getBuildMacro();

	/**
	 * Gets the build path.
	 * 
	 * @return the buildPath
	 */
	public String getBuildPath();
	
	/**
	 * Gets the component name.
	 * 
	 * @return the componentName
	 */
	public String getComponentName();

	/**
	 * Gets input files
	 * 
	 * @return the inputFiles
	 */
	public Set<BuildFileXMLModel> getInputFiles();

	/**
	 * Gets the input type
	 * 
	 * @return the inputType
	 */
	public String getInputType();
	
	/**
	 * Gets the language code
	 * 
	 * @return the languageCode
	 */
	public String getLanguageCode();

	/**
	 * Gets the language definition name 
	 * 
	 * @return the language definition name
	 */
	public String getLangDefName();
	
	/**
	 * Gets the object library
	 * 
	 * @return the object library targeted by this IBuildableResource.
	 */
	public String getObjLib();
	
	/**
	 * Gets the output build files for this operation
	 * 
	 * @return Set of BuildFileXMLModel objects. 
	 */
	public Set<BuildFileXMLModel> getOutputFiles();
	
	/**
	 * Gets the parser output files
	 * @return Set of BuildFileXMLModel objects 
	 */
	public Set<BuildFileXMLModel> getParserOutputFiles();
		
	/**
	 * Gets the project name
	 * 
	 * @return the projectName
	 */
	public String getProjectName();

	/**
	 * Gets the source library
	 * 
	 * @return the source library
	 */
	public String getSrcLib();
	
	/**
	 * Gets the UUID.
	 * 
	 * @return the uuid
	 */
	public String getUuid();

	/**
	 * Gets the value of the reBuild flag
	 * 
	 * @return the reBuild
	 */
	public boolean isRebuild();

	/**
	 * Gets the name of this IBuildableResource
	 * 
	 * @return the name
	 */
	public String getName();
	
	
	/*
	 * Return the map file for this buildable resource
	 */
	public File getBuildMap(Task task);
	
	/**
	 * Return the variables that have already been resolved for this
	 * building resource.
	 * 
	 * @return the variables
	 */
	public Map<String, String> getVariables();

	/**
	 * @return nested text of the buildfile
	 */
	public String getNestedText();
	
	/**
	 * @param buildFile the path to the build file
	 */
	public void setBuildFile(String buildFile);
	

	/**
	 * @param buildPath the build path
	 */
	public void setBuildPath(String buildPath);
	
	/**
	 * @param versionId
	 */
	public void setVersionId(String versionId);

	/**
	 * @return versionId
	 */
	public String getVersionId();
	
	/**
	 * @return if this is from an HFS
	 */
	public boolean isHFS();

	/**
	 * @param isHFS
	 */
	public void setHFS(boolean isHFS);

	/**
	 * @return why rebuild is true
	 */
	public String getReason();

	/**
	 * @param reason
	 */
	public void setReason(String reason);

	/**
	 * Returns the resolved input files of this buildable resource
	 * @return
	 */
	public Set<BuildFileXMLModel> getResolvedInputFiles();

	/**
	 * Sets the resolved input files of this buildable resource
	 */
	public void setResolvedInputFiles(Set<BuildFileXMLModel> resolvedInputFiles);

}
