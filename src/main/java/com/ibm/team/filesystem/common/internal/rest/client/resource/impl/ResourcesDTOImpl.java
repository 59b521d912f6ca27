/*
 * Implements ResourcesDTO as a dynamic EMF object that collects ResourcePropertiesDTO entries, one
 * per resource, in a single list feature.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getResourcesDTO()).
 */
public class ResourcesDTOImpl extends DynamicEObjectImpl implements ResourcesDTO {

	public ResourcesDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcesDTO());
	}

	protected ResourcesDTOImpl(EClass eClass) {
		// Passing a different EClass lets a subclass reuse this storage.
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ResourcePropertiesDTO> getResourceProperties() {
		// The list belongs to the object, so entries are added through it, and the class has no
		// setter.
		return (List<ResourcePropertiesDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcesDTO_ResourceProperties(), true);
	}
}
