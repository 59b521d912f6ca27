package com.ibm.team.linktypes.common;

/**
 * Defines the interface for the class containing information about the OSLC Artifact Types.
 *
 */
public interface IOslcArtifactTypeInfo {

	public String getResourceDisplayName();
	public String getAnyOslcResourceTypeUri();
	
}
