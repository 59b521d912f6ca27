package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Compile Component data transfer object of the build's REST service, with its features kept in fields.
 */
public class CompileComponentDTOImpl extends VirtualImpl implements CompileComponentDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = "";

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 0;

	protected static final int ERROR_COUNT_EDEFAULT = 0;

	protected int errorCount = ERROR_COUNT_EDEFAULT;

	protected static final int ERROR_COUNT_ESETFLAG = 1 << 1;

	protected static final int WARNING_COUNT_EDEFAULT = 0;

	protected int warningCount = WARNING_COUNT_EDEFAULT;

	protected static final int WARNING_COUNT_ESETFLAG = 1 << 2;

	protected static final int CLASS_COUNT_EDEFAULT = 0;

	protected int classCount = CLASS_COUNT_EDEFAULT;

	protected static final int CLASS_COUNT_ESETFLAG = 1 << 3;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 4;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.COMPILE_COMPONENT_DTO.getFeatureID(BuildRestDtoPackage.Literals.COMPILE_COMPONENT_DTO__NAME);

	protected CompileComponentDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.COMPILE_COMPONENT_DTO;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, name, !oldESet));
	}

	@Override
	public void unsetName() {
		String old = name;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, NAME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}

	@Override
	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		boolean oldESet = (ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, errorCount, !oldESet));
	}

	@Override
	public void unsetErrorCount() {
		int old = errorCount;
		boolean oldESet = (ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0;
		errorCount = ERROR_COUNT_EDEFAULT;
		ALL_FLAGS &= ~ERROR_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, ERROR_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetErrorCount() {
		return (ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0;
	}

	@Override
	public int getWarningCount() {
		return warningCount;
	}

	@Override
	public void setWarningCount(int newValue) {
		int old = warningCount;
		warningCount = newValue;
		boolean oldESet = (ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= WARNING_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, warningCount, !oldESet));
	}

	@Override
	public void unsetWarningCount() {
		int old = warningCount;
		boolean oldESet = (ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0;
		warningCount = WARNING_COUNT_EDEFAULT;
		ALL_FLAGS &= ~WARNING_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, WARNING_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetWarningCount() {
		return (ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0;
	}

	@Override
	public int getClassCount() {
		return classCount;
	}

	@Override
	public void setClassCount(int newValue) {
		int old = classCount;
		classCount = newValue;
		boolean oldESet = (ALL_FLAGS & CLASS_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= CLASS_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, classCount, !oldESet));
	}

	@Override
	public void unsetClassCount() {
		int old = classCount;
		boolean oldESet = (ALL_FLAGS & CLASS_COUNT_ESETFLAG) != 0;
		classCount = CLASS_COUNT_EDEFAULT;
		ALL_FLAGS &= ~CLASS_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, CLASS_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetClassCount() {
		return (ALL_FLAGS & CLASS_COUNT_ESETFLAG) != 0;
	}

	@Override
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject) buildResult).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildResult;
			buildResult = (IBuildResultHandle) eResolveProxy(old);
			if (buildResult != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4 + EOFFSET_CORRECTION, old, buildResult));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, buildResult, !oldESet));
	}

	@Override
	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getName();
			case 1:
				return getErrorCount();
			case 2:
				return getWarningCount();
			case 3:
				return getClassCount();
			case 4:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setName((String) newValue);
				return;
			case 1:
				setErrorCount((Integer) newValue);
				return;
			case 2:
				setWarningCount((Integer) newValue);
				return;
			case 3:
				setClassCount((Integer) newValue);
				return;
			case 4:
				setBuildResult((IBuildResultHandle) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetErrorCount();
				return;
			case 2:
				unsetWarningCount();
				return;
			case 3:
				unsetClassCount();
				return;
			case 4:
				unsetBuildResult();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetName();
			case 1:
				return isSetErrorCount();
			case 2:
				return isSetWarningCount();
			case 3:
				return isSetClassCount();
			case 4:
				return isSetBuildResult();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == CompileComponentDTO.class) {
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
		result.append(" (name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", errorCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0) result.append(errorCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warningCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0) result.append(warningCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", classCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CLASS_COUNT_ESETFLAG) != 0) result.append(classCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
