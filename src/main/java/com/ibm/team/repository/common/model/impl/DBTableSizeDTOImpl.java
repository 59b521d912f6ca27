/*
 * Holds the size figures for one database table, on top of VirtualImpl's features. These are the
 * component and type names as strings, and the item count, state count and content size as longs.
 * Each of the five features has its own bit of eSetFlags, bits 0 through 4, recording whether it
 * has been set. This keeps a count written as 0 distinct from one never written. Typed setters and
 * unsetters keep each field and its bit in step and notify listeners, and the reflective methods
 * dispatch on the feature ID to them, passing other IDs to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The DBTableSizeDTO of the repository metamodel, with its features kept in fields.
 */
public class DBTableSizeDTOImpl extends VirtualImpl implements DBTableSizeDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String COMPONENT_EDEFAULT = null;

	protected String component = COMPONENT_EDEFAULT;

	private static final int COMPONENT_ESETFLAG = 1 << 0;

	protected static final String TYPE_NAME_EDEFAULT = null;

	protected String typeName = TYPE_NAME_EDEFAULT;

	private static final int TYPE_NAME_ESETFLAG = 1 << 1;

	/**
	 * Item count of an object where it was never set or was unset. Since 0 is also a valid set
	 * value, only isSetItemCount tells the two apart.
	 */
	protected static final long ITEM_COUNT_EDEFAULT = 0L;

	protected long itemCount = ITEM_COUNT_EDEFAULT;

	private static final int ITEM_COUNT_ESETFLAG = 1 << 2;

	protected static final long STATE_COUNT_EDEFAULT = 0L;

	protected long stateCount = STATE_COUNT_EDEFAULT;

	private static final int STATE_COUNT_ESETFLAG = 1 << 3;

	protected static final long CONTENT_SIZE_EDEFAULT = 0L;

	protected long contentSize = CONTENT_SIZE_EDEFAULT;

	private static final int CONTENT_SIZE_ESETFLAG = 1 << 4;

	protected DBTableSizeDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.DB_TABLE_SIZE_DTO;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String newValue) {
		String old = component;
		component = newValue;
		// Read before the bit is set, so the notification can tell whether this call moved the
		// component from unset to set.
		boolean oldESet = (eSetFlags & COMPONENT_ESETFLAG) != 0;
		eSetFlags |= COMPONENT_ESETFLAG;
		// Listeners are notified only when any are attached, with the old value, the new value and
		// the set-state change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT, old, component, !oldESet));
	}

	public void unsetComponent() {
		String old = component;
		boolean oldESet = (eSetFlags & COMPONENT_ESETFLAG) != 0;
		component = COMPONENT_EDEFAULT;
		eSetFlags &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT, old, COMPONENT_EDEFAULT, oldESet));
	}

	public boolean isSetComponent() {
		return (eSetFlags & COMPONENT_ESETFLAG) != 0;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String newValue) {
		String old = typeName;
		typeName = newValue;
		boolean oldESet = (eSetFlags & TYPE_NAME_ESETFLAG) != 0;
		eSetFlags |= TYPE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME, old, typeName, !oldESet));
	}

	public void unsetTypeName() {
		String old = typeName;
		boolean oldESet = (eSetFlags & TYPE_NAME_ESETFLAG) != 0;
		typeName = TYPE_NAME_EDEFAULT;
		eSetFlags &= ~TYPE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME, old, TYPE_NAME_EDEFAULT, oldESet));
	}

	public boolean isSetTypeName() {
		return (eSetFlags & TYPE_NAME_ESETFLAG) != 0;
	}

	public long getItemCount() {
		return itemCount;
	}

	/**
	 * On a new object, setItemCount(0) leaves itemCount at 0 but sets bit 2. isSetItemCount then
	 * becomes true and toString prints "itemCount: 0".
	 */
	public void setItemCount(long newValue) {
		long old = itemCount;
		itemCount = newValue;
		boolean oldESet = (eSetFlags & ITEM_COUNT_ESETFLAG) != 0;
		eSetFlags |= ITEM_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT, old, itemCount, !oldESet));
	}

	public void unsetItemCount() {
		long old = itemCount;
		boolean oldESet = (eSetFlags & ITEM_COUNT_ESETFLAG) != 0;
		// Restores 0 and clears the bit. Unsetting a count that is already unset still notifies,
		// with the set-change flag false.
		itemCount = ITEM_COUNT_EDEFAULT;
		eSetFlags &= ~ITEM_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT, old, ITEM_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetItemCount() {
		return (eSetFlags & ITEM_COUNT_ESETFLAG) != 0;
	}

	public long getStateCount() {
		return stateCount;
	}

	public void setStateCount(long newValue) {
		long old = stateCount;
		stateCount = newValue;
		boolean oldESet = (eSetFlags & STATE_COUNT_ESETFLAG) != 0;
		eSetFlags |= STATE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT, old, stateCount, !oldESet));
	}

	public void unsetStateCount() {
		long old = stateCount;
		boolean oldESet = (eSetFlags & STATE_COUNT_ESETFLAG) != 0;
		stateCount = STATE_COUNT_EDEFAULT;
		eSetFlags &= ~STATE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT, old, STATE_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetStateCount() {
		return (eSetFlags & STATE_COUNT_ESETFLAG) != 0;
	}

	public long getContentSize() {
		return contentSize;
	}

	public void setContentSize(long newValue) {
		long old = contentSize;
		contentSize = newValue;
		boolean oldESet = (eSetFlags & CONTENT_SIZE_ESETFLAG) != 0;
		eSetFlags |= CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE, old, contentSize, !oldESet));
	}

	public void unsetContentSize() {
		long old = contentSize;
		boolean oldESet = (eSetFlags & CONTENT_SIZE_ESETFLAG) != 0;
		contentSize = CONTENT_SIZE_EDEFAULT;
		eSetFlags &= ~CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE, old, CONTENT_SIZE_EDEFAULT, oldESet));
	}

	public boolean isSetContentSize() {
		return (eSetFlags & CONTENT_SIZE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT:
			return getComponent();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME:
			return getTypeName();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT:
			// The long is boxed, so reflective readers get a Long.
			return getItemCount();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT:
			return getStateCount();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE:
			return getContentSize();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT:
			setComponent((String) newValue);
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME:
			setTypeName((String) newValue);
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT:
			// Reflective writes of the counts need a Long. An Integer throws ClassCastException,
			// and null throws NullPointerException on unboxing.
			setItemCount(((Long) newValue).longValue());
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT:
			setStateCount(((Long) newValue).longValue());
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE:
			setContentSize(((Long) newValue).longValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT:
			unsetComponent();
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME:
			unsetTypeName();
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT:
			unsetItemCount();
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT:
			unsetStateCount();
			return;
		case RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE:
			unsetContentSize();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits, not by comparing with defaults, so a feature written with its
	 * default value still counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DB_TABLE_SIZE_DTO__COMPONENT:
			return isSetComponent();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__TYPE_NAME:
			return isSetTypeName();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__ITEM_COUNT:
			return isSetItemCount();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__STATE_COUNT:
			return isSetStateCount();
		case RepositoryPackage.DB_TABLE_SIZE_DTO__CONTENT_SIZE:
			return isSetContentSize();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without the feature values.
		if (eIsProxy()) return super.toString();
		// Each feature prints its value when its bit is set and "<unset>" otherwise. For a new
		// object after setComponent(null) and setItemCount(5), the tail reads " (component: null,
		// typeName: <unset>, itemCount: 5, stateCount: <unset>, contentSize: <unset>)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (component: "); //$NON-NLS-1$
		if ((eSetFlags & COMPONENT_ESETFLAG) != 0) result.append(component); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", typeName: "); //$NON-NLS-1$
		if ((eSetFlags & TYPE_NAME_ESETFLAG) != 0) result.append(typeName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", itemCount: "); //$NON-NLS-1$
		if ((eSetFlags & ITEM_COUNT_ESETFLAG) != 0) result.append(itemCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", stateCount: "); //$NON-NLS-1$
		if ((eSetFlags & STATE_COUNT_ESETFLAG) != 0) result.append(stateCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", contentSize: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_SIZE_ESETFLAG) != 0) result.append(contentSize); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
