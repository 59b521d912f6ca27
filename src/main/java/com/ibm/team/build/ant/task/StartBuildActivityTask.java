package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AntMessages;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * An BuildActivity task that starts an activity.  Using this ant task one
 * can report progress on individual Ant targets to the build system.  This
 * allows one to provide better visibility into the build progress.
 */
public class StartBuildActivityTask extends AbstractPublisherTask {
	
	public final static String LABEL = "label";
	public final static String ACTIVITY_ID_PROPERTY = "activityIdProperty";
	public final static String PARENT_ACTIVITY_ID = "parentActivityId";
	public final static String AUTO_COMPLETE = "autoComplete"; //$NON-NLS-1$
	
	private String fActivityIdProperty = null;
	private String fLabel = null;
	private String fParentActivityId = null;
	/**
	 * By default the activity is not completed automatically.
	 */
	private boolean fAutoComplete = false;

	/**
	 * Retrieve the activity label
	 *   
	 * @return the activity label
	 */
	protected String getLabel() {
		return fLabel;
	}

	public void setLabel(String label) {
		fLabel = label;
	}
	
	public void setActivityIdProperty(String activityIdProperty) {
		fActivityIdProperty = activityIdProperty;
	}

	/**
	 * Return the parent activity id - may be null
	 *   
	 * @return the parent activity id
	 */
	protected String getParentActivityId() {
		return fParentActivityId;
	}

	/**
	 * Set the parent activity id
	 * 
	 * @param parentActivityId the parent activity id to set
	 */
	public void setParentActivityId(String parentActivityId) {
		fParentActivityId = parentActivityId;
	}

	/**
	 * Whether the activity will be automatically completed.  The default is
     * to not have the activity automatically completed.
     *
	 * @return <code>true</code> if the activity will automatically be 
     * completed and <code>false</code> if it will not be completed
	 */
	protected boolean isAutoComplete() {
		return fAutoComplete;
	}

	/**
	 * Sets whether the activity will be automatically completed
	 * 
	 * @param autoComplete <code>true</code> if the activity will automatically 
     * be completed and <code>false</code> if it will not be completed
	 */
	public void setAutoComplete(boolean autoComplete) {
		fAutoComplete = autoComplete;
	}

	/*
	 * (non-Javadoc)
	 *
	 * {@inheritDoc}
	 * @see AbstractPublisherTask#updateBuildResult()
	 */
	protected void updateBuildResult() throws Exception {
		// If this call throws, the activity id property is never set.
		String activityId = getTeamBuildClient().startBuildActivity(getBuildResultHandle(),
				getLabel(),
				getParentActivityId(),
				isAutoComplete(),
				getProgressMonitor());
	
		if (isVerbose()) {
			log(NLS.bind(AntMessages.StartBuildActivityTask_START_BUILD_ACTIVITY, getLabel(), getBuildIdentifier())); 
		}

		// The property is set only when a name was given.
		if (fActivityIdProperty != null) {
			getProject().setProperty(fActivityIdProperty, activityId);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * {@inheritDoc}
	 * @see AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		// The superclass attributes are collected first, so its checks also run for this task.
		super.collectAntAttributes(antAttributes);

		antAttributes.add(new AntAttribute(LABEL, fLabel, true));
		antAttributes.add(new AntAttribute(ACTIVITY_ID_PROPERTY, fActivityIdProperty, false));
		antAttributes.add(new AntAttribute(PARENT_ACTIVITY_ID, fParentActivityId, false));
        antAttributes.add(new BooleanAntAttribute(AUTO_COMPLETE, fAutoComplete, false));
	}
}
