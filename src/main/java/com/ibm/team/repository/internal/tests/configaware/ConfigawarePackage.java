/*
 * Declares the metadata contract for an EMF model package: its name, namespace URI and prefix, a
 * shared singleton instance, integer IDs for each classifier and for each feature within it, and
 * accessors that return the matching EClass, EAttribute and EReference objects. Callers use the
 * integer constants for switch-style feature dispatch, and the accessors or Literals when they
 * need the reflective metadata itself. Most item classes share a leading block of feature IDs 0 to
 * 19, and each handle class shares the first four of those. Three classes build their feature
 * numbering on top of CCapital's, so changing CCapital's layout shifts theirs.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.internal.tests.configaware.impl.ConfigawarePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so the singleton below also works as a generic reflective package; the int
 * constants here must stay in step with the feature order the implementation builds.
 */
public interface ConfigawarePackage extends EPackage {

	/**
	 * EMF finds packages by namespace URI, so changing eNS_URI breaks any registry lookup or
	 * stored data keyed by the old value.
	 */
	String eNAME = "configaware"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.repository.tests.configaware"; //$NON-NLS-1$

	String eNS_PREFIX = "configaware"; //$NON-NLS-1$

	/**
	 * Built by ConfigawarePackageImpl.init() when this interface is first initialized; every field
	 * of Literals reads from this instance, so the accessors must return finished metadata by the
	 * time init returns.
	 */
	ConfigawarePackage eINSTANCE = ConfigawarePackageImpl.init();

	/**
	 * Classifier IDs, one per class; these and the feature IDs are compile-time constants, so Java
	 * inlines them into calling code and any renumbering needs every caller recompiled.
	 */
	int CADDRESS = 0;

	/**
	 * Feature IDs 0 to 19 form a shared block that recurs with the same numbers in CPerson,
	 * CLibrary, Bookmobile and CCapital; class-specific features begin at 20.
	 */
	int CADDRESS__STATE_ID = 0;

	int CADDRESS__ITEM_ID = 1;

	int CADDRESS__ORIGIN = 2;

	int CADDRESS__IMMUTABLE = 3;

	int CADDRESS__CONTEXT_ID = 4;

	int CADDRESS__MODIFIED = 5;

	int CADDRESS__MODIFIED_BY = 6;

	int CADDRESS__WORKING_COPY = 7;

	int CADDRESS__STRING_EXTENSIONS = 8;

	int CADDRESS__INT_EXTENSIONS = 9;

	int CADDRESS__BOOLEAN_EXTENSIONS = 10;

	int CADDRESS__TIMESTAMP_EXTENSIONS = 11;

	int CADDRESS__LONG_EXTENSIONS = 12;

	int CADDRESS__LARGE_STRING_EXTENSIONS = 13;

	int CADDRESS__MEDIUM_STRING_EXTENSIONS = 14;

	int CADDRESS__BIG_DECIMAL_EXTENSIONS = 15;

	int CADDRESS__MERGE_PREDECESSOR = 16;

	int CADDRESS__WORKING_COPY_PREDECESSOR = 17;

	int CADDRESS__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int CADDRESS__PREDECESSOR = 19;

	/**
	 * CAddress's own features follow the shared block: street 20, city 21, state 22, zip 23.
	 */
	int CADDRESS__STREET = 20;

	int CADDRESS__CITY = 21;

	int CADDRESS__STATE = 22;

	int CADDRESS__ZIP = 23;

	/**
	 * Each FEATURE_COUNT here is one past its class's last feature ID, so 24 means IDs 0 to 23 are
	 * valid for CAddress.
	 */
	int CADDRESS_FEATURE_COUNT = 24;

	/**
	 * Handle classes carry only the first four shared features with the same numbers, so IDs 0 to
	 * 3 mean the same thing on a CAddress and on its handle.
	 */
	int CADDRESS_HANDLE = 1;

	int CADDRESS_HANDLE__STATE_ID = 0;

	int CADDRESS_HANDLE__ITEM_ID = 1;

	int CADDRESS_HANDLE__ORIGIN = 2;

	int CADDRESS_HANDLE__IMMUTABLE = 3;

	int CADDRESS_HANDLE_FEATURE_COUNT = 4;

	int CPERSON = 2;

	int CPERSON__STATE_ID = 0;

	int CPERSON__ITEM_ID = 1;

	int CPERSON__ORIGIN = 2;

