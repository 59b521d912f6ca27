/*
 * Implements the Implicit Archive model object on EMF, with one reference to the archived item and
 * a list of implicitly archived items, both item handles. The typed getters and setters hold the
 * data and send EMF notifications. eGet, eSet, eUnset and eIsSet pass reflective calls to them by
 * feature ID, after taking EOFFSET_CORRECTION off that ID. A bit of ALL_FLAGS holds the set state
 * of the single reference, while the list keeps its own set state.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchiveHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The model object Implicit Archive: the item that was archived (archivedItem, feature 17) and
 * the items archived along with it (implicitlyArchivedItems, feature 18), both item handles of
 * any type.
 */
public class ImplicitArchiveImpl extends SimpleItemImpl implements ImplicitArchive {
	/**
	 * The isSet flags of the single-valued features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The archived item.
	 */
	protected IItemHandle archivedItem;

	/**
	 * Whether the Archived Item reference has been set.
	 */
	protected static final int ARCHIVED_ITEM_ESETFLAG = 1 << 11;

	/**
	 * The items archived implicitly with the archived item.
	 */
	protected EList implicitlyArchivedItems;

	/**
	 * The offset of this class's own feature IDs from 17, for the reflective methods.
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.IMPLICIT_ARCHIVE.getFeatureID(VvcmodelPackage.Literals.IMPLICIT_ARCHIVE__ARCHIVED_ITEM) - 17;

	protected ImplicitArchiveImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.IMPLICIT_ARCHIVE;
	}

	public IItemHandle getArchivedItem() {
		// A proxy handle is resolved when it is read, and the resolved object replaces the field,
		// so later reads return it directly. Listeners are told RESOLVE only when resolution gave
		// a different object.
		if (archivedItem != null && ((EObject)archivedItem).eIsProxy()) {
			InternalEObject oldArchivedItem = (InternalEObject)archivedItem;
			archivedItem = (IItemHandle)eResolveProxy(oldArchivedItem);
			if (archivedItem != oldArchivedItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldArchivedItem, archivedItem));
			}
		}
		return archivedItem;
	}

	/**
	 * Returns the field as it is, without resolving a proxy; eGet uses this when resolve is false.
	 */
	public IItemHandle basicGetArchivedItem() {
		return archivedItem;
	}

	public void setArchivedItem(IItemHandle newArchivedItem) {
		IItemHandle oldArchivedItem = archivedItem;
		archivedItem = newArchivedItem;
		// The flag is read before it is set, so the SET notification can tell whether the feature
		// was unset until now.
		boolean oldArchivedItemESet = (ALL_FLAGS & ARCHIVED_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldArchivedItem, archivedItem, !oldArchivedItemESet));
		}
	}

	public void unsetArchivedItem() {
		IItemHandle oldArchivedItem = archivedItem;
		// The set state is taken before it is cleared, and the UNSET notification carries it as
		// the old set state.
		boolean oldArchivedItemESet = (ALL_FLAGS & ARCHIVED_ITEM_ESETFLAG) != 0;
		archivedItem = null;
		ALL_FLAGS &= ~ARCHIVED_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldArchivedItem, null, oldArchivedItemESet));
		}
	}

	public boolean isSetArchivedItem() {
		return (ALL_FLAGS & ARCHIVED_ITEM_ESETFLAG) != 0;
	}

	public List getImplicitlyArchivedItems() {
		// The list is made on its first read. So unsetImplicitlyArchivedItems and
		// isSetImplicitlyArchivedItems allow a null field, and a list never read counts as not
		// set.
		if (implicitlyArchivedItems == null) {
			implicitlyArchivedItems = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 18 + EOFFSET_CORRECTION);
		}
		return implicitlyArchivedItems;
	}

	public void unsetImplicitlyArchivedItems() {
		if (implicitlyArchivedItems != null) ((InternalEList.Unsettable)implicitlyArchivedItems).unset();
	}

	public boolean isSetImplicitlyArchivedItems() {
		return implicitlyArchivedItems != null && ((InternalEList.Unsettable)implicitlyArchivedItems).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION maps the incoming ID back to 17 or 18. For example, with
		// a correction of 3, ID 21 becomes 18 and the list is returned. Other IDs go to the
		// superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				if (resolve) return getArchivedItem();
				return basicGetArchivedItem();
			case 18:
				return getImplicitlyArchivedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setArchivedItem((IItemHandle)newValue);
				return;
			// The list is cleared and then filled from newValue, which must be a Collection; the
			// list object itself stays the same.
			case 18:
				getImplicitlyArchivedItems().clear();
				getImplicitlyArchivedItems().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetArchivedItem();
				return;
			case 18:
				unsetImplicitlyArchivedItems();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetArchivedItem();
			case 18:
				return isSetImplicitlyArchivedItems();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// For the handle interface the answer is -1, so no feature maps there. For ImplicitArchive
		// the two feature IDs map to themselves, with the correction applied.
		if (baseClass == ImplicitArchiveHandle.class) {
			return -1;
		}
		if (baseClass == ImplicitArchive.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} // ImplicitArchiveImpl
