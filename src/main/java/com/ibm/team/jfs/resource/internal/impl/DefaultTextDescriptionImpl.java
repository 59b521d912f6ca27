/*
 * Implements an EMF model item that holds an unsettable index setting of type DefaultTextIndexType
 * and an unsettable, contained list of ContentType objects. The index keeps its value in a field
 * and records whether it was explicitly set in a bit of ALL_FLAGS. The list is built on first
 * access and tracks its own set state. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract EOFFSET_CORRECTION from the incoming feature ID, dispatch to the typed accessors, and
 * pass any other ID to SimpleItemImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ContentType;
import com.ibm.team.jfs.resource.internal.DefaultTextDescription;
import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.DefaultTextIndexType;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class DefaultTextDescriptionImpl extends SimpleItemImpl implements DefaultTextDescription
{
	/**
	 * Holds one "explicitly set" bit per feature; in this class only bit 11 (value 2048,
	 * INDEX_ESETFLAG) is read or written.
	 */
	protected int ALL_FLAGS = 0;


	protected DefaultTextDescriptionImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.DEFAULT_TEXT_DESCRIPTION;
	}
	

	/**
	 * NONE_LITERAL is the initial value, the value unsetIndex restores, and the value stored when
	 * setIndex is given null.
	 */
	protected static final DefaultTextIndexType INDEX_EDEFAULT = DefaultTextIndexType.NONE_LITERAL;

	protected DefaultTextIndexType index = INDEX_EDEFAULT;

	protected static final int INDEX_ESETFLAG = 1 << 11;

	public DefaultTextIndexType getIndex() {
		return index;
	}

	public void setIndex(DefaultTextIndexType newIndex) {
		DefaultTextIndexType oldIndex = index;
		// Null is turned into the default, but the flag is still raised below, so after
		// setIndex(null) isSetIndex is true while getIndex returns NONE_LITERAL.
		index = newIndex == null ? INDEX_EDEFAULT : newIndex;
		// Read before the OR on the next line so the notification can say whether this call
		// changed the set state; its last argument is true only when the index was unset
		// beforehand. A notice is sent even if the value did not change.
		boolean oldIndexESet = (ALL_FLAGS & INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX, oldIndex, index, !oldIndexESet));
	}

	public void unsetIndex() {
		DefaultTextIndexType oldIndex = index;
		// Captured before the flag is cleared: the UNSET notification reports a set-state change
		// only when the index had been set, and unsetting an already unset index still notifies.
		boolean oldIndexESet = (ALL_FLAGS & INDEX_ESETFLAG) != 0;
		index = INDEX_EDEFAULT;
		ALL_FLAGS &= ~INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX, oldIndex, INDEX_EDEFAULT, oldIndexESet));
	}

	public boolean isSetIndex() {
		if ((ALL_FLAGS & INDEX_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Null until getForTypes first runs; isSetForTypes and unsetForTypes treat null as empty and
	 * not set.
	 */
	protected EList forTypes;

	public List getForTypes() {
		if (forTypes == null) {
			// A containment list: adding a ContentType makes this object its container, and the
			// Unsettable variant keeps the set state used by unsetForTypes and isSetForTypes.
			forTypes = new EObjectContainmentEList.Unsettable(ContentType.class, this, EOFFSET_CORRECTION + ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES);
		}
		return forTypes;
	}

	public void unsetForTypes() {
		// Does nothing when the list was never created, since there is nothing to clear or mark
		// unset.
		if (forTypes != null) ((InternalEList.Unsettable)forTypes).unset();
	}

	public boolean isSetForTypes() {
		if (forTypes != null) return ((InternalEList.Unsettable)forTypes).isSet();
		return false;
	}


	/**
	 * EMF calls this when a contained ContentType is detached from this object by the other end;
	 * basicRemove drops it from the list without another inverse call and adds its notification to
	 * msgs.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES:
				return ((InternalEList)getForTypes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}


	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX:
				return getIndex();
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES:
				return getForTypes();
		}
		return super.eGet(featureID, resolve, coreType);
	}


	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX:
				setIndex((DefaultTextIndexType)newValue);
				return;
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES:
				// Replaces the whole contents; newValue must be a Collection, or a
				// ClassCastException is thrown after the old contents were already cleared.
				getForTypes().clear();
				getForTypes().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}


	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX:
				unsetIndex();
				return;
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES:
				unsetForTypes();
				return;
		}
		super.eUnset(featureID);
	}


	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX:
				return isSetIndex();
			case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES:
				return isSetForTypes();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface maps to none of this class's features, so any ID asked for it gets
		// -1.
		if (baseClass == DefaultTextDescriptionHandle.class) return -1;
		if (baseClass == DefaultTextDescription.class) {
			// Translates the interface's feature numbering to this class's; IDs not listed here
			// give -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX: return EOFFSET_CORRECTION + ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX;
				case ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES: return EOFFSET_CORRECTION + ResourcePackage.DEFAULT_TEXT_DESCRIPTION__FOR_TYPES;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Shift between the feature ID the EClass reports and the package constant; for example, if
	 * the class reports index as 14 while the constant is 11, the correction is 3 and an incoming
	 * 14 lands on case 11.
	 */
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.DEFAULT_TEXT_DESCRIPTION.getFeatureID(ResourcePackage.Literals.DEFAULT_TEXT_DESCRIPTION__INDEX) - ResourcePackage.DEFAULT_TEXT_DESCRIPTION__INDEX;


	public String toString() {
		// An unresolved proxy shows only the base text.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (index: ");
		// Uses the flag, not the value, so an explicit NONE_LITERAL is printed while a never-set
		// index prints "<unset>".
		if ((ALL_FLAGS & INDEX_ESETFLAG) != 0) result.append(index); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