	int CPERSON__IMMUTABLE = 3;

	int CPERSON__CONTEXT_ID = 4;

	int CPERSON__MODIFIED = 5;

	int CPERSON__MODIFIED_BY = 6;

	int CPERSON__WORKING_COPY = 7;

	int CPERSON__STRING_EXTENSIONS = 8;

	int CPERSON__INT_EXTENSIONS = 9;

	int CPERSON__BOOLEAN_EXTENSIONS = 10;

	int CPERSON__TIMESTAMP_EXTENSIONS = 11;

	int CPERSON__LONG_EXTENSIONS = 12;

	int CPERSON__LARGE_STRING_EXTENSIONS = 13;

	int CPERSON__MEDIUM_STRING_EXTENSIONS = 14;

	int CPERSON__BIG_DECIMAL_EXTENSIONS = 15;

	int CPERSON__MERGE_PREDECESSOR = 16;

	int CPERSON__WORKING_COPY_PREDECESSOR = 17;

	int CPERSON__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int CPERSON__PREDECESSOR = 19;

	/**
	 * CPerson adds phone, address, photo and name at 20 to 23; the accessors show address and
	 * photo are references and the other two plain attributes.
	 */
	int CPERSON__PHONE = 20;

	int CPERSON__ADDRESS = 21;

	int CPERSON__PHOTO = 22;

	int CPERSON__NAME = 23;

	int CPERSON_FEATURE_COUNT = 24;

	int CPERSON_HANDLE = 3;

	int CPERSON_HANDLE__STATE_ID = 0;

	int CPERSON_HANDLE__ITEM_ID = 1;

	int CPERSON_HANDLE__ORIGIN = 2;

	int CPERSON_HANDLE__IMMUTABLE = 3;

	int CPERSON_HANDLE_FEATURE_COUNT = 4;

	/**
	 * CBook has a shorter shared block with no merge or working-copy predecessor features, so
	 * PREDECESSOR moves down to 16 and its own features start at 17.
	 */
	int CBOOK = 4;

	int CBOOK__STATE_ID = 0;

	int CBOOK__ITEM_ID = 1;

	int CBOOK__ORIGIN = 2;

	int CBOOK__IMMUTABLE = 3;

	int CBOOK__CONTEXT_ID = 4;

	int CBOOK__MODIFIED = 5;

	int CBOOK__MODIFIED_BY = 6;

	int CBOOK__WORKING_COPY = 7;

	int CBOOK__STRING_EXTENSIONS = 8;

	int CBOOK__INT_EXTENSIONS = 9;

	int CBOOK__BOOLEAN_EXTENSIONS = 10;

	int CBOOK__TIMESTAMP_EXTENSIONS = 11;

	int CBOOK__LONG_EXTENSIONS = 12;

	int CBOOK__LARGE_STRING_EXTENSIONS = 13;

	int CBOOK__MEDIUM_STRING_EXTENSIONS = 14;

	int CBOOK__BIG_DECIMAL_EXTENSIONS = 15;

	int CBOOK__PREDECESSOR = 16;

	int CBOOK__TITLE = 17;

	int CBOOK__AUTHOR = 18;

	int CBOOK__CHECKED_OUT_BY = 19;

	/**
	 * Three own features at 17, 18 and 19 after the 17 shared ones give 20, not the 24 of CAddress
	 * or CPerson.
	 */
	int CBOOK_FEATURE_COUNT = 20;

	int CBOOK_HANDLE = 5;

	int CBOOK_HANDLE__STATE_ID = 0;

	int CBOOK_HANDLE__ITEM_ID = 1;

	int CBOOK_HANDLE__ORIGIN = 2;

	int CBOOK_HANDLE__IMMUTABLE = 3;

	int CBOOK_HANDLE_FEATURE_COUNT = 4;

	int CLIBRARY = 6;

	int CLIBRARY__STATE_ID = 0;

	int CLIBRARY__ITEM_ID = 1;

	int CLIBRARY__ORIGIN = 2;

	int CLIBRARY__IMMUTABLE = 3;

	int CLIBRARY__CONTEXT_ID = 4;

	int CLIBRARY__MODIFIED = 5;

	int CLIBRARY__MODIFIED_BY = 6;

	int CLIBRARY__WORKING_COPY = 7;

	int CLIBRARY__STRING_EXTENSIONS = 8;

	int CLIBRARY__INT_EXTENSIONS = 9;

