/*
 * Stores a service's compatible flag and installed version as EMF dynamic settings of the service
 * report EClass, fetching each attribute from the package's shared instance on every access.
 */
package com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (LifecycleRestClientDTOPackage.getServiceReport()).
 */
public class ServiceReportImpl extends DynamicEObjectImpl implements ServiceReport {

	public ServiceReportImpl() {
		this(LifecycleRestClientDTOPackage.eINSTANCE.getServiceReport());
	}

	protected ServiceReportImpl(EClass eClass) {
		super(eClass);
	}

	public void setCompatible(boolean value) {
		// compatible is an EBOOLEAN attribute, so the boolean is autoboxed to Boolean; with no
		// getter here, it is read back through eGet on the attribute.
		eSet(LifecycleRestClientDTOPackage.eINSTANCE.getServiceReport_Compatible(), value);
	}

	public String getInstalledVersion() {
		return (String) eGet(LifecycleRestClientDTOPackage.eINSTANCE.getServiceReport_InstalledVersion(), true);
	}

	public void setInstalledVersion(String value) {
		eSet(LifecycleRestClientDTOPackage.eINSTANCE.getServiceReport_InstalledVersion(), value);
	}
}
