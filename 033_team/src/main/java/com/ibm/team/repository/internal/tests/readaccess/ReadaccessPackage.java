/*
 * Declares the metadata for an EMF test model of versioned items (address, person, book, library,
 * computer, furniture, capital, office), their four-feature handle classes, and two small embedded
 * types (event and contact info). Integer constants give each class's classifier ID and each
 * feature's ID within its class. The getters return the matching EClass, EAttribute and EReference
 * objects, and the nested Literals interface caches those same objects as constants. All of them
 * come from the single eINSTANCE, which ReadaccessPackageImpl.init() builds the first time that
 * field is read.
 */
package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.internal.tests.readaccess.impl.ReadaccessPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extending EPackage lets this package be handed to EMF code that works on any package. The int
 * constants below let model objects pick a feature by number, for example with EObject-style
 * eGet(int) dispatch, instead of by looking up a feature object.
 */
public interface ReadaccessPackage extends EPackage
{
    String eNAME = "readaccess"; //$NON-NLS-1$

    /**
     * The namespace URI is the key EMF uses to find this package in its package registry and to
     * tag serialized instances. Changing it makes data saved under the old value unresolvable.
     */
    String eNS_URI = "com.ibm.team.repository.tests.readaccess"; //$NON-NLS-1$

    String eNS_PREFIX = "readaccess"; //$NON-NLS-1$

    /**
     * Only this field triggers the call to init(). The int and String constants in this interface
     * are compile-time constants that Java inlines, so reading ADDRESS or eNS_URI does not load
     * the package at all.
     */
    ReadaccessPackage eINSTANCE = ReadaccessPackageImpl.init();

    /**
     * Classifier IDs run from 0 to 17 across this interface. They are not declared in numeric
     * order: CAPITAL_HANDLE (15) appears before COMPUTER_HANDLE (11), so check the numbers, not
     * the layout, when adding a class.
     */
    int ADDRESS = 0;

    /**
     * IDs 0 to 3 are the same in every item class and every handle class. IDs 4 to 19 are the same
     * in all eight item classes. Any feature added to that common block shifts the own-feature IDs
     * of all of them.
     */
    int ADDRESS__STATE_ID = 0;
    int ADDRESS__ITEM_ID = 1;
    int ADDRESS__ORIGIN = 2;
    int ADDRESS__IMMUTABLE = 3;
    int ADDRESS__CONTEXT_ID = 4;
    int ADDRESS__MODIFIED = 5;
    int ADDRESS__MODIFIED_BY = 6;
    int ADDRESS__WORKING_COPY = 7;
    int ADDRESS__STRING_EXTENSIONS = 8;
    int ADDRESS__INT_EXTENSIONS = 9;
    int ADDRESS__BOOLEAN_EXTENSIONS = 10;
    int ADDRESS__TIMESTAMP_EXTENSIONS = 11;
    int ADDRESS__LONG_EXTENSIONS = 12;
    int ADDRESS__LARGE_STRING_EXTENSIONS = 13;
    int ADDRESS__MEDIUM_STRING_EXTENSIONS = 14;
    int ADDRESS__BIG_DECIMAL_EXTENSIONS = 15;
    int ADDRESS__MERGE_PREDECESSOR = 16;
    int ADDRESS__WORKING_COPY_PREDECESSOR = 17;
    int ADDRESS__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int ADDRESS__PREDECESSOR = 19;
    /**
     * Address's own features start at 20, right after the 20 common ones. Street, city, state and
     * zip are all attributes, as their getters below show.
     */
    int ADDRESS__STREET = 20;
    int ADDRESS__CITY = 21;
    int ADDRESS__STATE = 22;
    int ADDRESS__ZIP = 23;
    /**
     * Each FEATURE_COUNT is one past the highest feature ID of its class: here 20 common features
     * plus 4 own ones gives 24. Adding a feature means raising this count as well.
     */
    int ADDRESS_FEATURE_COUNT = 24;

    /**
     * Each handle class carries only the four common IDs 0 to 3 and none of the item-level ones,
     * so its count is 4.
     */
    int ADDRESS_HANDLE = 1;
	int ADDRESS_HANDLE__STATE_ID = 0;
	int ADDRESS_HANDLE__ITEM_ID = 1;
	int ADDRESS_HANDLE__ORIGIN = 2;
	int ADDRESS_HANDLE__IMMUTABLE = 3;
	int ADDRESS_HANDLE_FEATURE_COUNT = 4;

