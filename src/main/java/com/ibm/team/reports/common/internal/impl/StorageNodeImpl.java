/*
 * Implements an EMF-backed storage-node item with three optional string attributes (type, key,
 * subKey) and a reference to an IContent, on top of SimpleItemImpl. Each feature owns one bit in
 * ALL_FLAGS recording whether it was explicitly set, so an attribute set to null differs from one
 * never set. The typed setters and unsetters change the field and its bit, then emit an EMF
 * notification only when listeners need one. The reflective eGet, eSet, eUnset and eIsSet calls
 * subtract EOFFSET_CORRECTION and route local numbers 17 to 20 to those typed methods. Content
 * changes gather their notifications in one NotificationChain that is dispatched at the end.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.IStorageNode;
import com.ibm.team.reports.common.IStorageNodeHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.StorageNode;
import com.ibm.team.reports.common.internal.StorageNodeHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Features use bits 11 to 14 of ALL_FLAGS. EOFFSET_CORRECTION is the package's real ID for type
 * minus 17. If type's real ID is 19, the offset is 2, so local number 18 (key) becomes ID 20.
 */
public class StorageNodeImpl extends SimpleItemImpl implements StorageNode {
	/**
	 * Bit flags recording which features have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected static final String TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected String type = TYPE_EDEFAULT;
	/**
	 * The flag indicating whether the type attribute has been set.
	 */
	protected static final int TYPE_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected static final String KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected String key = KEY_EDEFAULT;
	/**
	 * The flag indicating whether the key attribute has been set.
	 */
	protected static final int KEY_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getSubKey() <em>Sub Key</em>}' attribute.
	 * @see #getSubKey()
	 */
	protected static final String SUB_KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSubKey() <em>Sub Key</em>}' attribute.
	 * @see #getSubKey()
	 */
	protected String subKey = SUB_KEY_EDEFAULT;
	/**
	 * The flag indicating whether the subKey attribute has been set.
	 */
	protected static final int SUB_KEY_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' reference.
	 * @see #getContent()
	 */
	protected IContent content;
	/**
	 * The flag indicating whether the content reference has been set.
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 14;

	/**
	 * Offset between the local feature numbers (17..20) and the actual feature IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.STORAGE_NODE.getFeatureID(ReportsPackage.Literals.STORAGE_NODE__TYPE) - 17;

	protected StorageNodeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.STORAGE_NODE;
	}

	public String getType() {
		return type;
	}

	/**
	 * The old set bit is read before the bit is raised. The notification's last argument is
	 * therefore true only on the first set. Setting null or an equal value still marks the
	 * attribute as set and still notifies.
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * Resets the attribute to null and clears its bit. The UNSET notification reports a set-state
	 * change only when the attribute was set before.
	 */
	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	/**
	 * Reports the flag, not the value, so an attribute explicitly set to null still counts as set.
	 */
	public boolean isSetType() {
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Same pattern as setType, with local feature number 18.
	 */
	public void setKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
	}

	public void unsetKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetKey() {
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getSubKey() {
		return subKey;
	}

	/**
	 * Same pattern as setType, with local feature number 19.
	 */
	public void setSubKey(String newSubKey) {
		String oldSubKey = subKey;
		subKey = newSubKey;
		boolean oldSubKeyESet = (ALL_FLAGS & SUB_KEY_ESETFLAG) != 0;
		ALL_FLAGS |= SUB_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldSubKey, subKey, !oldSubKeyESet));
	}

	public void unsetSubKey() {
		String oldSubKey = subKey;
		boolean oldSubKeyESet = (ALL_FLAGS & SUB_KEY_ESETFLAG) != 0;
		subKey = SUB_KEY_EDEFAULT;
		ALL_FLAGS &= ~SUB_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldSubKey, SUB_KEY_EDEFAULT, oldSubKeyESet));
	}

	public boolean isSetSubKey() {
		if ((ALL_FLAGS & SUB_KEY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public IContent getContent() {
		return content;
	}

	/**
	 * Changes only this side of the content link and its flag, without calling the content's
	 * inverse methods. The notification starts a new chain or joins the given one, and the caller
	 * must dispatch the returned chain.
	 */
	public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
		IContent oldContent = content;
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Compares by identity. For a new instance, the old content is told to drop this node and the
	 * new one to add it, and then the field is updated. All notifications go out in one dispatch.
	 * The ID -21 - EOFFSET_CORRECTION is -1 minus this feature's ID (20 plus the offset), which is
	 * the EMF form for a reference with no declared opposite.
	 */
	public void setContent(IContent newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// For the same instance, no inverse calls are made. Only the bit is raised and a SET
			// with equal old and new values is sent, so listeners still see an unset-to-set
			// change.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
		}
	}

	/**
	 * Clears the field and its bit without inverse calls. eInverseRemove reaches this when the
	 * content end lets go of this node.
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		IContent oldContent = content;
		content = null;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When content is already null, there is nothing to detach: only the bit is cleared and an
	 * UNSET with null values is sent.
	 */
	public void unsetContent() {
		if (content != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)content).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, null, null, oldContentESet));
		}
	}

	public boolean isSetContent() {
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Local number 20 is content. Removal from the other end goes through basicUnsetContent, so
	 * the set bit is cleared as well. All other IDs are left to the superclass.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Subtracting the offset turns a package ID back into a local number. With offset 2, ID 21
	 * becomes 19 and returns subKey. The resolve and coreType flags have no effect on these four
	 * features.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getType();
			case 18:
				return getKey();
			case 19:
				return getSubKey();
			case 20:
				return getContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The values are cast without checks, so a non-String value for 17 to 19, or a non-IContent
	 * for 20, throws ClassCastException.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setType((String)newValue);
				return;
			case 18:
				setKey((String)newValue);
				return;
			case 19:
				setSubKey((String)newValue);
				return;
			case 20:
				setContent((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Goes to the typed unset methods, so content is detached from its other end before it is
	 * cleared.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetType();
				return;
			case 18:
				unsetKey();
				return;
			case 19:
				unsetSubKey();
				return;
			case 20:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit-set bits through the typed isSet methods, not whether the values are
	 * non-null.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetType();
			case 18:
				return isSetKey();
			case 19:
				return isSetSubKey();
			case 20:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID declared on an interface to this class's ID. The handle interfaces and
	 * IStorageNode declare none of these features here, so they give -1. For StorageNode, the
	 * local numbers 17 to 20 map to themselves plus the offset, and any other number gives -1.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IStorageNodeHandle.class) {
			return -1;
		}
		if (baseClass == StorageNodeHandle.class) {
			return -1;
		}
		if (baseClass == IStorageNode.class) {
			return -1;
		}
		if (baseClass == StorageNode.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy uses only the superclass form. An unset attribute prints <unset>, while one set to
	 * null prints null. Content is left out.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", key: "); //$NON-NLS-1$
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", subKey: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SUB_KEY_ESETFLAG) != 0) result.append(subKey); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
