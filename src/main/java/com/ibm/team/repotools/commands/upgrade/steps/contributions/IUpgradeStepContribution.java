package com.ibm.team.repotools.commands.upgrade.steps.contributions;

/**
 * Extension content that extends an upgrade step, matched to it by step id.
 */
public interface IUpgradeStepContribution {

    /**
     * The ID of the upgrade step to which this contribution applies.
     * @return The ID of the upgrade step to which this contribution applies.
     */
    String getStepId();
}
