/*
 * Holds the integer IDs and metamodel lookups for the reference patterns model: classifier IDs,
 * feature indexes and counts for each class, and in Literals the EClass, EAttribute and EReference
 * objects fetched from the singleton. Subclass constants reuse their superclass indexes and append
 * their own after the superclass count, so a feature keeps one index across the hierarchy. The
 * matching factory is reached through getRefpatternsFactory.
 */
package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.internal.tests.refpatterns.impl.RefpatternsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * {@link EPackage} subclass for the Reference Patterns data model.
 */
public interface RefpatternsPackage extends EPackage {
	String eNAME = "refpatterns";

	String eNS_URI = "com.ibm.team.repository.tests.refpatterns";

	String eNS_PREFIX = "refpatterns";

	/**
	 * Created by RefpatternsPackageImpl.init() when this interface is initialized; every Literals
	 * entry is read through this instance, so the getters of that implementation supply all of
	 * those constants.
	 */
	RefpatternsPackage eINSTANCE = RefpatternsPackageImpl.init();

	/**
	 * Classifier IDs do not follow declaration order: REF_ITEM_SUBCLASS is 0,
	 * REF_ITEM_SUBCLASS_HANDLE 1, REF_ITEM 2, REF_ITEM_HANDLE 3, NO_REFS 4 and REF_HELPER 5, so
	 * code must use these constants rather than their position in this file.
	 */
	int REF_ITEM = 2;
	/**
	 * Indexes 0 to 19 are features with no accessor declared in RefItem; the first four carry the
	 * same names and values as the REF_ITEM_HANDLE indexes.
	 */
	int REF_ITEM__STATE_ID = 0;
	int REF_ITEM__ITEM_ID = 1;
	int REF_ITEM__ORIGIN = 2;
	int REF_ITEM__IMMUTABLE = 3;
	int REF_ITEM__CONTEXT_ID = 4;
	int REF_ITEM__MODIFIED = 5;
	int REF_ITEM__MODIFIED_BY = 6;
	int REF_ITEM__WORKING_COPY = 7;
	int REF_ITEM__STRING_EXTENSIONS = 8;
	int REF_ITEM__INT_EXTENSIONS = 9;
	int REF_ITEM__BOOLEAN_EXTENSIONS = 10;
	int REF_ITEM__TIMESTAMP_EXTENSIONS = 11;
	int REF_ITEM__LONG_EXTENSIONS = 12;
	int REF_ITEM__LARGE_STRING_EXTENSIONS = 13;
	int REF_ITEM__MEDIUM_STRING_EXTENSIONS = 14;
	int REF_ITEM__BIG_DECIMAL_EXTENSIONS = 15;
	int REF_ITEM__MERGE_PREDECESSOR = 16;
	int REF_ITEM__WORKING_COPY_PREDECESSOR = 17;
	int REF_ITEM__WORKING_COPY_MERGE_PREDECESSOR = 18;
	int REF_ITEM__PREDECESSOR = 19;
	/**
	 * RefItem's own features start at 20 and follow the order of the accessors in RefItem, ending
	 * with MANY_ABSTRACT_UNQUERYABLE at 29.
	 */
	int REF_ITEM__NAME = 20;
	int REF_ITEM__SINGLE_HELPER = 21;
	int REF_ITEM__MANY_HELPERS = 22;
	int REF_ITEM__SORTED_HELPERS = 23;
	int REF_ITEM__SINGLE_ITEM = 24;
	int REF_ITEM__MANY_ITEMS = 25;
	int REF_ITEM__SORTED_ITEMS = 26;
	int REF_ITEM__SINGLE_ABSTRACT = 27;
	int REF_ITEM__MANY_ABSTRACT = 28;
	int REF_ITEM__MANY_ABSTRACT_UNQUERYABLE = 29;
	/**
	 * One more than the highest index, 29; the subclass numbers its added feature from this value,
	 * so adding a RefItem feature also shifts REF_ITEM_SUBCLASS__SUBCLASS_NAME.
	 */
	int REF_ITEM_FEATURE_COUNT = 30;

