package com.ibm.team.jfs.app.config;

import java.util.Collection;
import java.util.Map;

/**
 * Is told of the changes to the configuration properties.
 * 
 * @see IConfigurationPropertiesService#addPropertyChangeListener(IConfigurationPropertyChangeListener)
 */
public interface IConfigurationPropertyChangeListener {

	/**
	 * Called after a batch of changes was applied.
	 * 
	 * @param changes the changes of the batch
	 * @throws ConfigurationPropertyException if the listener could not take the changes up
	 */
	public void configurationChanged(Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException;

	/**
	 * Called before a batch of changes is stored; the listener may replace the changes.
	 * 
	 * @param currentValues the stored property values, not to be modified
	 * @param changes the changes to store
	 * @return the changes to store in place of <code>changes</code>
	 * @throws ConfigurationPropertyException if the changes must not be stored
	 */
	public Collection<IConfigurationPropertyChange> prePersistHook(Map<String, String> currentValues, Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException;
}
