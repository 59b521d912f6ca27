/*
 * Holds the Package objects recorded in an export's metadata, in a containment list made on first
 * use. Adding a Package to the list makes this repository its container. eInverseRemove lets a
 * Package that moves elsewhere leave the list. The reflective methods route the packages feature,
 * id 0, to the list and pass every other id up.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.Package;
import com.ibm.team.repository.migration.internal.export.Repository;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The metadata of an export, which contains the model packages of the repository that wrote it.
 */
public class RepositoryImpl extends EObjectImpl implements Repository {

	/**
	 * Stays null until getPackages is first called.
	 */
	protected EList packages;

	protected RepositoryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExportPackage.Literals.REPOSITORY;
	}

	@Override
	public EList getPackages() {
		if (packages == null) {
			// Made lazily. It makes this repository the container of each added Package under
			// feature id REPOSITORY__PACKAGES.
			packages = new EObjectContainmentEList(Package.class, this, ExportPackage.REPOSITORY__PACKAGES);
		}
		return packages;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ExportPackage.REPOSITORY__PACKAGES:
				// basicRemove takes the package out of the list without calling back into it,
				// since the package is already moving to its new container.
				return ((InternalEList) getPackages()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExportPackage.REPOSITORY__PACKAGES:
				return getPackages();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExportPackage.REPOSITORY__PACKAGES:
				// Replaces the whole list. The old packages are removed first, then each element
				// of newValue is added in order; newValue must be a Collection.
				getPackages().clear();
				getPackages().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExportPackage.REPOSITORY__PACKAGES:
				getPackages().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExportPackage.REPOSITORY__PACKAGES:
				// Reads the field rather than calling getPackages, so asking does not create the
				// list. An empty list counts as not set.
				return packages != null && !packages.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
