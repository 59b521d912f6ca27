package com.ibm.team.vvc.server.common.services;

/**
 * onInit runs once per service lifetime. onSetup runs only after all services are registered and
 * created.
 */
public interface SetupService extends Service {
    /**
     * This method allows to perform actions after the registration and
     * creation of all services.
     */
	public void onSetup();
	
	/**
	 * This method is called during the initialization of the service.
	 * It can be used to initialize data (not dependent on requests) only once
	 * for the lifetime of the service. 
	 */
	public void onInit();
}
