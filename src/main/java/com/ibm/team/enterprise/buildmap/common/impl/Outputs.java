package com.ibm.team.enterprise.buildmap.common.impl;

import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.IOutputs;

import java.util.HashSet;
import java.util.Set;

/**
 * The set of current outputs for a build map.
 * 
 */
public class Outputs implements IOutputs {

	/**
	 * Default hash set size value
	 */
	private final static int DEFAULT_SIZE = 5;
	
	/**
	 * Outputs are stored in a HashSet.
	 */
	private HashSet<IOutput> fOutputs = new HashSet<IOutput>(DEFAULT_SIZE);


	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IOutputs#getOutputs()
	 */
	public final Set<IOutput> getOutputs() {
		// Returns the live set, not a copy; callers add and remove outputs through it. Its initial
		// capacity is DEFAULT_SIZE.
		return fOutputs;
	}

}
