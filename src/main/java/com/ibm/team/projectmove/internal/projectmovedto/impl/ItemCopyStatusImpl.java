package com.ibm.team.projectmove.internal.projectmovedto.impl;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Copy Status</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmovedto.impl.ItemCopyStatusImpl#getCopyStatus <em>Copy Status</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmovedto.impl.ItemCopyStatusImpl#getCopiedItem <em>Copied Item</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ItemCopyStatusImpl extends HelperImpl implements ItemCopyStatus {
    protected int ALL_FLAGS = 0; 

	/**
	 * The default value of the '{@link #getCopyStatus() <em>Copy Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCopyStatus()
	 * @generated
	 * @ordered
	 */
	protected static final ItemCopyStatusCode COPY_STATUS_EDEFAULT = ItemCopyStatusCode.ITEM_COPIED_SUCCESSFULLY_LITERAL;

	/**
	 * The cached value of the '{@link #getCopyStatus() <em>Copy Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCopyStatus()
	 * @generated
	 * @ordered
	 */
	protected ItemCopyStatusCode copyStatus = COPY_STATUS_EDEFAULT;

    protected static final int COPY_STATUS_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getCopiedItem() <em>Copied Item</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCopiedItem()
	 * @generated
	 * @ordered
	 */
	protected IItemHandle copiedItem;

    protected static final int COPIED_ITEM_ESETFLAG = 1 << 2;

    // Shift between the package feature IDs and the local feature numbers used below.
	private static final int EOFFSET_CORRECTION = ProjectmovedtoPackage.Literals.ITEM_COPY_STATUS.getFeatureID(ProjectmovedtoPackage.Literals.ITEM_COPY_STATUS__COPY_STATUS) - 1;

	protected ItemCopyStatusImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ProjectmovedtoPackage.Literals.ITEM_COPY_STATUS;
	}

	public ItemCopyStatusCode getCopyStatus() {
		return copyStatus;
	}

	public void setCopyStatus(ItemCopyStatusCode newCopyStatus) {
		ItemCopyStatusCode oldCopyStatus = copyStatus;
		copyStatus = newCopyStatus == null ? COPY_STATUS_EDEFAULT : newCopyStatus;
		boolean oldCopyStatusESet = (ALL_FLAGS & COPY_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= COPY_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldCopyStatus, copyStatus, !oldCopyStatusESet));
	}

	public void unsetCopyStatus() {
		ItemCopyStatusCode oldCopyStatus = copyStatus;
		boolean oldCopyStatusESet = (ALL_FLAGS & COPY_STATUS_ESETFLAG) != 0;
		copyStatus = COPY_STATUS_EDEFAULT;
		ALL_FLAGS &= ~COPY_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldCopyStatus, COPY_STATUS_EDEFAULT, oldCopyStatusESet));
	}

	public boolean isSetCopyStatus() {
		if ((ALL_FLAGS & COPY_STATUS_ESETFLAG) != 0) return true;
		return false;
	}

	public IItemHandle getCopiedItem() {
		if (copiedItem != null && ((EObject)copiedItem).eIsProxy()) {
			InternalEObject oldCopiedItem = (InternalEObject)copiedItem;
			copiedItem = (IItemHandle)eResolveProxy(oldCopiedItem);
			if (copiedItem != oldCopiedItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldCopiedItem, copiedItem));
			}
		}
		return copiedItem;
	}

	public IItemHandle basicGetCopiedItem() {
		return copiedItem;
	}

	public void setCopiedItem(IItemHandle newCopiedItem) {
		IItemHandle oldCopiedItem = copiedItem;
		copiedItem = newCopiedItem;
		boolean oldCopiedItemESet = (ALL_FLAGS & COPIED_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= COPIED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldCopiedItem, copiedItem, !oldCopiedItemESet));
	}

	public void unsetCopiedItem() {
		IItemHandle oldCopiedItem = copiedItem;
		boolean oldCopiedItemESet = (ALL_FLAGS & COPIED_ITEM_ESETFLAG) != 0;
		copiedItem = null;
		ALL_FLAGS &= ~COPIED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldCopiedItem, null, oldCopiedItemESet));
	}

	public boolean isSetCopiedItem() {
		if ((ALL_FLAGS & COPIED_ITEM_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getCopyStatus();
			case 2:
				if (resolve) return getCopiedItem();
				return basicGetCopiedItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setCopyStatus((ItemCopyStatusCode)newValue);
				return;
			case 2:
				setCopiedItem((IItemHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetCopyStatus();
				return;
			case 2:
				unsetCopiedItem();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetCopyStatus();
			case 2:
				return isSetCopiedItem();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ItemCopyStatus.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (copyStatus: ");
		if ((ALL_FLAGS & COPY_STATUS_ESETFLAG) != 0) result.append(copyStatus); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
