package com.ibm.team.vvc.server.common.throttling;

/**
 * Implemented by extensions to the VVC server to indicate that requests should be throttled.
 */
public interface IThrottleEvaluator {
		
	/**
	 * Return true if the system should be throttled.  Any registered throttle evaluator can 
	 * indicate that we are in a system state where we can not safely handle any requests.
	 */
	public boolean recommendsThrottling();
	
}
