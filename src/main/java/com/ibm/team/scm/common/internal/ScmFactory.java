package com.ibm.team.scm.common.internal;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.scm.common.internal.impl.ScmFactoryImpl;

/**
 * Creates the objects of the scm metamodel.
 */
public interface ScmFactory extends EFactory {
	ScmFactory eINSTANCE = ScmFactoryImpl.init();

	CurrentFlows createCurrentFlows();

	ComponentHandle createComponentHandle();

	VersionableHandle createVersionableHandle();

	RemoteDescriptor createRemoteDescriptor();

	FlowEntry createFlowEntry();

	StateSelection createStateSelection();

	RepositoryProgressMonitor createRepositoryProgressMonitor();

	VersionedContent createVersionedContent();
}
