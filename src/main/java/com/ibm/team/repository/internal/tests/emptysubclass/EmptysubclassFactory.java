package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage
 */
public interface EmptysubclassFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	EmptysubclassFactory eINSTANCE = EmptysubclassFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Empty Auditable</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Auditable</em>'.
	 * @generated
	 */
	EmptyAuditable createEmptyAuditable();

	/**
	 * Returns a new object of class '<em>Empty Auditable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Auditable Handle</em>'.
	 * @generated
	 */
	EmptyAuditableHandle createEmptyAuditableHandle();

	/**
	 * Returns a new object of class '<em>Empty Simple Item</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Simple Item</em>'.
	 * @generated
	 */
	EmptySimpleItem createEmptySimpleItem();

	/**
	 * Returns a new object of class '<em>Empty Simple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Simple Item Handle</em>'.
	 * @generated
	 */
	EmptySimpleItemHandle createEmptySimpleItemHandle();

	/**
	 * Returns a new object of class '<em>Empty Versionable</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Versionable</em>'.
	 * @generated
	 */
	EmptyVersionable createEmptyVersionable();

	/**
	 * Returns a new object of class '<em>Empty Versionable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Versionable Handle</em>'.
	 * @generated
	 */
	EmptyVersionableHandle createEmptyVersionableHandle();

	/**
	 * Returns a new object of class '<em>Empty Subclass</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Subclass</em>'.
	 * @generated
	 */
	EmptySubclass createEmptySubclass();

	/**
	 * Returns a new object of class '<em>Empty Subclass Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Empty Subclass Handle</em>'.
	 * @generated
	 */
	EmptySubclassHandle createEmptySubclassHandle();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	EmptysubclassPackage getEmptysubclassPackage();

} //EmptysubclassFactory
