package com.ibm.team.repotools.commands.upgrade;

/**
 * One step of an upgrade process
 * 
 *
 */
public interface IUpgradeStep {

	/**
	 * Execute this step, relative to the given context
	 * 
	 * @param context
	 *            the context to work in, note that this acts as both input and
	 *            output for the step
	 * @return the return code
	 * @throws UpgradeException
	 */
	int execute(IUpgradeExecutionContext context) throws UpgradeException;

	/**
	 * @param displayName
	 *            the human-friendly display name of this step
	 */
	void setDisplayName(String displayName);

	/**
	 * @param description
	 *            a human-friendly description of the step
	 */
	void setDescription(String description);

	/**
	 * @param id
	 *            a unique id for this step
	 */
	void setId(String id);
	
	/**
	 * @return the user-friendly name of this step
	 */
	String getDisplayName();

	/**
	 * @return the description of the step
	 */
	String getDescription();

	/**
	 * @return the unique id of the step
	 */
	String getId();

}