	int REF_ITEM_SUBCLASS = 0;
	/**
	 * Each inherited subclass index is defined as the RefItem constant rather than as a literal,
	 * so both classes keep the same index for a shared feature.
	 */
	int REF_ITEM_SUBCLASS__STATE_ID = REF_ITEM__STATE_ID;
	int REF_ITEM_SUBCLASS__ITEM_ID = REF_ITEM__ITEM_ID;
	int REF_ITEM_SUBCLASS__ORIGIN = REF_ITEM__ORIGIN;
	int REF_ITEM_SUBCLASS__IMMUTABLE = REF_ITEM__IMMUTABLE;
	int REF_ITEM_SUBCLASS__CONTEXT_ID = REF_ITEM__CONTEXT_ID;
	int REF_ITEM_SUBCLASS__MODIFIED = REF_ITEM__MODIFIED;
	int REF_ITEM_SUBCLASS__MODIFIED_BY = REF_ITEM__MODIFIED_BY;
	int REF_ITEM_SUBCLASS__WORKING_COPY = REF_ITEM__WORKING_COPY;
	int REF_ITEM_SUBCLASS__STRING_EXTENSIONS = REF_ITEM__STRING_EXTENSIONS;
	int REF_ITEM_SUBCLASS__INT_EXTENSIONS = REF_ITEM__INT_EXTENSIONS;
	int REF_ITEM_SUBCLASS__BOOLEAN_EXTENSIONS = REF_ITEM__BOOLEAN_EXTENSIONS;
	int REF_ITEM_SUBCLASS__TIMESTAMP_EXTENSIONS = REF_ITEM__TIMESTAMP_EXTENSIONS;
	int REF_ITEM_SUBCLASS__LONG_EXTENSIONS = REF_ITEM__LONG_EXTENSIONS;
	int REF_ITEM_SUBCLASS__LARGE_STRING_EXTENSIONS = REF_ITEM__LARGE_STRING_EXTENSIONS;
	int REF_ITEM_SUBCLASS__MEDIUM_STRING_EXTENSIONS = REF_ITEM__MEDIUM_STRING_EXTENSIONS;
	int REF_ITEM_SUBCLASS__BIG_DECIMAL_EXTENSIONS = REF_ITEM__BIG_DECIMAL_EXTENSIONS;
	int REF_ITEM_SUBCLASS__MERGE_PREDECESSOR = REF_ITEM__MERGE_PREDECESSOR;
	int REF_ITEM_SUBCLASS__WORKING_COPY_PREDECESSOR = REF_ITEM__WORKING_COPY_PREDECESSOR;
	int REF_ITEM_SUBCLASS__WORKING_COPY_MERGE_PREDECESSOR = REF_ITEM__WORKING_COPY_MERGE_PREDECESSOR;
	int REF_ITEM_SUBCLASS__PREDECESSOR = REF_ITEM__PREDECESSOR;
	int REF_ITEM_SUBCLASS__NAME = REF_ITEM__NAME;
	int REF_ITEM_SUBCLASS__SINGLE_HELPER = REF_ITEM__SINGLE_HELPER;
	int REF_ITEM_SUBCLASS__MANY_HELPERS = REF_ITEM__MANY_HELPERS;
	int REF_ITEM_SUBCLASS__SORTED_HELPERS = REF_ITEM__SORTED_HELPERS;
	int REF_ITEM_SUBCLASS__SINGLE_ITEM = REF_ITEM__SINGLE_ITEM;
	int REF_ITEM_SUBCLASS__MANY_ITEMS = REF_ITEM__MANY_ITEMS;
	int REF_ITEM_SUBCLASS__SORTED_ITEMS = REF_ITEM__SORTED_ITEMS;
	int REF_ITEM_SUBCLASS__SINGLE_ABSTRACT = REF_ITEM__SINGLE_ABSTRACT;
	int REF_ITEM_SUBCLASS__MANY_ABSTRACT = REF_ITEM__MANY_ABSTRACT;
	int REF_ITEM_SUBCLASS__MANY_ABSTRACT_UNQUERYABLE = REF_ITEM__MANY_ABSTRACT_UNQUERYABLE;
	int REF_ITEM_SUBCLASS__SUBCLASS_NAME = REF_ITEM_FEATURE_COUNT + 0;
	int REF_ITEM_SUBCLASS_FEATURE_COUNT = REF_ITEM_FEATURE_COUNT + 1;

