package com.ibm.team.build.internal.common.model.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.model.dto.BuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build item with its name.
 */
public class BuildItemNamePairImpl extends HelperImpl implements BuildItemNamePair {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IItemHandle ITEM_EDEFAULT = null;

	protected IItemHandle item = ITEM_EDEFAULT;

	private static final int ITEM_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;


	protected BuildItemNamePairImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_ITEM_NAME_PAIR;
	}

	public IItemHandle getItem() {
		return item;
	}

	public void setItem(IItemHandle newValue) {
		IItemHandle old = item;
		item = newValue;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		eSetFlags |= ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM, old, item, !oldESet));
	}

	public void unsetItem() {
		IItemHandle old = item;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		item = ITEM_EDEFAULT;
		eSetFlags &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM, old, ITEM_EDEFAULT, oldESet));
	}

	public boolean isSetItem() {
		return (eSetFlags & ITEM_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_ITEM_NAME_PAIR__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_ITEM_NAME_PAIR__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}


	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM:
			return getItem();
		case DtoPackage.BUILD_ITEM_NAME_PAIR__NAME:
			return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM:
			setItem((IItemHandle) newValue);
			return;
		case DtoPackage.BUILD_ITEM_NAME_PAIR__NAME:
			setName((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM:
			unsetItem();
			return;
		case DtoPackage.BUILD_ITEM_NAME_PAIR__NAME:
			unsetName();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_NAME_PAIR__ITEM:
			return isSetItem();
		case DtoPackage.BUILD_ITEM_NAME_PAIR__NAME:
			return isSetName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
