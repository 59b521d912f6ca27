package com.ibm.team.filesystem.common.internal.rest.lifecycle.core;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl.LifecycleRestClientDTOPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the lifecycle service's DTOs. Their features are named after the DTOs' properties
 * (these names are what the DTOs are marshalled under); the services of a CompatabilityDTO are a
 * map from service id to ServiceReport.
 */
public interface LifecycleRestClientDTOPackage extends EPackage {

	public static final String eNAME = "core"; //$NON-NLS-1$

	public static final String eNS_URI = "com.ibm.team.filesystem.rest.lifecycle.core.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "lifecycleRestClientDTO"; //$NON-NLS-1$

	public static final LifecycleRestClientDTOPackage eINSTANCE = LifecycleRestClientDTOPackageImpl.init();

	public EClass getCompatabilityDTO();

	public EReference getCompatabilityDTO_Services();

	public EClass getServiceReport();

	public EAttribute getServiceReport_Compatible();

	public EAttribute getServiceReport_InstalledVersion();

	/**
	 * The entries of CompatabilityDTO.services: a service id (key) and its report (value).
	 */
	public EClass getServiceReportEntry();
}
