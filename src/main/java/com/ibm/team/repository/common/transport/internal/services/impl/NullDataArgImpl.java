/*
 * A data argument with no features of its own: only its EClass, NULL_DATA_ARG, tells it apart from
 * other DataArgImpl kinds, so its type alone carries its meaning.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument standing for null.
 */
public class NullDataArgImpl extends DataArgImpl implements NullDataArg {

	protected NullDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.NULL_DATA_ARG;
	}
}
