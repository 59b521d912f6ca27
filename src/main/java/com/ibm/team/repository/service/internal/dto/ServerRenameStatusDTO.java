/*
 * Declares the status a server rename reports: a result message, a percent complete, the current
 * rename state, a name and two separate status codes, the general result and the rename result.
 * Each property has get, set, unset and isSet methods so absence can be told from a default value.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ServerRenameStatusDTO {

	public String getResultMessage();
	public void setResultMessage(String value);
	public void unsetResultMessage();
	public boolean isSetResultMessage();
	
	public int getPercentComplete();
	public void setPercentComplete(int value);
	public void unsetPercentComplete();
	public boolean isSetPercentComplete();
	
	public StatusCode getResult();
	public void setResult(StatusCode value);
	public void unsetResult();
	public boolean isSetResult();
	
	public ServerRenameState getState();
	public void setState(ServerRenameState value);
	public void unsetState();
	public boolean isSetState();
	
	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();
	
	public StatusCode getServerRenameResult();
	public void setServerRenameResult(StatusCode value);
	public void unsetServerRenameResult();
	public boolean isSetServerRenameResult();
} // ServerRenameStatusDTO
