package com.ibm.team.repotools.commands.upgrade;

/**
 * Instances of this class can be used to create new upgrade execution contexts.
 * 
 *
 */
public interface IUpgradeExecutionContextFactory {
	
	/**
	 * Creates a new execution context
	 * @return the new context
	 */
	IUpgradeExecutionContext create();
}
