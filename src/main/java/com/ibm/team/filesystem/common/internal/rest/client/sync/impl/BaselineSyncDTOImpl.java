/*
 * Holds one baseline row of the sync data as a dynamic EMF object: its int id, item id and name,
 * its change-set entries and a resolved flag. Getters call eGet with proxy resolution on, and
 * setters call eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getBaselineSyncDTO()).
 */
public class BaselineSyncDTOImpl extends DynamicEObjectImpl implements BaselineSyncDTO {

	/**
	 * Binds the object to the package's BaselineSyncDTO EClass, which has to define every feature
	 * the accessors below name.
	 */
	public BaselineSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO());
	}

	protected BaselineSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public int getBaselineId() {
		// Unboxes the Integer that eGet returns; the int given to the setter below is autoboxed to
		// fit eSet's Object parameter.
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineId(), true)).intValue();
	}

	public void setBaselineId(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineId(), value);
	}

	public String getBaselineItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineItemId(), true);
	}

	public void setBaselineItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineItemId(), value);
	}

	public String getBaselineName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineName(), true);
	}

	public void setBaselineName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_BaselineName(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getChangeSets() {
		// This many-valued feature has no setter: eGet returns the object's own list, so adding
		// change sets to it changes this DTO.
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_ChangeSets(), true);
	}

	public void setChangeSetsResolved(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getBaselineSyncDTO_ChangeSetsResolved(), value);
	}
}
