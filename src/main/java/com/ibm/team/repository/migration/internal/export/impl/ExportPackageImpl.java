/*
 * Builds the export model's metadata at run time. ExportedItem has a contained item reference,
 * ExportedAuditable extends it with a boolean current flag, Repository contains any number of
 * Package objects, and Package has two string attributes. init makes or reuses the package, then
 * runs createPackageContents and then initializePackageContents, and then freezes it.
 * createPackageContents makes bare classes and features in id order. initializePackageContents
 * names them, types them and links supertypes. The feature getters read each class's feature list
 * by fixed index, so they depend on that creation order.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Package;
import com.ibm.team.repository.migration.internal.export.Repository;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The export model's package: creates and registers its classes and features.
 */
public class ExportPackageImpl extends EPackageImpl implements ExportPackage {

	/**
	 * Set only by createPackageContents. Until then getExportedItem returns null and
	 * getExportedItem_Item throws NullPointerException.
	 */
	private EClass exportedItemEClass = null;

	private EClass exportedAuditableEClass = null;

	private EClass repositoryEClass = null;

	private EClass packageEClass = null;

	/**
	 * Creates the package and registers it by its namespace URI. Use {@link #init()}.
	 */
	private ExportPackageImpl() {
		// Passing ExportFactory.eINSTANCE here loads the factory interface, which runs
		// ExportFactoryImpl.init and looks up the registry under this same URI.
		super(eNS_URI, ExportFactory.eINSTANCE);
	}

	/**
	 * Static, so every init after the first returns whatever the registry holds under eNS_URI and
	 * builds nothing again.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers and initializes the package, or returns the registered one.
	 */
	public static ExportPackage init() {
		if (isInited)
			return (ExportPackage) EPackage.Registry.INSTANCE.getEPackage(ExportPackage.eNS_URI);

		// Reuses an ExportPackageImpl already registered under eNS_URI. If something else is
		// registered there, or nothing is, a new instance is made, which the constructor
		// registers.
		ExportPackageImpl theExportPackage = (ExportPackageImpl) (EPackage.Registry.INSTANCE.getEPackage(eNS_URI) instanceof ExportPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(eNS_URI) : new ExportPackageImpl());

		// Set before the contents are built, so an init reached again while building takes the
		// early return instead of starting a second build.
		isInited = true;

		theExportPackage.createPackageContents();
		theExportPackage.initializePackageContents();
		// Runs last, after both steps have filled in every class and feature.
		theExportPackage.freeze();

		return theExportPackage;
	}

	@Override
	public EClass getExportedItem() {
		return exportedItemEClass;
	}

	@Override
	public EReference getExportedItem_Item() {
		// Index 0 because the item reference is the first and only feature created for this class.
		return (EReference) exportedItemEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getExportedAuditable() {
		return exportedAuditableEClass;
	}

	@Override
	public EAttribute getExportedAuditable_Current() {
		// The auditable class's own list holds only current, so current sits at index 0. Its
		// feature id EXPORTED_AUDITABLE__CURRENT is 1 because the inherited item counts as 0.
		return (EAttribute) exportedAuditableEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getRepository() {
		return repositoryEClass;
	}

	@Override
	public EReference getRepository_Packages() {
		return (EReference) repositoryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getPackage() {
		return packageEClass;
	}

	@Override
	public EAttribute getPackage_NamespaceURI() {
		return (EAttribute) packageEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getPackage_Version() {
		// version is the second attribute created for Package, after namespaceURI, so it sits at
		// index 1.
		return (EAttribute) packageEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Guards createPackageContents so a repeated call does not add a second set of classes and
	 * features.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the classes and features; only the first call does anything.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Classes and features must be created in id order, because both the ids passed here and
		// the getters' fixed indexes depend on it. For example, swapping the two Package
		// attributes would make getPackage_Version return the namespaceURI attribute.
		exportedItemEClass = createEClass(EXPORTED_ITEM);
		createEReference(exportedItemEClass, EXPORTED_ITEM__ITEM);

		exportedAuditableEClass = createEClass(EXPORTED_AUDITABLE);
		createEAttribute(exportedAuditableEClass, EXPORTED_AUDITABLE__CURRENT);

		repositoryEClass = createEClass(REPOSITORY);
		createEReference(repositoryEClass, REPOSITORY__PACKAGES);

		packageEClass = createEClass(PACKAGE);
		createEAttribute(packageEClass, PACKAGE__NAMESPACE_URI);
		createEAttribute(packageEClass, PACKAGE__VERSION);
	}

	/**
	 * A separate guard from isCreated, so each of the two steps runs at most once on its own.
	 */
	private boolean isInitialized = false;

	/**
	 * Completes the classes and features; only the first call does anything.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Making ExportedItem the supertype gives ExportedAuditable the item feature as id 0 and
		// places current after it at id 1.
		exportedAuditableEClass.getESuperTypes().add(this.getExportedItem());

		initEClass(exportedItemEClass, ExportedItem.class, "ExportedItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// item takes any EObject, with bounds 0 to 1. It is composite, so the entry contains its
		// item, and proxies are not resolved.
		initEReference(getExportedItem_Item(), ecorePackage.getEObject(), null, "item", null, 0, 1, ExportedItem.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(exportedAuditableEClass, ExportedAuditable.class, "ExportedAuditable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getExportedAuditable_Current(), ecorePackage.getEBoolean(), "current", null, 0, 1, ExportedAuditable.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(repositoryEClass, Repository.class, "Repository", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// An upper bound of -1 means packages is unbounded. It is composite, so a Repository
		// contains its Package objects, matching the containment list that RepositoryImpl builds.
		initEReference(getRepository_Packages(), this.getPackage(), null, "packages", null, 0, -1, Repository.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(packageEClass, Package.class, "Package", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Both Package attributes are optional single strings with no default, so an unset one
		// reads as null.
		initEAttribute(getPackage_NamespaceURI(), ecorePackage.getEString(), "namespaceURI", null, 0, 1, Package.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackage_Version(), ecorePackage.getEString(), "version", null, 0, 1, Package.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Puts the finished package into a new resource whose URI is eNS_URI.
		createResource(eNS_URI);
	}
}
