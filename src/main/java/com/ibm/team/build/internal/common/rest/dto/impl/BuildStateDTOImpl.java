package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build State data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildStateDTOImpl extends VirtualImpl implements BuildStateDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	protected static final String BUILD_STATE_EDEFAULT = null;

	protected String buildState = BUILD_STATE_EDEFAULT;

	protected static final int BUILD_STATE_ESETFLAG = 1 << 1;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_STATE_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_STATE_DTO__BUILD_RESULT);

	protected BuildStateDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_STATE_DTO;
	}

	@Override
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject) buildResult).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildResult;
			buildResult = (IBuildResultHandle) eResolveProxy(old);
			if (buildResult != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, buildResult));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, buildResult, !oldESet));
	}

	@Override
	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public String getBuildState() {
		return buildState;
	}

	@Override
	public void setBuildState(String newValue) {
		String old = buildState;
		buildState = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_STATE_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, buildState, !oldESet));
	}

	@Override
	public void unsetBuildState() {
		String old = buildState;
		boolean oldESet = (ALL_FLAGS & BUILD_STATE_ESETFLAG) != 0;
		buildState = BUILD_STATE_EDEFAULT;
		ALL_FLAGS &= ~BUILD_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, BUILD_STATE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildState() {
		return (ALL_FLAGS & BUILD_STATE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 1:
				return getBuildState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildResult((IBuildResultHandle) newValue);
				return;
			case 1:
				setBuildState((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildResult();
				return;
			case 1:
				unsetBuildState();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildResult();
			case 1:
				return isSetBuildState();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildStateDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (buildState: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_STATE_ESETFLAG) != 0) result.append(buildState); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
