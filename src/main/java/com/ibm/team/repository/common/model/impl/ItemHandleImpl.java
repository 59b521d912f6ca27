/*
 * Models a handle to an item: an item id, a state id, an origin object and an immutability flag,
 * each with its own bit in a private eSetFlags, so an explicit null or false differs from never
 * set. Typed setters and unsetters send EMF notifications, and the reflective e* methods route the
 * four features to them. On top of these, the handle finds its item type by its EMF class name,
 * compares ids with other handles, and tests its kind against repository handle classes. Items
 * extend this class, so getItemType and getFullState act differently when this object is itself an
 * IItem.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A handle: the item id and state id of an item, the object it came from, and whether it may
 * still be changed.
 */
public class ItemHandleImpl extends EObjectImpl implements ItemHandle {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID STATE_ID_EDEFAULT = null;

	protected UUID stateId = STATE_ID_EDEFAULT;

	/**
	 * Bits 0 to 3 of this class's eSetFlags mark the four features; a subclass keeps its own
	 * private flags, so its bits do not clash with these.
	 */
	private static final int STATE_ID_ESETFLAG = 1 << 0;

	protected static final UUID ITEM_ID_EDEFAULT = null;

	protected UUID itemId = ITEM_ID_EDEFAULT;

	private static final int ITEM_ID_ESETFLAG = 1 << 1;

	protected static final Object ORIGIN_EDEFAULT = null;

	protected Object origin = ORIGIN_EDEFAULT;

	private static final int ORIGIN_ESETFLAG = 1 << 2;

	protected static final boolean IMMUTABLE_EDEFAULT = false;

	protected boolean immutable = IMMUTABLE_EDEFAULT;

	private static final int IMMUTABLE_ESETFLAG = 1 << 3;

