package com.ibm.team.build.internal.common.rest.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Request Checking Result data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildRequestCheckingResultDTOImpl extends VirtualImpl implements BuildRequestCheckingResultDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final String CHECKING_RESULT_EDEFAULT = "";

	protected String checkingResult = CHECKING_RESULT_EDEFAULT;

	protected static final int CHECKING_RESULT_ESETFLAG = 1 << 0;

	protected EList<String> errorCodes;

	protected static final String BUILD_DEFINITION_ITEM_ID_EDEFAULT = null;

	protected String buildDefinitionItemId = BUILD_DEFINITION_ITEM_ID_EDEFAULT;

	protected static final int BUILD_DEFINITION_ITEM_ID_ESETFLAG = 1 << 1;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_REQUEST_CHECKING_RESULT_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_REQUEST_CHECKING_RESULT_DTO__CHECKING_RESULT);

	protected BuildRequestCheckingResultDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_REQUEST_CHECKING_RESULT_DTO;
	}

	@Override
	public String getCheckingResult() {
		return checkingResult;
	}

	@Override
	public void setCheckingResult(String newValue) {
		String old = checkingResult;
		checkingResult = newValue;
		boolean oldESet = (ALL_FLAGS & CHECKING_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= CHECKING_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, checkingResult, !oldESet));
	}

	@Override
	public void unsetCheckingResult() {
		String old = checkingResult;
		boolean oldESet = (ALL_FLAGS & CHECKING_RESULT_ESETFLAG) != 0;
		checkingResult = CHECKING_RESULT_EDEFAULT;
		ALL_FLAGS &= ~CHECKING_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, CHECKING_RESULT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetCheckingResult() {
		return (ALL_FLAGS & CHECKING_RESULT_ESETFLAG) != 0;
	}

	@Override
	public List<String> getErrorCodes() {
		if (errorCodes == null)
			errorCodes = new EDataTypeUniqueEList.Unsettable<String>(String.class, this, 1 + EOFFSET_CORRECTION);
		return errorCodes;
	}

	@Override
	public void unsetErrorCodes() {
		if (errorCodes != null) ((EDataTypeUniqueEList.Unsettable<?>) errorCodes).unset();
	}

	@Override
	public boolean isSetErrorCodes() {
		return errorCodes != null && ((EDataTypeUniqueEList.Unsettable<?>) errorCodes).isSet();
	}

	@Override
	public String getBuildDefinitionItemId() {
		return buildDefinitionItemId;
	}

	@Override
	public void setBuildDefinitionItemId(String newValue) {
		String old = buildDefinitionItemId;
		buildDefinitionItemId = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, buildDefinitionItemId, !oldESet));
	}

	@Override
	public void unsetBuildDefinitionItemId() {
		String old = buildDefinitionItemId;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ITEM_ID_ESETFLAG) != 0;
		buildDefinitionItemId = BUILD_DEFINITION_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~BUILD_DEFINITION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, BUILD_DEFINITION_ITEM_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildDefinitionItemId() {
		return (ALL_FLAGS & BUILD_DEFINITION_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getCheckingResult();
			case 1:
				return getErrorCodes();
			case 2:
				return getBuildDefinitionItemId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setCheckingResult((String) newValue);
				return;
			case 1:
				getErrorCodes().clear();
				getErrorCodes().addAll((Collection<? extends String>) newValue);
				return;
			case 2:
				setBuildDefinitionItemId((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetCheckingResult();
				return;
			case 1:
				unsetErrorCodes();
				return;
			case 2:
				unsetBuildDefinitionItemId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetCheckingResult();
			case 1:
				return isSetErrorCodes();
			case 2:
				return isSetBuildDefinitionItemId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildRequestCheckingResultDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (checkingResult: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CHECKING_RESULT_ESETFLAG) != 0) result.append(checkingResult); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildDefinitionItemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_DEFINITION_ITEM_ID_ESETFLAG) != 0) result.append(buildDefinitionItemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
