/*
 * Adds to IConfiguration a change set's state and a version lookup that needs only an executor.
 */
package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

import java.util.Map;

public interface IChangeSet extends IConfiguration {

	public enum State {Open,Complete,Comitted};
	
	public State getState();
	public Map<String,String> getVersionsFor(IRequestExecutor e);
	
	
}