	int CLIBRARY__BOOLEAN_EXTENSIONS = 10;

	int CLIBRARY__TIMESTAMP_EXTENSIONS = 11;

	int CLIBRARY__LONG_EXTENSIONS = 12;

	int CLIBRARY__LARGE_STRING_EXTENSIONS = 13;

	int CLIBRARY__MEDIUM_STRING_EXTENSIONS = 14;

	int CLIBRARY__BIG_DECIMAL_EXTENSIONS = 15;

	int CLIBRARY__MERGE_PREDECESSOR = 16;

	int CLIBRARY__WORKING_COPY_PREDECESSOR = 17;

	int CLIBRARY__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int CLIBRARY__PREDECESSOR = 19;

	/**
	 * CLibrary's six own features, all references per their accessors, occupy 20 to 25.
	 */
	int CLIBRARY__ADDRESS = 20;

	int CLIBRARY__BOOKS = 21;

	int CLIBRARY__MEMBERS = 22;

	int CLIBRARY__CONTACT_INFO = 23;

	int CLIBRARY__EVENTS = 24;

	int CLIBRARY__BOOKMOBILE = 25;

	int CLIBRARY_FEATURE_COUNT = 26;

	int CLIBRARY_HANDLE = 7;

	int CLIBRARY_HANDLE__STATE_ID = 0;

	int CLIBRARY_HANDLE__ITEM_ID = 1;

	int CLIBRARY_HANDLE__ORIGIN = 2;

	int CLIBRARY_HANDLE__IMMUTABLE = 3;

	int CLIBRARY_HANDLE_FEATURE_COUNT = 4;

	/**
	 * CEvent, CContactInfo, Rating and Website have no item block and no handle classifier; each
	 * starts with an internal ID at 0.
	 */
	int CEVENT = 8;

	int CEVENT__INTERNAL_ID = 0;

	int CEVENT__NAME = 1;

	int CEVENT__DATE = 2;

	int CEVENT__EVENT_ID = 3;

	int CEVENT__PEOPLE = 4;

	int CEVENT__RATINGS = 5;

	int CEVENT_FEATURE_COUNT = 6;

	int CCONTACT_INFO = 9;

	int CCONTACT_INFO__INTERNAL_ID = 0;

	int CCONTACT_INFO__PHONE = 1;

	int CCONTACT_INFO__EMAIL = 2;

	int CCONTACT_INFO__WEBSITES = 3;

	int CCONTACT_INFO_FEATURE_COUNT = 4;

	/**
	 * Follows the same shared layout; its single own feature, DRIVER, is 20, so the count is 21.
	 */
	int BOOKMOBILE = 10;

	int BOOKMOBILE__STATE_ID = 0;

	int BOOKMOBILE__ITEM_ID = 1;

	int BOOKMOBILE__ORIGIN = 2;

	int BOOKMOBILE__IMMUTABLE = 3;

	int BOOKMOBILE__CONTEXT_ID = 4;

	int BOOKMOBILE__MODIFIED = 5;

	int BOOKMOBILE__MODIFIED_BY = 6;

	int BOOKMOBILE__WORKING_COPY = 7;

	int BOOKMOBILE__STRING_EXTENSIONS = 8;

	int BOOKMOBILE__INT_EXTENSIONS = 9;

	int BOOKMOBILE__BOOLEAN_EXTENSIONS = 10;

	int BOOKMOBILE__TIMESTAMP_EXTENSIONS = 11;

	int BOOKMOBILE__LONG_EXTENSIONS = 12;

	int BOOKMOBILE__LARGE_STRING_EXTENSIONS = 13;

	int BOOKMOBILE__MEDIUM_STRING_EXTENSIONS = 14;

	int BOOKMOBILE__BIG_DECIMAL_EXTENSIONS = 15;

	int BOOKMOBILE__MERGE_PREDECESSOR = 16;

	int BOOKMOBILE__WORKING_COPY_PREDECESSOR = 17;

	int BOOKMOBILE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int BOOKMOBILE__PREDECESSOR = 19;

	int BOOKMOBILE__DRIVER = 20;

	int BOOKMOBILE_FEATURE_COUNT = 21;

	int BOOKMOBILE_HANDLE = 11;

	int BOOKMOBILE_HANDLE__STATE_ID = 0;

	int BOOKMOBILE_HANDLE__ITEM_ID = 1;

	int BOOKMOBILE_HANDLE__ORIGIN = 2;

