/*
 * Stores a category string and a list of references to WorkItemAttribute objects as an EMF object.
 * The category's set state lives in bit 1 of ALL_FLAGS, while the list tracks its own set state.
 * When listeners are attached, changes notify under feature ID 0 for the category and feature ID 1
 * for the list. The reflective eGet, eSet, eUnset and eIsSet route those two IDs to the typed
 * accessors and pass any others to EObjectImpl.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CustomAttributesImpl extends EObjectImpl implements CustomAttributes {
	/**
	 * Bit field holding the "is set" state of each attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * @see #getCategory()
	 */
	protected static final String CATEGORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * @see #getCategory()
	 */
	protected String category = CATEGORY_EDEFAULT;
	protected static final int CATEGORY_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getAttributes() <em>Attributes</em>}' reference list.
	 * @see #getAttributes()
	 */
	protected EList attributes;

	protected CustomAttributesImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return DtoPackage.Literals.CUSTOM_ATTRIBUTES;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String newCategory)
	{
		String oldCategory = category;
		category = newCategory;
		// The old set state is read before the bit is set. The notification therefore flags a
		// change of set state only on the first set after an unset, including a set to null.
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldCategory, category, !oldCategoryESet));
	}

	public void unsetCategory()
	{
		String oldCategory = category;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		// Restores the null default and clears bit 1. The UNSET notification is sent even when the
		// category was already unset.
		category = CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
	}

	public boolean isSetCategory()
	{
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	}

	public List getAttributes()
	{
		// The list is created on first access, so calling eGet on feature 1 creates it.
		// unsetAttributes and isSetAttributes test for null instead of calling this method, so
		// they never create the list.
		if (attributes == null)
		{
			attributes = new EObjectResolvingEList.Unsettable(WorkItemAttribute.class, this, 1);
		}
		return attributes;
	}

	public void unsetAttributes()
	{
		if (attributes != null) ((InternalEList.Unsettable)attributes).unset();
	}

	public boolean isSetAttributes()
	{
		if (attributes != null && ((InternalEList.Unsettable)attributes).isSet()) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getCategory();
			case 1:
				return getAttributes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				setCategory((String)newValue);
				return;
			case 1:
				// Replaces the list's content with the elements of newValue, in their iteration
				// order. newValue must be a Collection.
				getAttributes().clear();
				getAttributes().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetCategory();
				return;
			case 1:
				unsetAttributes();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetCategory();
			case 1:
				return isSetAttributes();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (category: ");
		// Only the category is printed, showing <unset> when bit 1 is clear. The attribute list is
		// not included.
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
