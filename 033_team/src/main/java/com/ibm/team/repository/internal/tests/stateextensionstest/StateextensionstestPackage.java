package com.ibm.team.repository.internal.tests.stateextensionstest;

import com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestFactory
 * @model kind="package"
 * @generated
 */
public interface StateextensionstestPackage extends EPackage {
    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "stateextensionstest";

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "com.ibm.team.repository.tests.stateextensionstest";

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "stateextensionstest";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    StateextensionstestPackage eINSTANCE = StateextensionstestPackageImpl
            .init();

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsImpl
     * <em>Child With State Extensions</em>}' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsImpl
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getChildWithStateExtensions()
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS = 0;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list
     * . <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list
     * . <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>'
     * attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>'
     * attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>'
     * containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>'
     * containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__NAME = 20;

    /**
     * The feature id for the '<em><b>Subclass Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME = 21;

    /**
     * The number of structural features of the '
     * <em>Child With State Extensions</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int CHILD_WITH_STATE_EXTENSIONS_FEATURE_COUNT = 22;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsImpl
     * <em>Parent Without State Extensions</em>}' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsImpl
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getParentWithoutStateExtensions()
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS = 2;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list
     * . <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list
     * . <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>'
     * attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>'
     * attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>'
     * containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>'
     * containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS__NAME = 20;

    /**
     * The number of structural features of the '
     * <em>Parent Without State Extensions</em>' class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_FEATURE_COUNT = 21;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsHandleImpl
     * <em>Parent Without State Extensions Handle</em>}' class. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsHandleImpl
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getParentWithoutStateExtensionsHandle()
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE = 3;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '
     * <em>Parent Without State Extensions Handle</em>' class. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsHandleImpl
     * <em>Child With State Extensions Handle</em>}' class. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsHandleImpl
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getChildWithStateExtensionsHandle()
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE__STATE_ID = PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__STATE_ID;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE__ITEM_ID = PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__ITEM_ID;

    /**
     * The feature id for the '<em><b>Origin</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE__ORIGIN = PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__ORIGIN;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE__IMMUTABLE = PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE__IMMUTABLE;

    /**
     * The number of structural features of the '
     * <em>Child With State Extensions Handle</em>' class. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int CHILD_WITH_STATE_EXTENSIONS_HANDLE_FEATURE_COUNT = PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE_FEATURE_COUNT + 0;

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions
     * <em>Child With State Extensions</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Child With State Extensions</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions
     * @generated
     */
    EClass getChildWithStateExtensions();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName
     * <em>Subclass Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Subclass Name</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName()
     * @see #getChildWithStateExtensions()
     * @generated
     */
    EAttribute getChildWithStateExtensions_SubclassName();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensionsHandle
     * <em>Child With State Extensions Handle</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '
     *         <em>Child With State Extensions Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensionsHandle
     * @generated
     */
    EClass getChildWithStateExtensionsHandle();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions
     * <em>Parent Without State Extensions</em>}'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Parent Without State Extensions</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions
     * @generated
     */
    EClass getParentWithoutStateExtensions();

    /**
     * Returns the meta object for the attribute '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName
     * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName()
     * @see #getParentWithoutStateExtensions()
     * @generated
     */
    EAttribute getParentWithoutStateExtensions_Name();

    /**
     * Returns the meta object for class '
     * {@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensionsHandle
     * <em>Parent Without State Extensions Handle</em>}'. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @return the meta object for class '
     *         <em>Parent Without State Extensions Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensionsHandle
     * @generated
     */
    EClass getParentWithoutStateExtensionsHandle();

    /**
     * Returns the factory that creates the instances of the model. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    StateextensionstestFactory getStateextensionstestFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that
     * represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsImpl
         * <em>Child With State Extensions</em>}' class. <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsImpl
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getChildWithStateExtensions()
         * @generated
         */
        EClass CHILD_WITH_STATE_EXTENSIONS = eINSTANCE.getChildWithStateExtensions();

        /**
         * The meta object literal for the '<em><b>Subclass Name</b></em>'
         * attribute feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME = eINSTANCE.getChildWithStateExtensions_SubclassName();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsHandleImpl
         * <em>Child With State Extensions Handle</em>}' class. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsHandleImpl
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getChildWithStateExtensionsHandle()
         * @generated
         */
        EClass CHILD_WITH_STATE_EXTENSIONS_HANDLE = eINSTANCE.getChildWithStateExtensionsHandle();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsImpl
         * <em>Parent Without State Extensions</em>}' class. <!-- begin-user-doc
         * --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsImpl
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getParentWithoutStateExtensions()
         * @generated
         */
        EClass PARENT_WITHOUT_STATE_EXTENSIONS = eINSTANCE.getParentWithoutStateExtensions();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute PARENT_WITHOUT_STATE_EXTENSIONS__NAME = eINSTANCE.getParentWithoutStateExtensions_Name();

        /**
         * The meta object literal for the '
         * {@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsHandleImpl
         * <em>Parent Without State Extensions Handle</em>}' class. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.ParentWithoutStateExtensionsHandleImpl
         * @see com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestPackageImpl#getParentWithoutStateExtensionsHandle()
         * @generated
         */
        EClass PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE = eINSTANCE.getParentWithoutStateExtensionsHandle();

    }

} // StateextensionstestPackage
