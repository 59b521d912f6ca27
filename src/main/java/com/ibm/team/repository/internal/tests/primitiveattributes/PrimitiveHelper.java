package com.ibm.team.repository.internal.tests.primitiveattributes;

import com.ibm.team.repository.common.model.Helper;

/**
 * A representation of the model object '<em><b>Primitive Helper</b></em>'. <!--
 * begin-user-doc --> <!-- end-user-doc --> <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveHelper()
 * @generated
 */
public interface PrimitiveHelper extends Helper
{
    /**
     * Returns the value of the '<em><b>Optional Int Attr</b></em>' attribute.
     * The default value is <code>"1"</code>.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Optional Int Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Optional Int Attr</em>' attribute.
     * @see #isSetOptionalIntAttr()
     * @see #unsetOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveHelper_OptionalIntAttr()
     * @generated
     */
    int getOptionalIntAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Optional Int Attr</em>' attribute.
     * @see #isSetOptionalIntAttr()
     * @see #unsetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @generated
     */
    void setOptionalIntAttr(int value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @generated
     */
    void unsetOptionalIntAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Optional Int Attr</em>' attribute is set.
     * @see #unsetOptionalIntAttr()
     * @see #getOptionalIntAttr()
     * @see #setOptionalIntAttr(int)
     * @generated
     */
    boolean isSetOptionalIntAttr();

} // PrimitiveHelper
