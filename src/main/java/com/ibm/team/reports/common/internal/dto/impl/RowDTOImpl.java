package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Row DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.RowDTOImpl#getValues <em>Values</em>}</li>
 * </ul>
 * </p>
 */
public class RowDTOImpl extends EObjectImpl implements RowDTO {
	/**
	 * Bit field for the boolean and "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getValues() <em>Values</em>}' containment reference list.
	 * @see #getValues()
	 */
	protected EList values;

	/**
	 * constructor
	 */
	protected RowDTOImpl() {
		super();
	}

	/**
	 * returns static EClass object for this class
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ROW_DTO;
	}

	public List getValues() {
		// The list is created on first access. Feature ID 0 ties it to the case 0 branch of
		// eInverseRemove.
		if (values == null) {
			values = new EObjectContainmentEList.Unsettable(ValueDTO.class, this, 0);
		}
		return values;
	}

	public void unsetValues() {
		// If the list was never created it is already unset, so no list is created just to unset
		// it.
		if (values != null) ((InternalEList.Unsettable)values).unset();
	}

	public boolean isSetValues() {
		// A list that was never created counts as unset, and calling isSetValues never creates
		// one.
		if (values != null && ((InternalEList.Unsettable)values).isSet()) {
			return true;
		}
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// A contained value that moves to another container is dropped from the list here
				// without calling back into it.
				return ((InternalEList)getValues()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0: {
				// The existing values are cleared before the new collection is added. The added
				// values become contained by this row.
				getValues().clear();
				getValues().addAll((Collection)newValue);
				return;
			}
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetValues();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetValues();
		}
		return super.eIsSet(featureID);
	}

} //RowDTOImpl