	int BOOKMOBILE_HANDLE__IMMUTABLE = 3;

	int BOOKMOBILE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Classifier IDs are not in declaration order: CCapital is 16 and its handle 17, while
	 * CComputer, CFurniture and their handles take 12 to 15, and COffice follows at 18.
	 */
	int CCAPITAL = 16;

	int CCAPITAL__STATE_ID = 0;

	int CCAPITAL__ITEM_ID = 1;

	int CCAPITAL__ORIGIN = 2;

	int CCAPITAL__IMMUTABLE = 3;

	int CCAPITAL__CONTEXT_ID = 4;

	int CCAPITAL__MODIFIED = 5;

	int CCAPITAL__MODIFIED_BY = 6;

	int CCAPITAL__WORKING_COPY = 7;

	int CCAPITAL__STRING_EXTENSIONS = 8;

	int CCAPITAL__INT_EXTENSIONS = 9;

	int CCAPITAL__BOOLEAN_EXTENSIONS = 10;

	int CCAPITAL__TIMESTAMP_EXTENSIONS = 11;

	int CCAPITAL__LONG_EXTENSIONS = 12;

	int CCAPITAL__LARGE_STRING_EXTENSIONS = 13;

	int CCAPITAL__MEDIUM_STRING_EXTENSIONS = 14;

	int CCAPITAL__BIG_DECIMAL_EXTENSIONS = 15;

	int CCAPITAL__MERGE_PREDECESSOR = 16;

	int CCAPITAL__WORKING_COPY_PREDECESSOR = 17;

	int CCAPITAL__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int CCAPITAL__PREDECESSOR = 19;

	/**
	 * CCapital's own features, capital ID at 20 and category at 21, are the last IDs that
	 * CComputer, CFurniture and COffice copy from it.
	 */
	int CCAPITAL__CAPITAL_ID = 20;

	int CCAPITAL__CATEGORY = 21;

	/**
	 * 22; CComputer, CFurniture and COffice number their first own feature from this value.
	 */
	int CCAPITAL_FEATURE_COUNT = 22;

	int CCAPITAL_HANDLE = 17;

	int CCOMPUTER = 12;

	/**
	 * Each CComputer ID refers to the CCapital constant rather than a literal, so its IDs 0 to 21
	 * always equal CCapital's.
	 */
	int CCOMPUTER__STATE_ID = CCAPITAL__STATE_ID;

	int CCOMPUTER__ITEM_ID = CCAPITAL__ITEM_ID;

	int CCOMPUTER__ORIGIN = CCAPITAL__ORIGIN;

	int CCOMPUTER__IMMUTABLE = CCAPITAL__IMMUTABLE;

	int CCOMPUTER__CONTEXT_ID = CCAPITAL__CONTEXT_ID;

	int CCOMPUTER__MODIFIED = CCAPITAL__MODIFIED;

	int CCOMPUTER__MODIFIED_BY = CCAPITAL__MODIFIED_BY;

	int CCOMPUTER__WORKING_COPY = CCAPITAL__WORKING_COPY;

	int CCOMPUTER__STRING_EXTENSIONS = CCAPITAL__STRING_EXTENSIONS;

	int CCOMPUTER__INT_EXTENSIONS = CCAPITAL__INT_EXTENSIONS;

	int CCOMPUTER__BOOLEAN_EXTENSIONS = CCAPITAL__BOOLEAN_EXTENSIONS;

	int CCOMPUTER__TIMESTAMP_EXTENSIONS = CCAPITAL__TIMESTAMP_EXTENSIONS;

	int CCOMPUTER__LONG_EXTENSIONS = CCAPITAL__LONG_EXTENSIONS;

	int CCOMPUTER__LARGE_STRING_EXTENSIONS = CCAPITAL__LARGE_STRING_EXTENSIONS;

	int CCOMPUTER__MEDIUM_STRING_EXTENSIONS = CCAPITAL__MEDIUM_STRING_EXTENSIONS;

	int CCOMPUTER__BIG_DECIMAL_EXTENSIONS = CCAPITAL__BIG_DECIMAL_EXTENSIONS;

	int CCOMPUTER__MERGE_PREDECESSOR = CCAPITAL__MERGE_PREDECESSOR;

	int CCOMPUTER__WORKING_COPY_PREDECESSOR = CCAPITAL__WORKING_COPY_PREDECESSOR;

