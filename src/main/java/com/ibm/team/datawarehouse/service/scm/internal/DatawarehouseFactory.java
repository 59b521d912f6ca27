package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.scm.internal.impl.DatawarehouseFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each
 * non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage
 * @generated
 */
public interface DatawarehouseFactory extends EFactory {

	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	DatawarehouseFactory eINSTANCE = DatawarehouseFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Stream DTO</em>'. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @return a new object of class '<em>Stream DTO</em>'.
	 * @generated
	 */
	StreamDTO createStreamDTO();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	DatawarehousePackage getDatawarehousePackage();

} // DatawarehouseFactory
