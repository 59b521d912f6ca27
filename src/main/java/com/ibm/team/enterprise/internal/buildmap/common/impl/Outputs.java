/*
 * Owns one set of outputs, created with a small initial capacity; getOutputs returns that live set
 * itself, so callers add or remove entries on it directly.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutputs;

import java.util.HashSet;
import java.util.Set;

public class Outputs implements IOutputs {

	private static final int DEFAULT_SIZE = 5;
	private final HashSet<IOutput> fOutputs;
	
	public Outputs(){
		fOutputs = new HashSet<IOutput>(DEFAULT_SIZE);
	}
	
	@Override
	public final Set<IOutput> getOutputs() {
		return fOutputs;
	}

}
