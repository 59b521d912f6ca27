package com.ibm.team.enterprise.metadata.scanner;

/**
 * Factory for instantiating IExtendedItemLifecycleManager instances to manage the extended 
 * item lifecycle when saving Metadata Scanner metadata.
 */
public interface IExtendedItemLifecycleManagerFactory {
	
	/**
	 * Creates a new IExtendedItemLifecycleManager for the given context.
	 * 
	 * @param context
	 * @return a new instance of IExtendedItemLifecycleManager
	 */
	IExtendedItemLifecycleManager getExtendedItemLifecycleManager(Object context);

}
