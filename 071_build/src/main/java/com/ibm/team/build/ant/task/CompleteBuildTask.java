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
 * <p>
 * A custom Ant task for the Jazz RTC Build Toolkit. Invoking this task in an
 * Ant build script will update the build result's status and label with values
 * specified in the task attributes, unless the build is marked as not
 * necessary, and then mark the build as complete.
 * </p>
 * 
 * <pre>
 *  &lt;!-- Import Jazz RTC Build Toolkit ant task definitions --&gt;
 *  &lt;taskdef
 *    resource=&quot;buildtasks.properties&quot;
 *    classpath=&quot;<em>path.to.repository</em>/buildToolkit.jar&quot; /&gt;
 *  
 *  &lt;target name=&quot;main.build&quot;&gt;
 *    &lt;completeBuild 
 *    		  status=&quot;OK&quot;
 *  			 label=&quot;Example Build&quot;
 *        buildNotNecessary=&quot;false&quot;
 *        repositoryAddress=&quot;${repositoryAddress}&quot;
 *                 password=&quot;${password}&quot;
 *                   userId=&quot;${userId}&quot;/&gt;
 *  &lt;/target&gt;
 * </pre>
 */
public final class CompleteBuildTask extends
		AbstractPublisherTask {

	/*
	 **************************************************************
	 * [START] Task-specific attribute names
	 **************************************************************
	 */
	public static final String BUILD_STATUS = "status"; //$NON-NLS-1$
	public static final String BUILD_LABEL = "label"; //$NON-NLS-1$
	public static final String BUILD_NOT_NECESSARY = "buildNotNecessary"; //$NON-NLS-1$
	/*
	 **************************************************************
	 * [END] Task-specific attribute names
	 **************************************************************
	 */

	private String fStatus = null;
	private String fLabel = null;
	private boolean fBuildNotNecessary = false;
	
	/*
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);

		antAttributes.add(new AntAttribute(BUILD_STATUS, fStatus, false));
		antAttributes.add(new AntAttribute(BUILD_LABEL, fLabel, false));
		antAttributes.add(new BooleanAntAttribute(BUILD_NOT_NECESSARY, fBuildNotNecessary, false));
	}

	/*
	 * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
	 */
	protected void updateBuildResult() throws Exception {
		IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_BUILD_STATUS,
				                                               IBuildResult.PROPERTY_LABEL});
		
		try {
			// When the build is marked not necessary, the status and label attributes are ignored
			// and the build is only completed.
			if (!fBuildNotNecessary) {	
				// attempt to update the status and label of the build result
				buildResult = updateStatusAndLabel(buildResult, fStatus, fLabel);
			}

			// Passes the saved copy when updateStatusAndLabel saved one, otherwise the result as
			// fetched.
			getTeamBuildRequestClient().makeBuildComplete(buildResult, fBuildNotNecessary, IBuildResult.PROPERTIES_REQUIRED, getProgressMonitor());

			logBuildResultChanges();

			// update listener log
			TeamBuildListener.completeBuild(buildResult);

		} catch (TeamRepositoryException exception) {
			// If the status or label update threw, buildResult is still the fetched result, so the
			// message shows its old label.
			String message = NLS.bind(AntMessages.CompleteBuildTask_FAILED_TO_COMPLETE_BUILD, buildResult.getLabel(), Boolean.valueOf(fBuildNotNecessary));
			throw new BuildException(message, exception);
		}
	}

	private void logBuildResultChanges() {
		if (isVerbose()) {
			// Fetches the label again after completion, and only in verbose mode, so no extra
			// lookup is made otherwise.
			IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_LABEL});
			log(NLS.bind(AntMessages.CompleteBuildTask_COMPLETED_BUILD_SUCCESSFULLY, buildResult.getLabel(), Boolean.valueOf(fBuildNotNecessary)));
		}
	}

	
	private IBuildResult updateStatusAndLabel(IBuildResult buildResult, String status, String buildLabel) throws TeamRepositoryException {
		boolean doSave = false;
		buildResult = (IBuildResult) buildResult.getWorkingCopy();

		BuildStatus resultStatus = buildResult.getStatus();
		// The status is replaced only when the result already has a status that differs from the
		// requested one.
		if (status != null && resultStatus != null && !resultStatus.equals(BuildStatus.valueOf(status))) {
			buildResult.setStatus(BuildStatus.valueOf(status));
			doSave = true;
		}
		String resultLabel = buildResult.getLabel();
		// The label is replaced only when the result already has a non-null label that differs
		// from the requested one; a result with no label keeps none.
		if (buildLabel != null && resultLabel != null && !resultLabel.equals(buildLabel)) {
			buildResult.setLabel(buildLabel);
			doSave = true;
		}

		// Saves only when something changed, avoiding a server round trip when the values already
		// match.
		if (doSave)
			return getTeamBuildClient().save(buildResult, getProgressMonitor());
		else
			return buildResult;
	}

	public void setStatus(AbstractPublisherTask.BuildStatusAttribute status) {
		// Stores the chosen value as a string; it is converted back with BuildStatus.valueOf when
		// the result is updated.
		this.fStatus = status.getValue();
	}

	public void setLabel(String label) {
		this.fLabel = label;
	}
	
	public void setBuildNotNecessary(boolean buildNotNecessary) {
		this.fBuildNotNecessary = buildNotNecessary;
	}

}
