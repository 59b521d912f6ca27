package com.ibm.team.build.internal.common.rest.dto.impl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Engine Status Record data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildEngineStatusRecordDTOImpl extends VirtualImpl implements BuildEngineStatusRecordDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected EList<InProgressBuildDTO> inProgressBuilds;

	protected static final IBuildEngine BUILD_ENGINE_EDEFAULT = null;

	protected IBuildEngine buildEngine = BUILD_ENGINE_EDEFAULT;

	protected static final int BUILD_ENGINE_ESETFLAG = 1 << 0;

	protected static final boolean MONITORING_THRESHOLD_EXCEEDED_EDEFAULT = false;

	protected static final int MONITORING_THRESHOLD_EXCEEDED_EFLAG = 1 << 1;

	protected static final int MONITORING_THRESHOLD_EXCEEDED_ESETFLAG = 1 << 2;

	protected static final Timestamp LAST_CONTACT_TIME_EDEFAULT = null;

	protected Timestamp lastContactTime = LAST_CONTACT_TIME_EDEFAULT;

	protected static final int LAST_CONTACT_TIME_ESETFLAG = 1 << 3;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORD_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORD_DTO__IN_PROGRESS_BUILDS);

	protected BuildEngineStatusRecordDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_ENGINE_STATUS_RECORD_DTO;
	}

	@Override
	public List<InProgressBuildDTO> getInProgressBuilds() {
		if (inProgressBuilds == null)
			inProgressBuilds = new EObjectResolvingEList.Unsettable<InProgressBuildDTO>(InProgressBuildDTO.class, this, 0 + EOFFSET_CORRECTION);
		return inProgressBuilds;
	}

	@Override
	public void unsetInProgressBuilds() {
		if (inProgressBuilds != null) ((EObjectResolvingEList.Unsettable<?>) inProgressBuilds).unset();
	}

	@Override
	public boolean isSetInProgressBuilds() {
		return inProgressBuilds != null && ((EObjectResolvingEList.Unsettable<?>) inProgressBuilds).isSet();
	}

	@Override
	public IBuildEngine getBuildEngine() {
		if (buildEngine != null && ((EObject) buildEngine).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildEngine;
			buildEngine = (IBuildEngine) eResolveProxy(old);
			if (buildEngine != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, old, buildEngine));
			}
		}
		return buildEngine;
	}

	public IBuildEngine basicGetBuildEngine() {
		return buildEngine;
	}

	@Override
	public void setBuildEngine(IBuildEngine newValue) {
		IBuildEngine old = buildEngine;
		buildEngine = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, buildEngine, !oldESet));
	}

	@Override
	public void unsetBuildEngine() {
		IBuildEngine old = buildEngine;
		boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
		buildEngine = BUILD_ENGINE_EDEFAULT;
		ALL_FLAGS &= ~BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, BUILD_ENGINE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildEngine() {
		return (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
	}

	@Override
	public boolean isMonitoringThresholdExceeded() {
		return (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_EFLAG) != 0;
	}

	@Override
	public void setMonitoringThresholdExceeded(boolean newValue) {
		boolean old = (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= MONITORING_THRESHOLD_EXCEEDED_EFLAG; else ALL_FLAGS &= ~MONITORING_THRESHOLD_EXCEEDED_EFLAG;
		boolean oldESet = (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
		ALL_FLAGS |= MONITORING_THRESHOLD_EXCEEDED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetMonitoringThresholdExceeded() {
		boolean old = (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
		if (MONITORING_THRESHOLD_EXCEEDED_EDEFAULT) ALL_FLAGS |= MONITORING_THRESHOLD_EXCEEDED_EFLAG; else ALL_FLAGS &= ~MONITORING_THRESHOLD_EXCEEDED_EFLAG;
		ALL_FLAGS &= ~MONITORING_THRESHOLD_EXCEEDED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, MONITORING_THRESHOLD_EXCEEDED_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetMonitoringThresholdExceeded() {
		return (ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
	}

	@Override
	public Timestamp getLastContactTime() {
		return lastContactTime;
	}

	@Override
	public void setLastContactTime(Timestamp newValue) {
		Timestamp old = lastContactTime;
		lastContactTime = newValue;
		boolean oldESet = (ALL_FLAGS & LAST_CONTACT_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_CONTACT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, lastContactTime, !oldESet));
	}

	@Override
	public void unsetLastContactTime() {
		Timestamp old = lastContactTime;
		boolean oldESet = (ALL_FLAGS & LAST_CONTACT_TIME_ESETFLAG) != 0;
		lastContactTime = LAST_CONTACT_TIME_EDEFAULT;
		ALL_FLAGS &= ~LAST_CONTACT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, LAST_CONTACT_TIME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLastContactTime() {
		return (ALL_FLAGS & LAST_CONTACT_TIME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getInProgressBuilds();
			case 1:
				if (resolve) return getBuildEngine();
				return basicGetBuildEngine();
			case 2:
				return isMonitoringThresholdExceeded() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getLastContactTime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				getInProgressBuilds().clear();
				getInProgressBuilds().addAll((Collection<? extends InProgressBuildDTO>) newValue);
				return;
			case 1:
				setBuildEngine((IBuildEngine) newValue);
				return;
			case 2:
				setMonitoringThresholdExceeded((Boolean) newValue);
				return;
			case 3:
				setLastContactTime((Timestamp) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetInProgressBuilds();
				return;
			case 1:
				unsetBuildEngine();
				return;
			case 2:
				unsetMonitoringThresholdExceeded();
				return;
			case 3:
				unsetLastContactTime();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetInProgressBuilds();
			case 1:
				return isSetBuildEngine();
			case 2:
				return isSetMonitoringThresholdExceeded();
			case 3:
				return isSetLastContactTime();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildEngineStatusRecordDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (monitoringThresholdExceeded: "); //$NON-NLS-1$
		if ((ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0) result.append((ALL_FLAGS & MONITORING_THRESHOLD_EXCEEDED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lastContactTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LAST_CONTACT_TIME_ESETFLAG) != 0) result.append(lastContactTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
