/*
 * Describes one out-of-sync component by its item ID string and a count of out-of-sync shares.
 * Both are kept in the EMF settings of the package's component EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncComponentDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getOutOfSyncComponentDTO()).
 */
public class OutOfSyncComponentDTOImpl extends DynamicEObjectImpl implements OutOfSyncComponentDTO {

	public OutOfSyncComponentDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncComponentDTO());
	}

	protected OutOfSyncComponentDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncComponentDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncComponentDTO_ComponentItemId(), value);
	}

	/**
	 * The int is boxed to Integer for eSet. No range is enforced, so zero or a negative count is
	 * stored exactly as given.
	 */
	public void setOutOfSyncSharesCount(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOutOfSyncComponentDTO_OutOfSyncSharesCount(), value);
	}
}
