/*
 * Holds one contained EObject, the item state that an export entry carries. setItem keeps
 * containment consistent on both sides: it detaches the old item, attaches the new one to this
 * entry, then stores it. It collects all resulting notifications in one chain and dispatches them
 * together. basicSetItem only stores the value and queues a notification; the inverse path from
 * the item back to this entry uses it. The reflective methods route the item feature id to these
 * methods and pass every other id to the superclass.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An entry of an export, which contains the item state it carries.
 */
public class ExportedItemImpl extends EObjectImpl implements ExportedItem {

	/**
	 * Null until set; eIsSet treats null as not set.
	 */
	protected EObject item;

	protected ExportedItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExportPackage.Literals.EXPORTED_ITEM;
	}

	@Override
	public EObject getItem() {
		return item;
	}

	/**
	 * Leaves the containers of the old and new items untouched. Callers that need containment kept
	 * consistent go through setItem.
	 */
	public NotificationChain basicSetItem(EObject newItem, NotificationChain msgs) {
		EObject oldItem = item;
		item = newItem;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExportPackage.EXPORTED_ITEM__ITEM, oldItem, newItem);
			// Starts the chain with this notification when none was passed in; otherwise it
			// appends, so the caller can dispatch everything at once.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setItem(EObject newItem) {
		// A new item is taken out of its former container and contained here.
		if (newItem != item) {
			NotificationChain msgs = null;
			if (item != null)
				msgs = ((InternalEObject) item).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExportPackage.EXPORTED_ITEM__ITEM, null, msgs);
			if (newItem != null)
				msgs = ((InternalEObject) newItem).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExportPackage.EXPORTED_ITEM__ITEM, null, msgs);
			msgs = basicSetItem(newItem, msgs);
			// Dispatched only when something was queued, which happens only when adapters listen
			// on one of the objects involved.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.EXPORTED_ITEM__ITEM, newItem, newItem));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ExportPackage.EXPORTED_ITEM__ITEM:
				// Reached when the item moves into another container. The item is dropped here
				// through basicSetItem, without calling back into the item.
				return basicSetItem(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExportPackage.EXPORTED_ITEM__ITEM:
				return getItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExportPackage.EXPORTED_ITEM__ITEM:
				setItem((EObject) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExportPackage.EXPORTED_ITEM__ITEM:
				// Unsetting goes through setItem, so the item also stops having this entry as its
				// container.
				setItem((EObject) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExportPackage.EXPORTED_ITEM__ITEM:
				return item != null;
		}
		return super.eIsSet(featureID);
	}
}
