package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IInputs;

import java.util.HashSet;
import java.util.Set;

/**
 * The set of current inputs for a build map.
 * 
 */
public class Inputs implements IInputs {

	/**
	 * Default hash set size value
	 */
	private final static int DEFAULT_SIZE = 5;
	

	/**
	 * Inputs are stored in a HashSet.
	 */
	private HashSet<IInput> fInputs = new HashSet<IInput>(DEFAULT_SIZE);

	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IInputs#getInputs()
	 */
	public final Set<IInput> getInputs() {
		// Returns the live set, not a copy; callers add and remove inputs through it. Its initial
		// capacity is DEFAULT_SIZE.
		return fInputs;
	}

}
