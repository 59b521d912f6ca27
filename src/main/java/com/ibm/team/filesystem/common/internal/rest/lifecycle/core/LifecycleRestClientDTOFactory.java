/*
 * Declares creation of the compatibility DTO and its service reports; eINSTANCE is set on first
 * use of the interface by the implementation's init, which reuses any factory registered for the
 * lifecycle namespace.
 */
package com.ibm.team.filesystem.common.internal.rest.lifecycle.core;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl.LifecycleRestClientDTOFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the DTOs of the daemon's lifecycle service.
 */
public interface LifecycleRestClientDTOFactory extends EFactory {

	public static final LifecycleRestClientDTOFactory eINSTANCE = LifecycleRestClientDTOFactoryImpl.init();

	public CompatabilityDTO createCompatabilityDTO();

	public ServiceReport createServiceReport();

	public LifecycleRestClientDTOPackage getLifecycleRestClientDTOPackage();
}
