/*
 * Holds the search criteria for change sets in plain fields. Each setter stores the new value and
 * raises an EMF SET notification when listeners want one. The reflective eGet, eSet, eUnset and
 * eIsSet map feature ids onto those same accessors and pass unknown ids to the superclass. matches
 * tests one change set against the criteria in a fixed order: first the change type and null
 * guard, then author, component, date window and source id, and last a scan over its changes for
 * item and change kind. matches never reads name, context, suspendedBy, oldestFirst or
 * searchIntermediatesForItem; context is read only by getWorkspace and getBaseline.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ChangeSetSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 * The change type starts at -1, which matches every kind of change.
 */
public class ChangeSetSearchCriteriaImpl extends VirtualImpl implements ChangeSetSearchCriteria {
	/**
	 * -1 is the default and means no change-type filter: matches skips the kind test for it, and
	 * eIsSet and eUnset treat it as the unset value.
	 */
	protected static final int CHANGE_TYPE_EDEFAULT = -1;
	protected IContributorHandle author = null;
	protected IComponentHandle component = null;
	protected IContextHandle context = null;
	protected IVersionableHandle item = null;
	protected String name = null;
	/**
	 * Used as a bit mask against each change's kind; 0 shares no bit with any kind, so matches
	 * rejects everything while it is 0.
	 */
	protected int changeType = CHANGE_TYPE_EDEFAULT;
	protected Timestamp modifiedAfter = null;
	protected Timestamp modifiedBefore = null;
	protected IContributorHandle suspendedBy = null;
	protected boolean oldestFirst = false;
	protected boolean searchIntermediatesForItem = false;
	protected UUID sourceId = null;