	int CCOMPUTER__WORKING_COPY_MERGE_PREDECESSOR = CCAPITAL__WORKING_COPY_MERGE_PREDECESSOR;

	int CCOMPUTER__PREDECESSOR = CCAPITAL__PREDECESSOR;

	int CCOMPUTER__CAPITAL_ID = CCAPITAL__CAPITAL_ID;

	int CCOMPUTER__CATEGORY = CCAPITAL__CATEGORY;

	/**
	 * CCAPITAL_FEATURE_COUNT + 0 = 22; the offset counts CComputer's own features from zero, so a
	 * second one would be + 1 and the count would become + 2.
	 */
	int CCOMPUTER__OS = CCAPITAL_FEATURE_COUNT + 0;

	int CCOMPUTER_FEATURE_COUNT = CCAPITAL_FEATURE_COUNT + 1;

	/**
	 * CCapital's handle has the same four features as every other handle; the CComputer,
	 * CFurniture and COffice handles copy these IDs.
	 */
	int CCAPITAL_HANDLE__STATE_ID = 0;

	int CCAPITAL_HANDLE__ITEM_ID = 1;

	int CCAPITAL_HANDLE__ORIGIN = 2;

	int CCAPITAL_HANDLE__IMMUTABLE = 3;

	int CCAPITAL_HANDLE_FEATURE_COUNT = 4;

	int CCOMPUTER_HANDLE = 13;

	int CCOMPUTER_HANDLE__STATE_ID = CCAPITAL_HANDLE__STATE_ID;

	int CCOMPUTER_HANDLE__ITEM_ID = CCAPITAL_HANDLE__ITEM_ID;

	int CCOMPUTER_HANDLE__ORIGIN = CCAPITAL_HANDLE__ORIGIN;

	int CCOMPUTER_HANDLE__IMMUTABLE = CCAPITAL_HANDLE__IMMUTABLE;

	/**
	 * Adds no features of its own, so the count stays at 4.
	 */
	int CCOMPUTER_HANDLE_FEATURE_COUNT = CCAPITAL_HANDLE_FEATURE_COUNT + 0;

	/**
	 * Same pattern as CComputer: CCapital's 22 IDs, then TYPE at 22 and a count of 23.
	 */
	int CFURNITURE = 14;

	int CFURNITURE__STATE_ID = CCAPITAL__STATE_ID;

	int CFURNITURE__ITEM_ID = CCAPITAL__ITEM_ID;

	int CFURNITURE__ORIGIN = CCAPITAL__ORIGIN;

	int CFURNITURE__IMMUTABLE = CCAPITAL__IMMUTABLE;

	int CFURNITURE__CONTEXT_ID = CCAPITAL__CONTEXT_ID;

	int CFURNITURE__MODIFIED = CCAPITAL__MODIFIED;

	int CFURNITURE__MODIFIED_BY = CCAPITAL__MODIFIED_BY;

	int CFURNITURE__WORKING_COPY = CCAPITAL__WORKING_COPY;

	int CFURNITURE__STRING_EXTENSIONS = CCAPITAL__STRING_EXTENSIONS;

	int CFURNITURE__INT_EXTENSIONS = CCAPITAL__INT_EXTENSIONS;

	int CFURNITURE__BOOLEAN_EXTENSIONS = CCAPITAL__BOOLEAN_EXTENSIONS;

	int CFURNITURE__TIMESTAMP_EXTENSIONS = CCAPITAL__TIMESTAMP_EXTENSIONS;

	int CFURNITURE__LONG_EXTENSIONS = CCAPITAL__LONG_EXTENSIONS;

	int CFURNITURE__LARGE_STRING_EXTENSIONS = CCAPITAL__LARGE_STRING_EXTENSIONS;

	int CFURNITURE__MEDIUM_STRING_EXTENSIONS = CCAPITAL__MEDIUM_STRING_EXTENSIONS;

	int CFURNITURE__BIG_DECIMAL_EXTENSIONS = CCAPITAL__BIG_DECIMAL_EXTENSIONS;

	int CFURNITURE__MERGE_PREDECESSOR = CCAPITAL__MERGE_PREDECESSOR;

	int CFURNITURE__WORKING_COPY_PREDECESSOR = CCAPITAL__WORKING_COPY_PREDECESSOR;

	int CFURNITURE__WORKING_COPY_MERGE_PREDECESSOR = CCAPITAL__WORKING_COPY_MERGE_PREDECESSOR;

