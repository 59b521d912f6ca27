/*
 * Declares the EMF metadata contract for the "vvcmodel" package: integer IDs for six classes and
 * one enum, feature IDs for each class, and accessors that return the matching EClass, EAttribute,
 * EReference or EEnum objects. eINSTANCE is built by VvcmodelPackageImpl.init() when this
 * interface is first initialized. The nested Literals interface reads every accessor through
 * eINSTANCE, so those constants only exist after that instance is set up. Classifier IDs run 0 to
 * 6 in declaration order, and each class's feature IDs restart at 0.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VvcmodelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Database model for the VVC system. Model classes within a VVC context include configurations (each of which represents
 * a compilation of concepts, their versions and storage locations) and versions (which are immutable, and thus have a
 * natural representation for a handle - all their fields could be omitted in the handles). Both classes have a natural
 * mutable counterpart (Configuration itself and Version). An interface was introduced for each item in order to use these
 * items in different data types.
 */
public interface VvcmodelPackage extends EPackage {
	String eNAME = "vvcmodel";
	/**
	 * Namespace URI and prefix identify this package to EMF; changing them changes the identity
	 * under which the package is known.
	 */
	String eNS_URI = "com.ibm.team.vvc";
	String eNS_PREFIX = "vvcmodel";
	/**
	 * Created once, during initialization of this interface; every Literals constant and any
	 * caller of the accessors goes through this single instance.
	 */
	VvcmodelPackage eINSTANCE = VvcmodelPackageImpl.init();

    //
    // Fields describing persisted features of Configuration
    //
	int CONFIGURATION				  			  = 0;
	/**
	 * Feature IDs are positions in the class's feature list. Indexes 0 to 16 carry the same names
	 * and numbers here as in Version, and 0 to 3 match the handle classes, so inserting a feature
	 * shifts every later index.
	 */
	int CONFIGURATION__STATE_ID 				  = 0;
	int CONFIGURATION__ITEM_ID 					  = 1;
	int CONFIGURATION__ORIGIN 					  = 2;
	int CONFIGURATION__IMMUTABLE 				  = 3;
	int CONFIGURATION__CONTEXT_ID 				  = 4;
	int CONFIGURATION__MODIFIED 				  = 5;
	int CONFIGURATION__MODIFIED_BY 				  = 6;
	int CONFIGURATION__WORKING_COPY 			  = 7;
	int CONFIGURATION__STRING_EXTENSIONS 		  = 8;
	int CONFIGURATION__INT_EXTENSIONS 			  = 9;
	int CONFIGURATION__BOOLEAN_EXTENSIONS 		  = 10;
	int CONFIGURATION__TIMESTAMP_EXTENSIONS 	  = 11;
	int CONFIGURATION__LONG_EXTENSIONS 			  = 12;
	int CONFIGURATION__LARGE_STRING_EXTENSIONS 	  = 13;
	int CONFIGURATION__MEDIUM_STRING_EXTENSIONS   = 14;
	int CONFIGURATION__BIG_DECIMAL_EXTENSIONS     = 15;
	int CONFIGURATION__PREDECESSOR 				  = 16;
	int CONFIGURATION__ID 						  = 17;
	int CONFIGURATION__NAME						  = 18;
	int CONFIGURATION__DESCRIPTION				  = 19;
	int CONFIGURATION__PARENT 					  = 20;
	int CONFIGURATION__CREATION_TIME 			  = 21;
	int CONFIGURATION__TYPE 					  = 22;
	int CONFIGURATION__ARCHIVED 				  = 23;
	int CONFIGURATION__DEPENDENTS				  = 24;
	int CONFIGURATION__CONTEXT 					  = 25;
	/**
	 * Equals the highest Configuration index plus one: 25 + 1 = 26. It must be raised whenever a
	 * feature is appended.
	 */
	int CONFIGURATION_FEATURE_COUNT               = 26;
	
