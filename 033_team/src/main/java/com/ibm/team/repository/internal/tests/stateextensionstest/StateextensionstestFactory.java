package com.ibm.team.repository.internal.tests.stateextensionstest;

import com.ibm.team.repository.internal.tests.stateextensionstest.impl.StateextensionstestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a
 * create method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage
 * @generated
 */
public interface StateextensionstestFactory extends EFactory {
    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    StateextensionstestFactory eINSTANCE = StateextensionstestFactoryImpl
            .init();

    /**
     * Returns a new object of class '<em>Child With State Extensions</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Child With State Extensions</em>'.
     * @generated
     */
    ChildWithStateExtensions createChildWithStateExtensions();

    /**
     * Returns a new object of class '<em>Child With State Extensions Handle</em>
     * '. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Child With State Extensions Handle</em>
     *         '.
     * @generated
     */
    ChildWithStateExtensionsHandle createChildWithStateExtensionsHandle();

    /**
     * Returns a new object of class '<em>Parent Without State Extensions</em>'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Parent Without State Extensions</em>'.
     * @generated
     */
    ParentWithoutStateExtensions createParentWithoutStateExtensions();

    /**
     * Returns a new object of class '
     * <em>Parent Without State Extensions Handle</em>'. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return a new object of class '
     *         <em>Parent Without State Extensions Handle</em>'.
     * @generated
     */
    ParentWithoutStateExtensionsHandle createParentWithoutStateExtensionsHandle();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the package supported by this factory.
     * @generated
     */
    StateextensionstestPackage getStateextensionstestPackage();

} // StateextensionstestFactory
