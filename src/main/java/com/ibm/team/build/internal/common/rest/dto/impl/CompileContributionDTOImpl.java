package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Compile Contribution data transfer object of the build's REST service, with its features kept in fields.
 */
public class CompileContributionDTOImpl extends VirtualImpl implements CompileContributionDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final ICompileContributionHandle COMPILE_CONTRIBUTION_EDEFAULT = null;

	protected ICompileContributionHandle compileContribution = COMPILE_CONTRIBUTION_EDEFAULT;

	protected static final int COMPILE_CONTRIBUTION_ESETFLAG = 1 << 0;

	protected static final String COMPONENT_NAME_EDEFAULT = "";

	protected String componentName = COMPONENT_NAME_EDEFAULT;

	protected static final int COMPONENT_NAME_ESETFLAG = 1 << 1;

	protected static final String LABEL_EDEFAULT = "";

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 2;

	protected static final int ERROR_COUNT_EDEFAULT = 0;

	protected int errorCount = ERROR_COUNT_EDEFAULT;

	protected static final int ERROR_COUNT_ESETFLAG = 1 << 3;

	protected static final int WARNING_COUNT_EDEFAULT = 0;

	protected int warningCount = WARNING_COUNT_EDEFAULT;

	protected static final int WARNING_COUNT_ESETFLAG = 1 << 4;

	protected static final int PACKAGE_COUNT_EDEFAULT = 0;

	protected int packageCount = PACKAGE_COUNT_EDEFAULT;

	protected static final int PACKAGE_COUNT_ESETFLAG = 1 << 5;

	protected static final boolean HAS_ERROR_DATA_EDEFAULT = false;

	protected static final int HAS_ERROR_DATA_EFLAG = 1 << 6;

	protected static final int HAS_ERROR_DATA_ESETFLAG = 1 << 7;

	protected static final boolean HAS_WARNING_DATA_EDEFAULT = false;

	protected static final int HAS_WARNING_DATA_EFLAG = 1 << 8;

	protected static final int HAS_WARNING_DATA_ESETFLAG = 1 << 9;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.COMPILE_CONTRIBUTION_DTO.getFeatureID(BuildRestDtoPackage.Literals.COMPILE_CONTRIBUTION_DTO__COMPILE_CONTRIBUTION);

	protected CompileContributionDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.COMPILE_CONTRIBUTION_DTO;
	}

	@Override
	public ICompileContributionHandle getCompileContribution() {
		if (compileContribution != null && ((EObject) compileContribution).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) compileContribution;
			compileContribution = (ICompileContributionHandle) eResolveProxy(old);
			if (compileContribution != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, compileContribution));
			}
		}
		return compileContribution;
	}

	public ICompileContributionHandle basicGetCompileContribution() {
		return compileContribution;
	}

	@Override
	public void setCompileContribution(ICompileContributionHandle newValue) {
		ICompileContributionHandle old = compileContribution;
		compileContribution = newValue;
		boolean oldESet = (ALL_FLAGS & COMPILE_CONTRIBUTION_ESETFLAG) != 0;
		ALL_FLAGS |= COMPILE_CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, compileContribution, !oldESet));
	}

	@Override
	public void unsetCompileContribution() {
		ICompileContributionHandle old = compileContribution;
		boolean oldESet = (ALL_FLAGS & COMPILE_CONTRIBUTION_ESETFLAG) != 0;
		compileContribution = COMPILE_CONTRIBUTION_EDEFAULT;
		ALL_FLAGS &= ~COMPILE_CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, COMPILE_CONTRIBUTION_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetCompileContribution() {
		return (ALL_FLAGS & COMPILE_CONTRIBUTION_ESETFLAG) != 0;
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public void setComponentName(String newValue) {
		String old = componentName;
		componentName = newValue;
		boolean oldESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, componentName, !oldESet));
	}

	@Override
	public void unsetComponentName() {
		String old = componentName;
		boolean oldESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
		componentName = COMPONENT_NAME_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, COMPONENT_NAME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetComponentName() {
		return (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, errorCount, !oldESet));
	}

	@Override
	public void unsetErrorCount() {
		int old = errorCount;
		boolean oldESet = (ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0;
		errorCount = ERROR_COUNT_EDEFAULT;
		ALL_FLAGS &= ~ERROR_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, ERROR_COUNT_EDEFAULT, oldESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, warningCount, !oldESet));
	}

	@Override
	public void unsetWarningCount() {
		int old = warningCount;
		boolean oldESet = (ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0;
		warningCount = WARNING_COUNT_EDEFAULT;
		ALL_FLAGS &= ~WARNING_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, WARNING_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetWarningCount() {
		return (ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0;
	}

	@Override
	public int getPackageCount() {
		return packageCount;
	}

	@Override
	public void setPackageCount(int newValue) {
		int old = packageCount;
		packageCount = newValue;
		boolean oldESet = (ALL_FLAGS & PACKAGE_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, old, packageCount, !oldESet));
	}

	@Override
	public void unsetPackageCount() {
		int old = packageCount;
		boolean oldESet = (ALL_FLAGS & PACKAGE_COUNT_ESETFLAG) != 0;
		packageCount = PACKAGE_COUNT_EDEFAULT;
		ALL_FLAGS &= ~PACKAGE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, old, PACKAGE_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetPackageCount() {
		return (ALL_FLAGS & PACKAGE_COUNT_ESETFLAG) != 0;
	}

	@Override
	public boolean isHasErrorData() {
		return (ALL_FLAGS & HAS_ERROR_DATA_EFLAG) != 0;
	}

	@Override
	public void setHasErrorData(boolean newValue) {
		boolean old = (ALL_FLAGS & HAS_ERROR_DATA_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= HAS_ERROR_DATA_EFLAG; else ALL_FLAGS &= ~HAS_ERROR_DATA_EFLAG;
		boolean oldESet = (ALL_FLAGS & HAS_ERROR_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_ERROR_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetHasErrorData() {
		boolean old = (ALL_FLAGS & HAS_ERROR_DATA_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & HAS_ERROR_DATA_ESETFLAG) != 0;
		if (HAS_ERROR_DATA_EDEFAULT) ALL_FLAGS |= HAS_ERROR_DATA_EFLAG; else ALL_FLAGS &= ~HAS_ERROR_DATA_EFLAG;
		ALL_FLAGS &= ~HAS_ERROR_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, old, HAS_ERROR_DATA_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetHasErrorData() {
		return (ALL_FLAGS & HAS_ERROR_DATA_ESETFLAG) != 0;
	}

	@Override
	public boolean isHasWarningData() {
		return (ALL_FLAGS & HAS_WARNING_DATA_EFLAG) != 0;
	}

	@Override
	public void setHasWarningData(boolean newValue) {
		boolean old = (ALL_FLAGS & HAS_WARNING_DATA_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= HAS_WARNING_DATA_EFLAG; else ALL_FLAGS &= ~HAS_WARNING_DATA_EFLAG;
		boolean oldESet = (ALL_FLAGS & HAS_WARNING_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_WARNING_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetHasWarningData() {
		boolean old = (ALL_FLAGS & HAS_WARNING_DATA_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & HAS_WARNING_DATA_ESETFLAG) != 0;
		if (HAS_WARNING_DATA_EDEFAULT) ALL_FLAGS |= HAS_WARNING_DATA_EFLAG; else ALL_FLAGS &= ~HAS_WARNING_DATA_EFLAG;
		ALL_FLAGS &= ~HAS_WARNING_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, old, HAS_WARNING_DATA_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetHasWarningData() {
		return (ALL_FLAGS & HAS_WARNING_DATA_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getCompileContribution();
				return basicGetCompileContribution();
			case 1:
				return getComponentName();
			case 2:
				return getLabel();
			case 3:
				return getErrorCount();
			case 4:
				return getWarningCount();
			case 5:
				return getPackageCount();
			case 6:
				return isHasErrorData() ? Boolean.TRUE : Boolean.FALSE;
			case 7:
				return isHasWarningData() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setCompileContribution((ICompileContributionHandle) newValue);
				return;
			case 1:
				setComponentName((String) newValue);
				return;
			case 2:
				setLabel((String) newValue);
				return;
			case 3:
				setErrorCount((Integer) newValue);
				return;
			case 4:
				setWarningCount((Integer) newValue);
				return;
			case 5:
				setPackageCount((Integer) newValue);
				return;
			case 6:
				setHasErrorData((Boolean) newValue);
				return;
			case 7:
				setHasWarningData((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetCompileContribution();
				return;
			case 1:
				unsetComponentName();
				return;
			case 2:
				unsetLabel();
				return;
			case 3:
				unsetErrorCount();
				return;
			case 4:
				unsetWarningCount();
				return;
			case 5:
				unsetPackageCount();
				return;
			case 6:
				unsetHasErrorData();
				return;
			case 7:
				unsetHasWarningData();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetCompileContribution();
			case 1:
				return isSetComponentName();
			case 2:
				return isSetLabel();
			case 3:
				return isSetErrorCount();
			case 4:
				return isSetWarningCount();
			case 5:
				return isSetPackageCount();
			case 6:
				return isSetHasErrorData();
			case 7:
				return isSetHasWarningData();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == CompileContributionDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (componentName: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0) result.append(componentName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", errorCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ERROR_COUNT_ESETFLAG) != 0) result.append(errorCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warningCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & WARNING_COUNT_ESETFLAG) != 0) result.append(warningCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", packageCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PACKAGE_COUNT_ESETFLAG) != 0) result.append(packageCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", hasErrorData: "); //$NON-NLS-1$
		if ((ALL_FLAGS & HAS_ERROR_DATA_ESETFLAG) != 0) result.append((ALL_FLAGS & HAS_ERROR_DATA_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", hasWarningData: "); //$NON-NLS-1$
		if ((ALL_FLAGS & HAS_WARNING_DATA_ESETFLAG) != 0) result.append((ALL_FLAGS & HAS_WARNING_DATA_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
