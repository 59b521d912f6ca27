package com.ibm.team.enterprise.internal.process.common.config;

import java.util.List;

/**
 * An abstract element that is capable of keeping
 * track of states
 */
public interface IStateContainerElement {
	
	public void addState(StateElement state);
	public List<StateElement> getStates();
	/**
	 * States that come from an enclosing container rather than being added directly.
	 * CategoryElement returns none.
	 */
	public List<StateElement> getInheritedStates();
	public String getStatesAsString();
	public boolean hasStates();
	public void clearStates();

}
