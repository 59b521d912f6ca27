package com.ibm.team.build.internal.common.model.dto.impl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build engine with its builds in progress and when it last contacted the server, as the server sends it.
 */
public class BuildEngineStatusRecordImpl extends HelperImpl implements BuildEngineStatusRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected EList<IInProgressBuild> internalInProgressBuilds;

	protected static final IBuildEngine INTERNAL_BUILD_ENGINE_EDEFAULT = null;

	protected IBuildEngine internalBuildEngine = INTERNAL_BUILD_ENGINE_EDEFAULT;

	private static final int INTERNAL_BUILD_ENGINE_ESETFLAG = 1 << 0;

	protected static final boolean MONITORING_THRESHOLD_EXCEEDED_EDEFAULT = false;

	protected boolean monitoringThresholdExceeded = MONITORING_THRESHOLD_EXCEEDED_EDEFAULT;

	private static final int MONITORING_THRESHOLD_EXCEEDED_ESETFLAG = 1 << 1;

	protected static final Timestamp LAST_CONTACT_TIME_EDEFAULT = null;

	protected Timestamp lastContactTime = LAST_CONTACT_TIME_EDEFAULT;

	private static final int LAST_CONTACT_TIME_ESETFLAG = 1 << 2;

	protected BuildEngineStatusRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_ENGINE_STATUS_RECORD;
	}

	public List<IInProgressBuild> getInternalInProgressBuilds() {
		if (internalInProgressBuilds == null)
			internalInProgressBuilds = new EObjectContainmentEList.Unsettable<IInProgressBuild>(IInProgressBuild.class, this, DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS);
		return internalInProgressBuilds;
	}

	public void unsetInternalInProgressBuilds() {
		if (internalInProgressBuilds != null) ((EObjectContainmentEList.Unsettable<?>) internalInProgressBuilds).unset();
	}

	public boolean isSetInternalInProgressBuilds() {
		return internalInProgressBuilds != null && ((EObjectContainmentEList.Unsettable<?>) internalInProgressBuilds).isSet();
	}

	public IBuildEngine getInternalBuildEngine() {
		return internalBuildEngine;
	}

	public NotificationChain basicSetInternalBuildEngine(IBuildEngine newValue, NotificationChain msgs) {
		IBuildEngine old = internalBuildEngine;
		internalBuildEngine = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildEngine(IBuildEngine newValue) {
		if (newValue != internalBuildEngine) {
			NotificationChain msgs = null;
			if (internalBuildEngine != null)
				msgs = ((InternalEObject) internalBuildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			msgs = basicSetInternalBuildEngine(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildEngine(NotificationChain msgs) {
		IBuildEngine old = internalBuildEngine;
		internalBuildEngine = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildEngine() {
		if (internalBuildEngine != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			msgs = basicUnsetInternalBuildEngine(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildEngine() {
		return (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
	}

	public boolean isMonitoringThresholdExceeded() {
		return monitoringThresholdExceeded;
	}

	public void setMonitoringThresholdExceeded(boolean newValue) {
		boolean old = monitoringThresholdExceeded;
		monitoringThresholdExceeded = newValue;
		boolean oldESet = (eSetFlags & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
		eSetFlags |= MONITORING_THRESHOLD_EXCEEDED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED, old, monitoringThresholdExceeded, !oldESet));
	}

	public void unsetMonitoringThresholdExceeded() {
		boolean old = monitoringThresholdExceeded;
		boolean oldESet = (eSetFlags & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
		monitoringThresholdExceeded = MONITORING_THRESHOLD_EXCEEDED_EDEFAULT;
		eSetFlags &= ~MONITORING_THRESHOLD_EXCEEDED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED, old, MONITORING_THRESHOLD_EXCEEDED_EDEFAULT, oldESet));
	}

	public boolean isSetMonitoringThresholdExceeded() {
		return (eSetFlags & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0;
	}

	public Timestamp getLastContactTime() {
		return lastContactTime;
	}

	public void setLastContactTime(Timestamp newValue) {
		Timestamp old = lastContactTime;
		lastContactTime = newValue;
		boolean oldESet = (eSetFlags & LAST_CONTACT_TIME_ESETFLAG) != 0;
		eSetFlags |= LAST_CONTACT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME, old, lastContactTime, !oldESet));
	}

	public void unsetLastContactTime() {
		Timestamp old = lastContactTime;
		boolean oldESet = (eSetFlags & LAST_CONTACT_TIME_ESETFLAG) != 0;
		lastContactTime = LAST_CONTACT_TIME_EDEFAULT;
		eSetFlags &= ~LAST_CONTACT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME, old, LAST_CONTACT_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetLastContactTime() {
		return (eSetFlags & LAST_CONTACT_TIME_ESETFLAG) != 0;
	}

	public IBuildEngine getBuildEngine() {
		return getInternalBuildEngine();
	}

	public IInProgressBuild[] getInProgressBuilds() {
		return getInternalInProgressBuilds().toArray(new IInProgressBuild[getInternalInProgressBuilds().size()]);
	}

	/**
	 * The engine is in a warning state when it has not contacted the server within its monitoring threshold.
	 */
	public boolean isEngineInWarningState() {
		return isMonitoringThresholdExceeded();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS:
			return ((InternalEList<?>) getInternalInProgressBuilds()).basicRemove(otherEnd, msgs);
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE:
			return basicUnsetInternalBuildEngine(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS:
			return getInternalInProgressBuilds();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE:
			return getInternalBuildEngine();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED:
			return isMonitoringThresholdExceeded();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME:
			return getLastContactTime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS:
			getInternalInProgressBuilds().clear();
			getInternalInProgressBuilds().addAll((Collection<? extends IInProgressBuild>) newValue);
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE:
			setInternalBuildEngine((IBuildEngine) newValue);
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED:
			setMonitoringThresholdExceeded(((Boolean) newValue).booleanValue());
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME:
			setLastContactTime((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS:
			unsetInternalInProgressBuilds();
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE:
			unsetInternalBuildEngine();
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED:
			unsetMonitoringThresholdExceeded();
			return;
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME:
			unsetLastContactTime();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS:
			return isSetInternalInProgressBuilds();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE:
			return isSetInternalBuildEngine();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED:
			return isSetMonitoringThresholdExceeded();
		case DtoPackage.BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME:
			return isSetLastContactTime();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (monitoringThresholdExceeded: "); //$NON-NLS-1$
		if ((eSetFlags & MONITORING_THRESHOLD_EXCEEDED_ESETFLAG) != 0) result.append(monitoringThresholdExceeded); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lastContactTime: "); //$NON-NLS-1$
		if ((eSetFlags & LAST_CONTACT_TIME_ESETFLAG) != 0) result.append(lastContactTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
