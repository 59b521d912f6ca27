/*
 * Declares the EMF factory for the reports model. It creates each item type along with its
 * matching handle type, plus a data set, and it exposes the package metadata that the created
 * objects belong to.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.internal.impl.ReportsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ReportsFactory extends EFactory {
	/**
	 * This field is set once, when the interface is first loaded, so every caller shares the
	 * single instance returned by ReportsFactoryImpl.init().
	 */
	ReportsFactory eINSTANCE = ReportsFactoryImpl.init();

	ReportDescriptor createReportDescriptor();
	ReportDescriptorHandle createReportDescriptorHandle();
	ReportQueryDescriptor createReportQueryDescriptor();
	ReportQueryDescriptorHandle createReportQueryDescriptorHandle();
	StorageNode createStorageNode();
	StorageNodeHandle createStorageNodeHandle();
	DataSet createDataSet();
	FolderDescriptor createFolderDescriptor();
	FolderDescriptorHandle createFolderDescriptorHandle();
	
	ReportsPackage getReportsPackage();

}
