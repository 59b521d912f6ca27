package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The In Progress Build data transfer object of the build's REST service, with its features kept in fields.
 */
public class InProgressBuildDTOImpl extends VirtualImpl implements InProgressBuildDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildDefinition BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition buildDefinition = BUILD_DEFINITION_EDEFAULT;

	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 1;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 2;

	protected static final String CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT = null;

	protected String currentBuildActivityLabel = CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT;

	protected static final int CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG = 1 << 3;

	protected static final String BUILD_STATUS_EDEFAULT = null;

	protected String buildStatus = BUILD_STATUS_EDEFAULT;

	protected static final int BUILD_STATUS_ESETFLAG = 1 << 4;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.IN_PROGRESS_BUILD_DTO.getFeatureID(BuildRestDtoPackage.Literals.IN_PROGRESS_BUILD_DTO__BUILD_DEFINITION);

	protected InProgressBuildDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.IN_PROGRESS_BUILD_DTO;
	}

	@Override
	public IBuildDefinition getBuildDefinition() {
		if (buildDefinition != null && ((EObject) buildDefinition).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildDefinition;
			buildDefinition = (IBuildDefinition) eResolveProxy(old);
			if (buildDefinition != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, buildDefinition));
			}
		}
		return buildDefinition;
	}

	public IBuildDefinition basicGetBuildDefinition() {
		return buildDefinition;
	}

	@Override
	public void setBuildDefinition(IBuildDefinition newValue) {
		IBuildDefinition old = buildDefinition;
		buildDefinition = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, buildDefinition, !oldESet));
	}

	@Override
	public void unsetBuildDefinition() {
		IBuildDefinition old = buildDefinition;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = BUILD_DEFINITION_EDEFAULT;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, BUILD_DEFINITION_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildDefinition() {
		return (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
	}

	@Override
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject) buildResult).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildResult;
			buildResult = (IBuildResultHandle) eResolveProxy(old);
			if (buildResult != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, old, buildResult));
			}
		}
		return buildResult;
	}

	public IBuildResultHandle basicGetBuildResult() {
		return buildResult;
	}

	@Override
	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, buildResult, !oldESet));
	}

	@Override
	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, label, !oldESet));
	}

	@Override
	public void unsetLabel() {
		String old = label;
		boolean oldESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, LABEL_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public String getCurrentBuildActivityLabel() {
		return currentBuildActivityLabel;
	}

	@Override
	public void setCurrentBuildActivityLabel(String newValue) {
		String old = currentBuildActivityLabel;
		currentBuildActivityLabel = newValue;
		boolean oldESet = (ALL_FLAGS & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, currentBuildActivityLabel, !oldESet));
	}

	@Override
	public void unsetCurrentBuildActivityLabel() {
		String old = currentBuildActivityLabel;
		boolean oldESet = (ALL_FLAGS & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
		currentBuildActivityLabel = CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, CURRENT_BUILD_ACTIVITY_LABEL_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetCurrentBuildActivityLabel() {
		return (ALL_FLAGS & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0;
	}

	@Override
	public String getBuildStatus() {
		return buildStatus;
	}

	@Override
	public void setBuildStatus(String newValue) {
		String old = buildStatus;
		buildStatus = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, buildStatus, !oldESet));
	}

	@Override
	public void unsetBuildStatus() {
		String old = buildStatus;
		boolean oldESet = (ALL_FLAGS & BUILD_STATUS_ESETFLAG) != 0;
		buildStatus = BUILD_STATUS_EDEFAULT;
		ALL_FLAGS &= ~BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, BUILD_STATUS_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildStatus() {
		return (ALL_FLAGS & BUILD_STATUS_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 1:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 2:
				return getLabel();
			case 3:
				return getCurrentBuildActivityLabel();
			case 4:
				return getBuildStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildDefinition((IBuildDefinition) newValue);
				return;
			case 1:
				setBuildResult((IBuildResultHandle) newValue);
				return;
			case 2:
				setLabel((String) newValue);
				return;
			case 3:
				setCurrentBuildActivityLabel((String) newValue);
				return;
			case 4:
				setBuildStatus((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildDefinition();
				return;
			case 1:
				unsetBuildResult();
				return;
			case 2:
				unsetLabel();
				return;
			case 3:
				unsetCurrentBuildActivityLabel();
				return;
			case 4:
				unsetBuildStatus();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildDefinition();
			case 1:
				return isSetBuildResult();
			case 2:
				return isSetLabel();
			case 3:
				return isSetCurrentBuildActivityLabel();
			case 4:
				return isSetBuildStatus();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == InProgressBuildDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", currentBuildActivityLabel: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CURRENT_BUILD_ACTIVITY_LABEL_ESETFLAG) != 0) result.append(currentBuildActivityLabel); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildStatus: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_STATUS_ESETFLAG) != 0) result.append(buildStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
