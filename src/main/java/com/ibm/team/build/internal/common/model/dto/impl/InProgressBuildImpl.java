package com.ibm.team.build.internal.common.model.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build that an engine is running, with its definition, label, status and current activity, as the server
 * sends it.
 */
public class InProgressBuildImpl extends HelperImpl implements InProgressBuild {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildDefinition INTERNAL_BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition internalBuildDefinition = INTERNAL_BUILD_DEFINITION_EDEFAULT;

	private static final int INTERNAL_BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	private static final int BUILD_RESULT_ESETFLAG = 1 << 1;

	protected static final String LABEL_EDEFAULT = "";

	protected String label = LABEL_EDEFAULT;

	private static final int LABEL_ESETFLAG = 1 << 2;

	protected static final String CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT = "";

	protected String currentBuildActivityLabel = CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT;

	private static final int CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG = 1 << 3;

	protected static final String BUILD_STATUS_EDEFAULT = "";

	protected String buildStatus = BUILD_STATUS_EDEFAULT;

	private static final int BUILD_STATUS_ESETFLAG = 1 << 4;

	protected InProgressBuildImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.IN_PROGRESS_BUILD;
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
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildDefinition(IBuildDefinition newValue) {
		if (newValue != internalBuildDefinition) {
			NotificationChain msgs = null;
			if (internalBuildDefinition != null)
				msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicSetInternalBuildDefinition(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildDefinition(NotificationChain msgs) {
		IBuildDefinition old = internalBuildDefinition;
		internalBuildDefinition = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildDefinition() {
		if (internalBuildDefinition != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicUnsetInternalBuildDefinition(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildDefinition() {
		return (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT, old, buildResult, !oldESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetBuildResult() {
		return (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		eSetFlags |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__LABEL, old, label, !oldESet));
	}

	public void unsetLabel() {
		String old = label;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		eSetFlags &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__LABEL, old, LABEL_EDEFAULT, oldESet));
	}

	public boolean isSetLabel() {
		return (eSetFlags & LABEL_ESETFLAG) != 0;
	}

	public String getCurrentBuildActivityLabel() {
		return currentBuildActivityLabel;
	}

	public void setCurrentBuildActivityLabel(String newValue) {
		String old = currentBuildActivityLabel;
		currentBuildActivityLabel = newValue;
		boolean oldESet = (eSetFlags & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
		eSetFlags |= CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL, old, currentBuildActivityLabel, !oldESet));
	}

	public void unsetCurrentBuildActivityLabel() {
		String old = currentBuildActivityLabel;
		boolean oldESet = (eSetFlags & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
		currentBuildActivityLabel = CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT;
		eSetFlags &= ~CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL, old, CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT, oldESet));
	}

	public boolean isSetCurrentBuildActivityLabel() {
		return (eSetFlags & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
	}

	public String getBuildStatus() {
		return buildStatus;
	}

	public void setBuildStatus(String newValue) {
		String old = buildStatus;
		buildStatus = newValue;
		boolean oldESet = (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
		eSetFlags |= BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS, old, buildStatus, !oldESet));
	}

	public void unsetBuildStatus() {
		String old = buildStatus;
		boolean oldESet = (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
		buildStatus = BUILD_STATUS_EDEFAULT;
		eSetFlags &= ~BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS, old, BUILD_STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetBuildStatus() {
		return (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
	}

	public BuildStatus getStatus() {
		String status = getBuildStatus();
		return status == null || status.length() == 0 ? null : BuildStatus.valueOf(status);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION:
			return basicUnsetInternalBuildDefinition(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION:
			return getInternalBuildDefinition();
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT:
			return getBuildResult();
		case DtoPackage.IN_PROGRESS_BUILD__LABEL:
			return getLabel();
		case DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL:
			return getCurrentBuildActivityLabel();
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS:
			return getBuildStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION:
			setInternalBuildDefinition((IBuildDefinition) newValue);
			return;
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case DtoPackage.IN_PROGRESS_BUILD__LABEL:
			setLabel((String) newValue);
			return;
		case DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL:
			setCurrentBuildActivityLabel((String) newValue);
			return;
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS:
			setBuildStatus((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION:
			unsetInternalBuildDefinition();
			return;
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT:
			unsetBuildResult();
			return;
		case DtoPackage.IN_PROGRESS_BUILD__LABEL:
			unsetLabel();
			return;
		case DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL:
			unsetCurrentBuildActivityLabel();
			return;
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS:
			unsetBuildStatus();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION:
			return isSetInternalBuildDefinition();
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_RESULT:
			return isSetBuildResult();
		case DtoPackage.IN_PROGRESS_BUILD__LABEL:
			return isSetLabel();
		case DtoPackage.IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL:
			return isSetCurrentBuildActivityLabel();
		case DtoPackage.IN_PROGRESS_BUILD__BUILD_STATUS:
			return isSetBuildStatus();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		if ((eSetFlags & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", currentBuildActivityLabel: "); //$NON-NLS-1$
		if ((eSetFlags & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0) result.append(currentBuildActivityLabel); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildStatus: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_STATUS_ESETFLAG) != 0) result.append(buildStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
