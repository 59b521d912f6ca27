package com.ibm.team.fulltext.common.internal.result;

import com.ibm.team.fulltext.common.internal.result.impl.ResultFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.fulltext.common.internal.result.ResultPackage
 * 
 */
public interface ResultFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ResultFactory eINSTANCE = ResultFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Scored Result DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Scored Result DTO</em>'.
	 * @generated
	 */
	ScoredResultDTO createScoredResultDTO();

	/**
	 * Returns a new object of class '<em>URI Reference DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>URI Reference DTO</em>'.
	 * @generated
	 */
	URIReferenceDTO createURIReferenceDTO();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ResultPackage getResultPackage();

} //ResultFactory
