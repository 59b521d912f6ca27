package com.ibm.team.repository.internal.tests.primitiveattributes;

import com.ibm.team.repository.internal.tests.primitiveattributes.impl.PrimitiveattributesFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create
 * method for each non-abstract class of the model. <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage
 * @generated
 */
public interface PrimitiveattributesFactory extends EFactory {
	/**
     * The singleton instance of the factory.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	PrimitiveattributesFactory eINSTANCE = PrimitiveattributesFactoryImpl.init();

	/**
     * Returns a new object of class '<em>Primitive Item</em>'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return a new object of class '<em>Primitive Item</em>'.
     * @generated
     */
	PrimitiveItem createPrimitiveItem();

	/**
     * Returns a new object of class '<em>Primitive Item Handle</em>'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return a new object of class '<em>Primitive Item Handle</em>'.
     * @generated
     */
    PrimitiveItemHandle createPrimitiveItemHandle();

	/**
     * Returns a new object of class '<em>Primitive Helper</em>'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return a new object of class '<em>Primitive Helper</em>'.
     * @generated
     */
	PrimitiveHelper createPrimitiveHelper();

	/**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
	PrimitiveattributesPackage getPrimitiveattributesPackage();

} //PrimitiveattributesFactory
