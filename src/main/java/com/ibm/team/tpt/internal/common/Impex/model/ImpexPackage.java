package com.ibm.team.tpt.internal.common.Impex.model;

import com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors
 * for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * 
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.tpt.internal.common.Impex.model.ImpexFactory
 * @model
 * @generated
 */
public interface ImpexPackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "Impex";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.tpt.Impex";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "tpt";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	ImpexPackage eINSTANCE = ImpexPackageImpl
			.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl <em>Import Request</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequest()
	 * @generated
	 */
	int IMPORT_REQUEST = 0;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__PREDECESSOR = 17;

	/**
	 * The feature id for the '<em><b>Import Request ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__IMPORT_REQUEST_ID = 18;

	/**
	 * The feature id for the '<em><b>Content</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST__CONTENT = 19;

	/**
	 * The number of structural features of the '<em>Import Request</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_FEATURE_COUNT = 20;


	/**
	 * The meta object id for the '{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestHandleImpl <em>Import Request Handle</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestHandleImpl
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestHandle()
	 * @generated
	 */
	int IMPORT_REQUEST_HANDLE = 1;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' feature.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Import Request Handle</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE_FEATURE_COUNT = 4;


	/**
	 * The meta object id for the '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle <em>Import Request Handle Facade</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestHandleFacade()
	 * @generated
	 */
	int IMPORT_REQUEST_HANDLE_FACADE = 2;

	/**
	 * The number of structural features of the '<em>Import Request Handle Facade</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_HANDLE_FACADE_FEATURE_COUNT = 0;


	/**
	 * The meta object id for the '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequest <em>Import Request Facade</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequest
	 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestFacade()
	 * @generated
	 */
	int IMPORT_REQUEST_FACADE = 3;

	/**
	 * The number of structural features of the '<em>Import Request Facade</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int IMPORT_REQUEST_FACADE_FEATURE_COUNT = 0;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.Impex.model.ImportRequest <em>Import Request</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Import Request</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.model.ImportRequest
	 * @generated
	 */
	EClass getImportRequest();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.Impex.model.ImportRequest#getImportRequestID <em>Import Request ID</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Import Request ID</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.model.ImportRequest#getImportRequestID()
	 * @see #getImportRequest()
	 * @generated
	 */
	EAttribute getImportRequest_ImportRequestID();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.tpt.internal.common.Impex.model.ImportRequest#getContent <em>Content</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Content</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.model.ImportRequest#getContent()
	 * @see #getImportRequest()
	 * @generated
	 */
	EReference getImportRequest_Content();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle <em>Import Request Handle</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Import Request Handle</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle
	 * @generated
	 */
	EClass getImportRequestHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle <em>Import Request Handle Facade</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Import Request Handle Facade</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle
	 * @generated
	 */
	EClass getImportRequestHandleFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequest <em>Import Request Facade</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Import Request Facade</em>'.
	 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequest
	 * @generated
	 */
	EClass getImportRequestFacade();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ImpexFactory getImpexFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl <em>Import Request</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequest()
		 * @generated
		 */
		EClass IMPORT_REQUEST = eINSTANCE.getImportRequest();

		/**
		 * The meta object literal for the '<em><b>Import Request ID</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute IMPORT_REQUEST__IMPORT_REQUEST_ID = eINSTANCE.getImportRequest_ImportRequestID();

		/**
		 * The meta object literal for the '<em><b>Content</b></em>' reference feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference IMPORT_REQUEST__CONTENT = eINSTANCE.getImportRequest_Content();

		/**
		 * The meta object literal for the '{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestHandleImpl <em>Import Request Handle</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestHandleImpl
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestHandle()
		 * @generated
		 */
		EClass IMPORT_REQUEST_HANDLE = eINSTANCE.getImportRequestHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle <em>Import Request Handle Facade</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestHandleFacade()
		 * @generated
		 */
		EClass IMPORT_REQUEST_HANDLE_FACADE = eINSTANCE.getImportRequestHandleFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.tpt.internal.common.Impex.IImportRequest <em>Import Request Facade</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.tpt.internal.common.Impex.IImportRequest
		 * @see com.ibm.team.tpt.internal.common.Impex.model.impl.ImpexPackageImpl#getImportRequestFacade()
		 * @generated
		 */
		EClass IMPORT_REQUEST_FACADE = eINSTANCE.getImportRequestFacade();

	}

} //ImpexPackage
