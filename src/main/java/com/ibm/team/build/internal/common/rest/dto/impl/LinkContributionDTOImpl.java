package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Link Contribution data transfer object of the build's REST service, with its features kept in fields.
 */
public class LinkContributionDTOImpl extends VirtualImpl implements LinkContributionDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 0;

	protected static final String LINK_URI_EDEFAULT = null;

	protected String linkUri = LINK_URI_EDEFAULT;

	protected static final int LINK_URI_ESETFLAG = 1 << 1;

	protected static final String COMPONENT_NAME_EDEFAULT = "";

	protected String componentName = COMPONENT_NAME_EDEFAULT;

	protected static final int COMPONENT_NAME_ESETFLAG = 1 << 2;

	protected static final String BUILD_RESULT_ITEM_ID_EDEFAULT = null;

	protected String buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;

	protected static final int BUILD_RESULT_ITEM_ID_ESETFLAG = 1 << 3;

	protected static final String INTERNAL_ID_EDEFAULT = null;

	protected String internalId = INTERNAL_ID_EDEFAULT;

	protected static final int INTERNAL_ID_ESETFLAG = 1 << 4;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.LINK_CONTRIBUTION_DTO.getFeatureID(BuildRestDtoPackage.Literals.LINK_CONTRIBUTION_DTO__LABEL);

	protected LinkContributionDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.LINK_CONTRIBUTION_DTO;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, label, !oldESet));
	}

	@Override
	public void unsetLabel() {
		String old = label;
		boolean oldESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, LABEL_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public String getLinkUri() {
		return linkUri;
	}

	@Override
	public void setLinkUri(String newValue) {
		String old = linkUri;
		linkUri = newValue;
		boolean oldESet = (ALL_FLAGS & LINK_URI_ESETFLAG) != 0;
		ALL_FLAGS |= LINK_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, linkUri, !oldESet));
	}

	@Override
	public void unsetLinkUri() {
		String old = linkUri;
		boolean oldESet = (ALL_FLAGS & LINK_URI_ESETFLAG) != 0;
		linkUri = LINK_URI_EDEFAULT;
		ALL_FLAGS &= ~LINK_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, LINK_URI_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLinkUri() {
		return (ALL_FLAGS & LINK_URI_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, componentName, !oldESet));
	}

	@Override
	public void unsetComponentName() {
		String old = componentName;
		boolean oldESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
		componentName = COMPONENT_NAME_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, COMPONENT_NAME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetComponentName() {
		return (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
	}

	@Override
	public String getBuildResultItemId() {
		return buildResultItemId;
	}

	@Override
	public void setBuildResultItemId(String newValue) {
		String old = buildResultItemId;
		buildResultItemId = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, buildResultItemId, !oldESet));
	}

	@Override
	public void unsetBuildResultItemId() {
		String old = buildResultItemId;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
		buildResultItemId = BUILD_RESULT_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, BUILD_RESULT_ITEM_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResultItemId() {
		return (ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public String getInternalId() {
		return internalId;
	}

	@Override
	public void setInternalId(String newValue) {
		String old = internalId;
		internalId = newValue;
		boolean oldESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
		ALL_FLAGS |= INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, internalId, !oldESet));
	}

	@Override
	public void unsetInternalId() {
		String old = internalId;
		boolean oldESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
		internalId = INTERNAL_ID_EDEFAULT;
		ALL_FLAGS &= ~INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, INTERNAL_ID_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetInternalId() {
		return (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getLabel();
			case 1:
				return getLinkUri();
			case 2:
				return getComponentName();
			case 3:
				return getBuildResultItemId();
			case 4:
				return getInternalId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setLabel((String) newValue);
				return;
			case 1:
				setLinkUri((String) newValue);
				return;
			case 2:
				setComponentName((String) newValue);
				return;
			case 3:
				setBuildResultItemId((String) newValue);
				return;
			case 4:
				setInternalId((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetLabel();
				return;
			case 1:
				unsetLinkUri();
				return;
			case 2:
				unsetComponentName();
				return;
			case 3:
				unsetBuildResultItemId();
				return;
			case 4:
				unsetInternalId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetLabel();
			case 1:
				return isSetLinkUri();
			case 2:
				return isSetComponentName();
			case 3:
				return isSetBuildResultItemId();
			case 4:
				return isSetInternalId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == LinkContributionDTO.class) {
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
		result.append(", linkUri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LINK_URI_ESETFLAG) != 0) result.append(linkUri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", componentName: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0) result.append(componentName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildResultItemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_RESULT_ITEM_ID_ESETFLAG) != 0) result.append(buildResultItemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0) result.append(internalId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
