/*
 * Lets the modelling framework and callers build model objects of this package without naming the
 * implementation classes. Callers get the factory through init, which prefers the instance already
 * registered for the package's namespace URI. create maps a classifier ID to the matching typed
 * create method, and each of those builds a new object.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.internal.DataDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.FieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.IndexDescriptor;
import com.ibm.team.datawarehouse.common.internal.ItemDescriptor;
import com.ibm.team.datawarehouse.common.internal.KeyDescriptor;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;
import com.ibm.team.datawarehouse.common.internal.ViewDescriptor;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Makes the descriptors of the data warehouse model by their classifier IDs. The order-by entries
 * are made here too: the tables' order-by maps ask the factory for them. The enums' literals are
 * read and written by the base class.
 */
public class DatawarehouseFactoryImpl extends EFactoryImpl implements DatawarehouseFactory {

	/**
	 * Reuses the factory registered under the package's namespace URI, so callers share that
	 * instance. A registry failure is logged instead of thrown. If the lookup fails or finds
	 * nothing, a new factory is returned, and it is not registered here.
	 */
	public static DatawarehouseFactory init() {
		try {
			DatawarehouseFactory theFactory = (DatawarehouseFactory) EPackage.Registry.INSTANCE.getEFactory(DatawarehousePackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DatawarehouseFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// The switch relies on the classifier IDs defined in DatawarehousePackage. Any other ID,
		// such as one belonging to an EClass of another package, falls to the default branch and
		// raises IllegalArgumentException naming that class.
		switch (eClass.getClassifierID()) {
			case DatawarehousePackage.SNAPSHOT_DESCRIPTOR: return (EObject) createSnapshotDescriptor();
			case DatawarehousePackage.TABLE_DESCRIPTOR: return (EObject) createTableDescriptor();
			case DatawarehousePackage.VIEW_DESCRIPTOR: return (EObject) createViewDescriptor();
			case DatawarehousePackage.ITEM_DESCRIPTOR: return (EObject) createItemDescriptor();
			case DatawarehousePackage.DATA_DESCRIPTOR: return (EObject) createDataDescriptor();
			case DatawarehousePackage.FIELD_DESCRIPTOR: return (EObject) createFieldDescriptor();
			case DatawarehousePackage.KEY_DESCRIPTOR: return (EObject) createKeyDescriptor();
			case DatawarehousePackage.INDEX_DESCRIPTOR: return (EObject) createIndexDescriptor();
			// Order-by entries have no typed create method, so the implementation is built
			// directly here.
			case DatawarehousePackage.ORDER_BY_ENTRY: return new OrderByEntryImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public SnapshotDescriptor createSnapshotDescriptor() {
		return new SnapshotDescriptorImpl();
	}

	public TableDescriptor createTableDescriptor() {
		return new TableDescriptorImpl();
	}

	public FieldDescriptor createFieldDescriptor() {
		return new FieldDescriptorImpl();
	}

	public KeyDescriptor createKeyDescriptor() {
		return new KeyDescriptorImpl();
	}

	public IndexDescriptor createIndexDescriptor() {
		return new IndexDescriptorImpl();
	}

	public ViewDescriptor createViewDescriptor() {
		return new ViewDescriptorImpl();
	}

	public ItemDescriptor createItemDescriptor() {
		return new ItemDescriptorImpl();
	}

	public DataDescriptor createDataDescriptor() {
		return new DataDescriptorImpl();
	}

	/**
	 * The cast holds only while the EPackage set on this factory is the DatawarehousePackage. Any
	 * other package makes it throw ClassCastException.
	 */
	public DatawarehousePackage getDatawarehousePackage() {
		return (DatawarehousePackage) getEPackage();
	}
}
