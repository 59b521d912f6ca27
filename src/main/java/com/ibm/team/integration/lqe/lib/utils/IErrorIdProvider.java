package com.ibm.team.integration.lqe.lib.utils;

/**
 * Interface used to convert an exception into an error id.
 */
public interface IErrorIdProvider {
	
	/**
	 * Maps an exception to an error id.
	 * 
	 * @param t the exception to map
	 * @return the error id that corresponds to the provided exception
	 */
	int toErrorId(Throwable t);

}
