/*
 * Builds instances of the four export model classes, either through a typed create method or
 * through create(EClass), which maps the class's classifier id to the matching method. init
 * returns the factory that the package registry holds for the export namespace URI. It makes a new
 * factory only when the registry has none or the lookup throws. The interface's eINSTANCE keeps
 * whichever factory init returns.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Package;
import com.ibm.team.repository.migration.internal.export.Repository;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the export model.
 */
public class ExportFactoryImpl extends EFactoryImpl implements ExportFactory {

	/**
	 * @return the registered factory of the package, or a new one
	 */
	public static ExportFactory init() {
		try {
			// The registry may hold no factory for this URI yet. A registered object that is not
			// an ExportFactory fails the cast with ClassCastException, which the catch below logs
			// before a new factory is made.
			ExportFactory theExportFactory = (ExportFactory) EPackage.Registry.INSTANCE.getEFactory(ExportPackage.eNS_URI);
			if (theExportFactory != null) {
				return theExportFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ExportFactoryImpl();
	}

	public ExportFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Each id from 0 to 3 maps to its own create method. For example, PACKAGE (3) yields a new
		// PackageImpl. Any other id throws IllegalArgumentException with the class's name in the
		// message.
		switch (eClass.getClassifierID()) {
		case ExportPackage.EXPORTED_ITEM:
			return createExportedItem();
		case ExportPackage.EXPORTED_AUDITABLE:
			return createExportedAuditable();
		case ExportPackage.REPOSITORY:
			return createRepository();
		case ExportPackage.PACKAGE:
			return createPackage();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public ExportedItem createExportedItem() {
		return new ExportedItemImpl();
	}

	@Override
	public ExportedAuditable createExportedAuditable() {
		return new ExportedAuditableImpl();
	}

	@Override
	public Repository createRepository() {
		return new RepositoryImpl();
	}

	@Override
	public Package createPackage() {
		return new PackageImpl();
	}
}
