/*
 * Contract for merging a whole old properties set into a new one; the upgrade step saves newProps
 * afterwards, so changes are made to it in place.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import java.util.Properties;

public interface IPropertiesFileMigrationHandler {

	public abstract void process(Properties oldProps, Properties newProps, IUpgradeExecutionContext context)
			throws UpgradeException;

}
