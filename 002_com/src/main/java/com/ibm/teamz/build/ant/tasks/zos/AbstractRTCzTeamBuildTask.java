package com.ibm.teamz.build.ant.tasks.zos;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;

/**
 * When no project is attached, the overload that takes a Throwable logs only the message and drops
 * the exception.
 */
public abstract class AbstractRTCzTeamBuildTask extends AbstractTeamBuildTask {

	/**
	 * Automatically print the current timestamp in front of all messages
	 * @param msg the message to display
	 */
    @Override
    public void log(String msg, int msgLevel) {
    	// If the task is executing, let the project log the message.
    	// Otherwise, let the super class log the message.
    	if (getProject() != null)
    		getProject().log(this, AbstractRTCzTask.getDateString()+msg, msgLevel);
    	else
    		super.log(AbstractRTCzTask.getDateString()+msg, msgLevel);
    }
    
	/**
	 * Automatically print the current timestamp in front of all messages
	 * @param msg the message to display
	 * @param t original exception that caused this message to be logged.
	 */
    public void log(String msg, Throwable t, int msgLevel) {
    	// If the task is executing, let the project log the message.
    	// Otherwise, let the super class log the message.
    	if (getProject() != null)
    		getProject().log(this, AbstractRTCzTask.getDateString()+msg, t, msgLevel);
    	else
    		super.log(AbstractRTCzTask.getDateString()+msg, msgLevel);
    }

	/**
	 * Returns -1 when the property is unset or not an integer. Callers apply any value above -1 as
	 * the timeout.
	 */
	public int retrieveConnectionTimeoutOverride() {
		String value = getProject().getProperty("team.enterprise.promotion.connectionTimeoutOverride");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				return -1;
			}
		}
		return -1;
	}

}
