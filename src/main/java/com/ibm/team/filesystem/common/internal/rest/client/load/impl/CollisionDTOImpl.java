/*
 * Holds a collision record whose values live in the generic EMF settings of the CollisionDTO
 * EClass, not in Java fields. Each accessor fetches its feature object from the package's
 * eINSTANCE and calls eSet or eGet, so the feature names the package impl registers must exist
 * before any accessor runs.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.CollisionDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getCollisionDTO()).
 */
public class CollisionDTOImpl extends DynamicEObjectImpl implements CollisionDTO {

	public CollisionDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getCollisionDTO());
	}

	protected CollisionDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setCollidedWithExistingContent(boolean value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getCollisionDTO_CollidedWithExistingContent(), value);
	}

	public void setCollidedWithExistingShare(boolean value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getCollisionDTO_CollidedWithExistingShare(), value);
	}

	public void setDetail(String value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getCollisionDTO_Detail(), value);
	}

	@SuppressWarnings("unchecked")
	public List<LoadLocationDTO> getLoadLocations() {
		// The cast is unchecked. eGet hands back the feature's own list, so callers add locations
		// to it rather than calling a setter. loadLocations is declared with true as its last
		// argument, matching this List type.
		return (List<LoadLocationDTO>) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getCollisionDTO_LoadLocations(), true);
	}
}
