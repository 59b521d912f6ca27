package com.ibm.team.repository.internal.tests.primitiveattributes;

import com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent <ul> <li>each class,</li> <li>each
 * feature of each class,</li> <li>each operation of each class,</li> <li>each
 * enum,</li> <li>and each data type</li> </ul> <!-- end-user-doc --> <!--
 * begin-model-doc --> Test data types and attributes <!-- end-model-doc -->
 * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesFactory
 * @generated
 */
public interface PrimitiveattributesPackage extends EPackage {
	/**
     * The package name.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNAME = "primitiveattributes";

	/**
     * The package namespace URI.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNS_URI = "com.ibm.team.repository.internal.tests.primitiveattributes";

	/**
     * The package namespace name.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNS_PREFIX = "primitiveattributes";

	/**
     * The singleton instance of the package.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	PrimitiveattributesPackage eINSTANCE = PrimitiveattributesPackageImpl.init();

	/**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemImpl <em>Primitive Item</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemImpl
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveItem()
     * @generated
     */
	int PRIMITIVE_ITEM = 0;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__IMMUTABLE = 3;

	/**
     * The feature id for the '<em><b>Context Id</b></em>' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__CONTEXT_ID = 4;

	/**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__MODIFIED = 5;

	/**
     * The feature id for the '<em><b>Modified By</b></em>' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__MODIFIED_BY = 6;

	/**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__WORKING_COPY = 7;

	/**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__STRING_EXTENSIONS = 8;

	/**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__INT_EXTENSIONS = 9;

	/**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__BOOLEAN_EXTENSIONS = 10;

	/**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__TIMESTAMP_EXTENSIONS = 11;

	/**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__LONG_EXTENSIONS = 12;

	/**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__LARGE_STRING_EXTENSIONS = 13;

	/**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__MEDIUM_STRING_EXTENSIONS = 14;

	/**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__BIG_DECIMAL_EXTENSIONS = 15;

	/**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__PREDECESSOR = 16;

	/**
     * The feature id for the '<em><b>Big Decimal Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__BIG_DECIMAL_ATTR = 17;

	/**
     * The feature id for the '<em><b>Int Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__INT_ATTR = 18;

	/**
     * The feature id for the '<em><b>Int Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__INT_OBJECT_ATTR = 19;

	/**
     * The feature id for the '<em><b>Long Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__LONG_ATTR = 20;

	/**
     * The feature id for the '<em><b>Long Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__LONG_OBJECT_ATTR = 21;

	/**
     * The feature id for the '<em><b>Bool Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__BOOL_ATTR = 22;

	/**
     * The feature id for the '<em><b>Bool Object Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__BOOL_OBJECT_ATTR = 23;

	/**
     * The feature id for the '<em><b>Helper</b></em>' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM__HELPER = 24;

	/**
     * The number of structural features of the '<em>Primitive Item</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_FEATURE_COUNT = 25;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemHandleImpl <em>Primitive Item Handle</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemHandleImpl
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveItemHandle()
     * @generated
     */
	int PRIMITIVE_ITEM_HANDLE = 1;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_HANDLE__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_HANDLE__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_HANDLE__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_HANDLE__IMMUTABLE = 3;

	/**
     * The number of structural features of the '<em>Primitive Item Handle</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_ITEM_HANDLE_FEATURE_COUNT = 4;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveHelperImpl <em>Primitive Helper</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveHelperImpl
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveHelper()
     * @generated
     */
	int PRIMITIVE_HELPER = 2;