	int CFURNITURE__PREDECESSOR = CCAPITAL__PREDECESSOR;

	int CFURNITURE__CAPITAL_ID = CCAPITAL__CAPITAL_ID;

	int CFURNITURE__CATEGORY = CCAPITAL__CATEGORY;

	int CFURNITURE__TYPE = CCAPITAL_FEATURE_COUNT + 0;

	int CFURNITURE_FEATURE_COUNT = CCAPITAL_FEATURE_COUNT + 1;

	int CFURNITURE_HANDLE = 15;

	int CFURNITURE_HANDLE__STATE_ID = CCAPITAL_HANDLE__STATE_ID;

	int CFURNITURE_HANDLE__ITEM_ID = CCAPITAL_HANDLE__ITEM_ID;

	int CFURNITURE_HANDLE__ORIGIN = CCAPITAL_HANDLE__ORIGIN;

	int CFURNITURE_HANDLE__IMMUTABLE = CCAPITAL_HANDLE__IMMUTABLE;

	int CFURNITURE_HANDLE_FEATURE_COUNT = CCAPITAL_HANDLE_FEATURE_COUNT + 0;

	/**
	 * Also built on CCapital's layout; its one own feature, FURNITURE, is at 22 and is a reference
	 * per getCOffice_Furniture.
	 */
	int COFFICE = 18;

	int COFFICE__STATE_ID = CCAPITAL__STATE_ID;

	int COFFICE__ITEM_ID = CCAPITAL__ITEM_ID;

	int COFFICE__ORIGIN = CCAPITAL__ORIGIN;

	int COFFICE__IMMUTABLE = CCAPITAL__IMMUTABLE;

	int COFFICE__CONTEXT_ID = CCAPITAL__CONTEXT_ID;

	int COFFICE__MODIFIED = CCAPITAL__MODIFIED;

	int COFFICE__MODIFIED_BY = CCAPITAL__MODIFIED_BY;

	int COFFICE__WORKING_COPY = CCAPITAL__WORKING_COPY;

	int COFFICE__STRING_EXTENSIONS = CCAPITAL__STRING_EXTENSIONS;

	int COFFICE__INT_EXTENSIONS = CCAPITAL__INT_EXTENSIONS;

	int COFFICE__BOOLEAN_EXTENSIONS = CCAPITAL__BOOLEAN_EXTENSIONS;

	int COFFICE__TIMESTAMP_EXTENSIONS = CCAPITAL__TIMESTAMP_EXTENSIONS;

	int COFFICE__LONG_EXTENSIONS = CCAPITAL__LONG_EXTENSIONS;

	int COFFICE__LARGE_STRING_EXTENSIONS = CCAPITAL__LARGE_STRING_EXTENSIONS;

	int COFFICE__MEDIUM_STRING_EXTENSIONS = CCAPITAL__MEDIUM_STRING_EXTENSIONS;

	int COFFICE__BIG_DECIMAL_EXTENSIONS = CCAPITAL__BIG_DECIMAL_EXTENSIONS;

	int COFFICE__MERGE_PREDECESSOR = CCAPITAL__MERGE_PREDECESSOR;

	int COFFICE__WORKING_COPY_PREDECESSOR = CCAPITAL__WORKING_COPY_PREDECESSOR;

	int COFFICE__WORKING_COPY_MERGE_PREDECESSOR = CCAPITAL__WORKING_COPY_MERGE_PREDECESSOR;

	int COFFICE__PREDECESSOR = CCAPITAL__PREDECESSOR;

	int COFFICE__CAPITAL_ID = CCAPITAL__CAPITAL_ID;

	int COFFICE__CATEGORY = CCAPITAL__CATEGORY;

	int COFFICE__FURNITURE = CCAPITAL_FEATURE_COUNT + 0;

	int COFFICE_FEATURE_COUNT = CCAPITAL_FEATURE_COUNT + 1;

	int COFFICE_HANDLE = 19;

	int COFFICE_HANDLE__STATE_ID = CCAPITAL_HANDLE__STATE_ID;

	int COFFICE_HANDLE__ITEM_ID = CCAPITAL_HANDLE__ITEM_ID;

	int COFFICE_HANDLE__ORIGIN = CCAPITAL_HANDLE__ORIGIN;

	int COFFICE_HANDLE__IMMUTABLE = CCAPITAL_HANDLE__IMMUTABLE;

	int COFFICE_HANDLE_FEATURE_COUNT = CCAPITAL_HANDLE_FEATURE_COUNT + 0;

