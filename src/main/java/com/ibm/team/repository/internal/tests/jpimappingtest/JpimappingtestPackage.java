package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.internal.tests.jpimappingtest.impl.JpimappingtestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> of the JPI mapping test model: simple items, auditables and helpers with uri
 * attributes (short, too long, two of them, in a helper, in a list of helpers). It holds the id of
 * each class and of each feature a class adds, and a getter for the meta object of each.
 *
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestFactory
 */
public interface JpimappingtestPackage extends EPackage {

	String eNAME = "jpimappingtest"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.repository.tests.jpimappingtest"; //$NON-NLS-1$

	String eNS_PREFIX = "jpimappingtest"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 */
	JpimappingtestPackage eINSTANCE = JpimappingtestPackageImpl.init();

	/*
	 * The id of each class (its place in the package's classifiers), each followed by the ids of
	 * the features the class adds. A feature's id counts the features inherited before it: an
	 * auditable has 20 (state id ... predecessor), a simple item 17, a helper 1 (internal id).
	 * The impl classes switch on these numbers.
	 */

	int JPI_AUDITABLE = 0;
	int JPI_AUDITABLE__URI = 20;

	int JPI_AUDITABLE_HANDLE = 1;

	int JPI_SIMPLE_ITEM = 2;
	int JPI_SIMPLE_ITEM__URI = 17;

	int JPI_SIMPLE_ITEM_HANDLE = 3;

	int JPI_EMBEDDED_URL_ITEM = 4;
	int JPI_EMBEDDED_URL_ITEM__TEXT_WITH_EMBEDDED_UR_LS = 17;
	int JPI_EMBEDDED_URL_ITEM__TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION = 18;

	int JPI_EMBEDDED_URL_ITEM_HANDLE = 5;

	int JPI_SIMPLE_ITEM_WITH_HELPER = 6;
	int JPI_SIMPLE_ITEM_WITH_HELPER__URI = 17;
	int JPI_SIMPLE_ITEM_WITH_HELPER__JPI_HELPER = 18;

	int JPI_SIMPLE_ITEM_WITH_HELPER_HANDLE = 7;

	int JPI_HELPER = 8;
	int JPI_HELPER__URI = 1;
	int JPI_HELPER__CONTENT = 2;

	int JPI_AUDITABLE_WITH_HELPER = 9;
	int JPI_AUDITABLE_WITH_HELPER__URI = 20;
	int JPI_AUDITABLE_WITH_HELPER__JPI_HELPER = 21;

	int JPI_AUDITABLE_WITH_HELPER_HANDLE = 10;

	int JPI_AUDITABLE_BASE = 11;
	int JPI_AUDITABLE_BASE__URI = 20;

	int JPI_AUDITABLE_BASE_HANDLE = 12;

	int JPI_AUDITABLE_INHERITED = 13;
	int JPI_AUDITABLE_INHERITED__JPI_HELPER = 21;

	int JPI_AUDITABLE_INHERITED_HANDLE = 14;

	int JPI_AUDITABLE_WITH_HELPER_LIST = 15;
	int JPI_AUDITABLE_WITH_HELPER_LIST__URI = 20;
	int JPI_AUDITABLE_WITH_HELPER_LIST__JPI_HELPERS = 21;

	int JPI_AUDITABLE_WITH_HELPER_LIST_HANDLE = 16;

	int JPI_SIMPLE_ITEM_BAD_EXTENSION = 17;
	int JPI_SIMPLE_ITEM_BAD_EXTENSION__URI = 17;

	int JPI_SIMPLE_ITEM_BAD_EXTENSION_HANDLE = 18;

	int JPI_SIMPLE_ITEM_TOO_LONG_STRING = 19;
	int JPI_SIMPLE_ITEM_TOO_LONG_STRING__URI = 17;
	int JPI_SIMPLE_ITEM_TOO_LONG_STRING__URI_NO_ANNOTATION = 18;

	int JPI_SIMPLE_ITEM_TOO_LONG_STRING_HANDLE = 20;

	int JPI_SIMPLE_ITEM_WITH_TWO_UR_LS = 21;
	int JPI_SIMPLE_ITEM_WITH_TWO_UR_LS__URI1 = 17;
	int JPI_SIMPLE_ITEM_WITH_TWO_UR_LS__URI2 = 18;

	int JPI_SIMPLE_ITEM_WITH_TWO_UR_LS_HANDLE = 22;

	int JPI_AUDITABLE_SMALL_STRING = 23;
	int JPI_AUDITABLE_SMALL_STRING__URI = 20;

	int JPI_AUDITABLE_SMALL_STRING_HANDLE = 24;

