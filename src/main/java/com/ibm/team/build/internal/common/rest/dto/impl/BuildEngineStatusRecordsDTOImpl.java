package com.ibm.team.build.internal.common.rest.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Engine Status Records data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildEngineStatusRecordsDTOImpl extends VirtualImpl implements BuildEngineStatusRecordsDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected EList<BuildEngineStatusRecordDTO> engineStatusRecords;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORDS_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORDS_DTO__ENGINE_STATUS_RECORDS);

	protected BuildEngineStatusRecordsDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORDS_DTO;
	}

	@Override
	public List<BuildEngineStatusRecordDTO> getEngineStatusRecords() {
		if (engineStatusRecords == null)
			engineStatusRecords = new EObjectResolvingEList.Unsettable<BuildEngineStatusRecordDTO>(BuildEngineStatusRecordDTO.class, this, 0 + EOFFSET_CORRECTION);
		return engineStatusRecords;
	}

	@Override
	public void unsetEngineStatusRecords() {
		if (engineStatusRecords != null) ((EObjectResolvingEList.Unsettable<?>) engineStatusRecords).unset();
	}

	@Override
	public boolean isSetEngineStatusRecords() {
		return engineStatusRecords != null && ((EObjectResolvingEList.Unsettable<?>) engineStatusRecords).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getEngineStatusRecords();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				getEngineStatusRecords().clear();
				getEngineStatusRecords().addAll((Collection<? extends BuildEngineStatusRecordDTO>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetEngineStatusRecords();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetEngineStatusRecords();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildEngineStatusRecordsDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
