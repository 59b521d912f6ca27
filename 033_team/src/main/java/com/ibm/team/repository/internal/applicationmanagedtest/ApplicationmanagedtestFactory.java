package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.  <!--
 * end-user-doc -->
 * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage
 * 
 */
public interface ApplicationmanagedtestFactory extends EFactory {
    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     */
    ApplicationmanagedtestFactory eINSTANCE = ApplicationmanagedtestFactoryImpl.init();

    /**
     * Returns a new object of class '<em>ApplicationManagedTest Struct</em>'.
     */
    ApplicationManagedTestStruct createApplicationManagedTestStruct();

    /**
     * Returns a new object of class '<em>ApplicationManagedTest Struct Handle</em>'.
     */
    ApplicationManagedTestStructHandle createApplicationManagedTestStructHandle();

    /**
     * Returns a new object of class '<em>ApplicationManagedAuditable Struct</em>'.
     */
    ApplicationManagedAuditableStruct createApplicationManagedAuditableStruct();

    /**
     * Returns a new object of class '<em>ApplicationManagedAuditable Struct Handle</em>'.
     */
    ApplicationManagedAuditableStructHandle createApplicationManagedAuditableStructHandle();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    ApplicationmanagedtestPackage getApplicationmanagedtestPackage();

} // ApplicationmanagedtestFactory
