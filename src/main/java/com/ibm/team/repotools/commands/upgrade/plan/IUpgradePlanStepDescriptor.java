package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

/**
 * Built from repotoolsStep, extensionStep or classStep elements. shouldEnable returns true for
 * steps that have no enablement child.
 */
public interface IUpgradePlanStepDescriptor {

	/**
	 * Returns the upgrade step from the descriptor
	 * 
	 * @return the upgrade step
	 * @throws UpgradeException
	 */
	IUpgradeStep getUpgradeStep() throws UpgradeException;
	
	/**
	 * A human readable name for the plan step.
	 * @return
	 */
	String getDisplayName();
	
	/**
	 * A description of what this plan step does
	 * @return
	 */
	String getDescription();
	
	/**
	 * The unique id of the plan step
	 * 
	 * @return
	 */
	String getId();
	

    /**
     * Indicates whether the plan step should be enabled or not
     * 
     * @return
     */
    boolean shouldEnable(IUpgradeExecutionContext context);

}
