package com.ibm.team.build.ant.task;

import com.ibm.team.build.ant.listener.TeamBuildListener;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Ant task for completing builds
 * 
 */
public final class CompleteBuildTask extends AbstractPublisherTask {

    public static final String BUILD_STATUS = "status"; //$NON-NLS-1$
    
    public static final String BUILD_LABEL = "label"; //$NON-NLS-1$

    public static final String BUILD_NOT_NECESSARY = "buildNotNecessary"; //$NON-NLS-1$

    private String fStatus = null;

    private String fLabel = null;

    private boolean fBuildNotNecessary = false;

    /* (non-Javadoc)
     * @see com.ibm.team.build.ant.task.AbstractPublisherTask#collectAntAttributes(java.util.List)
     */
    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new AntAttribute(BUILD_STATUS, fStatus, false));
        antAttributes.add(new AntAttribute(BUILD_LABEL, fLabel, false));
        antAttributes.add(new BooleanAntAttribute(BUILD_NOT_NECESSARY, fBuildNotNecessary, false));
    }

    /**
     * Sets the status of the build. This attribute is only valid if the buildNotNecessary
     * flag is not set to true.
     * 
     * @param status the status of the build
     */
    public void setStatus(BuildStatusAttribute status) {
        // Kept as the enum's string value and converted with BuildStatus.valueOf at completion.
        this.fStatus = status.getValue();
    }

    /**
     * Sets the label for the build. This attribute is only valid if the buildNotNecessary flag is 
     * not set to true.
     * 
     * 
     * @param label the user supplied label for the build
     */
    public void setLabel(String label) {
        this.fLabel = label;
    }

    /**
     * Sets whether a build is necessary. Normally , this flag is left at its default value, which
     * is false. However, if this flag is set to true, any values for the build result status or
     * the build result label will be ignored.
     * 
     * @param buildNotNecessary indicates whether a build is necessary or not.
     */
    public void setBuildNotNecessary(boolean buildNotNecessary) {
        this.fBuildNotNecessary = buildNotNecessary;
    }

	protected void updateBuildResult() throws Exception {
        // Status is fetched because it is the default when no status attribute is given. The label
        // is fetched for comparison before saving.
        IBuildResult buildResult = this.getBuildResult(
                new String[] { 
                        IBuildResult.PROPERTY_BUILD_STATUS,
                        IBuildResult.PROPERTY_LABEL });

        try {
            // With buildNotNecessary set, the status and label attributes are ignored.
            if (fBuildNotNecessary) {
                getTeamBuildRequestClient().makeBuildComplete(buildResult, 
                        fBuildNotNecessary, IBuildResult.PROPERTIES_REQUIRED, getProgressMonitor());
            }
            else {
                BuildStatus buildStatus = buildResult.getStatus();
                // Without a status attribute, the result keeps its current status.
                if (fStatus != null)
                    buildStatus = BuildStatus.valueOf(fStatus);
                
                // The label is saved before completion, and the completion call uses the copy that
                // updateLabel returns.
                buildResult = updateLabel(buildResult, fLabel);
                getTeamBuildRequestClient().makeBuildCompleteWithStatus(buildResult, 
                        buildStatus, IBuildResult.PROPERTIES_REQUIRED, getProgressMonitor());
            }
            
            logBuildResultChanges();
            
            // Removes the result from the listener's pending set so it is not auto-completed at
            // session end. This is reached only when completion did not throw.
            TeamBuildListener.completeBuild(buildResult);
            
        } catch (TeamRepositoryException exception) {
        	String message = NLS.bind(
        			AntMessages.CompleteBuildTask_FAILED_TO_COMPLETE_BUILD, 
        			buildResult.getLabel(), 
        			Boolean.valueOf(fBuildNotNecessary));
            throw new BuildException(message, exception);
        }

    }

    private void logBuildResultChanges() {
        if (isVerbose() == true) {
            // A fresh fetch reads the label as stored after completion.
            IBuildResult buildResult = this.getBuildResult(
                    new String[] { 
                            IBuildResult.PROPERTY_LABEL });
            
            log(NLS.bind(
            				AntMessages.CompleteBuildTask_COMPLETED_BUILD_SUCCESSFULLY, 
            				buildResult.getLabel(), 
            				Boolean.valueOf(fBuildNotNecessary)));
        }
    }

    private IBuildResult updateLabel(IBuildResult buildResult, String buildLabel)
            throws TeamRepositoryException {
        boolean doSave = false;

        // Changes are made on a working copy and persisted only through save.
        buildResult = (IBuildResult) buildResult.getWorkingCopy();
        
        String resultLabel = buildResult.getLabel();
        // The label is replaced and saved only when both labels are non-null and differ. A result
        // with no label stays without one.
        if (buildLabel != null && 
                resultLabel != null &&
                !resultLabel.equals(buildLabel)) {
            
            buildResult.setLabel(buildLabel);
            doSave = true;
        }
        if (doSave)
            return getTeamBuildClient().save(buildResult, getProgressMonitor());
        else
            return buildResult;
    }
}
