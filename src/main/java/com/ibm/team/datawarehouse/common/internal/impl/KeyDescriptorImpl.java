package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.KeyDescriptor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Key Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.KeyDescriptorImpl#getField <em>Field</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class KeyDescriptorImpl extends NamedDescriptorImpl implements KeyDescriptor {
	/**
	 * The cached value of the '{@link #getField() <em>Field</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getField()
	 * @generated
	 * @ordered
	 */
	protected IFieldDescriptor field;

	/**
	 * The flag representing whether the Field reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int FIELD_ESETFLAG = 1 << 3;

	protected KeyDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.KEY_DESCRIPTOR;
	}

	public IFieldDescriptor getField() {
		if (field != null && ((EObject)field).eIsProxy()) {
			InternalEObject oldField = (InternalEObject)field;
			field = (IFieldDescriptor)eResolveProxy(oldField);
			if (field != oldField) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldField, field));
			}
		}
		return field;
	}

	public IFieldDescriptor basicGetField() {
		return field;
	}

	public void setField(IFieldDescriptor newField) {
		IFieldDescriptor oldField = field;
		field = newField;
		boolean oldFieldESet = (ALL_FLAGS & FIELD_ESETFLAG) != 0;
		ALL_FLAGS |= FIELD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldField, field, !oldFieldESet));
	}

	public void unsetField() {
		IFieldDescriptor oldField = field;
		boolean oldFieldESet = (ALL_FLAGS & FIELD_ESETFLAG) != 0;
		field = null;
		ALL_FLAGS &= ~FIELD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldField, null, oldFieldESet));
	}

	public boolean isSetField() {
		return (ALL_FLAGS & FIELD_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				if (resolve) return getField();
				return basicGetField();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setField((IFieldDescriptor)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				unsetField();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return isSetField();
		}
		return super.eIsSet(featureID);
	}


	public IFieldDescriptor getFieldDescriptor() {
		return getField();
	}

	public void setFieldDescriptor(IFieldDescriptor field) {
		setField(field);
	}

} //KeyDescriptorImpl