    //
    // Fields describing ConfigurationHandle features
    //
	int CONFIGURATION_HANDLE						    = 1;
	/**
	 * A handle holds only the first four features, at the same indexes as the full class, so
	 * feature 2 is origin in both.
	 */
	int CONFIGURATION_HANDLE__STATE_ID 					= 0;
	int CONFIGURATION_HANDLE__ITEM_ID 					= 1;
	int CONFIGURATION_HANDLE__ORIGIN 					= 2;
	int CONFIGURATION_HANDLE__IMMUTABLE 				= 3;
	/**
	 * Four features, indexes 0 to 3, so the count is 3 + 1 = 4.
	 */
	int CONFIGURATION_HANDLE_FEATURE_COUNT				= 4;
	
	/**
	 * Both facade classes declare a feature count of 0, so no feature IDs are defined for them.
	 */
	int CONFIGURATION_HANDLE_FACADE 					= 2;
	int CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT		= 0;
	
	int CONFIGURATION_FACADE 							= 3;
	int CONFIGURATION_FACADE_FEATURE_COUNT				= 0;

    //
    // Fields describing persisted features of Version
    //
	int VERSION									  = 4;
	/**
	 * Version repeats Configuration's indexes 0 to 16. From 17 on it has its own features, so
	 * index 17 is configuration here but id in Configuration.
	 */
	int VERSION__STATE_ID 						  = 0;
	int VERSION__ITEM_ID 						  = 1;
	int VERSION__ORIGIN 						  = 2;
	int VERSION__IMMUTABLE 						  = 3;
	int VERSION__CONTEXT_ID 					  = 4;
	int VERSION__MODIFIED 						  = 5;
	int VERSION__MODIFIED_BY 					  = 6;
	int VERSION__WORKING_COPY 					  = 7;
	int VERSION__STRING_EXTENSIONS 				  = 8;
	int VERSION__INT_EXTENSIONS 				  = 9;
	int VERSION__BOOLEAN_EXTENSIONS 			  = 10;
	int VERSION__TIMESTAMP_EXTENSIONS 			  = 11;
	int VERSION__LONG_EXTENSIONS 				  = 12;
	int VERSION__LARGE_STRING_EXTENSIONS 		  = 13;
	int VERSION__MEDIUM_STRING_EXTENSIONS 		  = 14;
	int VERSION__BIG_DECIMAL_EXTENSIONS 		  = 15;
	int VERSION__PREDECESSOR 					  = 16;
	int VERSION__CONFIGURATION					  = 17;
	int VERSION__CONCEPT						  = 18;
	int VERSION__VERSION						  = 19;
	int VERSION__STORAGE						  = 20;
	int VERSION__CURRENT						  = 21;
	int VERSION__DELETED						  = 22;
	int VERSION__UNREFERENCED					  = 23;
	int VERSION__CREATION_TIME					  = 24;
	/**
	 * Highest Version index is 24 (creation time), giving 24 + 1 = 25.
	 */
	int VERSION_FEATURE_COUNT					  = 25;

    //
    // Fields describing VersionHandle features
    //
	int VERSION_HANDLE						    = 5;
	/**
	 * Same four-feature layout as CONFIGURATION_HANDLE, so code indexing either handle by position
	 * sees identical slots.
	 */
	int VERSION_HANDLE__STATE_ID 				= 0;
	int VERSION_HANDLE__ITEM_ID 				= 1;
	int VERSION_HANDLE__ORIGIN 					= 2;
	int VERSION_HANDLE__IMMUTABLE 				= 3;
	int VERSION_HANDLE_FEATURE_COUNT		    = 4;

    //
    // Fields describing enumeration types in this module
    //
	int CONFIGURATION_TYPE = 6;