	/**
	 * Follows COffice's handle at 19; user ID and star count are attributes at 1 and 2 after the
	 * internal ID.
	 */
	int RATING = 20;

	int RATING__INTERNAL_ID = 0;

	int RATING__USERID = 1;

	int RATING__NUM_STARS = 2;

	int RATING_FEATURE_COUNT = 3;

	/**
	 * The highest classifier ID; Website holds only an internal ID and a URL.
	 */
	int WEBSITE = 21;

	int WEBSITE__INTERNAL_ID = 0;

	int WEBSITE__URL = 1;

	int WEBSITE_FEATURE_COUNT = 2;

	/**
	 * Each EClass getter pairs with a classifier ID above and each feature getter with a feature
	 * ID; whether a getter returns EAttribute or EReference tells plain values apart from links to
	 * other objects.
	 */
	EClass getCAddress();

	EAttribute getCAddress_Street();

	EAttribute getCAddress_City();

	EAttribute getCAddress_State();

	EAttribute getCAddress_Zip();

	EClass getCAddressHandle();

	EClass getCPerson();

	EAttribute getCPerson_Phone();

	EReference getCPerson_Address();

	EReference getCPerson_Photo();

	EAttribute getCPerson_Name();

	EClass getCPersonHandle();

	EClass getCBook();

	EAttribute getCBook_Title();

	EAttribute getCBook_Author();

	/**
	 * Checked-out-by is CBook's only reference; title and author are attributes.
	 */
	EReference getCBook_CheckedOutBy();

	EClass getCBookHandle();

	EClass getCLibrary();

	EReference getCLibrary_Address();

	EReference getCLibrary_Books();

	EReference getCLibrary_Members();

	EReference getCLibrary_ContactInfo();

	EReference getCLibrary_Events();

	EReference getCLibrary_Bookmobile();

	EClass getCLibraryHandle();

	EClass getCEvent();

	EAttribute getCEvent_Name();

	EAttribute getCEvent_Date();

	EAttribute getCEvent_EventId();

	EReference getCEvent_People();

	EReference getCEvent_Ratings();

	EClass getCContactInfo();

	EAttribute getCContactInfo_Phone();

	EAttribute getCContactInfo_Email();

	EReference getCContactInfo_Websites();

	EClass getBookmobile();

	EReference getBookmobile_Driver();

	EClass getBookmobileHandle();

	EClass getCCapital();

	EAttribute getCCapital_CapitalId();

	EAttribute getCCapital_Category();

	EClass getCCapitalHandle();

	EClass getCOffice();

	EReference getCOffice_Furniture();

	EClass getCOfficeHandle();

	EClass getRating();

	EAttribute getRating_Userid();

	EAttribute getRating_NumStars();

	EClass getWebsite();

	EAttribute getWebsite_Url();

	EClass getCComputer();

	EAttribute getCComputer_Os();

	EClass getCComputerHandle();

	EClass getCFurniture();

	EAttribute getCFurniture_Type();

	EClass getCFurnitureHandle();

	/**
	 * Returns the factory paired with this package, used to create instances of its classes.
	 */
	ConfigawareFactory getConfigawareFactory();

