/*
 * Owns one set of inputs, created with a small initial capacity; getInputs returns that live set
 * itself, so callers add or remove entries on it directly.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IInputs;

import java.util.HashSet;
import java.util.Set;

public class Inputs implements IInputs {

	private static final int DEFAULT_SIZE = 5;
	private final HashSet<IInput> fInputs;
	
	public Inputs(){
		fInputs = new HashSet<IInput>(DEFAULT_SIZE);
	}
	
	@Override
	public final Set<IInput> getInputs() {
		return fInputs;
	}

}
