package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract superclass of all tasks that publish artifacts to a build result
 */
public abstract class AbstractPublisherTask extends AbstractTeamBuildTask {

	public static final String BUILD_RESULT_UUID = "buildResultUUID";
	public static final String COMPONENT_NAME = "componentName";

	private String fBuildResultUUID = null;
	private String fComponentName = null;

	protected String getComponentName() {
		return fComponentName;
	}

	public void setComponentName(String componentName) {
		fComponentName = componentName;
	}


	
	/**
	 * Subclasses do the actual publishing here. doExecute calls it.
	 */
	protected abstract void updateBuildResult() throws Exception;
	

	/**
	 * Update build result
	 */	
	protected final void doExecute() throws Exception {
		// The finally makes the last contact time update run even when publishing throws.
		// updateLastContactTime swallows its own errors, so the original exception still
		// propagates.
		try {
			updateBuildResult();
		} finally {
			updateLastContactTime();
		}
	}

	protected void collectAntAttributes(List antAttributes) {
		antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, true));
		antAttributes.add(new AntAttribute(COMPONENT_NAME, fComponentName, false));
	}
	
	protected final IBuildResult getBuildResult(String[] properties) throws BuildException {
		try {
			IBuildResultHandle resultHandle = getBuildResultHandle();
			// This is an identity check. Only the PROPERTIES_COMPLETE array itself gives a full
			// fetch, and an equal copy takes the partial path.
			if (properties == IBuildResult.PROPERTIES_COMPLETE) {
				return (IBuildResult)getTeamRepository().itemManager().fetchCompleteItem(resultHandle,
						1, getProgressMonitor());
			} else {
				return (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(resultHandle,
						1, Arrays.asList(properties), getProgressMonitor());
			}
		} catch (ItemNotFoundException e) {
			// A missing item becomes a message that names the UUID. Any other repository error is
			// wrapped as it is.
			throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), getBuildResultUUID()), e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Returns the build identifier for the current build.
	 * 
	 * @return the build identifier
	 */
	protected String getBuildIdentifier() {
		IBuildResult buildResult = getBuildResult(new String[] {IBuildResult.PROPERTY_LABEL});
		String identifier = buildResult.getLabel();
		// A null or blank label falls back to the result's UUID.
		if (identifier == null || identifier.trim().length() == 0) {
			identifier = buildResult.getItemId().getUuidValue();
		}
		return identifier;
	}

	/**
	 * Returns a handle to the current build result
	 * 
	 * @return the handle to the build result
	 * 
	 * @throws TeamRepositoryException
	 */
	protected IBuildResultHandle getBuildResultHandle()
			throws TeamRepositoryException {
		return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
	}
	
    /**
     * Record last contact time for the handlers of the build requests
     * of an in-progress build result.
     */
    private void updateLastContactTime() {
        try {
            IBuildResult buildResult = getBuildResult(new String[] {
                    IBuildResult.PROPERTY_BUILD_STATE,
                    IBuildResult.PROPERTY_BUILD_REQUESTS });
            List buildRequests = buildResult.getBuildRequests();
            // Handlers are only contacted while the result is IN_PROGRESS and has at least one
            // request.
            if (buildRequests.size() > 0 && buildResult.getState() == BuildState.IN_PROGRESS) {
                Collection requestProperties = Arrays.asList(new String[] {
                        IBuildRequest.PROPERTY_BUILD_ACTION,
                        IBuildRequest.PROPERTY_HANDLER });
                for (Iterator iter = buildRequests.iterator(); iter.hasNext();) {
                    IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter.next();
                    IBuildRequest buildRequest = (IBuildRequest) getTeamRepository().itemManager()
                            .fetchPartialItem(buildRequestHandle,
                                              1,
                                              requestProperties, 
                                              getProgressMonitor());
                    // Only requestBuild actions that have a handler get their last contact time
                    // recorded.
                    if ((buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) && buildRequest.getHandler() != null) {
                        // record last contact time for the handler of a request build action
                        getTeamBuildClient().setLastContactTime(buildRequest.getHandler(), null, getProgressMonitor());
                    }
                }
            }
        } catch (Exception e) {
            // Every exception stops here as a warning. A failed contact update never fails the
            // task.
            log(NLS.bind(AntMessages.AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED, e.getLocalizedMessage()), Project.MSG_WARN);
            logException(e, Project.MSG_WARN);
            // do not report an error if we fail to update the last contact time, log the error but allow the update build
            // status task to continue.
        }
    }

	/**
	 * Sets the UUID of the build result to update
	 * 
	 * @param buildResultUUID the UUID of the build result
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		fBuildResultUUID = buildResultUUID;
	}
	
	/**
	 * Returns the UUID of the build result to update
	 * 
	 * @return the UUID of the build result
	 */
	protected String getBuildResultUUID() {
		return fBuildResultUUID;
	}		
	
	/**
	 * Enumerated values describing the build status values
	 */
	public static class BuildStatusAttribute extends EnumeratedAttribute {

		/**
		 * Ant accepts exactly the BuildStatus constant names, in enum order.
		 */
		public String[] getValues() {
			BuildStatus[] values = BuildStatus.values();
			String[] validValues = new String[values.length];
			for (int i=0; i < values.length; i++) {
				validValues[i] = values[i].name();
			}

			return validValues;
		}

	}

}