	int JPI_SIMPLE_ITEM_SMALL_STRING = 25;
	int JPI_SIMPLE_ITEM_SMALL_STRING__URI = 17;

	int JPI_SIMPLE_ITEM_SMALL_STRING_HANDLE = 26;

	int JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING = 27;
	int JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING__URI = 17;
	int JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING__JPI_HELPER = 18;

	int JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING_HANDLE = 28;

	int JPI_HELPER_SMALL_STRING = 29;
	int JPI_HELPER_SMALL_STRING__URI = 1;
	int JPI_HELPER_SMALL_STRING__CONTENT = 2;

	int JPI_AUDITABLE_WITH_HELPER_SMALL_STRING = 30;
	int JPI_AUDITABLE_WITH_HELPER_SMALL_STRING__URI = 20;
	int JPI_AUDITABLE_WITH_HELPER_SMALL_STRING__JPI_HELPER = 21;

	int JPI_AUDITABLE_WITH_HELPER_SMALL_STRING_HANDLE = 31;

	int JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING = 32;
	int JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING__URI = 20;
	int JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING__JPI_HELPERS = 21;

	int JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING_HANDLE = 33;

	EClass getJPIAuditable();

	EAttribute getJPIAuditable_Uri();

	EClass getJPIAuditableHandle();

	EClass getJPISimpleItem();

	EAttribute getJPISimpleItem_Uri();

	EClass getJPISimpleItemHandle();

	EClass getJPIEmbeddedURLItem();

	EAttribute getJPIEmbeddedURLItem_TextWithEmbeddedURLs();

	EAttribute getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation();

	EClass getJPIEmbeddedURLItemHandle();

	EClass getJPISimpleItemWithHelper();

	EAttribute getJPISimpleItemWithHelper_Uri();

	EReference getJPISimpleItemWithHelper_JpiHelper();

	EClass getJPISimpleItemWithHelperHandle();

	EClass getJPIHelper();

	EAttribute getJPIHelper_Uri();

	EReference getJPIHelper_Content();

	EClass getJPIAuditableWithHelper();

	EAttribute getJPIAuditableWithHelper_Uri();

	EReference getJPIAuditableWithHelper_JpiHelper();

	EClass getJPIAuditableWithHelperHandle();

	EClass getJPIAuditableBase();

	EAttribute getJPIAuditableBase_Uri();

	EClass getJPIAuditableBaseHandle();

	EClass getJPIAuditableInherited();

	EReference getJPIAuditableInherited_JpiHelper();

	EClass getJPIAuditableInheritedHandle();

	EClass getJPIAuditableWithHelperList();

	EAttribute getJPIAuditableWithHelperList_Uri();

	EReference getJPIAuditableWithHelperList_JpiHelpers();

	EClass getJPIAuditableWithHelperListHandle();

	EClass getJPISimpleItemBadExtension();

	EAttribute getJPISimpleItemBadExtension_Uri();

	EClass getJPISimpleItemBadExtensionHandle();

	EClass getJPISimpleItemTooLongString();

	EAttribute getJPISimpleItemTooLongString_Uri();

	EAttribute getJPISimpleItemTooLongString_UriNoAnnotation();

	EClass getJPISimpleItemTooLongStringHandle();

	EClass getJPISimpleItemWithTwoURLs();

	EAttribute getJPISimpleItemWithTwoURLs_Uri1();

	EAttribute getJPISimpleItemWithTwoURLs_Uri2();

	EClass getJPISimpleItemWithTwoURLsHandle();

	EClass getJPIAuditableSmallString();

	EAttribute getJPIAuditableSmallString_Uri();

	EClass getJPIAuditableSmallStringHandle();

	EClass getJPISimpleItemSmallString();

	EAttribute getJPISimpleItemSmallString_Uri();

	EClass getJPISimpleItemSmallStringHandle();

	EClass getJPISimpleItemWithHelperSmallString();

	EAttribute getJPISimpleItemWithHelperSmallString_Uri();

	EReference getJPISimpleItemWithHelperSmallString_JpiHelper();

	EClass getJPISimpleItemWithHelperSmallStringHandle();

	EClass getJPIHelperSmallString();

	EAttribute getJPIHelperSmallString_Uri();

	EReference getJPIHelperSmallString_Content();

	EClass getJPIAuditableWithHelperSmallString();

	EAttribute getJPIAuditableWithHelperSmallString_Uri();

	EReference getJPIAuditableWithHelperSmallString_JpiHelper();

	EClass getJPIAuditableWithHelperSmallStringHandle();

	EClass getJPIAuditableWithHelperListSmallString();

