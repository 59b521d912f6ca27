package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.internal.tests.omtest.impl.OmtestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.omtest.OmtestPackage
 * @generated
 */
public interface OmtestFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    OmtestFactory eINSTANCE = OmtestFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Auditable Old Type0</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    AuditableOldType0 createAuditableOldType0();

    /**
     * Returns a new object of class '<em>Auditable Old Type0 Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    AuditableOldType0Handle createAuditableOldType0Handle();

    /**
     * Returns a new object of class '<em>Auditable New Type0</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    AuditableNewType0 createAuditableNewType0();

    /**
     * Returns a new object of class '<em>Auditable New Type0 Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    AuditableNewType0Handle createAuditableNewType0Handle();

    /**
     * Returns a new object of class '<em>Simple Old Type0</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    SimpleOldType0 createSimpleOldType0();

    /**
     * Returns a new object of class '<em>Simple Old Type0 Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    SimpleOldType0Handle createSimpleOldType0Handle();

    /**
     * Returns a new object of class '<em>Simple New Type0</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    SimpleNewType0 createSimpleNewType0();

    /**
     * Returns a new object of class '<em>Simple New Type0 Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    SimpleNewType0Handle createSimpleNewType0Handle();

    /**
     * Returns a new object of class '<em>Extracted Content</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ExtractedContent createExtractedContent();

    /**
     * Returns a new object of class '<em>Extracted Content Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ExtractedContentHandle createExtractedContentHandle();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    OmtestPackage getOmtestPackage();

} //OmtestFactory
