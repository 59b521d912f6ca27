package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.internal.tests.jpimappingtest.impl.JpimappingtestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage
 * @generated
 */
public interface JpimappingtestFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	JpimappingtestFactory eINSTANCE = JpimappingtestFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>JPI Auditable</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable</em>'.
	 * @generated
	 */
	JPIAuditable createJPIAuditable();

	/**
	 * Returns a new object of class '<em>JPI Auditable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable Handle</em>'.
	 * @generated
	 */
	JPIAuditableHandle createJPIAuditableHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item</em>'.
	 * @generated
	 */
	JPISimpleItem createJPISimpleItem();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Handle</em>'.
	 * @generated
	 */
	JPISimpleItemHandle createJPISimpleItemHandle();

	/**
	 * Returns a new object of class '<em>JPI Embedded URL Item</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Embedded URL Item</em>'.
	 * @generated
	 */
	JPIEmbeddedURLItem createJPIEmbeddedURLItem();

	/**
	 * Returns a new object of class '<em>JPI Embedded URL Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Embedded URL Item Handle</em>'.
	 * @generated
	 */
	JPIEmbeddedURLItemHandle createJPIEmbeddedURLItemHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Helper</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Helper</em>'.
	 * @generated
	 */
	JPISimpleItemWithHelper createJPISimpleItemWithHelper();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Helper Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Helper Handle</em>'.
	 * @generated
	 */
	JPISimpleItemWithHelperHandle createJPISimpleItemWithHelperHandle();

	/**
	 * Returns a new object of class '<em>JPI Helper</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Helper</em>'.
	 * @generated
	 */
	JPIHelper createJPIHelper();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper</em>'.
	 * @generated
	 */
	JPIAuditableWithHelper createJPIAuditableWithHelper();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper Handle</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperHandle createJPIAuditableWithHelperHandle();

	/**
	 * Returns a new object of class '<em>JPI Auditable Inherited</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable Inherited</em>'.
	 * @generated
	 */
	JPIAuditableInherited createJPIAuditableInherited();

	/**
	 * Returns a new object of class '<em>JPI Auditable Inherited Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable Inherited Handle</em>'.
	 * @generated
	 */
	JPIAuditableInheritedHandle createJPIAuditableInheritedHandle();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper List</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper List</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperList createJPIAuditableWithHelperList();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper List Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper List Handle</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperListHandle createJPIAuditableWithHelperListHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Bad Extension</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Bad Extension</em>'.
	 * @generated
	 */
	JPISimpleItemBadExtension createJPISimpleItemBadExtension();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Bad Extension Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Bad Extension Handle</em>'.
	 * @generated
	 */
	JPISimpleItemBadExtensionHandle createJPISimpleItemBadExtensionHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Too Long String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Too Long String</em>'.
	 * @generated
	 */
	JPISimpleItemTooLongString createJPISimpleItemTooLongString();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Too Long String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Too Long String Handle</em>'.
	 * @generated
	 */
	JPISimpleItemTooLongStringHandle createJPISimpleItemTooLongStringHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Two UR Ls</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Two UR Ls</em>'.
	 * @generated
	 */
	JPISimpleItemWithTwoURLs createJPISimpleItemWithTwoURLs();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Two UR Ls Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Two UR Ls Handle</em>'.
	 * @generated
	 */
	JPISimpleItemWithTwoURLsHandle createJPISimpleItemWithTwoURLsHandle();

	/**
	 * Returns a new object of class '<em>JPI Auditable Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable Small String</em>'.
	 * @generated
	 */
	JPIAuditableSmallString createJPIAuditableSmallString();

	/**
	 * Returns a new object of class '<em>JPI Auditable Small String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable Small String Handle</em>'.
	 * @generated
	 */
	JPIAuditableSmallStringHandle createJPIAuditableSmallStringHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Small String</em>'.
	 * @generated
	 */
	JPISimpleItemSmallString createJPISimpleItemSmallString();

	/**
	 * Returns a new object of class '<em>JPI Simple Item Small String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item Small String Handle</em>'.
	 * @generated
	 */
	JPISimpleItemSmallStringHandle createJPISimpleItemSmallStringHandle();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Helper Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Helper Small String</em>'.
	 * @generated
	 */
	JPISimpleItemWithHelperSmallString createJPISimpleItemWithHelperSmallString();

	/**
	 * Returns a new object of class '<em>JPI Simple Item With Helper Small String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Simple Item With Helper Small String Handle</em>'.
	 * @generated
	 */
	JPISimpleItemWithHelperSmallStringHandle createJPISimpleItemWithHelperSmallStringHandle();

	/**
	 * Returns a new object of class '<em>JPI Helper Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Helper Small String</em>'.
	 * @generated
	 */
	JPIHelperSmallString createJPIHelperSmallString();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper Small String</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperSmallString createJPIAuditableWithHelperSmallString();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper Small String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper Small String Handle</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperSmallStringHandle createJPIAuditableWithHelperSmallStringHandle();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper List Small String</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper List Small String</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperListSmallString createJPIAuditableWithHelperListSmallString();

	/**
	 * Returns a new object of class '<em>JPI Auditable With Helper List Small String Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>JPI Auditable With Helper List Small String Handle</em>'.
	 * @generated
	 */
	JPIAuditableWithHelperListSmallStringHandle createJPIAuditableWithHelperListSmallStringHandle();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	JpimappingtestPackage getJpimappingtestPackage();

} //JpimappingtestFactory
