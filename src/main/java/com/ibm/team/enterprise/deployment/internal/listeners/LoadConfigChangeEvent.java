/*
 * Holds one configuration property change as its id, old value and new value, in public fields set
 * by the constructor.
 */
package com.ibm.team.enterprise.deployment.internal.listeners;

public class LoadConfigChangeEvent {

	public String propertyId;
	public String propertyOldValue;
	public String propertyNewValue;
	
	public LoadConfigChangeEvent(String pId, String pOldValue, String pNewValue) {
		
		propertyId = pId;
		propertyOldValue = pOldValue;
		propertyNewValue = pNewValue;
	}
}
