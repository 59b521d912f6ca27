/*
 * Holds an item identifier string and a reference to a project area handle as model features, and
 * records in separate bits of ALL_FLAGS whether each one has been explicitly set. The typed
 * setters and unsetters change the field and its flag, then send a change notification when
 * eNotificationRequired reports listeners. The reflective eGet, eSet, eUnset and eIsSet calls
 * subtract EOFFSET_CORRECTION from the incoming feature ID, send local numbers 17 and 18 to the
 * typed methods, and pass any other ID to SimpleItemImpl. The project area reference is resolved
 * from a proxy lazily, when getProjectArea is called.
 */
package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.model.RoutedItem;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class RoutedItemImpl extends SimpleItemImpl implements RoutedItem {
	/**
	 * All the flags indicating the status of simple attributes and embedded
	 * items
	 * 
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getItemIdentifier() <em>Item Identifier</em>}' attribute.
	 * @see #getItemIdentifier()
	 */
	protected static final String ITEM_IDENTIFIER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemIdentifier() <em>Item Identifier</em>}' attribute.
	 * @see #getItemIdentifier()
	 */
	protected String itemIdentifier = ITEM_IDENTIFIER_EDEFAULT;

	/**
	 * The flag representing whether the Item Identifier attribute has been set.
	 */
	protected static final int ITEM_IDENTIFIER_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * @see #getProjectArea()
	 */
	protected com.ibm.team.serversplit.common.IRoutedProjectAreaHandle projectArea;

	/**
	 * The flag representing whether the Project Area reference has been set.
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 12;

	/**
	 * Offset between the actual feature IDs of this class and the local
	 * numbering used below, where Item Identifier is 17.
	 */
	private static final int EOFFSET_CORRECTION = ServersplitPackage.Literals.ROUTED_ITEM.getFeatureID(ServersplitPackage.Literals.ROUTED_ITEM__ITEM_IDENTIFIER) - 17;

	protected RoutedItemImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.ROUTED_ITEM;
	}

	public String getItemIdentifier() {
		return itemIdentifier;
	}

	/**
	 * The old set-state is read before bit 11 (value 2048) is raised, so the notification's last
	 * argument is true only when this call turns the feature from unset to set. Setting null still
	 * counts as set, which lets isSetItemIdentifier tell an explicit null from a value that was
	 * never assigned.
	 */
	public void setItemIdentifier(String newItemIdentifier) {
		String oldItemIdentifier = itemIdentifier;
		itemIdentifier = newItemIdentifier;
		boolean oldItemIdentifierESet = (ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldItemIdentifier, itemIdentifier, !oldItemIdentifierESet));
	}

	/**
	 * Restores the null default and clears bit 11. The notification's last argument is true only
	 * if the feature had been set, so unsetting a feature that is already unset reports no change
	 * of set-state.
	 */
	public void unsetItemIdentifier() {
		String oldItemIdentifier = itemIdentifier;
		boolean oldItemIdentifierESet = (ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0;
		itemIdentifier = ITEM_IDENTIFIER_EDEFAULT;
		ALL_FLAGS &= ~ITEM_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldItemIdentifier, ITEM_IDENTIFIER_EDEFAULT, oldItemIdentifierESet));
	}

	public boolean isSetItemIdentifier() {
		if ((ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * If the stored handle is a proxy, eResolveProxy supplies the real object and the field is
	 * overwritten with it, so later reads skip resolution. A RESOLVE notification goes out only
	 * when resolution returned a different object. A null field is returned as is.
	 */
	public com.ibm.team.serversplit.common.IRoutedProjectAreaHandle getProjectArea() {
		if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
			InternalEObject oldProjectArea = (InternalEObject)projectArea;
			projectArea = (com.ibm.team.serversplit.common.IRoutedProjectAreaHandle)eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
			}
		}
		return projectArea;
	}

	/**
	 * Returns the stored handle without resolving a proxy; eGet uses this when its resolve
	 * argument is false.
	 */
	public com.ibm.team.serversplit.common.IRoutedProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	public void setProjectArea(com.ibm.team.serversplit.common.IRoutedProjectAreaHandle newProjectArea) {
		com.ibm.team.serversplit.common.IRoutedProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
	}

	public void unsetProjectArea() {
		com.ibm.team.serversplit.common.IRoutedProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
	}

	public boolean isSetProjectArea() {
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The offset turns a real feature ID into the local number. For example, if the package
		// gives item identifier the ID 20, the offset is 3: ID 21 becomes 18 and reads the project
		// area, while ID 5 becomes 2 and falls through to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getItemIdentifier();
			case 18:
				if (resolve) return getProjectArea();
				return basicGetProjectArea();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setItemIdentifier((String)newValue);
				return;
			case 18:
				setProjectArea((com.ibm.team.serversplit.common.IRoutedProjectAreaHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetItemIdentifier();
				return;
			case 18:
				unsetProjectArea();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetItemIdentifier();
			case 18:
				return isSetProjectArea();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID declared on another type to this class's ID. The handle types and
	 * IRoutedItem give -1, meaning none of their features match here. A RoutedItem ID whose local
	 * number is 17 or 18 is returned unchanged, and any other RoutedItem ID gives -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IRoutedItemHandle.class) {
			return -1;
		}
		if (baseClass == RoutedItemHandle.class) {
			return -1;
		}
		if (baseClass == IRoutedItem.class) {
			return -1;
		}
		if (baseClass == RoutedItem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise the identifier is appended, or "<unset>"
	 * when bit 11 is clear, so an explicitly set null prints as null. The project area is not
	 * printed.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemIdentifier: ");
		if ((ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0) result.append(itemIdentifier); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // RoutedItemImpl