	/**
	 * Holds each class and each class-specific feature as a ready-made object, so callers can
	 * write Literals.CPERSON__NAME instead of calling the accessor; the shared item and handle
	 * features are not listed.
	 */
	interface Literals {
		/**
		 * Each field is filled from eINSTANCE when Literals is first initialized, so the first use
		 * of Literals also forces the package itself to be built.
		 */
		EClass CADDRESS = eINSTANCE.getCAddress();
		EAttribute CADDRESS__STREET = eINSTANCE.getCAddress_Street();
		EAttribute CADDRESS__CITY = eINSTANCE.getCAddress_City();
		EAttribute CADDRESS__STATE = eINSTANCE.getCAddress_State();
		EAttribute CADDRESS__ZIP = eINSTANCE.getCAddress_Zip();
		EClass CADDRESS_HANDLE = eINSTANCE.getCAddressHandle();
		EClass CPERSON = eINSTANCE.getCPerson();
		EAttribute CPERSON__PHONE = eINSTANCE.getCPerson_Phone();
		EReference CPERSON__ADDRESS = eINSTANCE.getCPerson_Address();
		EReference CPERSON__PHOTO = eINSTANCE.getCPerson_Photo();
		EAttribute CPERSON__NAME = eINSTANCE.getCPerson_Name();
		EClass CPERSON_HANDLE = eINSTANCE.getCPersonHandle();
		EClass CBOOK = eINSTANCE.getCBook();
		EAttribute CBOOK__TITLE = eINSTANCE.getCBook_Title();
		EAttribute CBOOK__AUTHOR = eINSTANCE.getCBook_Author();
		EReference CBOOK__CHECKED_OUT_BY = eINSTANCE.getCBook_CheckedOutBy();
		EClass CBOOK_HANDLE = eINSTANCE.getCBookHandle();
		EClass CLIBRARY = eINSTANCE.getCLibrary();
		EReference CLIBRARY__ADDRESS = eINSTANCE.getCLibrary_Address();
		EReference CLIBRARY__BOOKS = eINSTANCE.getCLibrary_Books();
		EReference CLIBRARY__MEMBERS = eINSTANCE.getCLibrary_Members();
		EReference CLIBRARY__CONTACT_INFO = eINSTANCE.getCLibrary_ContactInfo();
		EReference CLIBRARY__EVENTS = eINSTANCE.getCLibrary_Events();
		EReference CLIBRARY__BOOKMOBILE = eINSTANCE.getCLibrary_Bookmobile();
		EClass CLIBRARY_HANDLE = eINSTANCE.getCLibraryHandle();
		EClass CEVENT = eINSTANCE.getCEvent();
		EAttribute CEVENT__NAME = eINSTANCE.getCEvent_Name();
		EAttribute CEVENT__DATE = eINSTANCE.getCEvent_Date();
		EAttribute CEVENT__EVENT_ID = eINSTANCE.getCEvent_EventId();
		EReference CEVENT__PEOPLE = eINSTANCE.getCEvent_People();
		EReference CEVENT__RATINGS = eINSTANCE.getCEvent_Ratings();
		EClass CCONTACT_INFO = eINSTANCE.getCContactInfo();
		EAttribute CCONTACT_INFO__PHONE = eINSTANCE.getCContactInfo_Phone();
		EAttribute CCONTACT_INFO__EMAIL = eINSTANCE.getCContactInfo_Email();
		EReference CCONTACT_INFO__WEBSITES = eINSTANCE.getCContactInfo_Websites();
		EClass BOOKMOBILE = eINSTANCE.getBookmobile();
		EReference BOOKMOBILE__DRIVER = eINSTANCE.getBookmobile_Driver();
		EClass BOOKMOBILE_HANDLE = eINSTANCE.getBookmobileHandle();
		/**
		 * Only CCapital's own two features appear; there are no capital ID or category entries for
		 * CComputer, CFurniture or COffice, which copy those IDs.
		 */
		EClass CCAPITAL = eINSTANCE.getCCapital();
		EAttribute CCAPITAL__CAPITAL_ID = eINSTANCE.getCCapital_CapitalId();
		EAttribute CCAPITAL__CATEGORY = eINSTANCE.getCCapital_Category();
		EClass CCAPITAL_HANDLE = eINSTANCE.getCCapitalHandle();
		EClass COFFICE = eINSTANCE.getCOffice();
		EReference COFFICE__FURNITURE = eINSTANCE.getCOffice_Furniture();
		EClass COFFICE_HANDLE = eINSTANCE.getCOfficeHandle();
		EClass RATING = eINSTANCE.getRating();
		EAttribute RATING__USERID = eINSTANCE.getRating_Userid();
		EAttribute RATING__NUM_STARS = eINSTANCE.getRating_NumStars();
		EClass WEBSITE = eINSTANCE.getWebsite();
		EAttribute WEBSITE__URL = eINSTANCE.getWebsite_Url();
		/**
		 * CComputer and CFurniture are listed after Website here, although their classifier IDs
		 * are 12 to 15, so neither this list nor the accessors follow the ID numbering.
		 */
		EClass CCOMPUTER = eINSTANCE.getCComputer();
		EAttribute CCOMPUTER__OS = eINSTANCE.getCComputer_Os();
		EClass CCOMPUTER_HANDLE = eINSTANCE.getCComputerHandle();
		EClass CFURNITURE = eINSTANCE.getCFurniture();
		EAttribute CFURNITURE__TYPE = eINSTANCE.getCFurniture_Type();
		EClass CFURNITURE_HANDLE = eINSTANCE.getCFurnitureHandle();
	}

}
