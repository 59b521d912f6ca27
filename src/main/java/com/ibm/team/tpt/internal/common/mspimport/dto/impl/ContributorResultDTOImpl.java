/*
 * Holds a count and a list of contributor records as an EMF object, and each part can be set,
 * unset and queried for its set state. The count keeps its set mark in bit 0 of ALL_FLAGS, while
 * the list is created on first access and tracks its own set state. The reflective methods map
 * feature ID 0 to the count and 1 to the list, and other IDs go to the inherited handling.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ContributorResultDTOImpl extends EObjectImpl implements ContributorResultDTO {
	
	protected ContributorResultDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MspimportPackage.Literals.CONTRIBUTOR_RESULT_DTO;
	}
	
	/**
	 * Only bit 0 is used, marking the count as set; a count set to 0 still counts as set, unlike
	 * the unset default of 0.
	 */
	protected int ALL_FLAGS = 0;

	protected static final int COUNT_EDEFAULT = 0;
	protected int count = COUNT_EDEFAULT;
	protected static final int COUNT_ESETFLAG = 1 << 0;

	/**
	 * Stays null until getElements first runs; null means the list was never touched and so reads
	 * as unset.
	 */
	protected EList elements;


	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int newCount) {
		int oldCount = count;
		count = newCount;
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldCount, count, !oldCountESet));
	}

	@Override
	public void unsetCount() {
		int oldCount = count;
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		count = COUNT_EDEFAULT;
		ALL_FLAGS &= ~COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldCount, COUNT_EDEFAULT, oldCountESet));
	}

	@Override
	public boolean isSetCount() {
		return (ALL_FLAGS & COUNT_ESETFLAG) != 0;
	}

	@Override
	public List getElements() {
		if (elements == null) {
			// The list holds ContributorDTO elements, is owned by this object under feature ID 1
			// for its notifications, and, being Unsettable, records whether it has been set.
			elements = new EObjectResolvingEList.Unsettable(ContributorDTO.class, this, 1);
		}
		return elements;
	}

	@Override
	public void unsetElements() {
		// Does nothing when the list was never created, which already reads as unset; otherwise
		// the list empties itself and drops its set mark.
		if (elements != null) ((InternalEList.Unsettable)elements).unset();
	}

	@Override
	public boolean isSetElements() {
		return elements != null && ((InternalEList.Unsettable)elements).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				// The int is boxed because eGet returns Object.
				return new Integer(getCount());
			case 1:
				return getElements();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setCount(((Integer)newValue).intValue());
				return;
			case 1:
				// Clearing before adding makes eSet replace the whole contents; newValue must be a
				// Collection.
				getElements().clear();
				getElements().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetCount();
				return;
			case 1:
				unsetElements();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetCount();
			case 1:
				return isSetElements();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (count: ");
		// The element list is left out of this text; only the count, or <unset>, is shown.
		if ((ALL_FLAGS & COUNT_ESETFLAG) != 0) result.append(count); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