	int PERSON = 2;
    int PERSON__STATE_ID = 0;
    int PERSON__ITEM_ID = 1;
    int PERSON__ORIGIN = 2;
    int PERSON__IMMUTABLE = 3;
    int PERSON__CONTEXT_ID = 4;
    int PERSON__MODIFIED = 5;
    int PERSON__MODIFIED_BY = 6;
    int PERSON__WORKING_COPY = 7;
    int PERSON__STRING_EXTENSIONS = 8;
    int PERSON__INT_EXTENSIONS = 9;
    int PERSON__BOOLEAN_EXTENSIONS = 10;
    int PERSON__TIMESTAMP_EXTENSIONS = 11;
    int PERSON__LONG_EXTENSIONS = 12;
    int PERSON__LARGE_STRING_EXTENSIONS = 13;
    int PERSON__MEDIUM_STRING_EXTENSIONS = 14;
    int PERSON__BIG_DECIMAL_EXTENSIONS = 15;
    int PERSON__MERGE_PREDECESSOR = 16;
    int PERSON__WORKING_COPY_PREDECESSOR = 17;
    int PERSON__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int PERSON__PREDECESSOR = 19;
    /**
     * Phone and name are attributes, while address and photo are references, going by the getter
     * return types below.
     */
    int PERSON__PHONE = 20;
    int PERSON__ADDRESS = 21;
    int PERSON__PHOTO = 22;
    int PERSON__NAME = 23;
    int PERSON_FEATURE_COUNT = 24;

    int PERSON_HANDLE = 3;
	int PERSON_HANDLE__STATE_ID = 0;
	int PERSON_HANDLE__ITEM_ID = 1;
	int PERSON_HANDLE__ORIGIN = 2;
	int PERSON_HANDLE__IMMUTABLE = 3;
	int PERSON_HANDLE_FEATURE_COUNT = 4;

	int BOOK = 4;
    int BOOK__STATE_ID = 0;
    int BOOK__ITEM_ID = 1;
    int BOOK__ORIGIN = 2;
    int BOOK__IMMUTABLE = 3;
    int BOOK__CONTEXT_ID = 4;
    int BOOK__MODIFIED = 5;
    int BOOK__MODIFIED_BY = 6;
    int BOOK__WORKING_COPY = 7;
    int BOOK__STRING_EXTENSIONS = 8;
    int BOOK__INT_EXTENSIONS = 9;
    int BOOK__BOOLEAN_EXTENSIONS = 10;
    int BOOK__TIMESTAMP_EXTENSIONS = 11;
    int BOOK__LONG_EXTENSIONS = 12;
    int BOOK__LARGE_STRING_EXTENSIONS = 13;
    int BOOK__MEDIUM_STRING_EXTENSIONS = 14;
    int BOOK__BIG_DECIMAL_EXTENSIONS = 15;
    int BOOK__MERGE_PREDECESSOR = 16;
    int BOOK__WORKING_COPY_PREDECESSOR = 17;
    int BOOK__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int BOOK__PREDECESSOR = 19;
    /**
     * Book has five own features, so its count is 25. Author is a plain attribute, not a reference
     * to a person, while illustrator, checkedOutBy and location are references.
     */
    int BOOK__TITLE = 20;
    int BOOK__AUTHOR = 21;
    int BOOK__ILLUSTRATOR = 22;
    int BOOK__CHECKED_OUT_BY = 23;
    int BOOK__LOCATION = 24;
    int BOOK_FEATURE_COUNT = 25;

    int BOOK_HANDLE = 5;
	int BOOK_HANDLE__STATE_ID = 0;
	int BOOK_HANDLE__ITEM_ID = 1;
	int BOOK_HANDLE__ORIGIN = 2;
	int BOOK_HANDLE__IMMUTABLE = 3;
	int BOOK_HANDLE_FEATURE_COUNT = 4;

