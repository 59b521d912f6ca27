/*
 * Keeps the published items in an EMF list that is made on first use and tracks its own set state,
 * and keeps the next-page descriptor in a field with a separate set flag beside it. The accessors
 * and the reflective eGet, eSet, eUnset and eIsSet all work through these two, so the descriptor
 * can be set to null and still count as set.
 */
package com.ibm.team.scm.trs.common.internal.rest.dto.impl;

import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * A page of the published items of the scm tracked resource set: the items (referred to, not
 * contained) and the descriptor of the next page. Both features can be unset.
 */
public class PublishedItemListDTOImpl extends EObjectImpl implements PublishedItemListDTO {

	/**
	 * Null until getPublishedItems first runs; the list is a resolving list, so reading an entry
	 * resolves a proxy entry.
	 */
	private EObjectResolvingEList.Unsettable<PublishedItemDTO> publishedItems;

	private String nextPageDescriptor;

	/**
	 * Needed beside the field because null is a legal set value: after setNextPageDescriptor(null)
	 * the field is null, yet the feature counts as set.
	 */
	private boolean nextPageDescriptorSet;

	protected PublishedItemListDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmTrsRestDtoPackage.Literals.PUBLISHED_ITEM_LIST_DTO;
	}

	public List getPublishedItems() {
		// The list is made on the first call, so any read through the getter or eGet creates it;
		// creating it does not mark the feature set.
		if (publishedItems == null) {
			publishedItems = new EObjectResolvingEList.Unsettable<PublishedItemDTO>(PublishedItemDTO.class, this,
					ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS);
		}
		return publishedItems;
	}

	public void unsetPublishedItems() {
		// With no list yet there is nothing to unset, and isSetPublishedItems already answers
		// false.
		if (publishedItems != null) {
			publishedItems.unset();
		}
	}

	public boolean isSetPublishedItems() {
		return publishedItems != null && publishedItems.isSet();
	}

	public String getNextPageDescriptor() {
		return nextPageDescriptor;
	}

	public void setNextPageDescriptor(String value) {
		String old = nextPageDescriptor;
		// Captured before the write, so the SET notification's set-change flag is true only on the
		// first set after an unset or on a new object.
		boolean wasSet = nextPageDescriptorSet;
		nextPageDescriptor = value;
		nextPageDescriptorSet = true;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR, old, value, !wasSet));
		}
	}

	public void unsetNextPageDescriptor() {
		String old = nextPageDescriptor;
		boolean wasSet = nextPageDescriptorSet;
		nextPageDescriptor = null;
		nextPageDescriptorSet = false;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR, old, null, wasSet));
		}
	}

	public boolean isSetNextPageDescriptor() {
		return nextPageDescriptorSet;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS:
				return getPublishedItems();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR:
				return getNextPageDescriptor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS:
				// Both getter calls return the same list; clearing first makes the new collection
				// replace the old entries instead of adding to them.
				getPublishedItems().clear();
				getPublishedItems().addAll((Collection<? extends PublishedItemDTO>) newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR:
				setNextPageDescriptor((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS:
				unsetPublishedItems();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR:
				unsetNextPageDescriptor();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS:
				return isSetPublishedItems();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR:
				return isSetNextPageDescriptor();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}
		// Only the descriptor is printed; the items are left out.
		return super.toString() + " (nextPageDescriptor: " + nextPageDescriptor + ')'; //$NON-NLS-1$
	}
}
