package com.ibm.team.repository.internal.tests.primitiveattributes.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Primitive Helper</b></em>'. <!--
 * end-user-doc --> <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveHelperImpl#getOptionalIntAttr <em>Optional Int Attr</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class PrimitiveHelperImpl extends HelperImpl implements PrimitiveHelper {
    /**
     * Bit field holding the set-state flags of the attributes.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected int ALL_FLAGS = 0;

	/**
     * The default value of the '{@link #getOptionalIntAttr() <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getOptionalIntAttr()
     * @generated
     * @ordered
     */
	protected static final int OPTIONAL_INT_ATTR_EDEFAULT = 1;

	/**
     * The cached value of the '{@link #getOptionalIntAttr() <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getOptionalIntAttr()
     * @generated
     * @ordered
     */
	protected int optionalIntAttr = OPTIONAL_INT_ATTR_EDEFAULT;

	/**
     * The flag representing whether the Optional Int Attr attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int OPTIONAL_INT_ATTR_ESETFLAG = 2;

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	private static final int EOFFSET_CORRECTION = PrimitiveattributesPackage.Literals.PRIMITIVE_HELPER.getFeatureID(PrimitiveattributesPackage.Literals.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR) - 1;

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	protected PrimitiveHelperImpl()
    {
		super();
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    protected EClass eStaticClass()
    {
		return PrimitiveattributesPackage.Literals.PRIMITIVE_HELPER;
	}

	/**
     * Returns the value of the '<em><b>Optional Int Attr</b></em>' attribute.
     * The default value is <code>"1"</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Optional Int Attr</em>' attribute.
     * @see #isSetOptionalIntAttr()
     * @see #unsetOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveHelper_OptionalIntAttr()
     * @generated
     */
	public int getOptionalIntAttr() {
		return optionalIntAttr;
	}

	/**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param newOptionalIntAttr the new value of the '<em>Optional Int Attr</em>' attribute.
     * @see #isSetOptionalIntAttr()
     * @see #unsetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @generated
     */
	public void setOptionalIntAttr(int newOptionalIntAttr) {
		int oldOptionalIntAttr = optionalIntAttr;
		optionalIntAttr = newOptionalIntAttr;
		boolean oldOptionalIntAttrESet = (ALL_FLAGS & OPTIONAL_INT_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= OPTIONAL_INT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR + EOFFSET_CORRECTION, oldOptionalIntAttr, optionalIntAttr, !oldOptionalIntAttrESet));
	}

	/**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @generated
     */
	public void unsetOptionalIntAttr() {
		int oldOptionalIntAttr = optionalIntAttr;
		boolean oldOptionalIntAttrESet = (ALL_FLAGS & OPTIONAL_INT_ATTR_ESETFLAG) != 0;
		optionalIntAttr = OPTIONAL_INT_ATTR_EDEFAULT;
		ALL_FLAGS &= ~OPTIONAL_INT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR + EOFFSET_CORRECTION, oldOptionalIntAttr, OPTIONAL_INT_ATTR_EDEFAULT, oldOptionalIntAttrESet));
	}

	/**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Optional Int Attr</em>' attribute is set.
     * @see #unsetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @generated
     */
	public boolean isSetOptionalIntAttr() {
		if ((ALL_FLAGS & OPTIONAL_INT_ATTR_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
		switch (featureID - EOFFSET_CORRECTION) {
		case PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR:
			return new Integer(getOptionalIntAttr());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public void eSet(int featureID, Object newValue)
    {
		switch (featureID - EOFFSET_CORRECTION) {
		case PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR:
			setOptionalIntAttr(((Integer)newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public void eUnset(int featureID)
    {
		switch (featureID - EOFFSET_CORRECTION) {
		case PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR:
			unsetOptionalIntAttr();
			return;
		}
		super.eUnset(featureID);
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public boolean eIsSet(int featureID)
    {
		switch (featureID - EOFFSET_CORRECTION) {
		case PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR:
			return isSetOptionalIntAttr();
		}
		return super.eIsSet(featureID);
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
		if (baseClass == PrimitiveHelper.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR: return PrimitiveattributesPackage.PRIMITIVE_HELPER__OPTIONAL_INT_ATTR + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	@Override
    public String toString()
    {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());

		result.append(" (optionalIntAttr: ");
		if ((ALL_FLAGS & OPTIONAL_INT_ATTR_ESETFLAG) != 0) result.append(optionalIntAttr); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //PrimitiveHelperImpl
