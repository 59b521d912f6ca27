package com.ibm.team.process.internal.common;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.process.internal.common.impl.ProcessFactoryImpl;

/**
 * Creates the objects of the process metamodel.
 */
public interface ProcessFactory extends EFactory {
	ProcessFactory eINSTANCE = ProcessFactoryImpl.init();

	/**
	 * @return a new team area handle, with no item id yet
	 */
	TeamAreaHandle createTeamAreaHandle();
}
