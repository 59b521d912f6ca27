/*
 * Looks up a build definition by id, submits a build request for it through the team build request
 * client, and reports the request and result UUIDs as Ant properties. Ant fills the attributes
 * through the public setters, and collectAntAttributes declares them to the base task. doExecute
 * then runs the lookup, the request and the reporting in that order. Properties sent with the
 * request combine entries from an override file with the map each subclass returns from
 * getExtendedProperties, while a second file lists properties to delete. The result UUID is read
 * from the request once and kept in a field, so the Ant property and the logged result location
 * share one value.
 */
package com.ibm.team.enterprise.automation.taskdefs;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Common method for initiating build request of a build definition.
 * 
 */
public abstract class AbstractRequestBuildTask extends AbstractTeamBuildTask {

	@SuppressWarnings("hiding")
	public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$

  /**
   * Attribute names registered in collectAntAttributes; each matches a public setter below.
   */
  public static final String BUILD_REQUEST_UUID_PROPERTY = "requestUUIDProperty"; //$NON-NLS-1$
  public static final String BUILD_RESULT_UUID_PROPERTY = "resultUUIDProperty"; //$NON-NLS-1$
  public static final String BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY = "overridePropertiesFile"; //$NON-NLS-1$
  public static final String BUILD_DELETE_PROPERTIES_FILE_PROPERTY = "deletePropertiesFile"; //$NON-NLS-1$
  public static final String BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS = "allowDuplicateRequests"; //$NON-NLS-1$
  public static final String BUILD_REQUEST_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$

  private String fBuildDefinitionId = null;
  private String fRequestUUIDProperty = null;
  private String fResultUUIDProperty = null;
  private File fOverrideProperties = null;
  private File fDeleteProperties = null;
  private boolean fPersonalBuild = false;
  /**
   * Duplicate requests are allowed unless the build script sets the attribute to false.
   */
  private boolean fAllowDuplicateRequests = true;
  /**
   * Cache for the result UUID, filled by the first call to getResultUUIDValue.
   */
  private String fResultUUIDValue = null;

  /**
   * Placed between the repository address and the result UUID to form the result link logged after
   * a successful request.
   */
  protected static final String BUILD_RESULT_PARTIAL_URI = "/itemOid/com.ibm.team.build.BuildResult/"; //$NON-NLS-1$