	protected ItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.ITEM_HANDLE;
	}

	public UUID getStateId() {
		return stateId;
	}

	/**
	 * Stores the id and sets its bit even for null or an unchanged value; the notification's last
	 * flag is true only when this call first marks the feature set.
	 */
	public void setStateId(UUID newValue) {
		UUID old = stateId;
		stateId = newValue;
		boolean oldESet = (eSetFlags & STATE_ID_ESETFLAG) != 0;
		eSetFlags |= STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM_HANDLE__STATE_ID, old, stateId, !oldESet));
	}

	/**
	 * Resets to the null default and clears the bit; the UNSET notice's last flag tells listeners
	 * whether the id had been set.
	 */
	public void unsetStateId() {
		UUID old = stateId;
		boolean oldESet = (eSetFlags & STATE_ID_ESETFLAG) != 0;
		stateId = STATE_ID_EDEFAULT;
		eSetFlags &= ~STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM_HANDLE__STATE_ID, old, STATE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetStateId() {
		return (eSetFlags & STATE_ID_ESETFLAG) != 0;
	}

	public UUID getItemId() {
		return itemId;
	}

	public void setItemId(UUID newValue) {
		UUID old = itemId;
		itemId = newValue;
		boolean oldESet = (eSetFlags & ITEM_ID_ESETFLAG) != 0;
		eSetFlags |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM_HANDLE__ITEM_ID, old, itemId, !oldESet));
	}

	public void unsetItemId() {
		UUID old = itemId;
		boolean oldESet = (eSetFlags & ITEM_ID_ESETFLAG) != 0;
		itemId = ITEM_ID_EDEFAULT;
		eSetFlags &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM_HANDLE__ITEM_ID, old, ITEM_ID_EDEFAULT, oldESet));
	}

	public boolean isSetItemId() {
		return (eSetFlags & ITEM_ID_ESETFLAG) != 0;
	}

	public Object getOrigin() {
		return origin;
	}

	public void setOrigin(Object newValue) {
		Object old = origin;
		origin = newValue;
		boolean oldESet = (eSetFlags & ORIGIN_ESETFLAG) != 0;
		eSetFlags |= ORIGIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM_HANDLE__ORIGIN, old, origin, !oldESet));
	}

	public void unsetOrigin() {
		Object old = origin;
		boolean oldESet = (eSetFlags & ORIGIN_ESETFLAG) != 0;
		origin = ORIGIN_EDEFAULT;
		eSetFlags &= ~ORIGIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM_HANDLE__ORIGIN, old, ORIGIN_EDEFAULT, oldESet));
	}

	public boolean isSetOrigin() {
		return (eSetFlags & ORIGIN_ESETFLAG) != 0;
	}

	public boolean isImmutable() {
		return immutable;
	}

	/**
	 * Records the flag with a notification like the other setters; makeImmutable and protect both
	 * end here.
	 */
	public void setImmutable(boolean newValue) {
		boolean old = immutable;
		immutable = newValue;
		boolean oldESet = (eSetFlags & IMMUTABLE_ESETFLAG) != 0;
		eSetFlags |= IMMUTABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM_HANDLE__IMMUTABLE, old, immutable, !oldESet));
	}

	public void unsetImmutable() {
		boolean old = immutable;
		boolean oldESet = (eSetFlags & IMMUTABLE_ESETFLAG) != 0;
		immutable = IMMUTABLE_EDEFAULT;
		eSetFlags &= ~IMMUTABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM_HANDLE__IMMUTABLE, old, IMMUTABLE_EDEFAULT, oldESet));
	}

	public boolean isSetImmutable() {
		return (eSetFlags & IMMUTABLE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.ITEM_HANDLE__STATE_ID:
			return getStateId();
		case RepositoryPackage.ITEM_HANDLE__ITEM_ID:
			return getItemId();
		case RepositoryPackage.ITEM_HANDLE__ORIGIN:
			return getOrigin();
		case RepositoryPackage.ITEM_HANDLE__IMMUTABLE:
			// The boolean is boxed for the reflective caller.
			return isImmutable();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.ITEM_HANDLE__STATE_ID:
			setStateId((UUID) newValue);
			return;
		case RepositoryPackage.ITEM_HANDLE__ITEM_ID:
			setItemId((UUID) newValue);
			return;
		case RepositoryPackage.ITEM_HANDLE__ORIGIN:
			setOrigin((Object) newValue);
			return;
		case RepositoryPackage.ITEM_HANDLE__IMMUTABLE:
			// newValue must be a non-null Boolean, since it is unboxed here.
			setImmutable(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM_HANDLE__STATE_ID:
			unsetStateId();
			return;
		case RepositoryPackage.ITEM_HANDLE__ITEM_ID:
			unsetItemId();
			return;
		case RepositoryPackage.ITEM_HANDLE__ORIGIN:
			unsetOrigin();
			return;
		case RepositoryPackage.ITEM_HANDLE__IMMUTABLE:
			unsetImmutable();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM_HANDLE__STATE_ID:
			return isSetStateId();
		case RepositoryPackage.ITEM_HANDLE__ITEM_ID:
			return isSetItemId();
		case RepositoryPackage.ITEM_HANDLE__ORIGIN:
			return isSetOrigin();
		case RepositoryPackage.ITEM_HANDLE__IMMUTABLE:
			return isSetImmutable();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the base form; otherwise each feature shows its value or <unset>
		// according to its set bit, so a state id set to null prints null.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (stateId: "); //$NON-NLS-1$
		if ((eSetFlags & STATE_ID_ESETFLAG) != 0) result.append(stateId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", itemId: "); //$NON-NLS-1$
		if ((eSetFlags & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", origin: "); //$NON-NLS-1$
		if ((eSetFlags & ORIGIN_ESETFLAG) != 0) result.append(origin); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", immutable: "); //$NON-NLS-1$
		if ((eSetFlags & IMMUTABLE_ESETFLAG) != 0) result.append(immutable); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	private static final String HANDLE_SUFFIX = "Handle"; //$NON-NLS-1$

	/**
	 * Reads the field, not the set bit, so a state id set to null counts as absent.
	 */
	public boolean hasStateId() {
		return getStateId() != null;
	}

	/**
	 * The type of the item: the item class of the handle's package named like the handle's class
	 * without its "Handle" suffix.
	 */
	public IItemType getItemType() {
		EClass c = eClass();
		String name = c.getName();
		// The suffix is stripped only for handles: a class named WorkItemHandle gives WorkItem,
		// while an item's own class name, such as WorkItem, is used unchanged.
		if (!(this instanceof IItem) && name.endsWith(HANDLE_SUFFIX)) {
			name = name.substring(0, name.length() - HANDLE_SUFFIX.length());
		}
		// The lookup key is that name together with the namespace URI of the class's package.
		return IItemType.IRegistry.INSTANCE.getItemType(name, c.getEPackage().getNsURI());
	}

	/**
	 * True only when this object is itself an IItem, through getFullState.
	 */
	public boolean hasFullState() {
		return getFullState() != null;
	}

	/**
	 * An item is its own full state; a handle carries none.
	 */
	public IItem getFullState() {
		return this instanceof IItem ? (IItem) this : null;
	}

	/**
	 * A null other, or a null item id here, gives false, so two handles that both lack an item id
	 * are not treated as the same item.
	 */
	public boolean sameItemId(IItemHandle other) {
		return other != null && getItemId() != null && getItemId().equals(other.getItemId());
	}

	/**
	 * Needs the same item id first; then two null state ids count as equal, so two handles for
	 * item X with no state id match, while state ids S1 and S2 do not.
	 */
	public boolean sameStateId(IItemHandle other) {
		if (!sameItemId(other)) {
			return false;
		}
		UUID stateId = getStateId();
		return stateId == null ? other.getStateId() == null : stateId.equals(other.getStateId());
	}

	public boolean isAuditable() {
		// EClass.isSuperTypeOf also holds for the class itself, so the auditable handle class and
		// all its subclasses count.
		return RepositoryPackage.Literals.AUDITABLE_HANDLE.isSuperTypeOf(eClass());
	}

	public boolean isSimple() {
		return RepositoryPackage.Literals.SIMPLE_ITEM_HANDLE.isSuperTypeOf(eClass());
	}

	public boolean isUnmanaged() {
		return RepositoryPackage.Literals.UNMANAGED_ITEM_HANDLE.isSuperTypeOf(eClass());
	}

	/**
	 * Either of the two configuration-aware handle classes, or any subclass of them, qualifies.
	 */
	public boolean isConfigurationAware() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE_HANDLE.isSuperTypeOf(eClass())
				|| RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE.isSuperTypeOf(eClass());
	}

	public void makeImmutable() {
		setImmutable(true);
	}

	/**
	 * Same effect as makeImmutable: the flag is set to true with a notification.
	 */
	public void protect() {
		makeImmutable();
	}

	/**
	 * Returns this handle for any class it is an instance of, and null for null or any other
	 * class; unlike HelperImpl there is no EClass case.
	 */
	public Object getAdapter(Class adapter) {
		return adapter != null && adapter.isInstance(this) ? this : null;
	}

}
