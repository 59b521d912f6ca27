package com.ibm.team.repotools.commands.upgrade;

/**
 * Instances of this interface are responsible for producing the different steps
 * that can be used in an upgrade plan.
 * 
 *
 */
public interface IUpgradeStepFactory {

	/**
	 * Start this step factory
	 */
	void start();
	
	/**
	 * Stop and release any ongoing resources for this step factory
	 */
	void stop();
	
	/**
	 * Returns an {@link IUpgradeStep} represented by the given stepId
	 * 
	 * @param stepId
	 *            the id of the step to produce. It is the job of this factory to
	 *            lookup the corresponding step.
	 * @return an {@link IUpgradeStep}, or <code>null</code> if it's not recognized.
	 */
	IUpgradeStep getUpgradeStep(String stepId);
}
