/*
 * Declares the EMF factory for this model's item and handle classes, and gives access to the
 * package metadata that describes them.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2FactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface Applicationmanagedtest2Factory extends EFactory {
	
    /**
     * Interface fields are initialized once, so every caller shares the factory returned by the
     * implementation's init call.
     */
    Applicationmanagedtest2Factory eINSTANCE = Applicationmanagedtest2FactoryImpl.init();
  
    ApplicationManagedTestStruct2 createApplicationManagedTestStruct2();
    ApplicationManagedTestStruct2Handle createApplicationManagedTestStruct2Handle();
    ApplicationManagedAuditableStruct2 createApplicationManagedAuditableStruct2();
    ApplicationManagedAuditableStruct2Handle createApplicationManagedAuditableStruct2Handle();
    
    
	
	Applicationmanagedtest2Package getApplicationmanagedtest2Package();

}