	int LIBRARY = 6;
    int LIBRARY__STATE_ID = 0;
    int LIBRARY__ITEM_ID = 1;
    int LIBRARY__ORIGIN = 2;
    int LIBRARY__IMMUTABLE = 3;
    int LIBRARY__CONTEXT_ID = 4;
    int LIBRARY__MODIFIED = 5;
    int LIBRARY__MODIFIED_BY = 6;
    int LIBRARY__WORKING_COPY = 7;
    int LIBRARY__STRING_EXTENSIONS = 8;
    int LIBRARY__INT_EXTENSIONS = 9;
    int LIBRARY__BOOLEAN_EXTENSIONS = 10;
    int LIBRARY__TIMESTAMP_EXTENSIONS = 11;
    int LIBRARY__LONG_EXTENSIONS = 12;
    int LIBRARY__LARGE_STRING_EXTENSIONS = 13;
    int LIBRARY__MEDIUM_STRING_EXTENSIONS = 14;
    int LIBRARY__BIG_DECIMAL_EXTENSIONS = 15;
    int LIBRARY__MERGE_PREDECESSOR = 16;
    int LIBRARY__WORKING_COPY_PREDECESSOR = 17;
    int LIBRARY__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int LIBRARY__PREDECESSOR = 19;
    /**
     * All five of Library's own features are references, going by their getters. Books and members
     * sit at 21 and 22, ahead of contact info and events.
     */
    int LIBRARY__ADDRESS = 20;
    int LIBRARY__BOOKS = 21;
    int LIBRARY__MEMBERS = 22;
	int LIBRARY__CONTACT_INFO = 23;
	int LIBRARY__EVENTS = 24;
    int LIBRARY_FEATURE_COUNT = 25;

    int LIBRARY_HANDLE = 7;
	int LIBRARY_HANDLE__STATE_ID = 0;
	int LIBRARY_HANDLE__ITEM_ID = 1;
	int LIBRARY_HANDLE__ORIGIN = 2;
	int LIBRARY_HANDLE__IMMUTABLE = 3;
	int LIBRARY_HANDLE_FEATURE_COUNT = 4;

	int EVENT = 8;
	/**
	 * Event and ContactInfo reuse none of the item features. Each has an internal ID at 0 and two
	 * own attributes at 1 and 2, giving a count of 3.
	 */
	int EVENT__INTERNAL_ID = 0;
    int EVENT__NAME = 1;
	int EVENT__DATE = 2;
	int EVENT_FEATURE_COUNT = 3;

    int CONTACT_INFO = 9;
	int CONTACT_INFO__INTERNAL_ID = 0;
    int CONTACT_INFO__PHONE = 1;
	int CONTACT_INFO__EMAIL = 2;
	int CONTACT_INFO_FEATURE_COUNT = 3;

    int COMPUTER = 10;
    int COMPUTER__STATE_ID = 0;
    int COMPUTER__ITEM_ID = 1;
    int COMPUTER__ORIGIN = 2;
    int COMPUTER__IMMUTABLE = 3;
    int COMPUTER__CONTEXT_ID = 4;
    int COMPUTER__MODIFIED = 5;
    int COMPUTER__MODIFIED_BY = 6;
    int COMPUTER__WORKING_COPY = 7;
    int COMPUTER__STRING_EXTENSIONS = 8;
    int COMPUTER__INT_EXTENSIONS = 9;
    int COMPUTER__BOOLEAN_EXTENSIONS = 10;
    int COMPUTER__TIMESTAMP_EXTENSIONS = 11;
    int COMPUTER__LONG_EXTENSIONS = 12;
    int COMPUTER__LARGE_STRING_EXTENSIONS = 13;
    int COMPUTER__MEDIUM_STRING_EXTENSIONS = 14;
    int COMPUTER__BIG_DECIMAL_EXTENSIONS = 15;
    int COMPUTER__MERGE_PREDECESSOR = 16;
    int COMPUTER__WORKING_COPY_PREDECESSOR = 17;
    int COMPUTER__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int COMPUTER__PREDECESSOR = 19;
    /**
     * Computer keeps CAPITAL_ID and CATEGORY at the same IDs as in CAPITAL (20 and 21). Its only
     * own feature is OS at 22, so its count is 23. Furniture and Office follow the same layout
     * with TYPE and FURNITURE at 22.
     */
    int COMPUTER__CAPITAL_ID = 20;
    int COMPUTER__CATEGORY = 21;
    int COMPUTER__OS = 22;
    int COMPUTER_FEATURE_COUNT = 23;

	/**
	 * Capital's handle uses classifier ID 15, although it sits between entries 10 and 11.
	 */
	int CAPITAL_HANDLE = 15;
	int CAPITAL_HANDLE__STATE_ID = 0;
	int CAPITAL_HANDLE__ITEM_ID = 1;
	int CAPITAL_HANDLE__ORIGIN = 2;
	int CAPITAL_HANDLE__IMMUTABLE = 3;
	int CAPITAL_HANDLE_FEATURE_COUNT = 4;

