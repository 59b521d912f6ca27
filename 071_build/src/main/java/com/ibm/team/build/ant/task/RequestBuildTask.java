/*
 * Queues a build for a build definition through the Team Build request client. doExecute looks the
 * definition up by id and fails if it is missing. It turns the two optional properties files into
 * arrays of build properties and passes them, with the duplicate and personal flags, to
 * requestBuild. When a request comes back, its UUID is stored in the named Ant property. A null
 * request is either thrown as a BuildException or logged as a warning, depending on
 * shouldFailOnError. collectAntAttributes marks only the definition id as required.
 */
package com.ibm.team.build.ant.task;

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
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * A task that requests a build.  Using this ant task third party system 
 * can request builds directly from Team Build.
 */
public final class RequestBuildTask extends AbstractTeamBuildTask {
    
    /**
     * Attribute names reported by collectAntAttributes; BUILD_DEFINITION_ID also names the
     * attribute in the not-found message.
     */
    public static final String BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$
    public static final String BUILD_REQUEST_UUID_PROPERTY = "requestUUIDProperty"; //$NON-NLS-1$
    
    public static final String BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY = "overridePropertiesFile"; //$NON-NLS-1$
    public static final String BUILD_DELETE_PROPERTIES_FILE_PROPERTY = "deletePropertiesFile"; //$NON-NLS-1$

    public static final String BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS = "allowDuplicateRequests"; //$NON-NLS-1$
    public static final String BUILD_REQUEST_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$

    private String fBuildDefinitionId = null;
    private String fRequestUUIDProperty = null;
    private File   fOverrideProperties = null;
    private File   fDeleteProperties = null;
    
    private boolean fPersonalBuild = false;
    /**
     * Duplicate requests are allowed and personal builds are off unless the build file sets these
     * attributes.
     */
    private boolean fAllowDuplicateRequests = true;
    
    public void setBuildDefinitionId(String buildDefinitionId) {
        fBuildDefinitionId = buildDefinitionId;
    }
    
    public void setRequestUUIDProperty(String requestUUIDProperty) {
        fRequestUUIDProperty = requestUUIDProperty;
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
        fPersonalBuild=personalBuild;
    }
    
	/*
	 * (non-Javadoc)
	 *
	 * {@inheritDoc}
	 * @see AbstractTeamBuildTask#doExecute()
	 */
	protected void doExecute() throws Exception {
	    
	    // getBuildDefinition throws when the id matches nothing, so requestBuild is never reached
	    // with a null definition.
	    IBuildDefinition buildDef = getBuildDefinition(fBuildDefinitionId);
	    
	    // Either properties argument is null when its file attribute was not given or the file has
	    // no entries.
	    IBuildRequest buildRequest = getTeamBuildRequestClient().requestBuild(
	            buildDef,
	            getProperties(fOverrideProperties),
	            getProperties(fDeleteProperties),
	            fAllowDuplicateRequests,
	            fPersonalBuild,
	            getProgressMonitor());
	    // A null request means no build was queued, so there is no UUID to publish.
	    if (buildRequest != null) {
	        // The Ant property is only set when requestUUIDProperty was given.
	        setRequestUUIDProperty(buildRequest, fRequestUUIDProperty);
	        if (isVerbose()) {
	            log(NLS.bind(AntMessages.RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD, fBuildDefinitionId));
	        }
	    } else {
	        String message = NLS.bind(AntMessages.RequestBuildTask_UNABLE_TO_REQUEST_BUILD, fBuildDefinitionId);
	        // With failOnError the Ant build stops here; otherwise the task only logs a warning
	        // and returns normally.
	        if (shouldFailOnError()) {
	            throw new BuildException(message);
	        }
	        log(message, Project.MSG_WARN);
	    }
    }
    
    /**
     * Loads the file with java.util.Properties and builds one IBuildProperty per key, copying its
     * name and value. It returns null rather than an empty array when the file is null or empty.
     * For example, a file with a=1 and b=2 yields a two-element array in the hashtable's key
     * order, which need not match the file's line order.
     */
    private IBuildProperty[] getProperties(File propertiesFile) throws IOException {
        IBuildProperty[] buildProperties = null;
        if (propertiesFile != null) {
            Properties properties = new Properties();
            FileInputStream inputStream = new FileInputStream(propertiesFile);
            try {
                properties.load(inputStream);
            } finally {
                // Closing in finally releases the stream even when load throws; the IOException
                // still propagates out of doExecute.
                inputStream.close();
            }
            if (properties.size() > 0) {
                buildProperties =  new IBuildProperty[properties.size()];
                int i = 0;
                // The index advances in the loop header, so each key fills the next slot. The
                // array was sized from properties.size(), which equals the number of keys.
                for (Enumeration e=properties.keys(); e.hasMoreElements();i++) {
                    String key = (String)e.nextElement();
                    buildProperties[i] = BuildItemFactory.createBuildProperty();
                    buildProperties[i].setName(key);
                    buildProperties[i].setValue(properties.getProperty(key));
                }            
            }
        }
        return buildProperties;
    }

    /**
	 * Retrieve the build definition from the given build definition id
	 * 
     * @param theBuildDefinitionId
     *            the build definition id
	 * @return the build definition from the given build definition id
	 * @throws TeamRepositoryException
	 * @throws BuildException
	 */
	private IBuildDefinition getBuildDefinition(String theBuildDefinitionId) throws TeamRepositoryException, BuildException {

		IBuildDefinition buildDefinition = getTeamBuildClient().getBuildDefinition(theBuildDefinitionId, getProgressMonitor());
		if (buildDefinition == null)
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, BUILD_DEFINITION_ID, theBuildDefinitionId));
		
		return buildDefinition;
	}

    private void setRequestUUIDProperty(IBuildRequest buildRequest, String antPropety) {
        if (antPropety!=null) {
			// Stores the request item's UUID string; a null property name means the caller asked
			// for no property.
			getProject().setProperty(antPropety, buildRequest.getItemId().getUuidValue());
        }
    }

	@Override
	protected void collectAntAttributes(List antAttributes) {
        antAttributes.add(new AntAttribute(BUILD_DEFINITION_ID, fBuildDefinitionId, true));
        antAttributes.add(new AntAttribute(BUILD_REQUEST_UUID_PROPERTY, fRequestUUIDProperty, false));
        antAttributes.add(new FileAntAttribute(BUILD_OVERRIDE_PROPERTIES_FILE_PROPERTY, fOverrideProperties, false, false));
        antAttributes.add(new FileAntAttribute(BUILD_DELETE_PROPERTIES_FILE_PROPERTY, fDeleteProperties, false, false));
        antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_ALLOW_DUPLICATE_REQUESTS, fAllowDuplicateRequests, false));
        antAttributes.add(new BooleanAntAttribute(BUILD_REQUEST_PERSONAL_BUILD, fPersonalBuild,false));
	}
}
