/*
 * Declares a process attachment's URL, display name and path, each with get, set, unset and isSet.
 * Instances come from DtoFactory.createProcessAttachment.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO interface for an ProcessAttachment resource
 */
public interface ProcessAttachment {
	public String getUrl();
	public void setUrl(String url); 
	public void unsetUrl();
	public boolean isSetUrl();
	public String getDisplayName();
	public void setDisplayName(String displayName); 
	public void unsetDisplayName();
	public boolean isSetDisplayName();
	public String getPath();
	public void setPath(String Path); 
	public void unsetPath();
	public boolean isSetPath();
}
