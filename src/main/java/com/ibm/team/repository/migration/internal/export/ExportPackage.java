package com.ibm.team.repository.migration.internal.export;

import com.ibm.team.repository.migration.internal.export.impl.ExportPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the export model: the entries of an export archive and its metadata.
 * 
 * @see ExportFactory
 * @model kind="package"
 */
public interface ExportPackage extends EPackage {

	String eNAME = "export"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.migration.export"; //$NON-NLS-1$

	String eNS_PREFIX = "export"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 */
	ExportPackage eINSTANCE = ExportPackageImpl.init();

	// The classifier ids, in the order in which the package creates its classes.

	int EXPORTED_ITEM = 0;

	int EXPORTED_AUDITABLE = 1;

	int REPOSITORY = 2;

	int PACKAGE = 3;

	// The feature ids of each class; ExportedAuditable inherits the item of ExportedItem.

	int EXPORTED_ITEM__ITEM = 0;

	int EXPORTED_ITEM_FEATURE_COUNT = 1;

	int EXPORTED_AUDITABLE__ITEM = EXPORTED_ITEM__ITEM;

	int EXPORTED_AUDITABLE__CURRENT = EXPORTED_ITEM_FEATURE_COUNT + 0;

	int EXPORTED_AUDITABLE_FEATURE_COUNT = EXPORTED_ITEM_FEATURE_COUNT + 1;

	int REPOSITORY__PACKAGES = 0;

	int REPOSITORY_FEATURE_COUNT = 1;

	int PACKAGE__NAMESPACE_URI = 0;

	int PACKAGE__VERSION = 1;

	int PACKAGE_FEATURE_COUNT = 2;

	EClass getExportedItem();

	EReference getExportedItem_Item();

	EClass getExportedAuditable();

	EAttribute getExportedAuditable_Current();

	EClass getRepository();

	EReference getRepository_Packages();

	EClass getPackage();

	EAttribute getPackage_NamespaceURI();

	EAttribute getPackage_Version();

	/**
	 * The meta objects of each class and feature.
	 */
	interface Literals {

		EClass EXPORTED_ITEM = eINSTANCE.getExportedItem();

		EReference EXPORTED_ITEM__ITEM = eINSTANCE.getExportedItem_Item();

		EClass EXPORTED_AUDITABLE = eINSTANCE.getExportedAuditable();

		EAttribute EXPORTED_AUDITABLE__CURRENT = eINSTANCE.getExportedAuditable_Current();

		EClass REPOSITORY = eINSTANCE.getRepository();

		EReference REPOSITORY__PACKAGES = eINSTANCE.getRepository_Packages();

		EClass PACKAGE = eINSTANCE.getPackage();

		EAttribute PACKAGE__NAMESPACE_URI = eINSTANCE.getPackage_NamespaceURI();

		EAttribute PACKAGE__VERSION = eINSTANCE.getPackage_Version();
	}
}
