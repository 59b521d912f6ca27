package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AntMessages;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * <p>A custom Ant task for the Jazz RTC Build Toolkit.  Invoking this task
 * in an Ant build script will complete the build activity identified by
 * activityId in the corresponding build result.</p>
 * 
 * <pre>
 *  &lt;!-- Import Jazz RTC Build Toolkit ant task definitions --&gt;
 *  &lt;taskdef
 *      resource=&quot;buildtasks.properties&quot;
 *     classpath=&quot;<em>path.to.repository</em>/buildToolkit.jar&quot;/&gt;
 *   
 *  &lt;target name=&quot;main.build&quot;&gt;
 *     &lt;completeBuildActivity 
 *            activityId=&quot;activity1&quot;
 *     repositoryAddress=&quot;${repositoryAddress}&quot;
 *              password=&quot;${password}&quot;
 *                userId=&quot;${userId}&quot;/&gt;       
 *  &lt;/target&gt;
 * </pre>
 */
public class CompleteBuildActivityTask extends AbstractPublisherTask {

	/*
	 **************************************************************
	 * [START] Task-specific attribute names
	 **************************************************************
	 */
	public static final String ACTIVITY_ID = "activityId"; //$NON-NLS-1$
	/*
	 **************************************************************
	 * [END] Task-specific attribute names
	 **************************************************************
	 */

	private String fActivityId = null;

	/**
	 * Returns the raw attribute value. Validation has already rejected a null or blank id before
	 * updateBuildResult runs.
	 */
	protected String getActivityId() {
		return fActivityId;
	}

	public void setActivityId(String activityId) {
		this.fActivityId = activityId;
	}
	
	/*
	 * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
	 */
	protected void updateBuildResult() throws Exception {
		// The activity is completed first. If completion throws, the success message is never
		// logged.
		getTeamBuildClient().completeBuildActivity(getBuildResultHandle(), getActivityId(), getProgressMonitor());
		if (isVerbose()) {
			log(NLS.bind(AntMessages.CompleteBuildActivityTask_COMPLETE_ACTIVITY, getActivityId(), getBuildIdentifier()));
		}
	}

	/*
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		
		// Required, so a missing id fails validation, and a blank id is rejected like any other
		// attribute.
		antAttributes.add(new AntAttribute(ACTIVITY_ID, fActivityId, true /* requiredAttribute */));
	}

}