	/**
	 * The handle has four features, with the same names and values as the first four RefItem
	 * indexes.
	 */
	int REF_ITEM_HANDLE = 3;
	int REF_ITEM_HANDLE__STATE_ID = 0;
	int REF_ITEM_HANDLE__ITEM_ID = 1;
	int REF_ITEM_HANDLE__ORIGIN = 2;
	int REF_ITEM_HANDLE__IMMUTABLE = 3;
	int REF_ITEM_HANDLE_FEATURE_COUNT = 4;

	int REF_ITEM_SUBCLASS_HANDLE = 1;
	int REF_ITEM_SUBCLASS_HANDLE__STATE_ID = REF_ITEM_HANDLE__STATE_ID;
	int REF_ITEM_SUBCLASS_HANDLE__ITEM_ID = REF_ITEM_HANDLE__ITEM_ID;
	int REF_ITEM_SUBCLASS_HANDLE__ORIGIN = REF_ITEM_HANDLE__ORIGIN;
	int REF_ITEM_SUBCLASS_HANDLE__IMMUTABLE = REF_ITEM_HANDLE__IMMUTABLE;
	/**
	 * The subclass handle adds no features, so its count stays at 4 + 0 = 4.
	 */
	int REF_ITEM_SUBCLASS_HANDLE_FEATURE_COUNT = REF_ITEM_HANDLE_FEATURE_COUNT + 0;

	int NO_REFS = 4;
	/**
	 * Helpers number their features from an internal ID at 0 rather than from the item indexes, so
	 * NAME is 1 here but 20 in RefItem.
	 */
	int NO_REFS__INTERNAL_ID = 0;
	int NO_REFS__NAME = 1;
	int NO_REFS__OPTIONAL_ATTRIBUTE_WITH_DEFAULT = 2;
	/**
	 * Three features in all, at indexes 0 to 2.
	 */
	int NO_REFS_FEATURE_COUNT = 3;

	int REF_HELPER = 5;
	int REF_HELPER__INTERNAL_ID = 0;
	int REF_HELPER__NAME = 1;
	/**
	 * RefHelper has the six helper and item reference slots of RefItem but no abstract ones, and
	 * places its optional attribute last at 8, which gives a count of 9.
	 */
	int REF_HELPER__SINGLE_HELPER = 2;
	int REF_HELPER__MANY_HELPERS = 3;
	int REF_HELPER__SORTED_HELPERS = 4;
	int REF_HELPER__SINGLE_ITEM = 5;
	int REF_HELPER__MANY_ITEMS = 6;
	int REF_HELPER__SORTED_ITEMS = 7;
	int REF_HELPER__OPTIONAL_ATTRIBUTE_WITH_DEFAULT = 8;
	int REF_HELPER_FEATURE_COUNT = 9;

	/**
	 * Metamodel objects resolved through eINSTANCE when this nested interface is first used. Each
	 * class lists only the features it declares itself, so the RefItem indexes 0 to 19 and the
	 * helpers' internal ID have no entry here.
	 */
	public interface Literals {
		EClass REF_ITEM_SUBCLASS = RefpatternsPackage.eINSTANCE.getRefItemSubclass();

		EAttribute REF_ITEM_SUBCLASS__SUBCLASS_NAME = RefpatternsPackage.eINSTANCE.getRefItemSubclass_SubclassName();

		EClass REF_ITEM_SUBCLASS_HANDLE = RefpatternsPackage.eINSTANCE.getRefItemSubclassHandle();

		EClass REF_ITEM = RefpatternsPackage.eINSTANCE.getRefItem();

		EAttribute REF_ITEM__NAME = RefpatternsPackage.eINSTANCE.getRefItem_Name();
		
		EReference REF_ITEM__SINGLE_HELPER = RefpatternsPackage.eINSTANCE.getRefItem_SingleHelper();
		
		EReference REF_ITEM__MANY_HELPERS = RefpatternsPackage.eINSTANCE.getRefItem_ManyHelpers();
		
		EReference REF_ITEM__SORTED_HELPERS = RefpatternsPackage.eINSTANCE.getRefItem_SortedHelpers();
		
		EReference REF_ITEM__SINGLE_ITEM = RefpatternsPackage.eINSTANCE.getRefItem_SingleItem();
		
