package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Unit Summary data transfer object of the build's REST service, with its features kept in fields.
 */
public class JUnitSummaryDTOImpl extends VirtualImpl implements JUnitSummaryDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final int COMPONENT_COUNT_EDEFAULT = 0;

	protected int componentCount = COMPONENT_COUNT_EDEFAULT;

	protected static final int COMPONENT_COUNT_ESETFLAG = 1 << 0;

	protected static final int ERROR_COUNT_EDEFAULT = 0;

	protected int errorCount = ERROR_COUNT_EDEFAULT;

	protected static final int ERROR_COUNT_ESETFLAG = 1 << 1;

	protected static final int FAILURE_COUNT_EDEFAULT = 0;

	protected int failureCount = FAILURE_COUNT_EDEFAULT;

	protected static final int FAILURE_COUNT_ESETFLAG = 1 << 2;

	protected static final int TEST_COUNT_EDEFAULT = 0;

	protected int testCount = TEST_COUNT_EDEFAULT;

	protected static final int TEST_COUNT_ESETFLAG = 1 << 3;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 4;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.J_UNIT_SUMMARY_DTO.getFeatureID(BuildRestDtoPackage.Literals.J_UNIT_SUMMARY_DTO__COMPONENT_COUNT);

	protected JUnitSummaryDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.J_UNIT_SUMMARY_DTO;
	}

	@Override
	public int getComponentCount() {
		return componentCount;
	}

	@Override
	public void setComponentCount(int newValue) {
		int old = componentCount;
		componentCount = newValue;
		boolean oldESet = (ALL_FLAGS & COMPONENT_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, componentCount, !oldESet));
	}

	@Override
	public void unsetComponentCount() {
		int old = componentCount;
		boolean oldESet = (ALL_FLAGS & COMPONENT_COUNT_ESETFLAG) != 0;
		componentCount = COMPONENT_COUNT_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, COMPONENT_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetComponentCount() {
		return (ALL_FLAGS & COMPONENT_COUNT_ESETFLAG) != 0;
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
	public int getFailureCount() {
		return failureCount;
	}

	@Override
	public void setFailureCount(int newValue) {
		int old = failureCount;
		failureCount = newValue;
		boolean oldESet = (ALL_FLAGS & FAILURE_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= FAILURE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, failureCount, !oldESet));
	}

	@Override
	public void unsetFailureCount() {
		int old = failureCount;
		boolean oldESet = (ALL_FLAGS & FAILURE_COUNT_ESETFLAG) != 0;
		failureCount = FAILURE_COUNT_EDEFAULT;
		ALL_FLAGS &= ~FAILURE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, FAILURE_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetFailureCount() {
		return (ALL_FLAGS & FAILURE_COUNT_ESETFLAG) != 0;
	}

	@Override
	public int getTestCount() {
		return testCount;
	}

	@Override
	public void setTestCount(int newValue) {
		int old = testCount;
		testCount = newValue;
		boolean oldESet = (ALL_FLAGS & TEST_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= TEST_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, testCount, !oldESet));
	}

	@Override
	public void unsetTestCount() {
		int old = testCount;
		boolean oldESet = (ALL_FLAGS & TEST_COUNT_ESETFLAG) != 0;
		testCount = TEST_COUNT_EDEFAULT;
		ALL_FLAGS &= ~TEST_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, TEST_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetTestCount() {
		return (ALL_FLAGS & TEST_COUNT_ESETFLAG) != 0;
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
				return getComponentCount();
			case 1:
				return getErrorCount();
			case 2:
				return getFailureCount();
			case 3:
				return getTestCount();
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
				setComponentCount((Integer) newValue);
				return;
			case 1:
				setErrorCount((Integer) newValue);
				return;
			case 2:
				setFailureCount((Integer) newValue);
				return;
			case 3:
				setTestCount((Integer) newValue);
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
				unsetComponentCount();
				return;
			case 1:
				unsetErrorCount();
				return;
			case 2:
				unsetFailureCount();
				return;
			case 3:
				unsetTestCount();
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
				return isSetComponentCount();
			case 1:
				return isSetErrorCount();
			case 2:
				return isSetFailureCount();
			case 3:
				return isSetTestCount();
			case 4:
				return isSetBuildResult();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == JUnitSummaryDTO.class) {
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
		result.append(" (componentCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPONENT_COUNT_ESETFLAG) != 0) result.append(componentCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", errorCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0) result.append(errorCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", failureCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & FAILURE_COUNT_ESETFLAG) != 0) result.append(failureCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", testCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TEST_COUNT_ESETFLAG) != 0) result.append(testCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
