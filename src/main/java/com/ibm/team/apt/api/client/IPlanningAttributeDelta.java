/*
 * Holds one attribute's old and new values, typed by the caller's generic.
 */
package com.ibm.team.apt.api.client;

public interface IPlanningAttributeDelta {

	IPlanningAttribute<?> getAttribute();
	
	<T> T getOldValue();
	
	<T> T getNewValue();

}
