package com.ibm.es.nuvo.client.api;

/**
 * SystemManager is the facade of the Enterprise Search system. Use the SystemManager to create Factories that implement service interfaces. 
 */
public class SystemManager
{

	/**
	 * The Enum FactoryType.
	 */
	public enum FactoryType {Admin, Search, Index, Monitor};
	
	/** The system manager. */
	private static SystemManager systemManager = null;

	/**
	 * Instantiates a new system manager.
	 */
	private SystemManager()
	{
	}

	/**
	 * Return a singleton instance of the SystemManager 
	 * 
	 * @return the system manager
	 */
	public static SystemManager getInstance()
	{
		// Created on first use; later calls return the same instance.
		if (systemManager == null)
		{
			systemManager = new SystemManager();
		}
		return systemManager;
	}

	/**
	 * Factories are singletons too, so repeated calls return the same factory object.
	 */
	public AdminFactory getAdminFactory () {
		return AdminFactory.getInstance();
	}

	public SearchFactory getSearchFactory () {
		return SearchFactory.getInstance();
	}

	public IndexFactory getIndexFactory () {
		return IndexFactory.getInstance();
	}

	public MonitorFactory getMonitorFactory () {
		return MonitorFactory.getInstance();
	}
	
}
