package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A configuration (stream, snapshot or baseline) offered for selection: its name, its OSLC
 * resource URI and its item kind (the e-value of an ItemKind).
 */
public class OslcScmConfigurationDTOImpl extends EObjectImpl implements OslcScmConfigurationDTO {
	/**
	 * Set-state bits, kept apart from the values: bit 0 for name, bit 1 for uri, bit 2 for item
	 * kind.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 0;

	protected static final String URI_EDEFAULT = null;

	protected String uri = URI_EDEFAULT;

	protected static final int URI_ESETFLAG = 1 << 1;

	protected static final int ITEM_KIND_EDEFAULT = 0;

	protected int itemKind = ITEM_KIND_EDEFAULT;

	protected static final int ITEM_KIND_ESETFLAG = 1 << 2;

	protected OslcScmConfigurationDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmOslcDtoPackage.Literals.OSLC_SCM_CONFIGURATION_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI, oldUri, uri, !oldUriESet));
	}

	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI, oldUri, URI_EDEFAULT, oldUriESet));
	}

	public boolean isSetUri() {
		return (ALL_FLAGS & URI_ESETFLAG) != 0;
	}

	public int getItemKind() {
		return itemKind;
	}

	public void setItemKind(int newItemKind) {
		int oldItemKind = itemKind;
		itemKind = newItemKind;
		boolean oldItemKindESet = (ALL_FLAGS & ITEM_KIND_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND, oldItemKind, itemKind, !oldItemKindESet));
	}

	public void unsetItemKind() {
		int oldItemKind = itemKind;
		boolean oldItemKindESet = (ALL_FLAGS & ITEM_KIND_ESETFLAG) != 0;
		itemKind = ITEM_KIND_EDEFAULT;
		ALL_FLAGS &= ~ITEM_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND, oldItemKind, ITEM_KIND_EDEFAULT, oldItemKindESet));
	}

	public boolean isSetItemKind() {
		return (ALL_FLAGS & ITEM_KIND_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME:
				return getName();
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI:
				return getUri();
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND:
				return Integer.valueOf(getItemKind());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME:
				setName((String)newValue);
				return;
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI:
				setUri((String)newValue);
				return;
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND:
				setItemKind(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME:
				unsetName();
				return;
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI:
				unsetUri();
				return;
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND:
				unsetItemKind();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__NAME:
				return isSetName();
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__URI:
				return isSetUri();
			case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND:
				return isSetItemKind();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
		result.append(", itemKind: ");
		if ((ALL_FLAGS & ITEM_KIND_ESETFLAG) != 0) result.append(itemKind); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
