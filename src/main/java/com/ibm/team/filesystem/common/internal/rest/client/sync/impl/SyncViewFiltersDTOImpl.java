package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSyncViewFiltersDTO()).
 */
public class SyncViewFiltersDTOImpl extends DynamicEObjectImpl implements SyncViewFiltersDTO {

	public SyncViewFiltersDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO());
	}

	protected SyncViewFiltersDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isAllFlowTargets() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargets(), true)).booleanValue();
	}

	public void setAllFlowTargets(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargets(), value);
	}

	public boolean isAllFlowTargetsDefault() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargetsDefault(), true)).booleanValue();
	}

	public void setAllFlowTargetsDefault(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargetsDefault(), value);
	}

	public boolean isHideEmptyBaselines() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselines(), true)).booleanValue();
	}

	public void setHideEmptyBaselines(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselines(), value);
	}

	public boolean isHideEmptyBaselinesDefault() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselinesDefault(), true)).booleanValue();
	}

	public void setHideEmptyBaselinesDefault(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselinesDefault(), value);
	}

	public int getMaxNumberChangesShownInChangeSet() {
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSet(), true)).intValue();
	}

	public void setMaxNumberChangesShownInChangeSet(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSet(), value);
	}

	public int getMaxNumberChangesShownInChangeSetDefault() {
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSetDefault(), true)).intValue();
	}

	public void setMaxNumberChangesShownInChangeSetDefault(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSetDefault(), value);
	}
}
