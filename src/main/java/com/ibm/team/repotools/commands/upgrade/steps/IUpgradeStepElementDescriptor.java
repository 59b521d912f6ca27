/*
 * Contract the step factory uses to index descriptors by id and to obtain steps.
 */
package com.ibm.team.repotools.commands.upgrade.steps;

import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;

public interface IUpgradeStepElementDescriptor {
    
    IUpgradeStep getUpgradeStep();
    public String getId();

}
