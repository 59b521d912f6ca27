package com.ibm.team.repository.internal.tests.primitiveattributes;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.math.BigDecimal;

/**
 * A representation of the model object '<em><b>Primitive Item</b></em>'. <!--
 * begin-user-doc --> <!-- end-user-doc --> <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr <em>Big Decimal Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr <em>Int Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr <em>Int Object Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr <em>Long Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr <em>Long Object Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr <em>Bool Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr <em>Bool Object Attr</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper <em>Helper</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem()
 * @generated
 */
public interface PrimitiveItem extends SimpleItem, PrimitiveItemHandle
{

    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(PrimitiveattributesPackage.eINSTANCE.getPrimitiveItem().getName(),
        "com.ibm.team.repository.internal.tests.primitiveattributes");

    /**
     * Returns the value of the '<em><b>Big Decimal Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Big Decimal Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Big Decimal Attr</em>' attribute.
     * @see #isSetBigDecimalAttr()
     * @see #unsetBigDecimalAttr()
     * @see #setBigDecimalAttr(BigDecimal)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_BigDecimalAttr()
     * @generated
     */
    BigDecimal getBigDecimalAttr();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr <em>Big Decimal Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Big Decimal Attr</em>' attribute.
     * @see #isSetBigDecimalAttr()
     * @see #unsetBigDecimalAttr()
     * @see #getBigDecimalAttr()
     * @generated
     */
    void setBigDecimalAttr(BigDecimal value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr <em>Big Decimal Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetBigDecimalAttr()
     * @see #getBigDecimalAttr()
     * @see #setBigDecimalAttr(BigDecimal)
     * @generated
     */
    void unsetBigDecimalAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr <em>Big Decimal Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Big Decimal Attr</em>' attribute is set.
     * @see #unsetBigDecimalAttr()
     * @see #getBigDecimalAttr()
     * @see #setBigDecimalAttr(BigDecimal)
     * @generated
     */
    boolean isSetBigDecimalAttr();

    /**
     * Returns the value of the '<em><b>Int Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Int Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Int Attr</em>' attribute.
     * @see #isSetIntAttr()
     * @see #unsetIntAttr()
     * @see #setIntAttr(int)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_IntAttr()
     * @generated
     */
    int getIntAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr <em>Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Int Attr</em>' attribute.
     * @see #isSetIntAttr()
     * @see #unsetIntAttr()
     * @see #getIntAttr()
     * @generated
     */
    void setIntAttr(int value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr <em>Int Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetIntAttr()
     * @see #getIntAttr()
     * @see #setIntAttr(int)
     * @generated
     */
    void unsetIntAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr <em>Int Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Int Attr</em>' attribute is set.
     * @see #unsetIntAttr()
     * @see #getIntAttr()
     * @see #setIntAttr(int)
     * @generated
     */
    boolean isSetIntAttr();

    /**
     * Returns the value of the '<em><b>Int Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Int Object Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Int Object Attr</em>' attribute.
     * @see #isSetIntObjectAttr()
     * @see #unsetIntObjectAttr()
     * @see #setIntObjectAttr(Integer)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_IntObjectAttr()
     * @generated
     */
    Integer getIntObjectAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr <em>Int Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Int Object Attr</em>' attribute.
     * @see #isSetIntObjectAttr()
     * @see #unsetIntObjectAttr()
     * @see #getIntObjectAttr()
     * @generated
     */
    void setIntObjectAttr(Integer value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr <em>Int Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetIntObjectAttr()
     * @see #getIntObjectAttr()
     * @see #setIntObjectAttr(Integer)
     * @generated
     */
    void unsetIntObjectAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr <em>Int Object Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Int Object Attr</em>' attribute is set.
     * @see #unsetIntObjectAttr()
     * @see #getIntObjectAttr()
     * @see #setIntObjectAttr(Integer)
     * @generated
     */
    boolean isSetIntObjectAttr();

    /**
     * Returns the value of the '<em><b>Long Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Long Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Long Attr</em>' attribute.
     * @see #isSetLongAttr()
     * @see #unsetLongAttr()
     * @see #setLongAttr(long)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_LongAttr()
     * @generated
     */
    long getLongAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr <em>Long Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Long Attr</em>' attribute.
     * @see #isSetLongAttr()
     * @see #unsetLongAttr()
     * @see #getLongAttr()
     * @generated
     */
    void setLongAttr(long value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr <em>Long Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetLongAttr()
     * @see #getLongAttr()
     * @see #setLongAttr(long)
     * @generated
     */
    void unsetLongAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr <em>Long Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Long Attr</em>' attribute is set.
     * @see #unsetLongAttr()
     * @see #getLongAttr()
     * @see #setLongAttr(long)
     * @generated
     */
    boolean isSetLongAttr();

    /**
     * Returns the value of the '<em><b>Long Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Long Object Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Long Object Attr</em>' attribute.
     * @see #isSetLongObjectAttr()
     * @see #unsetLongObjectAttr()
     * @see #setLongObjectAttr(Long)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_LongObjectAttr()
     * @generated
     */
    Long getLongObjectAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr <em>Long Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Long Object Attr</em>' attribute.
     * @see #isSetLongObjectAttr()
     * @see #unsetLongObjectAttr()
     * @see #getLongObjectAttr()
     * @generated
     */
    void setLongObjectAttr(Long value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr <em>Long Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetLongObjectAttr()
     * @see #getLongObjectAttr()
     * @see #setLongObjectAttr(Long)
     * @generated
     */
    void unsetLongObjectAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr <em>Long Object Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Long Object Attr</em>' attribute is set.
     * @see #unsetLongObjectAttr()
     * @see #getLongObjectAttr()
     * @see #setLongObjectAttr(Long)
     * @generated
     */
    boolean isSetLongObjectAttr();

    /**
     * Returns the value of the '<em><b>Bool Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Bool Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Bool Attr</em>' attribute.
     * @see #isSetBoolAttr()
     * @see #unsetBoolAttr()
     * @see #setBoolAttr(boolean)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_BoolAttr()
     * @generated
     */
    boolean isBoolAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr <em>Bool Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Bool Attr</em>' attribute.
     * @see #isSetBoolAttr()
     * @see #unsetBoolAttr()
     * @see #isBoolAttr()
     * @generated
     */
    void setBoolAttr(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr <em>Bool Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetBoolAttr()
     * @see #isBoolAttr()
     * @see #setBoolAttr(boolean)
     * @generated
     */
    void unsetBoolAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr <em>Bool Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Bool Attr</em>' attribute is set.
     * @see #unsetBoolAttr()
     * @see #isBoolAttr()
     * @see #setBoolAttr(boolean)
     * @generated
     */
    boolean isSetBoolAttr();

    /**
     * Returns the value of the '<em><b>Bool Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Bool Object Attr</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Bool Object Attr</em>' attribute.
     * @see #isSetBoolObjectAttr()
     * @see #unsetBoolObjectAttr()
     * @see #setBoolObjectAttr(Boolean)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_BoolObjectAttr()
     * @generated
     */
    Boolean getBoolObjectAttr();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr <em>Bool Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Bool Object Attr</em>' attribute.
     * @see #isSetBoolObjectAttr()
     * @see #unsetBoolObjectAttr()
     * @see #getBoolObjectAttr()
     * @generated
     */
    void setBoolObjectAttr(Boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr <em>Bool Object Attr</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetBoolObjectAttr()
     * @see #getBoolObjectAttr()
     * @see #setBoolObjectAttr(Boolean)
     * @generated
     */
    void unsetBoolObjectAttr();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr <em>Bool Object Attr</em>}' attribute is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Bool Object Attr</em>' attribute is set.
     * @see #unsetBoolObjectAttr()
     * @see #getBoolObjectAttr()
     * @see #setBoolObjectAttr(Boolean)
     * @generated
     */
    boolean isSetBoolObjectAttr();

    /**
     * Returns the value of the '<em><b>Helper</b></em>' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Helper</em>' reference isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Helper</em>' reference.
     * @see #isSetHelper()
     * @see #unsetHelper()
     * @see #setHelper(PrimitiveHelper)
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItem_Helper()
     * @generated
     */
    PrimitiveHelper getHelper();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper <em>Helper</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Helper</em>' reference.
     * @see #isSetHelper()
     * @see #unsetHelper()
     * @see #getHelper()
     * @generated
     */
    void setHelper(PrimitiveHelper value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper <em>Helper</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetHelper()
     * @see #getHelper()
     * @see #setHelper(PrimitiveHelper)
     * @generated
     */
    void unsetHelper();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper <em>Helper</em>}' reference is set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return whether the value of the '<em>Helper</em>' reference is set.
     * @see #unsetHelper()
     * @see #getHelper()
     * @see #setHelper(PrimitiveHelper)
     * @generated
     */
    boolean isSetHelper();

} // PrimitiveItem
