package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.scm.internal.impl.DatawarehousePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta
 * objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.datawarehouse.service.scm.internal.DatawarehouseFactory
 * @model kind="package"
 * @generated
 */
public interface DatawarehousePackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "datawarehouse";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.datawarehouse.scm";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "dwscm";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	DatawarehousePackage eINSTANCE = DatawarehousePackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.datawarehouse.service.scm.internal.impl.StreamDTOImpl
	 * <em>Stream DTO</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.ibm.team.datawarehouse.service.scm.internal.impl.StreamDTOImpl
	 * @see com.ibm.team.datawarehouse.service.scm.internal.impl.DatawarehousePackageImpl#getStreamDTO()
	 * @generated
	 */
	int STREAM_DTO = 0;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STREAM_DTO__ID = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STREAM_DTO__NAME = 1;

	/**
	 * The feature id for the '<em><b>Enabled</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STREAM_DTO__ENABLED = 2;

	/**
	 * The feature id for the '<em><b>Error Message</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STREAM_DTO__ERROR_MESSAGE = 3;

	/**
	 * The number of structural features of the '<em>Stream DTO</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STREAM_DTO_FEATURE_COUNT = 4;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO
	 * <em>Stream DTO</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Stream DTO</em>'.
	 * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO
	 * @generated
	 */
	EClass getStreamDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getId
	 * <em>Id</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getId()
	 * @see #getStreamDTO()
	 * @generated
	 */
	EAttribute getStreamDTO_Id();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getName
	 * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getName()
	 * @see #getStreamDTO()
	 * @generated
	 */
	EAttribute getStreamDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#isEnabled
	 * <em>Enabled</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Enabled</em>'.
	 * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#isEnabled()
	 * @see #getStreamDTO()
	 * @generated
	 */
	EAttribute getStreamDTO_Enabled();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getErrorMessage <em>Error
	 * Message</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Error Message</em>'.
	 * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO#getErrorMessage()
	 * @see #getStreamDTO()
	 * @generated
	 */
	EAttribute getStreamDTO_ErrorMessage();

	/**
	 * Returns the factory that creates the instances of the model. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DatawarehouseFactory getDatawarehouseFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.datawarehouse.service.scm.internal.impl.StreamDTOImpl
		 * <em>Stream DTO</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.ibm.team.datawarehouse.service.scm.internal.impl.StreamDTOImpl
		 * @see com.ibm.team.datawarehouse.service.scm.internal.impl.DatawarehousePackageImpl#getStreamDTO()
		 * @generated
		 */
		EClass STREAM_DTO = eINSTANCE.getStreamDTO();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature. <!-- begin-user-doc
		 * --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STREAM_DTO__ID = eINSTANCE.getStreamDTO_Id();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STREAM_DTO__NAME = eINSTANCE.getStreamDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Enabled</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STREAM_DTO__ENABLED = eINSTANCE.getStreamDTO_Enabled();

		/**
		 * The meta object literal for the '<em><b>Error Message</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STREAM_DTO__ERROR_MESSAGE = eINSTANCE.getStreamDTO_ErrorMessage();

	}

} // DatawarehousePackage
