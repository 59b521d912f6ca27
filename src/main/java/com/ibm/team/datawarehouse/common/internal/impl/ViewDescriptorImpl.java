package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.ViewDescriptor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>View Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.ViewDescriptorImpl#getSelect <em>Select</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ViewDescriptorImpl extends TableDescriptorImpl implements ViewDescriptor {
	/**
	 * The default value of the '{@link #getSelect() <em>Select</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSelect()
	 * @generated
	 * @ordered
	 */
	protected static final String SELECT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSelect() <em>Select</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSelect()
	 * @generated
	 * @ordered
	 */
	protected String select = SELECT_EDEFAULT;

	/**
	 * This is true if the Select attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SELECT_ESETFLAG = 1 << 8;

	protected ViewDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.VIEW_DESCRIPTOR;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String newSelect) {
		String oldSelect = select;
		select = newSelect;
		boolean oldSelectESet = (ALL_FLAGS & SELECT_ESETFLAG) != 0;
		ALL_FLAGS |= SELECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldSelect, select, !oldSelectESet));
	}

	public void unsetSelect() {
		String oldSelect = select;
		boolean oldSelectESet = (ALL_FLAGS & SELECT_ESETFLAG) != 0;
		select = SELECT_EDEFAULT;
		ALL_FLAGS &= ~SELECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldSelect, SELECT_EDEFAULT, oldSelectESet));
	}

	public boolean isSetSelect() {
		return (ALL_FLAGS & SELECT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 10:
				return getSelect();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 10:
				setSelect((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 10:
				unsetSelect();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 10:
				return isSetSelect();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (select: ");
		if ((ALL_FLAGS & SELECT_ESETFLAG) != 0) result.append(select); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ViewDescriptorImpl
