/*
 * Declares the scan operation that a locator runs against an upgrade execution context.
 */
package com.ibm.team.repotools.commands.upgrade;

public interface IConfigFilesLocator {

	public abstract void scan(IUpgradeExecutionContext context);

}
