package com.ibm.team.fulltext.common.internal.result;

import com.ibm.team.fulltext.common.internal.result.impl.ResultPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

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
 * @see com.ibm.team.fulltext.common.internal.result.ResultFactory
 * @model kind="package"
 * @generated
 */
public interface ResultPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "result";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.fulltext.dto";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "result";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ResultPackage eINSTANCE = ResultPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO <em>Scored Result DTO</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO
	 * @see com.ibm.team.fulltext.common.internal.result.impl.ResultPackageImpl#getScoredResultDTO()
	 * @generated
	 */
	int SCORED_RESULT_DTO = 0;

	/**
	 * The feature id for the '<em><b>Score</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCORED_RESULT_DTO__SCORE = 0;

	/**
	 * The feature id for the '<em><b>Result Value</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCORED_RESULT_DTO__RESULT_VALUE = 1;

	/**
	 * The feature id for the '<em><b>Container Values</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCORED_RESULT_DTO__CONTAINER_VALUES = 2;

	/**
	 * The number of structural features of the '<em>Scored Result DTO</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCORED_RESULT_DTO_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO <em>URI Reference DTO</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO
	 * @see com.ibm.team.fulltext.common.internal.result.impl.ResultPackageImpl#getURIReferenceDTO()
	 * @generated
	 */
	int URI_REFERENCE_DTO = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int URI_REFERENCE_DTO__NAME = 0;

	/**
	 * The feature id for the '<em><b>Details</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int URI_REFERENCE_DTO__DETAILS = 1;

	/**
	 * The feature id for the '<em><b>Type Val</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int URI_REFERENCE_DTO__TYPE_VAL = 2;

	/**
	 * The feature id for the '<em><b>Uri Val</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int URI_REFERENCE_DTO__URI_VAL = 3;

	/**
	 * The number of structural features of the '<em>URI Reference DTO</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int URI_REFERENCE_DTO_FEATURE_COUNT = 4;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO <em>Scored Result DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Scored Result DTO</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO
	 * @generated
	 */
	EClass getScoredResultDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getScore <em>Score</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Score</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getScore()
	 * @see #getScoredResultDTO()
	 * @generated
	 */
	EAttribute getScoredResultDTO_Score();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResultValue <em>Result Value</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Result Value</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResultValue()
	 * @see #getScoredResultDTO()
	 * @generated
	 */
	EReference getScoredResultDTO_ResultValue();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getContainerValues <em>Container Values</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Container Values</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getContainerValues()
	 * @see #getScoredResultDTO()
	 * @generated
	 */
	EReference getScoredResultDTO_ContainerValues();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO <em>URI Reference DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>URI Reference DTO</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO
	 * @generated
	 */
	EClass getURIReferenceDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getName()
	 * @see #getURIReferenceDTO()
	 * @generated
	 */
	EAttribute getURIReferenceDTO_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getDetails <em>Details</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Details</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getDetails()
	 * @see #getURIReferenceDTO()
	 * @generated
	 */
	EAttribute getURIReferenceDTO_Details();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getTypeVal <em>Type Val</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Type Val</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getTypeVal()
	 * @see #getURIReferenceDTO()
	 * @generated
	 */
	EAttribute getURIReferenceDTO_TypeVal();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getUriVal <em>Uri Val</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Uri Val</em>'.
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getUriVal()
	 * @see #getURIReferenceDTO()
	 * @generated
	 */
	EAttribute getURIReferenceDTO_UriVal();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ResultFactory getResultFactory();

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
		 * The meta object literal for the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO <em>Scored Result DTO</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.fulltext.common.internal.result.ScoredResultDTO
		 * @see com.ibm.team.fulltext.common.internal.result.impl.ResultPackageImpl#getScoredResultDTO()
		 * @generated
		 */
		EClass SCORED_RESULT_DTO = eINSTANCE.getScoredResultDTO();

		/**
		 * The meta object literal for the '<em><b>Score</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute SCORED_RESULT_DTO__SCORE = eINSTANCE.getScoredResultDTO_Score();

		/**
		 * The meta object literal for the '<em><b>Result Value</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SCORED_RESULT_DTO__RESULT_VALUE = eINSTANCE.getScoredResultDTO_ResultValue();

		/**
		 * The meta object literal for the '<em><b>Container Values</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference SCORED_RESULT_DTO__CONTAINER_VALUES = eINSTANCE.getScoredResultDTO_ContainerValues();

		/**
		 * The meta object literal for the '{@link com.ibm.team.fulltext.common.internal.result.URIReferenceDTO <em>URI Reference DTO</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO
		 * @see com.ibm.team.fulltext.common.internal.result.impl.ResultPackageImpl#getURIReferenceDTO()
		 * @generated
		 */
		EClass URI_REFERENCE_DTO = eINSTANCE.getURIReferenceDTO();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute URI_REFERENCE_DTO__NAME = eINSTANCE.getURIReferenceDTO_Name();

		/**
		 * The meta object literal for the '<em><b>Details</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute URI_REFERENCE_DTO__DETAILS = eINSTANCE.getURIReferenceDTO_Details();

		/**
		 * The meta object literal for the '<em><b>Type Val</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute URI_REFERENCE_DTO__TYPE_VAL = eINSTANCE.getURIReferenceDTO_TypeVal();

		/**
		 * The meta object literal for the '<em><b>Uri Val</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute URI_REFERENCE_DTO__URI_VAL = eINSTANCE.getURIReferenceDTO_UriVal();

	}

} //ResultPackage
