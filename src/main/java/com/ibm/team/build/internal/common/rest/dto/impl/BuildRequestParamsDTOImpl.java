package com.ibm.team.build.internal.common.rest.dto.impl;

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

import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Request Params data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildRequestParamsDTOImpl extends VirtualImpl implements BuildRequestParamsDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final String DEFINITION_EDEFAULT = null;

	protected String definition = DEFINITION_EDEFAULT;

	protected static final int DEFINITION_ESETFLAG = 1 << 0;

	protected static final String DEFINITION_U_U_I_D_EDEFAULT = null;

	protected String definitionUUID = DEFINITION_U_U_I_D_EDEFAULT;

	protected static final int DEFINITION_U_U_I_D_ESETFLAG = 1 << 1;

	protected EList<BuildPropertyDTO> newOrModifiedProperties;

	protected EList<BuildPropertyDTO> deletedProperties;

	protected static final boolean ALLOW_DUPLICATE_REQUESTS_EDEFAULT = false;

	protected static final int ALLOW_DUPLICATE_REQUESTS_EFLAG = 1 << 2;

	protected static final int ALLOW_DUPLICATE_REQUESTS_ESETFLAG = 1 << 3;

	protected static final boolean PERSONAL_BUILD_EDEFAULT = false;

	protected static final int PERSONAL_BUILD_EFLAG = 1 << 4;

	protected static final int PERSONAL_BUILD_ESETFLAG = 1 << 5;

	protected static final String REQUEST_ITEM_ID_EDEFAULT = null;

	protected String requestItemId = REQUEST_ITEM_ID_EDEFAULT;

	protected static final int REQUEST_ITEM_ID_ESETFLAG = 1 << 6;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_REQUEST_PARAMS_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_REQUEST_PARAMS_DTO__DEFINITION);

	protected BuildRequestParamsDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_REQUEST_PARAMS_DTO;
	}

	@Override
	public String getDefinition() {
		return definition;
	}

	@Override
	public void setDefinition(String newValue) {
		String old = definition;
		definition = newValue;
		boolean oldESet = (ALL_FLAGS & DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, definition, !oldESet));
	}

	@Override
	public void unsetDefinition() {
		String old = definition;
		boolean oldESet = (ALL_FLAGS & DEFINITION_ESETFLAG) != 0;
		definition = DEFINITION_EDEFAULT;
		ALL_FLAGS &= ~DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, DEFINITION_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetDefinition() {
		return (ALL_FLAGS & DEFINITION_ESETFLAG) != 0;
	}

	@Override
	public String getDefinitionUUID() {
		return definitionUUID;
	}

	@Override
	public void setDefinitionUUID(String newValue) {
		String old = definitionUUID;
		definitionUUID = newValue;
		boolean oldESet = (ALL_FLAGS & DEFINITION_U_U_I_D_ESETFLAG) != 0;
		ALL_FLAGS |= DEFINITION_U_U_I_D_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, definitionUUID, !oldESet));
	}

	@Override
	public void unsetDefinitionUUID() {
		String old = definitionUUID;
		boolean oldESet = (ALL_FLAGS & DEFINITION_U_U_I_D_ESETFLAG) != 0;
		definitionUUID = DEFINITION_U_U_I_D_EDEFAULT;
		ALL_FLAGS &= ~DEFINITION_U_U_I_D_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, DEFINITION_U_U_I_D_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetDefinitionUUID() {
		return (ALL_FLAGS & DEFINITION_U_U_I_D_ESETFLAG) != 0;
	}

	@Override
	public List<BuildPropertyDTO> getNewOrModifiedProperties() {
		if (newOrModifiedProperties == null)
			newOrModifiedProperties = new EObjectContainmentEList.Unsettable<BuildPropertyDTO>(BuildPropertyDTO.class, this, 2 + EOFFSET_CORRECTION);
		return newOrModifiedProperties;
	}

	@Override
	public void unsetNewOrModifiedProperties() {
		if (newOrModifiedProperties != null) ((EObjectContainmentEList.Unsettable<?>) newOrModifiedProperties).unset();
	}

	@Override
	public boolean isSetNewOrModifiedProperties() {
		return newOrModifiedProperties != null && ((EObjectContainmentEList.Unsettable<?>) newOrModifiedProperties).isSet();
	}

	@Override
	public List<BuildPropertyDTO> getDeletedProperties() {
		if (deletedProperties == null)
			deletedProperties = new EObjectContainmentEList.Unsettable<BuildPropertyDTO>(BuildPropertyDTO.class, this, 3 + EOFFSET_CORRECTION);
		return deletedProperties;
	}

	@Override
	public void unsetDeletedProperties() {
		if (deletedProperties != null) ((EObjectContainmentEList.Unsettable<?>) deletedProperties).unset();
	}

	@Override
	public boolean isSetDeletedProperties() {
		return deletedProperties != null && ((EObjectContainmentEList.Unsettable<?>) deletedProperties).isSet();
	}

	@Override
	public boolean isAllowDuplicateRequests() {
		return (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_EFLAG) != 0;
	}

	@Override
	public void setAllowDuplicateRequests(boolean newValue) {
		boolean old = (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= ALLOW_DUPLICATE_REQUESTS_EFLAG; else ALL_FLAGS &= ~ALLOW_DUPLICATE_REQUESTS_EFLAG;
		boolean oldESet = (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_ESETFLAG) != 0;
		ALL_FLAGS |= ALLOW_DUPLICATE_REQUESTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetAllowDuplicateRequests() {
		boolean old = (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_ESETFLAG) != 0;
		if (ALLOW_DUPLICATE_REQUESTS_EDEFAULT) ALL_FLAGS |= ALLOW_DUPLICATE_REQUESTS_EFLAG; else ALL_FLAGS &= ~ALLOW_DUPLICATE_REQUESTS_EFLAG;
		ALL_FLAGS &= ~ALLOW_DUPLICATE_REQUESTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, ALLOW_DUPLICATE_REQUESTS_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetAllowDuplicateRequests() {
		return (ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_ESETFLAG) != 0;
	}

	@Override
	public boolean isPersonalBuild() {
		return (ALL_FLAGS & PERSONAL_BUILD_EFLAG) != 0;
	}

	@Override
	public void setPersonalBuild(boolean newValue) {
		boolean old = (ALL_FLAGS & PERSONAL_BUILD_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= PERSONAL_BUILD_EFLAG; else ALL_FLAGS &= ~PERSONAL_BUILD_EFLAG;
		boolean oldESet = (ALL_FLAGS & PERSONAL_BUILD_ESETFLAG) != 0;
		ALL_FLAGS |= PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetPersonalBuild() {
		boolean old = (ALL_FLAGS & PERSONAL_BUILD_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & PERSONAL_BUILD_ESETFLAG) != 0;
		if (PERSONAL_BUILD_EDEFAULT) ALL_FLAGS |= PERSONAL_BUILD_EFLAG; else ALL_FLAGS &= ~PERSONAL_BUILD_EFLAG;
		ALL_FLAGS &= ~PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, old, PERSONAL_BUILD_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetPersonalBuild() {
		return (ALL_FLAGS & PERSONAL_BUILD_ESETFLAG) != 0;
	}

	@Override
	public String getRequestItemId() {
		return requestItemId;
	}

	@Override
	public void setRequestItemId(String newValue) {
		String old = requestItemId;
		requestItemId = newValue;
		boolean oldESet = (ALL_FLAGS & REQUEST_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REQUEST_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, old, requestItemId, !oldESet));
	}

	@Override
	public void unsetRequestItemId() {
		String old = requestItemId;
		boolean oldESet = (ALL_FLAGS & REQUEST_ITEM_ID_ESETFLAG) != 0;
		requestItemId = REQUEST_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~REQUEST_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, old, REQUEST_ITEM_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetRequestItemId() {
		return (ALL_FLAGS & REQUEST_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				return ((InternalEList<?>) getNewOrModifiedProperties()).basicRemove(otherEnd, msgs);
			case 3:
				return ((InternalEList<?>) getDeletedProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getDefinition();
			case 1:
				return getDefinitionUUID();
			case 2:
				return getNewOrModifiedProperties();
			case 3:
				return getDeletedProperties();
			case 4:
				return isAllowDuplicateRequests() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return isPersonalBuild() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return getRequestItemId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setDefinition((String) newValue);
				return;
			case 1:
				setDefinitionUUID((String) newValue);
				return;
			case 2:
				getNewOrModifiedProperties().clear();
				getNewOrModifiedProperties().addAll((Collection<? extends BuildPropertyDTO>) newValue);
				return;
			case 3:
				getDeletedProperties().clear();
				getDeletedProperties().addAll((Collection<? extends BuildPropertyDTO>) newValue);
				return;
			case 4:
				setAllowDuplicateRequests((Boolean) newValue);
				return;
			case 5:
				setPersonalBuild((Boolean) newValue);
				return;
			case 6:
				setRequestItemId((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetDefinition();
				return;
			case 1:
				unsetDefinitionUUID();
				return;
			case 2:
				unsetNewOrModifiedProperties();
				return;
			case 3:
				unsetDeletedProperties();
				return;
			case 4:
				unsetAllowDuplicateRequests();
				return;
			case 5:
				unsetPersonalBuild();
				return;
			case 6:
				unsetRequestItemId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetDefinition();
			case 1:
				return isSetDefinitionUUID();
			case 2:
				return isSetNewOrModifiedProperties();
			case 3:
				return isSetDeletedProperties();
			case 4:
				return isSetAllowDuplicateRequests();
			case 5:
				return isSetPersonalBuild();
			case 6:
				return isSetRequestItemId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildRequestParamsDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (definition: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DEFINITION_ESETFLAG) != 0) result.append(definition); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", definitionUUID: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DEFINITION_U_U_I_D_ESETFLAG) != 0) result.append(definitionUUID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", allowDuplicateRequests: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_ESETFLAG) != 0) result.append((ALL_FLAGS & ALLOW_DUPLICATE_REQUESTS_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", personalBuild: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PERSONAL_BUILD_ESETFLAG) != 0) result.append((ALL_FLAGS & PERSONAL_BUILD_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", requestItemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REQUEST_ITEM_ID_ESETFLAG) != 0) result.append(requestItemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
