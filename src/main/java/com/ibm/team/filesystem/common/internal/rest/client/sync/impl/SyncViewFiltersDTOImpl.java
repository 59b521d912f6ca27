/*
 * Holds sync view filter settings in pairs, each value next to a matching default. There are two
 * boolean pairs, for all flow targets and for hiding empty baselines, and one int pair for the
 * most changes shown in a change set. All are written with eSet into the settings of the package's
 * filters EClass.
 */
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

	public void setAllFlowTargets(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargets(), value);
	}

	/**
	 * The default is a separate feature, so setting it leaves the current value untouched, and the
	 * other way round.
	 */
	public void setAllFlowTargetsDefault(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_AllFlowTargetsDefault(), value);
	}

	public void setHideEmptyBaselines(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselines(), value);
	}

	public void setHideEmptyBaselinesDefault(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_HideEmptyBaselinesDefault(), value);
	}

	/**
	 * The int is boxed to Integer and no bound is checked, so zero or a negative number is stored
	 * as given.
	 */
	public void setMaxNumberChangesShownInChangeSet(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSet(), value);
	}

	public void setMaxNumberChangesShownInChangeSetDefault(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSyncViewFiltersDTO_MaxNumberChangesShownInChangeSetDefault(), value);
	}
}
