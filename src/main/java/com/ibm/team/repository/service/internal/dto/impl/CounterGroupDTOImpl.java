package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.CounterDTO;
import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Counter Group DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterGroupDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CounterGroupDTOImpl#getCounters <em>Counters</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */

public class CounterGroupDTOImpl extends EObjectImpl implements CounterGroupDTO {
	/**
	 * The bit flags recording which attributes have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the <em>Name</em> attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getCounters() <em>Counters</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCounters()
	 * @generated
	 * @ordered
	 */
	protected EList counters;

	protected CounterGroupDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COUNTER_GROUP_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.COUNTER_GROUP_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.COUNTER_GROUP_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public List getCounters() {
		if (counters == null) {
			counters = new EObjectResolvingEList.Unsettable(CounterDTO.class, this, DtoPackage.COUNTER_GROUP_DTO__COUNTERS);
		}
		return counters;
	}

	public void unsetCounters() {
		if (counters != null) ((InternalEList.Unsettable)counters).unset();
	}

	public boolean isSetCounters() {
		return counters != null && ((InternalEList.Unsettable)counters).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.COUNTER_GROUP_DTO__NAME:
				return getName();
			case DtoPackage.COUNTER_GROUP_DTO__COUNTERS:
				return getCounters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.COUNTER_GROUP_DTO__NAME:
				setName((String)newValue);
				return;
			case DtoPackage.COUNTER_GROUP_DTO__COUNTERS:
				getCounters().clear();
				getCounters().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTER_GROUP_DTO__NAME:
				unsetName();
				return;
			case DtoPackage.COUNTER_GROUP_DTO__COUNTERS:
				unsetCounters();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTER_GROUP_DTO__NAME:
				return isSetName();
			case DtoPackage.COUNTER_GROUP_DTO__COUNTERS:
				return isSetCounters();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CounterGroupDTOImpl
