/*
 * Declares a yes-or-no enablement test made against an upgrade execution context.
 */
package com.ibm.team.repotools.commands.upgrade;

public interface IEnablementStrategy {
	public boolean evaluate(IUpgradeExecutionContext executionContext);
}
