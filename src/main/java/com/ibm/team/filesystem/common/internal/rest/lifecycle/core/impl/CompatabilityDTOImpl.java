package com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (LifecycleRestClientDTOPackage.getCompatabilityDTO()).
 */
public class CompatabilityDTOImpl extends DynamicEObjectImpl implements CompatabilityDTO {

	public CompatabilityDTOImpl() {
		this(LifecycleRestClientDTOPackage.eINSTANCE.getCompatabilityDTO());
	}

	protected CompatabilityDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The services feature is a containment of map entries, so EMF hands it out as a map.
	 */
	@SuppressWarnings("unchecked")
	public EMap<String, ServiceReport> getServices() {
		return (EMap<String, ServiceReport>) eGet(LifecycleRestClientDTOPackage.eINSTANCE.getCompatabilityDTO_Services(), true);
	}
}
