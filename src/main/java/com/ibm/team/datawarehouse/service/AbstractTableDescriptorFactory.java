package com.ibm.team.datawarehouse.service;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.common.ProviderKind;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService.ProviderType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The base of the factories that describe a snapshot's tables: a subclass declares its fields,
 * tables and views in {@link #createTableDescriptors()}, and the factory gathers them into
 * the snapshot's descriptor.
 * <p>
 * A field or table given one name is stored under that name in the database; one given a database
 * name (the form used for tables of another data mart) keeps its logical name apart from it. A
 * table's qualified database name is its snapshot's name and its own, unless given; a field's is its
 * table's qualified name and its own. References to tables of other snapshots are looked up in the
 * data warehouse's descriptors for the same provider.
 */
public abstract class AbstractTableDescriptorFactory {

	private SnapshotDescriptor snapshotDescriptor;

	private ProviderType providerType;

	private IInternalDataWarehouseService dataWarehouseService;

	/**
	 * Describes the snapshot: its tables are those {@link #createTableDescriptors()} declares.
	 * 
	 * @param snapshotName the snapshot's name, also the database name of its schema
	 * @param providerType the data warehouse the snapshot's tables are in
	 * @param dataWarehouseService where the schemas and the descriptors of other snapshots are read
	 * @return the snapshot's descriptor
	 */
	public ISnapshotDescriptor createSnapshotDescriptor(String snapshotName, ProviderType providerType,
			IInternalDataWarehouseService dataWarehouseService) throws TeamRepositoryException {
		SnapshotDescriptor descriptor = DatawarehouseFactory.eINSTANCE.createSnapshotDescriptor();
		descriptor.setName(snapshotName);
		descriptor.setDbName(snapshotName);
		descriptor.setQualifiedDbName(snapshotName);
		this.snapshotDescriptor = descriptor;
		this.providerType = providerType;
		this.dataWarehouseService = dataWarehouseService;
		createTableDescriptors();
		return descriptor;
	}

	/**
	 * Declares the snapshot's tables and views.
	 */
	protected abstract void createTableDescriptors() throws TeamRepositoryException;

	protected IFieldDescriptor createFieldDescriptor(String name, FieldKind kind, int flags) throws TeamRepositoryException {
		return createFieldDescriptor(name, name, kind, flags);
	}

	protected IFieldDescriptor createFieldDescriptor(String name, String dbName, FieldKind kind, int flags) throws TeamRepositoryException {
		IFieldDescriptor field = DatawarehouseFactory.eINSTANCE.createFieldDescriptor();
		field.setName(name);
		field.setDbName(dbName);
		field.setFieldKind(kind);
		field.setFlags(flags);
		return field;
	}

	protected ITableDescriptor createTableDescriptor(String name, IFieldDescriptor[] fields, IFieldDescriptor key) throws TeamRepositoryException {
		TableDescriptor table = DatawarehouseFactory.eINSTANCE.createTableDescriptor();
		addTable(table, name, name, null, fields, key);
		return table;
	}

	protected ITableDescriptor createTableDescriptor(String name, String dbName, String qualifiedDbName,
			IFieldDescriptor[] fields, IFieldDescriptor key) throws TeamRepositoryException {
		TableDescriptor table = DatawarehouseFactory.eINSTANCE.createTableDescriptor();
		addTable(table, name, dbName, qualifiedDbName, fields, key);
		return table;
	}

	/**
	 * A view: its select is set by the caller once the fields it reads are known.
	 */
	protected IViewDescriptor createViewDescriptor(String name, IFieldDescriptor[] fields, IFieldDescriptor key) throws TeamRepositoryException {
		IViewDescriptor view = DatawarehouseFactory.eINSTANCE.createViewDescriptor();
		addTable((TableDescriptor) view, name, name, null, fields, key);
		return view;
	}

	/**
	 * A table whose data a provider computes when it is read.
	 */
	protected IDataDescriptor createDataDescriptor(String name, IFieldDescriptor[] fields) throws TeamRepositoryException {
		IDataDescriptor table = DatawarehouseFactory.eINSTANCE.createDataDescriptor();
		addTable((TableDescriptor) table, name, name, null, fields, null);
		return table;
	}

	/**
	 * A table of this snapshot, or of another snapshot of the same data warehouse.
	 * 
	 * @return the table, or null when the snapshot has none of that name
	 */
	protected ITableDescriptor getTableDescriptor(String snapshotName, String tableName) throws TeamRepositoryException {
		if (snapshotName.equals(snapshotDescriptor.getName())) {
			return snapshotDescriptor.getTableDescriptor(tableName);
		}
		return dataWarehouseService.fetchSnapshotDescriptor(providerType, snapshotName).getTableDescriptor(tableName);
	}

	protected String getOdsSchema() throws TeamRepositoryException {
		return dataWarehouseService.getOdsSchema();
	}

	protected String getCalmSchema() throws TeamRepositoryException {
		return dataWarehouseService.getCalmSchema();
	}

	protected String getDwSchema() throws TeamRepositoryException {
		return dataWarehouseService.getDwSchema();
	}

	private void addTable(TableDescriptor table, String name, String dbName, String qualifiedDbName,
			IFieldDescriptor[] fields, IFieldDescriptor key) {
		table.setName(name);
		table.setDbName(dbName);
		table.setQualifiedDbName(qualifiedDbName != null ? qualifiedDbName : snapshotDescriptor.getDbName() + '.' + dbName);
		table.setProviderKind(providerType == ProviderType.remote ? ProviderKind.REMOTE : ProviderKind.LOCAL);
		for (IFieldDescriptor field : fields) {
			field.setQualifiedDbName(table.getQualifiedDbName() + '.' + field.getDbName());
			table.getFieldDescriptors().add(field);
		}
		if (key != null) {
			table.setKeyFieldDescriptor(key);
		}
		snapshotDescriptor.getTableDescriptors().add(table);
	}
}
