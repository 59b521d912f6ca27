package com.ibm.team.jfs.app.config;

/**
 * A batch of changes to the configuration properties, made by
 * {@link IConfigurationPropertiesService#createUpdate(boolean)} and applied at once.
 */
public interface IConfigurationUpdate {

	/**
	 * Adds a change to the batch.
	 */
	public void addUpdate(IConfigurationPropertyChange change);

	/**
	 * Applies the changes of the batch.
	 * 
	 * @param userId the id of the user who makes the changes, or <code>null</code>
	 * @throws ConfigurationPropertyException if the changes could not be applied
	 */
	public void apply(String userId) throws ConfigurationPropertyException;
}
