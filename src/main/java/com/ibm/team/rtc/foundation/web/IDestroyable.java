package com.ibm.team.rtc.foundation.web;

/**
 * Interface used to handle disconnection
 * 
 */
public interface IDestroyable {

	/**
	 * Releases whatever the implementor registered or holds.
	 */
	void destroy();
}
