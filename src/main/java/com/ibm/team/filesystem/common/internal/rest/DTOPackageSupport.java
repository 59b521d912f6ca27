package com.ibm.team.filesystem.common.internal.rest;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * What the packages of the filesystem REST DTOs share when they build their EClasses: a DTO class
 * is an EClass of the package, its properties are unsettable features (a value never set is told
 * apart from one set to its default) and the DTOs it holds are contained in it, so a DTO tree is
 * marshalled and copied as a whole.
 */
public abstract class DTOPackageSupport extends EPackageImpl {

	protected DTOPackageSupport(String nsURI, EFactory factory) {
		super(nsURI, factory);
	}

	/**
	 * Registers the new package under its namespace URI, builds its classes, then its references
	 * into other packages, and freezes it. The packages referred to may refer back to this one:
	 * it is registered and has its own classes by then (and the caller keeps it as its instance
	 * before building it).
	 */
	protected void build() {
		EPackage.Registry.INSTANCE.put(getNsURI(), this);
		createPackageContents();
		createReferencesToOtherPackages();
		freeze();
	}

	/**
	 * Names the package and makes its classes with their features inside the package.
	 */
	protected abstract void createPackageContents();

	/**
	 * Adds the features whose types are classes of other packages; a package with none keeps this.
	 */
	protected void createReferencesToOtherPackages() {
	}

	protected EClass newClass(String name, Class<?> instanceClass, boolean isAbstract) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		eClass.setAbstract(isAbstract);
		getEClassifiers().add(eClass);
		return eClass;
	}

	protected void newAttribute(EClass owner, String name, EClassifier type, boolean many) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		attribute.setUpperBound(many ? -1 : 1);
		attribute.setUnsettable(true);
		owner.getEStructuralFeatures().add(attribute);
	}

	protected void newReference(EClass owner, String name, EClass type, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setUpperBound(many ? -1 : 1);
		reference.setContainment(true);
		reference.setUnsettable(true);
		owner.getEStructuralFeatures().add(reference);
	}
}
