/*
 * Holds the EMF metadata for the nested helper list model: five classes with IDs 0 to 4, the
 * feature ID constants of each class, and accessors for the runtime EClass, EReference and
 * EAttribute objects. eINSTANCE comes from the implementation's init. The nested Literals
 * interface reads its fields from that instance, so reading any Literals field needs the package
 * to be initialised first. The impl classes compare these runtime feature IDs with the constants
 * below through their EOFFSET_CORRECTION values, so the two must stay in step.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.internal.tests.nestedhelperlists.impl.NestedhelperlistsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface NestedhelperlistsPackage extends EPackage {

	String eNAME = "nestedhelperlists";
	String eNS_URI = "com.ibm.team.repository.tests.nestedhelperlists";
	String eNS_PREFIX = "nestedhelperlists";
	NestedhelperlistsPackage eINSTANCE = NestedhelperlistsPackageImpl.init();
	/**
	 * Class IDs run from 0 to 4 in this order: root, handle, Level1, Level2, Level3. Each class
	 * then numbers its own features from 0.
	 */
	int NESTED_HELPER_LISTS = 0;
	/**
	 * The root's features from 0 through 19 are those shared with the auditable base, and each one
	 * is chained as the previous ID plus one.
	 */
	int NESTED_HELPER_LISTS__STATE_ID = 0;
	int NESTED_HELPER_LISTS__ITEM_ID = NESTED_HELPER_LISTS__STATE_ID + 1;
	int NESTED_HELPER_LISTS__ORIGIN = NESTED_HELPER_LISTS__ITEM_ID + 1;
	int NESTED_HELPER_LISTS__IMMUTABLE = NESTED_HELPER_LISTS__ORIGIN + 1;
	int NESTED_HELPER_LISTS__CONTEXT_ID = NESTED_HELPER_LISTS__IMMUTABLE + 1;
	int NESTED_HELPER_LISTS__MODIFIED = NESTED_HELPER_LISTS__CONTEXT_ID + 1;
	int NESTED_HELPER_LISTS__MODIFIED_BY = NESTED_HELPER_LISTS__MODIFIED + 1;
	int NESTED_HELPER_LISTS__WORKING_COPY = NESTED_HELPER_LISTS__MODIFIED_BY + 1;
	int NESTED_HELPER_LISTS__STRING_EXTENSIONS = NESTED_HELPER_LISTS__WORKING_COPY + 1;
	int NESTED_HELPER_LISTS__INT_EXTENSIONS = NESTED_HELPER_LISTS__STRING_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__BOOLEAN_EXTENSIONS = NESTED_HELPER_LISTS__INT_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__TIMESTAMP_EXTENSIONS = NESTED_HELPER_LISTS__BOOLEAN_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__LONG_EXTENSIONS = NESTED_HELPER_LISTS__TIMESTAMP_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__LARGE_STRING_EXTENSIONS = NESTED_HELPER_LISTS__LONG_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__MEDIUM_STRING_EXTENSIONS = NESTED_HELPER_LISTS__LARGE_STRING_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__BIG_DECIMAL_EXTENSIONS = NESTED_HELPER_LISTS__MEDIUM_STRING_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__MERGE_PREDECESSOR = NESTED_HELPER_LISTS__BIG_DECIMAL_EXTENSIONS + 1;
	int NESTED_HELPER_LISTS__WORKING_COPY_PREDECESSOR = NESTED_HELPER_LISTS__MERGE_PREDECESSOR + 1;
	int NESTED_HELPER_LISTS__WORKING_COPY_MERGE_PREDECESSOR = NESTED_HELPER_LISTS__WORKING_COPY_PREDECESSOR + 1;
	int NESTED_HELPER_LISTS__PREDECESSOR = NESTED_HELPER_LISTS__WORKING_COPY_MERGE_PREDECESSOR + 1;
	/**
	 * Traced through the chain above, the collection reference lands at 20 and the feature count
	 * is 21. This is why the root impl switches on case 20.
	 */
	int NESTED_HELPER_LISTS__COLLECTION = NESTED_HELPER_LISTS__PREDECESSOR + 1;
	int NESTED_HELPER_LISTS_FEATURE_COUNT = NESTED_HELPER_LISTS__COLLECTION + 1;
	/**
	 * The handle keeps only the four identity features, 0 through 3, so its feature count is 4.
	 */
	int NESTED_HELPER_LISTS_HANDLE = 1;
	int NESTED_HELPER_LISTS_HANDLE__STATE_ID = 0;
	int NESTED_HELPER_LISTS_HANDLE__ITEM_ID = NESTED_HELPER_LISTS_HANDLE__STATE_ID + 1;
	int NESTED_HELPER_LISTS_HANDLE__ORIGIN = NESTED_HELPER_LISTS_HANDLE__ITEM_ID + 1;
	int NESTED_HELPER_LISTS_HANDLE__IMMUTABLE = NESTED_HELPER_LISTS_HANDLE__ORIGIN + 1;
	int NESTED_HELPER_LISTS_HANDLE_FEATURE_COUNT = NESTED_HELPER_LISTS_HANDLE__IMMUTABLE + 1;
	/**
	 * Each helper level puts its internal ID at 0 and its own feature at 1, so each level has a
	 * feature count of 2.
	 */
	int LEVEL1 = 2;
	int LEVEL1__INTERNAL_ID = 0;
	int LEVEL1__COLLECTION = LEVEL1__INTERNAL_ID + 1;
	int LEVEL1_FEATURE_COUNT = LEVEL1__COLLECTION + 1;
	int LEVEL2 = 3;
	int LEVEL2__INTERNAL_ID = 0;
	int LEVEL2__COLLECTION = LEVEL2__INTERNAL_ID + 1;
	int LEVEL2_FEATURE_COUNT = LEVEL2__COLLECTION + 1;
	int LEVEL3 = 4;
	int LEVEL3__INTERNAL_ID = 0;
	int LEVEL3__NAME = LEVEL3__INTERNAL_ID + 1;
	int LEVEL3_FEATURE_COUNT = LEVEL3__NAME + 1;

	EClass getNestedHelperLists();

	EReference getNestedHelperLists_Collection();

	EClass getNestedHelperListsHandle();

	EClass getLevel1();

	EReference getLevel1_Collection();

	EClass getLevel2();

	EReference getLevel2_Collection();

	EClass getLevel3();

	EAttribute getLevel3_Name();

	NestedhelperlistsFactory getNestedhelperlistsFactory();

	/**
	 * Each field is read from eINSTANCE when Literals is first initialised and keeps whatever the
	 * matching getter returned at that moment. The impl classes use these fields in eStaticClass
	 * and when they compute their offset corrections.
	 */
	public interface Literals {

		EClass NESTED_HELPER_LISTS = NestedhelperlistsPackage.eINSTANCE
				.getNestedHelperLists();
		EReference NESTED_HELPER_LISTS__COLLECTION = NestedhelperlistsPackage.eINSTANCE
				.getNestedHelperLists_Collection();
		EClass NESTED_HELPER_LISTS_HANDLE = NestedhelperlistsPackage.eINSTANCE
				.getNestedHelperListsHandle();
		EClass LEVEL1 = NestedhelperlistsPackage.eINSTANCE.getLevel1();
		EReference LEVEL1__COLLECTION = NestedhelperlistsPackage.eINSTANCE
				.getLevel1_Collection();
		EClass LEVEL2 = NestedhelperlistsPackage.eINSTANCE.getLevel2();
		EReference LEVEL2__COLLECTION = NestedhelperlistsPackage.eINSTANCE
				.getLevel2_Collection();
		EClass LEVEL3 = NestedhelperlistsPackage.eINSTANCE.getLevel3();
		EAttribute LEVEL3__NAME = NestedhelperlistsPackage.eINSTANCE
				.getLevel3_Name();
	}
}