	@SuppressWarnings("rawtypes")
	@Override
	protected void collectAntAttributes(List antAttributes) {
		// Only the definition id is passed true as the third argument, making it the one required
		// attribute here.
		antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, true));
		antAttributes.add(new AntAttribute(BUILD_REQUEST_UUID_PROPERTY, fRequestUUIDProperty, false));
		antAttributes.add(new AntAttribute(BUILD_RESULT_UUID_PROPERTY, fResultUUIDProperty, false));
		antAttributes.add(new FileAntAttribute(BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY, fOverrideProperties, false, false));
		antAttributes.add(new FileAntAttribute(BUILD_DELETE_PROPERTIES_FILE_PROPERTY, fDeleteProperties, false, false));
		antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS, fAllowDuplicateRequests, false));
    antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_PERSONAL_BUILD, fPersonalBuild, false));
	}

	@Override
	protected void doExecute() throws Exception {

	  // getBuildDefinition throws BuildException when no definition matches, so the request below
	  // never gets a null definition.
	  IBuildDefinition buildDefinition = getBuildDefinition(fBuildDefinitionId);

	  // Override-file and subclass entries become properties to set, and delete-file entries
	  // become properties to remove; either array is null when it has nothing to send.
	  IBuildRequest buildRequest = getTeamBuildRequestClient().requestBuild(
        buildDefinition, 
        getAllProperties(fOverrideProperties), 
        getProperties(fDeleteProperties), 
        fAllowDuplicateRequests,
        fPersonalBuild, 
        getProgressMonitor());
    // A null request means none was created, and the else branch reports that according to
    // failOnError.
    if (buildRequest != null) {
      setRequestUUIDProperty(buildRequest, fRequestUUIDProperty);
      setResultUUIDProperty(buildRequest, fResultUUIDProperty);
      if (isVerbose()) {
        log(NLS.bind(AntMessages.RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD, fBuildDefinitionId));
      }
      // Logged even when not verbose, so every successful request reports where its result can be
      // found.
      log(NLS.bind(Messages.AbstractRequestRequestBuildTask_BUILD_RESULT_LOCATION, buildResultURI(buildRequest)));
    } else {
    	String message = NLS.bind(AntMessages.RequestBuildTask_UNABLE_TO_REQUEST_BUILD, fBuildDefinitionId);
      // With failOnError off, a missing request is only logged as a warning and the Ant build
      // continues.
      if (shouldFailOnError())
        throw new BuildException(message);
      else
        log(message, Project.MSG_WARN);
    }
	}

	/**
	 * Get all properties from override file and extended properties
	 * from any subclasses that extend this class.
	 * 
	 * @param propertiesFile Override properties file
	 * @return IBuildProperty
	 * @throws Exception Unable to get extended properties
	 */
	protected IBuildProperty[] getAllProperties(File propertiesFile) throws Exception {
	  // Stays null when both sources are empty, so the client receives null rather than an empty
	  // array.
	  IBuildProperty[] buildProperties = null;
	  Properties fileProperties = getFileProperties(propertiesFile);
    HashMap<String, String> extendedProperties = getExtendedProperties();

    // The array is sized to the sum of both sources, and the shared index i continues from the
    // file entries into the extended ones. For example, 2 file entries and 1 extended entry give
    // size 3 with the extended entry at index 2. A key present in both sources yields two entries.
    int size = fileProperties.size() + extendedProperties.size();
    if (size > 0) {
      buildProperties = new IBuildProperty[size];
      Enumeration props = fileProperties.keys();
      int i = 0;
      while (props.hasMoreElements()) {
        String key = (String)props.nextElement();
        buildProperties[i] = BuildItemFactory.createBuildProperty();
        buildProperties[i].setName(key);
        buildProperties[i].setValue(fileProperties.getProperty(key));
        i++;
      }
      for (String key : extendedProperties.keySet()) {
        buildProperties[i] = BuildItemFactory.createBuildProperty();
        buildProperties[i].setName(key);
        buildProperties[i].setValue(extendedProperties.get(key));
        i++;
      }
    }
    return buildProperties;
	}

	 /**
   * 
   * Subclasses return the keys and values of
   * any extended properties that should be included 
   * when requesting a build.
   * 
   * @return HashMap of extended properties
   * @throws Exception
   */
	protected abstract HashMap<String, String> getExtendedProperties() throws Exception;
	
  protected String buildResultURI(IBuildRequest buildRequest) {
    String buildResultURI = null;
    buildResultURI = new String(
                     getRepositoryAddress() +
                     BUILD_RESULT_PARTIAL_URI +
                     getResultUUIDValue(buildRequest));
    return buildResultURI;
  }
  
	/**
	 * Reads the file the same way as getFileProperties but converts its entries into build
	 * properties; doExecute uses this for the delete list. Returns null when the file is null or
	 * has no entries.
	 */
	protected IBuildProperty[] getProperties(File propertiesFile) throws IOException {
		IBuildProperty[] buildProperties = null;

		if (propertiesFile != null) {
			Properties properties = new Properties();
			// A missing file makes this constructor throw, and the exception propagates out of
			// doExecute.
			FileInputStream inputStream = new FileInputStream(propertiesFile);
			try {
				properties.load(inputStream);
			} finally {
				// Errors from close are discarded so they cannot replace a load failure or throw
				// away properties that loaded.
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (properties.size() > 0) {
				buildProperties = new IBuildProperty[properties.size()];
				Enumeration props = properties.keys();
				int i = 0;
				while (props.hasMoreElements()) {
					String key = (String)props.nextElement();
					buildProperties[i] = BuildItemFactory.createBuildProperty();
					buildProperties[i].setName(key);
					buildProperties[i].setValue(properties.getProperty(key));
					i++;
				}
			}
		}
		return buildProperties;
	}
	
  /**
   * Returns an empty Properties instead of null when no file is set, so getAllProperties can call
   * size() without a check.
   */
  protected Properties getFileProperties(File propertiesFile) throws IOException {
    Properties properties = new Properties();
    if (propertiesFile != null) {
      FileInputStream inputStream = new FileInputStream(propertiesFile);
      try {
        properties.load(inputStream);
      } finally {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
    return properties;
  }

	// Retrieve the build definition based on the inputted build definition id
	protected IBuildDefinition getBuildDefinition(String buildDefinitionId) throws TeamRepositoryException, BuildException{
		// Retrieve the build definition
		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(buildDefinitionId, getProgressMonitor());
		if(buildDefinition == null){
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, buildDefinitionId));
		}
		return buildDefinition;
	}

  private void setRequestUUIDProperty(IBuildRequest buildRequest, String antProperty) {
    if (antProperty != null) {
      // Set only when the build script named a property to receive the request UUID.
      getProject().setProperty(antProperty, buildRequest.getItemId().getUuidValue());
    }
  }

  private void setResultUUIDProperty(IBuildRequest buildRequest, String antProperty) {
    // Read even when no target property is named, so the cache is filled before buildResultURI
    // uses it.
    String resultUUID = getResultUUIDValue(buildRequest); 
    if (antProperty != null) {
      getProject().setProperty(antProperty, resultUUID);
    }
  }

  protected String getResultUUIDValue(IBuildRequest buildRequest) {
    // Once set, later calls return the cached UUID without reading the request, even if passed a
    // different request.
    if (fResultUUIDValue == null) {
      fResultUUIDValue = new String(buildRequest.getBuildResult().getItemId().getUuidValue());
    }
    return fResultUUIDValue;
  }

  /**
	 * Set the build definition id for the Ant Task
	 * 
	 * @param buildDefinitionId build definition
	 */
	public void setBuildDefinitionId(String buildDefinitionId){
		fBuildDefinitionId = buildDefinitionId;
	}

  public String getBuildDefinitionId() {
    return fBuildDefinitionId;
  }

  public void setRequestUUIDProperty(String requestUUIDProperty) {
    fRequestUUIDProperty = requestUUIDProperty;
  }

  public void setResultUUIDProperty(String resultUUIDProperty) {
    fResultUUIDProperty = resultUUIDProperty;
  }

  public void setOverridePropertiesFile(File overrideProperties) {
    fOverrideProperties = overrideProperties;
  }

  public void setDeletePropertiesFile(File deleteProperties) {
    fDeleteProperties = deleteProperties;
  }

	public void setAllowDuplicateRequests(boolean allowDuplicateRequests) {
		fAllowDuplicateRequests = allowDuplicateRequests;
	}

  public void setPersonalBuild(boolean personalBuild) {
    fPersonalBuild = personalBuild;
  }
}