    int COMPUTER_HANDLE = 11;
	int COMPUTER_HANDLE__STATE_ID = 0;
	int COMPUTER_HANDLE__ITEM_ID = 1;
	int COMPUTER_HANDLE__ORIGIN = 2;
	int COMPUTER_HANDLE__IMMUTABLE = 3;
	int COMPUTER_HANDLE_FEATURE_COUNT = 4;

    int FURNITURE = 12;
    int FURNITURE__STATE_ID = 0;
    int FURNITURE__ITEM_ID = 1;
    int FURNITURE__ORIGIN = 2;
    int FURNITURE__IMMUTABLE = 3;
    int FURNITURE__CONTEXT_ID = 4;
    int FURNITURE__MODIFIED = 5;
    int FURNITURE__MODIFIED_BY = 6;
    int FURNITURE__WORKING_COPY = 7;
    int FURNITURE__STRING_EXTENSIONS = 8;
    int FURNITURE__INT_EXTENSIONS = 9;
    int FURNITURE__BOOLEAN_EXTENSIONS = 10;
    int FURNITURE__TIMESTAMP_EXTENSIONS = 11;
    int FURNITURE__LONG_EXTENSIONS = 12;
    int FURNITURE__LARGE_STRING_EXTENSIONS = 13;
    int FURNITURE__MEDIUM_STRING_EXTENSIONS = 14;
    int FURNITURE__BIG_DECIMAL_EXTENSIONS = 15;
    int FURNITURE__MERGE_PREDECESSOR = 16;
    int FURNITURE__WORKING_COPY_PREDECESSOR = 17;
    int FURNITURE__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int FURNITURE__PREDECESSOR = 19;
    int FURNITURE__CAPITAL_ID = 20;
    int FURNITURE__CATEGORY = 21;
    int FURNITURE__TYPE = 22;
    int FURNITURE_FEATURE_COUNT = 23;

    int FURNITURE_HANDLE = 13;
	int FURNITURE_HANDLE__STATE_ID = 0;
	int FURNITURE_HANDLE__ITEM_ID = 1;
	int FURNITURE_HANDLE__ORIGIN = 2;
	int FURNITURE_HANDLE__IMMUTABLE = 3;
	int FURNITURE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Capital ends after its two own features, so its count is 22, one less than Computer,
	 * Furniture and Office.
	 */
	int CAPITAL = 14;
    int CAPITAL__STATE_ID = 0;
    int CAPITAL__ITEM_ID = 1;
    int CAPITAL__ORIGIN = 2;
    int CAPITAL__IMMUTABLE = 3;
    int CAPITAL__CONTEXT_ID = 4;
    int CAPITAL__MODIFIED = 5;
    int CAPITAL__MODIFIED_BY = 6;
    int CAPITAL__WORKING_COPY = 7;
    int CAPITAL__STRING_EXTENSIONS = 8;
    int CAPITAL__INT_EXTENSIONS = 9;
    int CAPITAL__BOOLEAN_EXTENSIONS = 10;
    int CAPITAL__TIMESTAMP_EXTENSIONS = 11;
    int CAPITAL__LONG_EXTENSIONS = 12;
    int CAPITAL__LARGE_STRING_EXTENSIONS = 13;
    int CAPITAL__MEDIUM_STRING_EXTENSIONS = 14;
    int CAPITAL__BIG_DECIMAL_EXTENSIONS = 15;
    int CAPITAL__MERGE_PREDECESSOR = 16;
    int CAPITAL__WORKING_COPY_PREDECESSOR = 17;
    int CAPITAL__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int CAPITAL__PREDECESSOR = 19;
    /**
     * CAPITAL_ID and CATEGORY get getters only for Capital below. The classes that repeat these
     * IDs declare a getter only for their own feature at 22.
     */
    int CAPITAL__CAPITAL_ID = 20;
    int CAPITAL__CATEGORY = 21;
    int CAPITAL_FEATURE_COUNT = 22;

