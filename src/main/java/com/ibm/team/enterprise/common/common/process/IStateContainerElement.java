package com.ibm.team.enterprise.common.common.process;

import com.ibm.team.enterprise.internal.common.common.process.StateElement;

import java.util.List;

/**
 * getStates holds only this element's own states; getInheritedStates also takes parents into
 * account.
 */
public interface IStateContainerElement {

	public abstract void addState(StateElement state);

	/**
	 * @return a list of {@link StateElement} instances that belong to this build definition internal
	 * meaning it is not taken from a parent build definition.
	 */
	public abstract List<StateElement> getStates();

	/**
	 * @return the states that this build definition should be ran for. This implementation will take
	 * any parents into account.
	 */
	public abstract List<StateElement> getInheritedStates();

	public abstract String getStatesAsString();

	public abstract boolean hasStates();

	public abstract void clearStates();

}