	/**
     * The feature id for the '<em><b>Internal Id</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_HELPER__INTERNAL_ID = 0;

	/**
     * The feature id for the '<em><b>Optional Int Attr</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_HELPER__OPTIONAL_INT_ATTR = 1;

	/**
     * The number of structural features of the '<em>Primitive Helper</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int PRIMITIVE_HELPER_FEATURE_COUNT = 2;

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem <em>Primitive Item</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Primitive Item</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem
     * @generated
     */
	EClass getPrimitiveItem();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr <em>Big Decimal Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Big Decimal Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBigDecimalAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_BigDecimalAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr <em>Int Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Int Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_IntAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr <em>Int Object Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Int Object Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getIntObjectAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_IntObjectAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr <em>Long Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Long Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_LongAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr <em>Long Object Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Long Object Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getLongObjectAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_LongObjectAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr <em>Bool Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Bool Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#isBoolAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_BoolAttr();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr <em>Bool Object Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Bool Object Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getBoolObjectAttr()
     * @see #getPrimitiveItem()
     * @generated
     */
	EAttribute getPrimitiveItem_BoolObjectAttr();

	/**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper <em>Helper</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the reference '<em>Helper</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem#getHelper()
     * @see #getPrimitiveItem()
     * @generated
     */
	EReference getPrimitiveItem_Helper();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle <em>Primitive Item Handle</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Primitive Item Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle
     * @generated
     */
    EClass getPrimitiveItemHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper <em>Primitive Helper</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Primitive Helper</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper
     * @generated
     */
	EClass getPrimitiveHelper();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr <em>Optional Int Attr</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Optional Int Attr</em>'.
     * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper#getOptionalIntAttr()
     * @see #getPrimitiveHelper()
     * @generated
     */
	EAttribute getPrimitiveHelper_OptionalIntAttr();

	/**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
	PrimitiveattributesFactory getPrimitiveattributesFactory();

	/**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each operation of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
	interface Literals {
		/**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemImpl <em>Primitive Item</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemImpl
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveItem()
         * @generated
         */
		EClass PRIMITIVE_ITEM = eINSTANCE.getPrimitiveItem();

		/**
         * The meta object literal for the '<em><b>Big Decimal Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__BIG_DECIMAL_ATTR = eINSTANCE.getPrimitiveItem_BigDecimalAttr();

		/**
         * The meta object literal for the '<em><b>Int Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__INT_ATTR = eINSTANCE.getPrimitiveItem_IntAttr();

		/**
         * The meta object literal for the '<em><b>Int Object Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__INT_OBJECT_ATTR = eINSTANCE.getPrimitiveItem_IntObjectAttr();

		/**
         * The meta object literal for the '<em><b>Long Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__LONG_ATTR = eINSTANCE.getPrimitiveItem_LongAttr();

		/**
         * The meta object literal for the '<em><b>Long Object Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__LONG_OBJECT_ATTR = eINSTANCE.getPrimitiveItem_LongObjectAttr();

		/**
         * The meta object literal for the '<em><b>Bool Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__BOOL_ATTR = eINSTANCE.getPrimitiveItem_BoolAttr();

		/**
         * The meta object literal for the '<em><b>Bool Object Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_ITEM__BOOL_OBJECT_ATTR = eINSTANCE.getPrimitiveItem_BoolObjectAttr();

		/**
         * The meta object literal for the '<em><b>Helper</b></em>' reference feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EReference PRIMITIVE_ITEM__HELPER = eINSTANCE.getPrimitiveItem_Helper();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemHandleImpl <em>Primitive Item Handle</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveItemHandleImpl
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveItemHandle()
         * @generated
         */
		EClass PRIMITIVE_ITEM_HANDLE = eINSTANCE.getPrimitiveItemHandle();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveHelperImpl <em>Primitive Helper</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveHelperImpl
         * @see com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesPackageImpl#getPrimitiveHelper()
         * @generated
         */
		EClass PRIMITIVE_HELPER = eINSTANCE.getPrimitiveHelper();

		/**
         * The meta object literal for the '<em><b>Optional Int Attr</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
		EAttribute PRIMITIVE_HELPER__OPTIONAL_INT_ATTR = eINSTANCE.getPrimitiveHelper_OptionalIntAttr();

	}

} //PrimitiveattributesPackage
