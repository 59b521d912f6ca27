/*
 * Receives reports of plan elements being added, being removed, or having one attribute's value
 * changed from old to new.
 */
package com.ibm.team.apt.api.client;

public interface IPlanModelDeltaBuilder {
	
	void added(IPlanElement planElement);
	
	void removed(IPlanElement planElement);
	
	void changed(IPlanElement planElement, IPlanningAttributeIdentifier attributeId, Object oldValue, Object newValue);

}
