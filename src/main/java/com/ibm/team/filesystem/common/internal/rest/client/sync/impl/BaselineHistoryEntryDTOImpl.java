/*
 * Stores one baseline history entry as a dynamic EMF object: a baseline, a delivered-by item id
 * and a delivery date. Each accessor looks up its feature on the package singleton and calls eGet
 * or eSet, so the class has no Java fields.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getBaselineHistoryEntryDTO()).
 */
public class BaselineHistoryEntryDTOImpl extends DynamicEObjectImpl implements BaselineHistoryEntryDTO {

	public BaselineHistoryEntryDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO());
	}

	/**
	 * Lets a subclass pass its own EClass; the public constructor passes the one the package
	 * defines for this DTO.
	 */
	protected BaselineHistoryEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public BaselineDTO getBaseline() {
		return (BaselineDTO) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO_Baseline(), true);
	}

	public void setBaseline(BaselineDTO value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO_Baseline(), value);
	}

	public void setDeliveredByItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO_DeliveredByItemId(), value);
	}

	public long getDeliveryDate() {
		// The date comes back as a boxed Long and is unboxed here, so a null from eGet would throw
		// NullPointerException. The setter autoboxes the long on the way in.
		return ((Long) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO_DeliveryDate(), true)).longValue();
	}

	public void setDeliveryDate(long value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineHistoryEntryDTO_DeliveryDate(), value);
	}
}