	EAttribute getJPIAuditableWithHelperListSmallString_Uri();

	EReference getJPIAuditableWithHelperListSmallString_JpiHelpers();

	EClass getJPIAuditableWithHelperListSmallStringHandle();

	/**
	 * @return the factory that creates the instances of the model
	 */
	JpimappingtestFactory getJpimappingtestFactory();

	/**
	 * The meta objects of each class and feature of the model.
	 */
	interface Literals {
		EClass JPI_AUDITABLE = eINSTANCE.getJPIAuditable();
		EAttribute JPI_AUDITABLE__URI = eINSTANCE.getJPIAuditable_Uri();
		EClass JPI_AUDITABLE_HANDLE = eINSTANCE.getJPIAuditableHandle();
		EClass JPI_SIMPLE_ITEM = eINSTANCE.getJPISimpleItem();
		EAttribute JPI_SIMPLE_ITEM__URI = eINSTANCE.getJPISimpleItem_Uri();
		EClass JPI_SIMPLE_ITEM_HANDLE = eINSTANCE.getJPISimpleItemHandle();
		EClass JPI_EMBEDDED_URL_ITEM = eINSTANCE.getJPIEmbeddedURLItem();
		EAttribute JPI_EMBEDDED_URL_ITEM__TEXT_WITH_EMBEDDED_UR_LS = eINSTANCE.getJPIEmbeddedURLItem_TextWithEmbeddedURLs();
		EAttribute JPI_EMBEDDED_URL_ITEM__TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION = eINSTANCE.getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation();
		EClass JPI_EMBEDDED_URL_ITEM_HANDLE = eINSTANCE.getJPIEmbeddedURLItemHandle();
		EClass JPI_SIMPLE_ITEM_WITH_HELPER = eINSTANCE.getJPISimpleItemWithHelper();
		EAttribute JPI_SIMPLE_ITEM_WITH_HELPER__URI = eINSTANCE.getJPISimpleItemWithHelper_Uri();
		EReference JPI_SIMPLE_ITEM_WITH_HELPER__JPI_HELPER = eINSTANCE.getJPISimpleItemWithHelper_JpiHelper();
		EClass JPI_SIMPLE_ITEM_WITH_HELPER_HANDLE = eINSTANCE.getJPISimpleItemWithHelperHandle();
		EClass JPI_HELPER = eINSTANCE.getJPIHelper();
		EAttribute JPI_HELPER__URI = eINSTANCE.getJPIHelper_Uri();
		EReference JPI_HELPER__CONTENT = eINSTANCE.getJPIHelper_Content();
		EClass JPI_AUDITABLE_WITH_HELPER = eINSTANCE.getJPIAuditableWithHelper();
		EAttribute JPI_AUDITABLE_WITH_HELPER__URI = eINSTANCE.getJPIAuditableWithHelper_Uri();
		EReference JPI_AUDITABLE_WITH_HELPER__JPI_HELPER = eINSTANCE.getJPIAuditableWithHelper_JpiHelper();
		EClass JPI_AUDITABLE_WITH_HELPER_HANDLE = eINSTANCE.getJPIAuditableWithHelperHandle();
		EClass JPI_AUDITABLE_BASE = eINSTANCE.getJPIAuditableBase();
		EAttribute JPI_AUDITABLE_BASE__URI = eINSTANCE.getJPIAuditableBase_Uri();
		EClass JPI_AUDITABLE_BASE_HANDLE = eINSTANCE.getJPIAuditableBaseHandle();
		EClass JPI_AUDITABLE_INHERITED = eINSTANCE.getJPIAuditableInherited();
		EReference JPI_AUDITABLE_INHERITED__JPI_HELPER = eINSTANCE.getJPIAuditableInherited_JpiHelper();
		EClass JPI_AUDITABLE_INHERITED_HANDLE = eINSTANCE.getJPIAuditableInheritedHandle();
		EClass JPI_AUDITABLE_WITH_HELPER_LIST = eINSTANCE.getJPIAuditableWithHelperList();
		EAttribute JPI_AUDITABLE_WITH_HELPER_LIST__URI = eINSTANCE.getJPIAuditableWithHelperList_Uri();
		EReference JPI_AUDITABLE_WITH_HELPER_LIST__JPI_HELPERS = eINSTANCE.getJPIAuditableWithHelperList_JpiHelpers();
		EClass JPI_AUDITABLE_WITH_HELPER_LIST_HANDLE = eINSTANCE.getJPIAuditableWithHelperListHandle();
		EClass JPI_SIMPLE_ITEM_BAD_EXTENSION = eINSTANCE.getJPISimpleItemBadExtension();
		EAttribute JPI_SIMPLE_ITEM_BAD_EXTENSION__URI = eINSTANCE.getJPISimpleItemBadExtension_Uri();
		EClass JPI_SIMPLE_ITEM_BAD_EXTENSION_HANDLE = eINSTANCE.getJPISimpleItemBadExtensionHandle();
		EClass JPI_SIMPLE_ITEM_TOO_LONG_STRING = eINSTANCE.getJPISimpleItemTooLongString();
		EAttribute JPI_SIMPLE_ITEM_TOO_LONG_STRING__URI = eINSTANCE.getJPISimpleItemTooLongString_Uri();
		EAttribute JPI_SIMPLE_ITEM_TOO_LONG_STRING__URI_NO_ANNOTATION = eINSTANCE.getJPISimpleItemTooLongString_UriNoAnnotation();
		EClass JPI_SIMPLE_ITEM_TOO_LONG_STRING_HANDLE = eINSTANCE.getJPISimpleItemTooLongStringHandle();
		EClass JPI_SIMPLE_ITEM_WITH_TWO_UR_LS = eINSTANCE.getJPISimpleItemWithTwoURLs();
		EAttribute JPI_SIMPLE_ITEM_WITH_TWO_UR_LS__URI1 = eINSTANCE.getJPISimpleItemWithTwoURLs_Uri1();
		EAttribute JPI_SIMPLE_ITEM_WITH_TWO_UR_LS__URI2 = eINSTANCE.getJPISimpleItemWithTwoURLs_Uri2();
		EClass JPI_SIMPLE_ITEM_WITH_TWO_UR_LS_HANDLE = eINSTANCE.getJPISimpleItemWithTwoURLsHandle();
		EClass JPI_AUDITABLE_SMALL_STRING = eINSTANCE.getJPIAuditableSmallString();
		EAttribute JPI_AUDITABLE_SMALL_STRING__URI = eINSTANCE.getJPIAuditableSmallString_Uri();
		EClass JPI_AUDITABLE_SMALL_STRING_HANDLE = eINSTANCE.getJPIAuditableSmallStringHandle();
		EClass JPI_SIMPLE_ITEM_SMALL_STRING = eINSTANCE.getJPISimpleItemSmallString();
		EAttribute JPI_SIMPLE_ITEM_SMALL_STRING__URI = eINSTANCE.getJPISimpleItemSmallString_Uri();
		EClass JPI_SIMPLE_ITEM_SMALL_STRING_HANDLE = eINSTANCE.getJPISimpleItemSmallStringHandle();
		EClass JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING = eINSTANCE.getJPISimpleItemWithHelperSmallString();
		EAttribute JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING__URI = eINSTANCE.getJPISimpleItemWithHelperSmallString_Uri();
		EReference JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING__JPI_HELPER = eINSTANCE.getJPISimpleItemWithHelperSmallString_JpiHelper();
		EClass JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING_HANDLE = eINSTANCE.getJPISimpleItemWithHelperSmallStringHandle();
		EClass JPI_HELPER_SMALL_STRING = eINSTANCE.getJPIHelperSmallString();
		EAttribute JPI_HELPER_SMALL_STRING__URI = eINSTANCE.getJPIHelperSmallString_Uri();
		EReference JPI_HELPER_SMALL_STRING__CONTENT = eINSTANCE.getJPIHelperSmallString_Content();
		EClass JPI_AUDITABLE_WITH_HELPER_SMALL_STRING = eINSTANCE.getJPIAuditableWithHelperSmallString();
		EAttribute JPI_AUDITABLE_WITH_HELPER_SMALL_STRING__URI = eINSTANCE.getJPIAuditableWithHelperSmallString_Uri();
		EReference JPI_AUDITABLE_WITH_HELPER_SMALL_STRING__JPI_HELPER = eINSTANCE.getJPIAuditableWithHelperSmallString_JpiHelper();
		EClass JPI_AUDITABLE_WITH_HELPER_SMALL_STRING_HANDLE = eINSTANCE.getJPIAuditableWithHelperSmallStringHandle();
		EClass JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING = eINSTANCE.getJPIAuditableWithHelperListSmallString();
		EAttribute JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING__URI = eINSTANCE.getJPIAuditableWithHelperListSmallString_Uri();
		EReference JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING__JPI_HELPERS = eINSTANCE.getJPIAuditableWithHelperListSmallString_JpiHelpers();
		EClass JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING_HANDLE = eINSTANCE.getJPIAuditableWithHelperListSmallStringHandle();
	}

} // JpimappingtestPackage
