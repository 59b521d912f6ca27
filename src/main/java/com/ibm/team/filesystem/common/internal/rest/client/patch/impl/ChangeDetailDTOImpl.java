/*
 * Implements ChangeDetailDTO as a dynamic EMF object with three features, id, kind and resolved.
 * Each accessor reads or writes its value through eGet or eSet, using a feature fetched from the
 * package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getChangeDetailDTO()).
 */
public class ChangeDetailDTOImpl extends DynamicEObjectImpl implements ChangeDetailDTO {

	public ChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO());
	}

	protected ChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Id(), true);
	}

	public void setId(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Id(), value);
	}

	public String getKind() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Kind(), true);
	}

	public void setKind(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Kind(), value);
	}

	/**
	 * The Boolean cast and the unboxing rely on eGet returning a value for this EBoolean
	 * attribute; when the attribute is unset, EMF supplies the type's default, false.
	 */
	public boolean isResolved() {
		return ((Boolean) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Resolved(), true)).booleanValue();
	}

	/**
	 * The boolean is autoboxed to Boolean for eSet.
	 */
	public void setResolved(boolean value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeDetailDTO_Resolved(), value);
	}
}
