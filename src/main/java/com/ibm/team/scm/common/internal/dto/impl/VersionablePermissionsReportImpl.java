/*
 * Implements the permissions report data object as EMF features: a lazily created list of item
 * UUIDs, a flag for a report about inaccessible items, and a context provider object. Typed
 * getters and setters keep the state in fields. The reflective eGet, eSet, eUnset and eIsSet
 * methods dispatch on the feature ID to those same accessors, so both paths share one set of
 * fields and notifications. Changing the context goes through setContext, which updates the links
 * on both ends and then sends the collected notifications in one batch.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.PermissionContextProvider;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;
import com.ibm.team.scm.common.internal.dto.VersionablePermissionsReport;

/**
 * The VersionablePermissionsReport of the scm data transfer metamodel, with its features kept in
 * fields; it holds its read context.
 */
public class VersionablePermissionsReportImpl extends VirtualImpl implements VersionablePermissionsReport {
	/**
	 * Created on the first call to getItemsIds and null until then, which eIsSet treats as unset.
	 * The unique list drops a UUID that is already present, so adding the same ID twice leaves one
	 * entry.
	 */
	protected EList<UUID> itemsIds;

	/**
	 * Defaults to false, and eUnset restores this default.
	 */
	protected boolean reportOfInaccessible = false;

	protected PermissionContextProvider context = null;

	protected VersionablePermissionsReportImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.VERSIONABLE_PERMISSIONS_REPORT;
	}

	public List<UUID> getItemsIds() {
		if (itemsIds == null) {
			// The list is bound to this object and the items feature, so changes to it raise
			// notifications for that feature.
			itemsIds = new EDataTypeUniqueEList<UUID>(UUID.class, this, ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS);
		}
		return itemsIds;
	}

	public boolean isReportOfInaccessible() {
		return reportOfInaccessible;
	}

	public void setReportOfInaccessible(boolean newValue) {
		boolean old = reportOfInaccessible;
		reportOfInaccessible = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE, old, reportOfInaccessible));
	}

	public PermissionContextProvider getContext() {
		return context;
	}

	/**
	 * Only stores the value and appends a SET notification, creating the chain if msgs is null. It
	 * leaves the other end's link alone, so outside callers should use setContext.
	 */
	public NotificationChain basicSetContext(PermissionContextProvider newValue, NotificationChain msgs) {
		PermissionContextProvider old = context;
		context = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT, old, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContext(PermissionContextProvider newValue) {
		if (newValue != context) {
			NotificationChain msgs = null;
			// Detach the old context before attaching the new one. The offset feature ID,
			// EOPPOSITE_FEATURE_BASE minus this feature, follows the EMF convention for a
			// reference whose other end declares no opposite feature.
			if (context != null)
				msgs = ((InternalEObject) context).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT, null, msgs);
			msgs = basicSetContext(newValue, msgs);
			// Notifications from both ends and from the field change go out together, after the
			// state is consistent.
			if (msgs != null) msgs.dispatch();
		} else if (eNotificationRequired()) {
			// Setting the same object again still sends a SET notification with equal old and new
			// values.
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT, newValue, newValue));
		}
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT:
			// The other end is detaching itself, so only the field is cleared here.
			return basicSetContext(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS:
			return getItemsIds();
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE:
			return Boolean.valueOf(isReportOfInaccessible());
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT:
			return getContext();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS:
			// Replaces the whole list by clearing it and then adding every element. newValue must
			// be a collection of UUIDs, and any duplicates in it are dropped.
			getItemsIds().clear();
			getItemsIds().addAll((Collection<? extends UUID>) newValue);
			return;
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE:
			// newValue must be a non-null Boolean, because it is unboxed here.
			setReportOfInaccessible(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT:
			setContext((PermissionContextProvider) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS:
			getItemsIds().clear();
			return;
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE:
			setReportOfInaccessible(false);
			return;
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT:
			setContext(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS:
			// An empty list counts as unset, just like a list that was never created, for example
			// after eUnset clears it.
			return itemsIds != null && !itemsIds.isEmpty();
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE:
			// Because the default is false, the flag itself tells whether it differs from the
			// default.
			return reportOfInaccessible;
		case ScmDtoPackage.VERSIONABLE_PERMISSIONS_REPORT__CONTEXT:
			return context != null;
		}
		return super.eIsSet(featureID);
	}
}
