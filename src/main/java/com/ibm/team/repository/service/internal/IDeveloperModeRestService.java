package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

/**
 * The plain pair of calls requires a local administrator. The Local pair takes action only when
 * the call runs inside the same JVM.
 */
public interface IDeveloperModeRestService extends ITeamModelledRestService {

	/**
	 * mode is a Boolean rather than a primitive, so it is null when the parameter is omitted.
	 */
	public static final class DevMode implements IParameterWrapper {
		/**
		 * True or false
		 */
		public Boolean mode;
	}
	
	/**
	 * Returns true or false
	 */
	public StatusDTO getDevMode() throws TeamRepositoryException;
	
	/**
	 * Takes either true or false to turn developer mode on or off, respectively. Returns true for success or false if the current user
	 * is not a local administrator. Returns 405 error if mode parameter is not a boolean.
	 */
	public StatusDTO postDevMode(DevMode parms) throws TeamRepositoryException;
	
	/**
	 * Returns true if the current thread is running locally within the JVM, or false if not.
	 */
	public Boolean getDevModeLocal() throws TeamRepositoryException;
	
	/**
	 * Takes either true or false to turn developer mode on or off, respectively. Returns true if running
	 * locally, or false if not. No action is performed if not running locally. Returns 405 if mode 
	 * parameter is not a boolean.
	 */
	public Boolean postDevModeLocal(DevMode parms) throws TeamRepositoryException;

}
