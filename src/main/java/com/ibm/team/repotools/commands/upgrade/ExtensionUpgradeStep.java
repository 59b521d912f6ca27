package com.ibm.team.repotools.commands.upgrade;

/**
 * Base class for all {@link IUpgradeStep} contributed from extension points
 *
 */
public class ExtensionUpgradeStep extends AbstractUpgradeStep implements IUpgradeStep {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpgradeStep#doExecute(com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext)
	 */
	@Override
	public int doExecute(IUpgradeExecutionContext context) throws UpgradeException {
		// Does no work and always returns 0.
		return 0;
	}

}