		EReference REF_ITEM__MANY_ITEMS = RefpatternsPackage.eINSTANCE.getRefItem_ManyItems();
		
		EReference REF_ITEM__SORTED_ITEMS = RefpatternsPackage.eINSTANCE.getRefItem_SortedItems();
		
		EReference REF_ITEM__SINGLE_ABSTRACT = RefpatternsPackage.eINSTANCE.getRefItem_SingleAbstract();
		
		EReference REF_ITEM__MANY_ABSTRACT = RefpatternsPackage.eINSTANCE.getRefItem_ManyAbstract();
		
		EReference REF_ITEM__MANY_ABSTRACT_UNQUERYABLE = RefpatternsPackage.eINSTANCE.getRefItem_ManyAbstractUnqueryable();

		EClass REF_ITEM_HANDLE = RefpatternsPackage.eINSTANCE.getRefItemHandle();

		EClass NO_REFS = RefpatternsPackage.eINSTANCE.getNoRefs();

		EAttribute NO_REFS__NAME = RefpatternsPackage.eINSTANCE.getNoRefs_Name();
		
		EAttribute NO_REFS__OPTIONAL_ATTRIBUTE_WITH_DEFAULT = RefpatternsPackage.eINSTANCE.getNoRefs_OptionalAttributeWithDefault();

		EClass REF_HELPER = RefpatternsPackage.eINSTANCE.getRefHelper();

		EAttribute REF_HELPER__NAME = RefpatternsPackage.eINSTANCE.getRefHelper_Name();
		
		EReference REF_HELPER__SINGLE_HELPER = RefpatternsPackage.eINSTANCE.getRefHelper_SingleHelper();
		
		EReference REF_HELPER__MANY_HELPERS = RefpatternsPackage.eINSTANCE.getRefHelper_ManyHelpers();
		
		EReference REF_HELPER__SORTED_HELPERS = RefpatternsPackage.eINSTANCE.getRefHelper_SortedHelpers();
		
		EReference REF_HELPER__SINGLE_ITEM = RefpatternsPackage.eINSTANCE.getRefHelper_SingleItem();
		
		EReference REF_HELPER__MANY_ITEMS = RefpatternsPackage.eINSTANCE.getRefHelper_ManyItems();
		
		EReference REF_HELPER__SORTED_ITEMS = RefpatternsPackage.eINSTANCE.getRefHelper_SortedItems();
		
		EAttribute REF_HELPER__OPTIONAL_ATTRIBUTE_WITH_DEFAULT = RefpatternsPackage.eINSTANCE.getRefHelper_OptionalAttributeWithDefault();
	}

	/**
	 * Lookups for the model's metamodel objects; each matching Literals constant holds the result
	 * of one call made while Literals is initialized.
	 */
	EClass getRefItemSubclass();

	EAttribute getRefItemSubclass_SubclassName();

	EClass getRefItemSubclassHandle();

	EClass getRefItem();

	EAttribute getRefItem_Name();
	
	EReference getRefItem_SingleHelper();
	
	EReference getRefItem_ManyHelpers();
	
	EReference getRefItem_SortedHelpers();

	EReference getRefItem_SingleItem();
	
	EReference getRefItem_ManyItems();
	
	EReference getRefItem_SortedItems();
	
	EReference getRefItem_SingleAbstract();
	
	EReference getRefItem_ManyAbstract();
	
	EReference getRefItem_ManyAbstractUnqueryable();
	
	EClass getRefItemHandle();

	EClass getNoRefs();

	EAttribute getNoRefs_Name();
	
	EAttribute getNoRefs_OptionalAttributeWithDefault();

	EClass getRefHelper();

	EAttribute getRefHelper_Name();
	
	EReference getRefHelper_SingleHelper();
	
	EReference getRefHelper_ManyHelpers();
	
	EReference getRefHelper_SortedHelpers();
	
	EReference getRefHelper_SingleItem();
	
	EReference getRefHelper_ManyItems();
	
	EReference getRefHelper_SortedItems();
	
	EAttribute getRefHelper_OptionalAttributeWithDefault();

	/**
	 * Returns the factory for this model's classes; RefpatternsFactory offers
	 * getRefpatternsPackage for the reverse direction.
	 */
	RefpatternsFactory getRefpatternsFactory();
}