    int OFFICE = 16;
    int OFFICE__STATE_ID = 0;
    int OFFICE__ITEM_ID = 1;
    int OFFICE__ORIGIN = 2;
    int OFFICE__IMMUTABLE = 3;
    int OFFICE__CONTEXT_ID = 4;
    int OFFICE__MODIFIED = 5;
    int OFFICE__MODIFIED_BY = 6;
    int OFFICE__WORKING_COPY = 7;
    int OFFICE__STRING_EXTENSIONS = 8;
    int OFFICE__INT_EXTENSIONS = 9;
    int OFFICE__BOOLEAN_EXTENSIONS = 10;
    int OFFICE__TIMESTAMP_EXTENSIONS = 11;
    int OFFICE__LONG_EXTENSIONS = 12;
    int OFFICE__LARGE_STRING_EXTENSIONS = 13;
    int OFFICE__MEDIUM_STRING_EXTENSIONS = 14;
    int OFFICE__BIG_DECIMAL_EXTENSIONS = 15;
    int OFFICE__MERGE_PREDECESSOR = 16;
    int OFFICE__WORKING_COPY_PREDECESSOR = 17;
    int OFFICE__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int OFFICE__PREDECESSOR = 19;
    int OFFICE__CAPITAL_ID = 20;
    int OFFICE__CATEGORY = 21;
    /**
     * Office's furniture feature is a reference, not an attribute (see getOffice_Furniture).
     */
    int OFFICE__FURNITURE = 22;
    int OFFICE_FEATURE_COUNT = 23;

    int OFFICE_HANDLE = 17;
	int OFFICE_HANDLE__STATE_ID = 0;
	int OFFICE_HANDLE__ITEM_ID = 1;
	int OFFICE_HANDLE__ORIGIN = 2;
	int OFFICE_HANDLE__IMMUTABLE = 3;
	int OFFICE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Each getter returns a metadata object from the initialised package. The return type tells
	 * callers whether a feature holds plain values (EAttribute) or points to other model objects
	 * (EReference).
	 */
	EClass getAddress();

	EAttribute getAddress_Street();

	EAttribute getAddress_City();

	EAttribute getAddress_State();

	EAttribute getAddress_Zip();

	EClass getAddressHandle();

	EClass getPerson();

	EAttribute getPerson_Phone();

	EReference getPerson_Address();

	EReference getPerson_Photo();

	EAttribute getPerson_Name();

	EClass getPersonHandle();

	EClass getBook();

	EAttribute getBook_Title();

	EAttribute getBook_Author();

	EReference getBook_Illustrator();

	EReference getBook_CheckedOutBy();
	
	EReference getBook_Location();

	EClass getBookHandle();

	EClass getLibrary();

	EReference getLibrary_Address();

	EReference getLibrary_Books();

	EReference getLibrary_Members();

	EReference getLibrary_ContactInfo();

	EReference getLibrary_Events();

	EClass getLibraryHandle();

    EClass getEvent();

	EAttribute getEvent_Name();

	EAttribute getEvent_Date();

	EClass getContactInfo();

	EAttribute getContactInfo_Phone();

	EAttribute getContactInfo_Email();

	EClass getComputer();

	EAttribute getComputer_Os();
	
	EClass getComputerHandle();

	EClass getFurniture();

	EAttribute getFurniture_Type();
	
	EClass getFurnitureHandle();

	EClass getCapital();
	
	EAttribute getCapital_CapitalId();
	
	EAttribute getCapital_Category();
	
	EClass getCapitalHandle();

	EClass getOffice();
	
	EReference getOffice_Furniture();
	
	EClass getOfficeHandle();

	/**
	 * The factory is how instances of the classes described here are created.
	 */
	ReadaccessFactory getReadaccessFactory();

    /**
     * Each field is computed once, when this nested interface is first initialised, by reading
     * eINSTANCE. That read also initialises the outer package if needed, so these constants hold
     * the same objects the getters return.
     */
    interface Literals
    {
        /**
         * Literals covers only the classes and the features they declare themselves. The common
         * features 0 to 19 and the internal IDs have no literal here.
         */
        EClass ADDRESS = ReadaccessPackage.eINSTANCE.getAddress();

        EAttribute ADDRESS__STREET = ReadaccessPackage.eINSTANCE.getAddress_Street();

        EAttribute ADDRESS__CITY = ReadaccessPackage.eINSTANCE.getAddress_City();

        EAttribute ADDRESS__STATE = ReadaccessPackage.eINSTANCE.getAddress_State();

        EAttribute ADDRESS__ZIP = ReadaccessPackage.eINSTANCE.getAddress_Zip();

        EClass ADDRESS_HANDLE = ReadaccessPackage.eINSTANCE.getAddressHandle();

        EClass PERSON = ReadaccessPackage.eINSTANCE.getPerson();

