package com.ibm.team.rtc.common.internal.service.web.guard.data;

import com.ibm.team.rtc.common.internal.service.web.guard.data.impl.DataPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.DataFactory
 * @model kind="package"
 *        annotation="teamModel clientProject='com.ibm.team.rtc.common.service' clientSrcFolder='src'"
 *        annotation="teamPackage clientBasePackage='com.ibm.team.rtc.common.internal.service.web.guard' version='0.1'"
 * @generated
 */
public interface DataPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "data";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http:///WEB_GUARD_SERVICE.ecore";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "WEB_GUARD_SERVICE";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DataPackage eINSTANCE = DataPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl <em>Error Data</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.impl.DataPackageImpl#getErrorData()
	 * @generated
	 */
	int ERROR_DATA = 0;

	/**
	 * The feature id for the '<em><b>Service Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ERROR_DATA__SERVICE_NAME = 0;

	/**
	 * The feature id for the '<em><b>Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ERROR_DATA__TOKEN = 1;

	/**
	 * The number of structural features of the '<em>Error Data</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ERROR_DATA_FEATURE_COUNT = 2;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData <em>Error Data</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Error Data</em>'.
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData
	 * @generated
	 */
	EClass getErrorData();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName <em>Service Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Service Name</em>'.
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName()
	 * @see #getErrorData()
	 * @generated
	 */
	EAttribute getErrorData_ServiceName();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken <em>Token</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Token</em>'.
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken()
	 * @see #getErrorData()
	 * @generated
	 */
	EAttribute getErrorData_Token();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DataFactory getDataFactory();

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
	static interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl <em>Error Data</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl
		 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.impl.DataPackageImpl#getErrorData()
		 * @generated
		 */
		EClass ERROR_DATA = eINSTANCE.getErrorData();

		/**
		 * The meta object literal for the '<em><b>Service Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ERROR_DATA__SERVICE_NAME = eINSTANCE.getErrorData_ServiceName();

		/**
		 * The meta object literal for the '<em><b>Token</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ERROR_DATA__TOKEN = eINSTANCE.getErrorData_Token();

	}

} //DataPackage
