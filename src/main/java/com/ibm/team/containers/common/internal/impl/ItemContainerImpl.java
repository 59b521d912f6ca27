/*
 * Holds an item container's two optional features, a string name and an owner item handle, on top
 * of the simple item base. Each feature is unsettable: a bit in ALL_FLAGS records whether it was
 * set, so an explicit null is told apart from a value never set. The typed accessors do the work
 * and send EMF notifications when listeners need them. The reflective eGet, eSet, eUnset and
 * eIsSet subtract EOFFSET_CORRECTION from the runtime feature ID, route generated IDs 18 and 19 to
 * those accessors, and pass every other ID to the superclass.
 */
package com.ibm.team.containers.common.internal.impl;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.containers.common.internal.ItemContainer;
import com.ibm.team.containers.common.internal.ItemContainerHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Item Container</b></em>'.
 *
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.containers.common.internal.impl.ItemContainerImpl#getName
 * <em>Name</em>}</li>
 * <li>{@link com.ibm.team.containers.common.internal.impl.ItemContainerImpl#getOwner
 * <em>Owner</em>}</li>
 * </ul>
 */
public class ItemContainerImpl extends SimpleItemImpl implements ItemContainer {
	/**
	 * Per-instance set flags: bit 11 marks name as set and bit 12 marks owner, so both set gives
	 * 0x1800.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 */
	protected IItemHandle owner;

	/**
	 * The flag representing whether the Owner reference has been set.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 12;

	/**
	 * Difference between the runtime feature ID of the Name attribute and its
	 * generated ID 18; added to the generated IDs below.
	 */
	private static final int EOFFSET_CORRECTION = ContainersPackage.Literals.ITEM_CONTAINER
			.getFeatureID(ContainersPackage.Literals.ITEM_CONTAINER__NAME) - 18;

	protected ItemContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ContainersPackage.Literals.ITEM_CONTAINER;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old flag is read before the bit is raised because the notification's final argument
		// is true only when this call turns name from unset into set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// The notification is built only when eNotificationRequired says listeners may receive it,
		// and it carries the runtime ID, 18 plus the correction.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		// Unlike setName, this passes on the old flag itself, which is true only when the call
		// clears a value that was set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		// Clearing with the inverted mask keeps the other bits, so 0x1800 becomes 0x1000 and owner
		// stays marked as set.
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public IItemHandle getOwner() {
		// A proxy owner is resolved lazily on read, and the resolved object replaces it in the
		// field. A RESOLVE notification goes out only when resolution yields a different object.
		if (owner != null && ((EObject)owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (IItemHandle)eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * Returns the stored owner as it is, even a proxy; eGet uses this when resolve is false.
	 */
	public IItemHandle basicGetOwner() {
		return owner;
	}

	@Override
	public void setOwner(IItemHandle newOwner) {
		IItemHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
	}

	@Override
	public void unsetOwner() {
		IItemHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
	}

	@Override
	public boolean isSetOwner() {
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: if name's runtime ID were 20, the correction is 2, so featureID 21 becomes 19
		// and reads the owner.
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return getName();
			case 19:
				if (resolve) return getOwner();
				return basicGetOwner();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setName((String)newValue);
				return;
			case 19:
				setOwner((IItemHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetName();
				return;
			case 19:
				unsetOwner();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetName();
			case 19:
				return isSetOwner();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Maps a feature ID seen through a supertype to this class's ID. The handle and facade
		// types add no features here, so they give -1, while ItemContainer IDs 18 and 19 map to
		// themselves plus the correction.
		if (baseClass == IItemContainerHandle.class) {
			return -1;
		}
		if (baseClass == ItemContainerHandle.class) {
			return -1;
		}
		if (baseClass == IItemContainer.class) {
			return -1;
		}
		if (baseClass == ItemContainer.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the base text. Otherwise an unset name prints as <unset>, while a
		// name set to null prints as null.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ItemContainerImpl