        EAttribute PERSON__PHONE = ReadaccessPackage.eINSTANCE.getPerson_Phone();

        EReference PERSON__ADDRESS = ReadaccessPackage.eINSTANCE.getPerson_Address();

        EReference PERSON__PHOTO = ReadaccessPackage.eINSTANCE.getPerson_Photo();

        EAttribute PERSON__NAME = ReadaccessPackage.eINSTANCE.getPerson_Name();

        EClass PERSON_HANDLE = ReadaccessPackage.eINSTANCE.getPersonHandle();

        EClass BOOK = ReadaccessPackage.eINSTANCE.getBook();

        EAttribute BOOK__TITLE = ReadaccessPackage.eINSTANCE.getBook_Title();

        EAttribute BOOK__AUTHOR = ReadaccessPackage.eINSTANCE.getBook_Author();

        EReference BOOK__ILLUSTRATOR = ReadaccessPackage.eINSTANCE.getBook_Illustrator();

        EReference BOOK__CHECKED_OUT_BY = ReadaccessPackage.eINSTANCE.getBook_CheckedOutBy();
        
        EReference BOOK__LOCATION = ReadaccessPackage.eINSTANCE.getBook_Location();

        EClass BOOK_HANDLE = ReadaccessPackage.eINSTANCE.getBookHandle();

        EClass LIBRARY = ReadaccessPackage.eINSTANCE.getLibrary();

        EReference LIBRARY__ADDRESS = ReadaccessPackage.eINSTANCE.getLibrary_Address();

        EReference LIBRARY__BOOKS = ReadaccessPackage.eINSTANCE.getLibrary_Books();

        EReference LIBRARY__MEMBERS = ReadaccessPackage.eINSTANCE.getLibrary_Members();

		EReference LIBRARY__CONTACT_INFO = ReadaccessPackage.eINSTANCE.getLibrary_ContactInfo();

		EReference LIBRARY__EVENTS = ReadaccessPackage.eINSTANCE.getLibrary_Events();

        EClass LIBRARY_HANDLE = ReadaccessPackage.eINSTANCE.getLibraryHandle();

		EClass EVENT = ReadaccessPackage.eINSTANCE.getEvent();

		EAttribute EVENT__NAME = ReadaccessPackage.eINSTANCE.getEvent_Name();

		EAttribute EVENT__DATE = ReadaccessPackage.eINSTANCE.getEvent_Date();

		EClass CONTACT_INFO = ReadaccessPackage.eINSTANCE.getContactInfo();

		EAttribute CONTACT_INFO__PHONE = ReadaccessPackage.eINSTANCE.getContactInfo_Phone();

		EAttribute CONTACT_INFO__EMAIL = ReadaccessPackage.eINSTANCE.getContactInfo_Email();

		EClass COMPUTER = ReadaccessPackage.eINSTANCE.getComputer();

        EAttribute COMPUTER__OS = ReadaccessPackage.eINSTANCE.getComputer_Os();
		
        EClass COMPUTER_HANDLE = ReadaccessPackage.eINSTANCE.getComputerHandle();

        EClass FURNITURE = ReadaccessPackage.eINSTANCE.getFurniture();

        EAttribute FURNITURE__TYPE = ReadaccessPackage.eINSTANCE.getFurniture_Type();
		
        EClass FURNITURE_HANDLE = ReadaccessPackage.eINSTANCE.getFurnitureHandle();

        EClass CAPITAL = ReadaccessPackage.eINSTANCE.getCapital();

        /**
         * These two literals are the attribute objects behind IDs 20 and 21. Computer, Furniture
         * and Office reuse those same ID numbers.
         */
        EAttribute CAPITAL__CAPITAL_ID = ReadaccessPackage.eINSTANCE.getCapital_CapitalId();
        
        EAttribute CAPITAL__CATEGORY = ReadaccessPackage.eINSTANCE.getCapital_Category();
		
        EClass CAPITAL_HANDLE = ReadaccessPackage.eINSTANCE.getCapitalHandle();
        
        EClass OFFICE = ReadaccessPackage.eINSTANCE.getOffice();
        
        /**
         * Office's only own literal is this reference, which matches OFFICE__FURNITURE = 22 in the
         * ID constants above.
         */
        EReference OFFICE__FURNITURE = ReadaccessPackage.eINSTANCE.getOffice_Furniture();
        
        EClass OFFICE_HANDLE = ReadaccessPackage.eINSTANCE.getOfficeHandle();
        
    }



}