	/**
	 * Protected, so only subclasses and classes in this package can create instances directly.
	 */
	protected ChangeSetSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Supplies the metamodel class whose feature ids the reflective methods below switch on.
		return ScmDtoPackage.Literals.CHANGE_SET_SEARCH_CRITERIA;
	}

	public IContributorHandle getAuthor() {
		return author;
	}

	public void setAuthor(IContributorHandle newValue) {
		// The old value is captured before assignment so the notification carries both values. A
		// notification is sent even when the new value equals the old one; every setter in this
		// class follows this pattern.
		IContributorHandle old = author;
		author = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__AUTHOR, old, author));
	}

	public IComponentHandle getComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newValue) {
		IComponentHandle old = component;
		component = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__COMPONENT, old, component));
	}

	public IContextHandle getContext() {
		return context;
	}

	public void setContext(IContextHandle newValue) {
		IContextHandle old = context;
		context = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CONTEXT, old, context));
	}

	public IVersionableHandle getItem() {
		return item;
	}

	public void setItem(IVersionableHandle newValue) {
		IVersionableHandle old = item;
		item = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__ITEM, old, item));
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__NAME, old, name));
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int newValue) {
		int old = changeType;
		changeType = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE, old, changeType));
	}

	public Timestamp getModifiedAfter() {
		return modifiedAfter;
	}

	public void setModifiedAfter(Timestamp newValue) {
		Timestamp old = modifiedAfter;
		modifiedAfter = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER, old, modifiedAfter));
	}

	public Timestamp getModifiedBefore() {
		return modifiedBefore;
	}

	public void setModifiedBefore(Timestamp newValue) {
		Timestamp old = modifiedBefore;
		modifiedBefore = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE, old, modifiedBefore));
	}

	public IContributorHandle getSuspendedBy() {
		return suspendedBy;
	}

	public void setSuspendedBy(IContributorHandle newValue) {
		IContributorHandle old = suspendedBy;
		suspendedBy = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY, old, suspendedBy));
	}

	public boolean isOldestFirst() {
		return oldestFirst;
	}

	public void setOldestFirst(boolean newValue) {
		boolean old = oldestFirst;
		oldestFirst = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST, old, oldestFirst));
	}

	public boolean getSearchIntermediatesForItem() {
		return searchIntermediatesForItem;
	}

	public void setSearchIntermediatesForItem(boolean newValue) {
		boolean old = searchIntermediatesForItem;
		searchIntermediatesForItem = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM, old, searchIntermediatesForItem));
	}

	public UUID getSourceId() {
		return sourceId;
	}

	public void setSourceId(UUID newValue) {
		UUID old = sourceId;
		sourceId = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID, old, sourceId));
	}

	public IWorkspaceHandle getWorkspace() {
		// Returns null when context is null or is not a workspace handle; getBaseline works the
		// same way for baselines.
		return context instanceof IWorkspaceHandle ? (IWorkspaceHandle) context : null;
	}

	public IBaselineHandle getBaseline() {
		return context instanceof IBaselineHandle ? (IBaselineHandle) context : null;
	}

	public boolean matches(IChangeSet changeSet) {
		// A changeType of 0 can never match a kind bit, so it is rejected up front instead of
		// scanning the changes.
		if (changeSet == null || changeType == 0)
			return false;
		// Author and component are compared by item id through sameItemId, not by object identity.
		if (author != null && !author.sameItemId(changeSet.getAuthor()))
			return false;
		if (component != null && !component.sameItemId(changeSet.getComponent()))
			return false;
		// The window is exclusive at both ends: with after = 1000 and before = 2000, times 1000
		// and 2000 fail and 1500 passes. A change set without a last change date fails only when
		// at least one bound is given.
		if (modifiedAfter != null || modifiedBefore != null) {
			if (changeSet.getLastChangeDate() == null)
				return false;
			long time = changeSet.getLastChangeDate().getTime();
			if (modifiedAfter != null && time <= modifiedAfter.getTime())
				return false;
			if (modifiedBefore != null && time >= modifiedBefore.getTime())
				return false;
		}
		// The source id is compared with the item id of the change set's original. A change set
		// with no original fails whenever a source id is given.
		if (sourceId != null) {
			IChangeSetHandle original = changeSet.getOriginalChangeSet();
			if (original == null || !sourceId.equals(original.getItemId()))
				return false;
		}
		if (item != null || changeType != CHANGE_TYPE_EDEFAULT) {
			// Some change (to the item, when one is given) must be of one of the kinds asked for.
			boolean found = false;
			// Stops at the first change that passes both tests. A change set with no changes fails
			// whenever an item or change type is given.
			for (IChange change : changeSet.changes()) {
				if (item != null && !item.sameItemId(change.item()))
					continue;
				// Any shared bit is enough: with changeType 6 and a change kind of 2, 2 & 6 = 2,
				// so the change counts; with kind 1, 1 & 6 = 0, so it is skipped.
				if (changeType != CHANGE_TYPE_EDEFAULT && (change.kind() & changeType) == 0)
					continue;
				found = true;
				break;
			}
			if (!found)
				return false;
		}
		return true;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__AUTHOR:
			return getAuthor();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__COMPONENT:
			return getComponent();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CONTEXT:
			return getContext();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__ITEM:
			return getItem();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__NAME:
			return getName();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE:
			// Primitive features are boxed so they can be returned as Object.
			return Integer.valueOf(getChangeType());
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER:
			return getModifiedAfter();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE:
			return getModifiedBefore();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY:
			return getSuspendedBy();
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			return Boolean.valueOf(isOldestFirst());
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM:
			return Boolean.valueOf(getSearchIntermediatesForItem());
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID:
			return getSourceId();
		}
		// Ids not declared by this class go to the inherited features.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__AUTHOR:
			setAuthor((IContributorHandle) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__COMPONENT:
			setComponent((IComponentHandle) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CONTEXT:
			setContext((IContextHandle) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__ITEM:
			setItem((IVersionableHandle) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__NAME:
			setName((String) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE:
			// newValue must be a non-null Integer here, and a non-null Boolean for the two flag
			// cases; unboxing null throws NullPointerException.
			setChangeType(((Integer) newValue).intValue());
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER:
			setModifiedAfter((Timestamp) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE:
			setModifiedBefore((Timestamp) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY:
			setSuspendedBy((IContributorHandle) newValue);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			setOldestFirst(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM:
			setSearchIntermediatesForItem(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID:
			setSourceId((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case goes through the setter, so unsetting notifies listeners just like setting
		// does.
		switch (featureID) {
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__AUTHOR:
			setAuthor(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__COMPONENT:
			setComponent(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CONTEXT:
			setContext(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__ITEM:
			setItem(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__NAME:
			setName(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE:
			// Restores -1, the no-filter value, instead of 0, which would make matches reject
			// every change set.
			setChangeType(CHANGE_TYPE_EDEFAULT);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER:
			setModifiedAfter(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE:
			setModifiedBefore(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY:
			setSuspendedBy(null);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			setOldestFirst(false);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM:
			setSearchIntermediatesForItem(false);
			return;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID:
			setSourceId(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__AUTHOR:
			return author != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__COMPONENT:
			return component != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CONTEXT:
			return context != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__ITEM:
			return item != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__NAME:
			return name != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE:
			return changeType != CHANGE_TYPE_EDEFAULT;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER:
			return modifiedAfter != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE:
			return modifiedBefore != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY:
			return suspendedBy != null;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			return oldestFirst != false;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM:
			return searchIntermediatesForItem != false;
		case ScmDtoPackage.CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID:
			return sourceId != null;
		}
		return super.eIsSet(featureID);
	}
}
