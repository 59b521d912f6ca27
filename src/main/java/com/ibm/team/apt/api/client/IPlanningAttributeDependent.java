/*
 * Exposes the identifiers of the attributes that an implementer depends on.
 */
package com.ibm.team.apt.api.client;

public interface IPlanningAttributeDependent {
	
	IPlanningAttributeIdentifier[] getDependentAttributes();

}
