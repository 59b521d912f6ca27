package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.internal.impl.DatawarehouseFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * @see com.ibm.team.datawarehouse.common.internal.DatawarehousePackage
 */
public interface DatawarehouseFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     */
    DatawarehouseFactory eINSTANCE = DatawarehouseFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Snapshot</em>'.
     * @return a new object of class '<em>Snapshot</em>'.
     */
	SnapshotDescriptor createSnapshotDescriptor();

	/**
     * Returns a new object of class '<em>Table</em>'.
     * @return a new object of class '<em>Table</em>'.
     */
	TableDescriptor createTableDescriptor();

	/**
     * Returns a new object of class '<em>Field</em>'.
     * @return a new object of class '<em>Field</em>'.
     */
	FieldDescriptor createFieldDescriptor();

	/**
     * Returns a new object of class '<em>Key</em>'.
     * @return a new object of class '<em>Key</em>'.
     */
	KeyDescriptor createKeyDescriptor();

	/**
     * Returns a new object of class '<em>Index</em>'.
     * @return a new object of class '<em>Index</em>'.
     */
	IndexDescriptor createIndexDescriptor();

	/**
     * Returns a new object of class '<em>View</em>'.
     * @return a new object of class '<em>View</em>'.
     */
	ViewDescriptor createViewDescriptor();

	/**
     * Returns a new object of class '<em>Item</em>'.
     * @return a new object of class '<em>Item</em>'.
     */
	ItemDescriptor createItemDescriptor();

	/**
     * Returns a new object of class '<em>Data Descriptor</em>'.
     * @return a new object of class '<em>Data Descriptor</em>'.
     */
	DataDescriptor createDataDescriptor();

	/**
     * Returns the package supported by this factory.
     * @return the package supported by this factory.
     */
	DatawarehousePackage getDatawarehousePackage();

}