    //
    // Classes
    //
	EClass getConfiguration();
	/**
	 * Accessors are declared only for the class-specific features, from id through context. The
	 * shared features at 0 to 16 have no accessor here.
	 */
	EAttribute getConfiguration_Id();
	EAttribute getConfiguration_Name();
	EAttribute getConfiguration_Description();
	EReference getConfiguration_Parent();
	EAttribute getConfiguration_CreationTime();
	EAttribute getConfiguration_Type();
	EAttribute getConfiguration_Archived();
	EReference getConfiguration_Dependents();
	/**
	 * This is the feature at index 25, separate from the context ID at index 4.
	 */
	EAttribute getConfiguration_Context();	
	EClass getConfigurationHandle();
	EClass getConfigurationHandleFacade();
	EClass getConfigurationFacade();

	EClass getVersion();
	/**
	 * Returns the metadata object for index 17, the reference from a version back to its
	 * configuration.
	 */
	EReference getVersion_Configuration();
	EAttribute getVersion_Concept();
	EAttribute getVersion_Version();
	EAttribute getVersion_Storage();
	EAttribute getVersion_Current();
	EAttribute getVersion_Deleted();
	EAttribute getVersion_Unreferenced();
	EAttribute getVersion_CreationTime();
	/**
	 * Version handle class, ID 5. Like the configuration handle, it has no feature accessors of
	 * its own.
	 */
	EClass getVersionHandle();

    //
    // Enums
    //
	EEnum getConfigurationType();

    
    /**
     * Factory paired with this package, used to create instances of its classes.
     */
    VvcmodelFactory getVvcmodelFactory();
    
    public interface Literals {
        /**
         * Each constant is assigned once, when Literals is first initialized. Reading it calls the
         * accessor on eINSTANCE, which requires VvcmodelPackage to be initialized first.
         */
        EClass CONFIGURATION                          = eINSTANCE.getConfiguration();
        EAttribute CONFIGURATION__ID                  = eINSTANCE.getConfiguration_Id();
        EAttribute CONFIGURATION__NAME                = eINSTANCE.getConfiguration_Name();
        EAttribute CONFIGURATION__DESCRIPTION         = eINSTANCE.getConfiguration_Description();
        EReference CONFIGURATION__PARENT              = eINSTANCE.getConfiguration_Parent();
        EAttribute CONFIGURATION__CREATION_TIME       = eINSTANCE.getConfiguration_CreationTime();
        EAttribute CONFIGURATION__TYPE                = eINSTANCE.getConfiguration_Type();
        EAttribute CONFIGURATION__ARCHIVED            = eINSTANCE.getConfiguration_Archived();
        EReference CONFIGURATION__DEPENDENTS          = eINSTANCE.getConfiguration_Dependents();
        EAttribute CONFIGURATION__CONTEXT             = eINSTANCE.getConfiguration_Context();
        EClass CONFIGURATION_HANDLE                   = eINSTANCE.getConfigurationHandle();
        EClass CONFIGURATION_HANDLE_FACADE            = eINSTANCE.getConfigurationHandleFacade();
        EClass CONFIGURATION_FACADE                   = eINSTANCE.getConfigurationFacade();
        EClass VERSION                                = eINSTANCE.getVersion();
        EReference VERSION__CONFIGURATION             = eINSTANCE.getVersion_Configuration();
        EAttribute VERSION__CONCEPT                   = eINSTANCE.getVersion_Concept();
        EAttribute VERSION__VERSION                   = eINSTANCE.getVersion_Version();
        EAttribute VERSION__STORAGE                   = eINSTANCE.getVersion_Storage();
        EAttribute VERSION__CURRENT                   = eINSTANCE.getVersion_Current();
        EAttribute VERSION__DELETED                   = eINSTANCE.getVersion_Deleted();
        EAttribute VERSION__UNREFERENCED              = eINSTANCE.getVersion_Unreferenced();
        EAttribute VERSION__CREATION_TIME             = eINSTANCE.getVersion_CreationTime();
        EClass VERSION_HANDLE                         = eINSTANCE.getVersionHandle();
        /**
         * Last constant. It makes the enum available without calling eINSTANCE directly.
         */
        EEnum CONFIGURATION_TYPE                      = eINSTANCE.getConfigurationType();

    }
}
