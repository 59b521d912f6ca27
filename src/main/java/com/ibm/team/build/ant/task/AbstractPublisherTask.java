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
 * Base for tasks that publish to a build result named by its UUID. Subclasses supply only
 * updateBuildResult, since doExecute is final.
 */
public abstract class AbstractPublisherTask extends AbstractTeamBuildTask {

    public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    public static final String COMPONENT_NAME="componentName"; //$NON-NLS-1$

    /**
     * A component name to use to distinguish between components that represent the same Team Build item id.
     */
    private String fComponentName = null;
    private String fBuildResultUUID = null;

    protected String getComponentName() {
        return fComponentName;
    }

    public void setComponentName(String componentName) {
        fComponentName = componentName;
    }

    /**
     * Does the work necessary to make the publish to the Build Result.
     * @throws Exception
     */
    protected abstract void updateBuildResult() throws Exception;

    /**
     * Publishes to the Build Result, then updates the last contact time.
     */
    protected final void doExecute() throws Exception {
        // If the publish throws, the exception propagates and the last contact time is not
        // updated.
        updateBuildResult();

        // Runs only after a successful publish. Its failures are logged as warnings and never fail
        // the task.
        updateLastContactTime();
    }

    protected void collectAntAttributes(List antAttributes) {
        // The build result UUID is required and validated as a UUID. The component name is
        // optional.
        antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, true));
        antAttributes.add(new AntAttribute(COMPONENT_NAME, fComponentName, false));
    }

    protected final IBuildResult getBuildResult(String[] properties) throws BuildException{
        try {
            IBuildResultHandle resultHandle = getBuildResultHandle();
            // This is a reference comparison, so only the PROPERTIES_COMPLETE array itself fetches
            // the complete item. An equal copy takes the partial-fetch path.
            if(properties == IBuildResult.PROPERTIES_COMPLETE) {
                return (IBuildResult)getTeamRepository().itemManager().fetchCompleteItem(resultHandle, 1, getProgressMonitor());
            }
            else {
                return (IBuildResult)getTeamRepository().itemManager().fetchPartialItem(resultHandle, 1, Arrays.asList(properties), getProgressMonitor());
            }
        }
        catch (ItemNotFoundException e) {
            // A missing result is reported with its item type and UUID. Other repository errors
            // are wrapped unchanged.
            throw new BuildException(NLS.bind(AntMessages._ITEM_WITH_ID_NOT_FOUND, IBuildResult.ITEM_TYPE.getName(), getBuildResultUUID()), e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Get a String that decribes this simply. If the Build Label has been set this will take
     * precedence if not then the BuildResult's UUID will be returned.
     */
    protected String getBuildIdentifier() {
        // first check if a label is set
        IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_LABEL});
        String identifier = buildResult.getLabel();
        // A null, empty or whitespace-only label falls back to the result's UUID.
        if(identifier == null || identifier.trim().length() == 0) {
            // fall back to item id
            identifier = buildResult.getItemId().getUuidValue();
        }
        return identifier;
    }

    protected IBuildResultHandle getBuildResultHandle()
            throws TeamRepositoryException {
        // Builds a handle from the configured UUID with no state id, without contacting the
        // repository.
        return (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
    }

    private void updateLastContactTime() {
        try {
            IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_BUILD_STATE,
                                                                      IBuildResult.PROPERTY_BUILD_REQUESTS});
            List buildRequests = buildResult.getBuildRequests();
            // Handlers are only contacted for builds still in progress that have at least one
            // request.
            if(buildRequests.size() > 0 && buildResult.getState() == BuildState.IN_PROGRESS) {
                // get the build request so we can see if this is an interactive build
                Collection requestProperties = Arrays.asList(new String[]{IBuildRequest.PROPERTY_BUILD_ACTION,
                                                                          IBuildRequest.PROPERTY_HANDLER});
                // Every qualifying request's handler is updated, so one handler may be updated
                // more than once.
                for (Iterator iter = buildRequests.iterator(); iter.hasNext();) {
                    IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter.next();
                    IBuildRequest buildRequest = (IBuildRequest)getTeamRepository().itemManager().fetchPartialItem(buildRequestHandle, 1, requestProperties, getProgressMonitor());

                    // check if this is a request build request (meaning it is interactive)
                    if(buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild") && //$NON-NLS-1$
                       buildRequest.getHandler() != null) {
                        // update the last contact time
                        getTeamBuildClient().setLastContactTime(buildRequest.getHandler(), null, getProgressMonitor());
                    }
                }
            }
        }
        catch(Exception e) {
            // Any exception, including a BuildException from getBuildResult, lands here.
            log(NLS.bind(AntMessages.AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED, e.getLocalizedMessage()), Project.MSG_WARN);
            logException(e, Project.MSG_WARN);
        }
    }

    public void setBuildResultUUID(String buildResultUUID) {
        fBuildResultUUID = buildResultUUID;
    }

    protected String getBuildResultUUID() {
        return fBuildResultUUID;
    }

    /**
     * Component for Ant scripts to get the enumerated Build Status Label. It returns the String values of the status.
     *
     * @see BuildStatus
     */
    public static class BuildStatusAttribute extends EnumeratedAttribute {
        /*
         * (non-Javadoc)
         *
         * @see org.apache.tools.ant.types.EnumeratedAttribute#getValues()
         */
        public String[] getValues() {
            BuildStatus[] values = BuildStatus.values();
            String[] validValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // Ant accepts exactly the enum constant names, in declaration order.
                validValues[i] = values[i].name();
            }
            return validValues;
        }
    }

}
