package com.ibm.team.repository.migration.internal.export;

import com.ibm.team.repository.migration.internal.export.impl.ExportFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the export model.
 * 
 * @see ExportPackage
 */
public interface ExportFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	ExportFactory eINSTANCE = ExportFactoryImpl.init();

	ExportedItem createExportedItem();

	ExportedAuditable createExportedAuditable();

	Repository createRepository();

	Package createPackage();
}
