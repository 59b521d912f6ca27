/*
 * An EMF model object for a viewlet category. It holds four string attributes, and each has a bit
 * in ALL_FLAGS that records whether it was explicitly set. It also holds two containment lists:
 * viewlet entries, and nested categories of its own type. Each typed setter and unsetter updates
 * the field and its bit, then sends a SET or UNSET notification if listeners need one. The
 * reflective eGet, eSet, eUnset and eIsSet map feature IDs 0 to 5 onto those typed accessors, and
 * pass any other ID to the superclass.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ViewletCategoryDTOImpl extends EObjectImpl implements
		ViewletCategoryDTO {
	
	/**
	 * Bits 0 to 3 record whether name, id, parentCategory and description were explicitly set.
	 * This separates "unset" from "set to the default": setName(null) sets bit 0 even though the
	 * value still equals NAME_EDEFAULT.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 1;

	protected static final String PARENT_CATEGORY_EDEFAULT = null;

	protected String parentCategory = PARENT_CATEGORY_EDEFAULT;

	protected static final int PARENT_CATEGORY_ESETFLAG = 1 << 2;

	/**
	 * Unlike the other attributes, description defaults to the empty string rather than null, so
	 * unsetDescription restores "".
	 */
	protected static final String DESCRIPTION_EDEFAULT = "";

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 1 << 3;

	protected EList viewletEntries;

	protected EList viewletCategories;

	protected ViewletCategoryDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.VIEWLET_CATEGORY_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The flag is read before the OR below so the notification can report whether the set
		// state changed. The last argument is true only when the attribute was previously unset.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// The notification is only built when the object has listeners that require it, so
		// untracked objects pay nothing.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldName, name,
					!oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		// The old flag is captured before it is cleared; the UNSET notification reports a state
		// change only if the attribute had been set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		// Clears just bit 0 with the complement mask and leaves the other attributes' bits
		// untouched.
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0, oldName,
					NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldId, id,
					!oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		// The order matches unsetName: capture the old value and flag, restore the default, clear
		// bit 1, then notify.
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldId, ID_EDEFAULT,
					oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getParentCategory() {
		return parentCategory;
	}

	public void setParentCategory(String newParentCategory) {
		String oldParentCategory = parentCategory;
		parentCategory = newParentCategory;
		// Same pattern as setName, using bit 2 and feature ID 2.
		boolean oldParentCategoryESet = (ALL_FLAGS & PARENT_CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2,
					oldParentCategory, parentCategory, !oldParentCategoryESet));
	}

	public void unsetParentCategory() {
		String oldParentCategory = parentCategory;
		boolean oldParentCategoryESet = (ALL_FLAGS & PARENT_CATEGORY_ESETFLAG) != 0;
		parentCategory = PARENT_CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~PARENT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2,
					oldParentCategory, PARENT_CATEGORY_EDEFAULT,
					oldParentCategoryESet));
	}

	public boolean isSetParentCategory() {
		return (ALL_FLAGS & PARENT_CATEGORY_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		// Same pattern as setName, using bit 3 and feature ID 3.
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3,
					oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3,
					oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public List getViewletEntries() {
		if (viewletEntries == null) {
			// The list is created lazily on first access, bound to feature ID 4. Because it is a
			// containment list, adding an entry makes this category its container and moves it out
			// of any earlier container.
			viewletEntries = new EObjectContainmentEList.Unsettable(
					ViewletEntryDTO.class, this,
					4);
		}
		return viewletEntries;
	}

	public void unsetViewletEntries() {
		// If the list was never created, there is nothing to unset, and isSetViewletEntries
		// already reports false.
		if (viewletEntries != null)
			((InternalEList.Unsettable) viewletEntries).unset();
	}

	public boolean isSetViewletEntries() {
		// A list that was never created counts as not set, and this check does not create one.
		return viewletEntries != null
				&& ((InternalEList.Unsettable) viewletEntries).isSet();
	}

	public List getViewletCategories() {
		if (viewletCategories == null) {
			// Nested categories use the same class, so categories form a tree through this
			// containment list with feature ID 5.
			viewletCategories = new EObjectContainmentEList.Unsettable(
					ViewletCategoryDTO.class, this,
					5);
		}
		return viewletCategories;
	}

	public void unsetViewletCategories() {
		if (viewletCategories != null)
			((InternalEList.Unsettable) viewletCategories).unset();
	}

	public boolean isSetViewletCategories() {
		return viewletCategories != null
				&& ((InternalEList.Unsettable) viewletCategories).isSet();
	}

	// Feature IDs: 0 name, 1 id, 2 parentCategory, 3 description,
	// 4 viewletEntries, 5 viewletCategories
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		// EMF calls this when a contained object is detached from this container. basicRemove
		// takes it out of the matching list without triggering the inverse update a second time.
		switch (featureID) {
		case 4:
			return ((InternalEList) getViewletEntries()).basicRemove(otherEnd,
					msgs);
		case 5:
			return ((InternalEList) getViewletCategories()).basicRemove(otherEnd,
					msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getName();
		case 1:
			return getId();
		case 2:
			return getParentCategory();
		case 3:
			return getDescription();
		case 4:
			return getViewletEntries();
		case 5:
			return getViewletCategories();
		}
		// Feature IDs outside 0 to 5 fall through to the inherited handling.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setName((String) newValue);
			return;
		case 1:
			setId((String) newValue);
			return;
		case 2:
			setParentCategory((String) newValue);
			return;
		case 3:
			setDescription((String) newValue);
			return;
		case 4:
			// Assigning a list feature replaces its contents: the current elements are cleared,
			// then every element of newValue, which must be a Collection, is added.
			getViewletEntries().clear();
			getViewletEntries().addAll((Collection) newValue);
			return;
		case 5:
			getViewletCategories().clear();
			getViewletCategories().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetName();
			return;
		case 1:
			unsetId();
			return;
		case 2:
			unsetParentCategory();
			return;
		case 3:
			unsetDescription();
			return;
		case 4:
			// List features are unset through the lazily created list; if that list does not
			// exist, nothing happens.
			unsetViewletEntries();
			return;
		case 5:
			unsetViewletCategories();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * This reports the explicit set state from the flags or the unsettable lists, not whether a
	 * value differs from its default.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetName();
		case 1:
			return isSetId();
		case 2:
			return isSetParentCategory();
		case 3:
			return isSetDescription();
		case 4:
			return isSetViewletEntries();
		case 5:
			return isSetViewletCategories();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the inherited form, because its attribute fields are not meaningful.
		if (eIsProxy())
			return super.toString();

		// Only the four attributes are printed, and "<unset>" appears where a flag bit is clear.
		// For example, after only setName("x") the suffix is " (name: x, id: <unset>,
		// parentCategory: <unset>, description: <unset>)". The two lists are never included.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", parentCategory: ");
		if ((ALL_FLAGS & PARENT_CATEGORY_ESETFLAG) != 0)
			result.append(parentCategory);
		else
			result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
