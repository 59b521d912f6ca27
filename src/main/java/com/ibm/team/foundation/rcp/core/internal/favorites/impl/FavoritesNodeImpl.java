/*
 * Base model object for every favorites entry, holding a parent folder, display text and a numeric
 * sort order. Each feature has a setter that stores the value, raises its bit in ALL_FLAGS and,
 * when listeners are attached, sends a SET notification. An unset method restores the default,
 * clears the bit and sends UNSET, and an isSet query reads the bit. ALL_FLAGS is shared with
 * subclasses, which use bits above those used here, and the reflective switches map feature IDs to
 * these methods and pass unknown IDs to EObjectImpl.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Favorites Node</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesNodeImpl#getParent <em>Parent</em>}</li>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesNodeImpl#getText <em>Text</em>}</li>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesNodeImpl#getSortOrder <em>Sort Order</em>}</li>
 * </ul>
 * </p>
 */
public class FavoritesNodeImpl extends EObjectImpl implements FavoritesNode {
	
	/**
	 * Bit set recording which features have been explicitly set, shared with subclasses.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getParent() <em>Parent</em>}' reference.
	 * @see #getParent()
	 */
	protected FavoritesFolder parent;

	/**
	 * Bit in ALL_FLAGS recording whether the parent has been set.
	 * @see #isSetParent()
	 */
	protected static final int PARENT_ESETFLAG = 1 << 0;


	/**
	 * The default value of the '{@link #getText() <em>Text</em>}' attribute.
	 * @see #getText()
	 */
	protected static final String TEXT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getText() <em>Text</em>}' attribute.
	 * @see #getText()
	 */
	protected String text = TEXT_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS recording whether the text has been set.
	 * @see #isSetText()
	 */
	protected static final int TEXT_ESETFLAG = 1 << 1;


	/**
	 * The default value of the '{@link #getSortOrder() <em>Sort Order</em>}' attribute.
	 * @see #getSortOrder()
	 */
	protected static final double SORT_ORDER_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getSortOrder() <em>Sort Order</em>}' attribute.
	 * @see #getSortOrder()
	 */
	protected double sortOrder = SORT_ORDER_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS recording whether the sort order has been set.
	 * @see #isSetSortOrder()
	 */
	protected static final int SORT_ORDER_ESETFLAG = 1 << 2;


	protected FavoritesNodeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return FavoritesPackage.Literals.FAVORITES_NODE;
	}

	public FavoritesFolder getParent() {
		// A parent that is still a proxy is resolved on read, and the result replaces the stored
		// value. A RESOLVE notification goes out only when resolution yields a different object,
		// so a proxy that cannot be resolved stays in place without any notification.
		if (parent != null && ((EObject)parent).eIsProxy()) {
			InternalEObject oldParent = (InternalEObject)parent;
			parent = (FavoritesFolder)eResolveProxy(oldParent);
			if (parent != oldParent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, FavoritesPackage.FAVORITES_NODE__PARENT, oldParent, parent));
			}
		}
		return parent;
	}

	/**
	 * Returns the stored parent as is, possibly an unresolved proxy; eGet uses it when resolve is
	 * false.
	 */
	public FavoritesFolder basicGetParent() {
		return parent;
	}

	/**
	 * Only this node's reference changes; nothing here adds the node to the folder's children
	 * list, so the folder's list is not changed by this call.
	 */
	public void setParent(FavoritesFolder newParent) {
		FavoritesFolder oldParent = parent;
		parent = newParent;
		boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
		// Bit example: a node whose text and sort order are set holds 2 | 4 = 6. unsetText then
		// leaves 4, so isSetText turns false while isSetSortOrder stays true.
		ALL_FLAGS |= PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITES_NODE__PARENT, oldParent, parent, !oldParentESet));
	}

	public void unsetParent() {
		FavoritesFolder oldParent = parent;
		// The old value and old set bit are read before the reset so the UNSET notification
		// carries them; its flag is true only if the parent had been set.
		boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
		parent = null;
		ALL_FLAGS &= ~PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITES_NODE__PARENT, oldParent, null, oldParentESet));
	}

	public boolean isSetParent() {
		return (ALL_FLAGS & PARENT_ESETFLAG) != 0;
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		String oldText = text;
		text = newText;
		// The SET notification's last flag is true only on the first set since construction or
		// since the last unset.
		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
		ALL_FLAGS |= TEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITES_NODE__TEXT, oldText, text, !oldTextESet));
	}

	public void unsetText() {
		String oldText = text;
		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
		text = TEXT_EDEFAULT;
		ALL_FLAGS &= ~TEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITES_NODE__TEXT, oldText, TEXT_EDEFAULT, oldTextESet));
	}

	public boolean isSetText() {
		return (ALL_FLAGS & TEXT_ESETFLAG) != 0;
	}

	public double getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(double newSortOrder) {
		double oldSortOrder = sortOrder;
		sortOrder = newSortOrder;
		// Setting 0.0 explicitly still marks the feature set, so isSetSortOrder tells an explicit
		// zero from the default zero.
		boolean oldSortOrderESet = (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
		ALL_FLAGS |= SORT_ORDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITES_NODE__SORT_ORDER, oldSortOrder, sortOrder, !oldSortOrderESet));
	}

	public void unsetSortOrder() {
		double oldSortOrder = sortOrder;
		boolean oldSortOrderESet = (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
		sortOrder = SORT_ORDER_EDEFAULT;
		ALL_FLAGS &= ~SORT_ORDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITES_NODE__SORT_ORDER, oldSortOrder, SORT_ORDER_EDEFAULT, oldSortOrderESet));
	}

	public boolean isSetSortOrder() {
		return (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_NODE__PARENT:
				if (resolve) return getParent();
				return basicGetParent();
			case FavoritesPackage.FAVORITES_NODE__TEXT:
				return getText();
			case FavoritesPackage.FAVORITES_NODE__SORT_ORDER:
				// The primitive sort order is boxed for the reflective API, and eSet unboxes it
				// from a Double, so any other number type passed there throws ClassCastException.
				return new Double(getSortOrder());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_NODE__PARENT:
				setParent((FavoritesFolder)newValue);
				return;
			case FavoritesPackage.FAVORITES_NODE__TEXT:
				setText((String)newValue);
				return;
			case FavoritesPackage.FAVORITES_NODE__SORT_ORDER:
				setSortOrder(((Double)newValue).doubleValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_NODE__PARENT:
				unsetParent();
				return;
			case FavoritesPackage.FAVORITES_NODE__TEXT:
				unsetText();
				return;
			case FavoritesPackage.FAVORITES_NODE__SORT_ORDER:
				unsetSortOrder();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_NODE__PARENT:
				return isSetParent();
			case FavoritesPackage.FAVORITES_NODE__TEXT:
				return isSetText();
			case FavoritesPackage.FAVORITES_NODE__SORT_ORDER:
				return isSetSortOrder();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the base EMF form. Otherwise an unset text or sort order prints
		// <unset>, so a node with text Home and no sort order gives (text: Home, sortOrder:
		// <unset>), while a text explicitly set to null prints null.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (text: ");
		if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>");
		result.append(", sortOrder: ");
		if ((ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0) result.append(sortOrder); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // FavoritesNodeImpl
