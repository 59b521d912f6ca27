package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * Represents a list of states.
 */
public interface StateList extends Helper {

	/**
	 * Returns the value of the '<em><b>States</b></em>' attribute list.
	 */
	List getStates();

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.StateList#getStates <em>States</em>}' attribute list.
	 */
	void unsetStates();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.StateList#getStates <em>States</em>}' attribute list is set.
	 */
	boolean isSetStates();
}
