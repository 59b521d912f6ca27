package com.ibm.team.build.internal.common.model.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build definition with the status of its last completed build, as the server sends it.
 */
public class BuildDefinitionStatusRecordImpl extends HelperImpl implements BuildDefinitionStatusRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildDefinition INTERNAL_BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition internalBuildDefinition = INTERNAL_BUILD_DEFINITION_EDEFAULT;

	private static final int INTERNAL_BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final String LAST_COMPLETED_BUILD_STATUS_EDEFAULT = "";

	protected String lastCompletedBuildStatus = LAST_COMPLETED_BUILD_STATUS_EDEFAULT;

	private static final int LAST_COMPLETED_BUILD_STATUS_ESETFLAG = 1 << 1;

	protected BuildDefinitionStatusRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_DEFINITION_STATUS_RECORD;
	}

	public IBuildDefinition getInternalBuildDefinition() {
		return internalBuildDefinition;
	}

	public NotificationChain basicSetInternalBuildDefinition(IBuildDefinition newValue, NotificationChain msgs) {
		IBuildDefinition old = internalBuildDefinition;
		internalBuildDefinition = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildDefinition(IBuildDefinition newValue) {
		if (newValue != internalBuildDefinition) {
			NotificationChain msgs = null;
			if (internalBuildDefinition != null)
				msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicSetInternalBuildDefinition(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildDefinition(NotificationChain msgs) {
		IBuildDefinition old = internalBuildDefinition;
		internalBuildDefinition = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildDefinition() {
		if (internalBuildDefinition != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicUnsetInternalBuildDefinition(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildDefinition() {
		return (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
	}

	public String getLastCompletedBuildStatus() {
		return lastCompletedBuildStatus;
	}

	public void setLastCompletedBuildStatus(String newValue) {
		String old = lastCompletedBuildStatus;
		lastCompletedBuildStatus = newValue;
		boolean oldESet = (eSetFlags & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
		eSetFlags |= LAST_COMPLETED_BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS, old, lastCompletedBuildStatus, !oldESet));
	}

	public void unsetLastCompletedBuildStatus() {
		String old = lastCompletedBuildStatus;
		boolean oldESet = (eSetFlags & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
		lastCompletedBuildStatus = LAST_COMPLETED_BUILD_STATUS_EDEFAULT;
		eSetFlags &= ~LAST_COMPLETED_BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS, old, LAST_COMPLETED_BUILD_STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetLastCompletedBuildStatus() {
		return (eSetFlags & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0;
	}

	public IBuildDefinition getBuildDefinition() {
		return getInternalBuildDefinition();
	}

	public BuildStatus getStatus() {
		String status = getLastCompletedBuildStatus();
		return status == null || status.length() == 0 ? null : BuildStatus.valueOf(status);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION:
			return basicUnsetInternalBuildDefinition(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION:
			return getInternalBuildDefinition();
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS:
			return getLastCompletedBuildStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION:
			setInternalBuildDefinition((IBuildDefinition) newValue);
			return;
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS:
			setLastCompletedBuildStatus((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION:
			unsetInternalBuildDefinition();
			return;
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS:
			unsetLastCompletedBuildStatus();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION:
			return isSetInternalBuildDefinition();
		case DtoPackage.BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS:
			return isSetLastCompletedBuildStatus();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (lastCompletedBuildStatus: "); //$NON-NLS-1$
		if ((eSetFlags & LAST_COMPLETED_BUILD_STATUS_ESETFLAG) != 0) result.append(lastCompletedBuildStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
