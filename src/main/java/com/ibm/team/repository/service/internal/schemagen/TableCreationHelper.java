/*
 * Builds relational model objects (tables, columns, primary keys and indices) and attaches them to
 * a schema or table, giving each object a database-valid name alongside its logical name. When a
 * GenerationContext was supplied, that context picks table and index names. Otherwise the
 * DataTypeMapper picks them from the logical schema name and an empty set of used names. Column
 * types come from the mapper's mapping of EMF data types. New indices pass through a merge step
 * that compares them with the table's existing indices.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EcorePackage;

public class TableCreationHelper {

	private static Log LOGGER = LogFactory.getLog(TableCreationHelper.class);

	private GenerationContext context;
	private DataTypeMapper mapper;
	private String logicalSchemaName;

	/**
	 * Built this way, logicalSchemaName stays null. The protected constructor leaves context null
	 * instead, which sends every naming call to the mapper branch.
	 */
	public TableCreationHelper(GenerationContext context) {
		this(context.getMapper());
		this.context = context;
	}

	protected TableCreationHelper(DataTypeMapper mapper, String logicalSchemaName) {
		this(mapper);
		this.logicalSchemaName = logicalSchemaName;
	}

	private TableCreationHelper(DataTypeMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Collects the database names of the table's columns and skips columns whose name is still
	 * null.
	 */
	private Set getAllColumnNames(Table table) {
		EList columns = table.getColumns();
		Set result = new HashSet(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.getDbName() != null)
				result.add(col.getDbName());
		}
		return result;
	}

	/**
	 * Throws MappingException when either the SQL type or the JDBC type is unmapped. If only the
	 * JDBC lookup fails, dbType has already been written to the column.
	 */
	private void setColumnTypes(Column column, EDataType type) throws MappingException {
		String dbType = mapper.getColumnType(type);
		if (dbType == null) {
			throw new MappingException("Unable to map type to DB type: "
					+ type.getName());
		}
		column.setDbType(dbType);
		Integer jdbcType = mapper.getJDBCType(type);
		if (jdbcType == null) {
			throw new MappingException("Unable to map type to DB type: "
					+ type.getName());
		}
		column.setJdbcType(jdbcType.intValue());
	}

	public Column createColumn(Table table, EDataType type,
			String desiredName, boolean nullable) throws MappingException {
		final Column aCol = RdbFactory.eINSTANCE.createColumn();
		// The column is added before the used names are gathered. Its database name is still null,
		// so it is skipped, and the mapper sees only the names of the other columns.
		table.getColumns().add(aCol);
		Set usedColumnNames = getAllColumnNames(table);
		aCol.setLogicalName(desiredName);
		aCol.setDbName(mapper.asValidColumnName(desiredName, usedColumnNames));
		aCol.setNullable(nullable);
		setColumnTypes(aCol, type);
		return aCol;
	}

	public Column createStringColumn(Table table, String logicalName, int size, boolean nullable) throws MappingException {
		// The types that createColumn derives from EInt are then replaced by the size-based string
		// types from the mapper.
		Column column = createColumn(table, EcorePackage.eINSTANCE.getEInt(),
				logicalName, nullable);
		column.setDbType(mapper.getStringColumnType(size));
		column.setJdbcType(mapper.getStringJDBCType(size));
		return column;
	}

	protected void setUniqueValidNameForKey(Key pk) throws MappingException {
		String base = pk.getTable().getDbName();
		// The key name is derived from the table's database name, for example "ITEMS" gives
		// "ITEMS_PK".
		String logicalName = base + "_PK"; //$NON-NLS-1$
		String uniqueName;
		if (context != null) {
			uniqueName = context.asValidIndexName(logicalName);
		} else {
			uniqueName = mapper.asValidIndexName(logicalSchemaName, logicalName,
					Collections.EMPTY_SET);
		}
		pk.setDbName(uniqueName);
		pk.setLogicalName(logicalName);
	}


	public void addPrimaryKey(Table table, Column[] columns) throws MappingException {
		Key pk = RdbFactory.eINSTANCE.createKey();
		// The key must be attached to the table first, because setUniqueValidNameForKey reads
		// pk.getTable() to build the name.
		table.setPrimaryKey(pk);
		setUniqueValidNameForKey(pk);
		for (Column col : columns) {
			pk.getColumns().add(col);
		}
	}

	public Table createTable(Schema schema, String name) throws MappingException {
		Table table = RdbFactory.eINSTANCE.createTable();
		String uniqueName;
		if (context != null) {
			uniqueName = context.asValidTableName(name);
		} else {
			uniqueName = mapper.asValidTableName(logicalSchemaName, name, Collections.EMPTY_SET);
		}
		table.setDbName(uniqueName);
		table.setLogicalName(name);
		// The unique name is chosen before the table joins the schema.
		schema.getTables().add(table);
		return table;
	}


	public void addIndex(Table table, Column cols[], String baseName, boolean unique) throws MappingException {
		Index index = RdbFactory.eINSTANCE.createIndex();
		setUniqueValidNameForIndex(index, baseName);
		index.setUnique(unique);
		for (Column col : cols)
			index.getColumns().add(col);
		// Column membership must be complete before merging, since the subset checks compare
		// column lists.
		mergeIndex(table, index);
	}

	protected void setUniqueValidNameForIndex(Index index, String base) throws MappingException {
		String uniqueName;
		if (context != null) {
			uniqueName = context.asValidIndexName(base);
		} else {
			uniqueName = mapper.asValidIndexName(logicalSchemaName, base, Collections.EMPTY_SET);
		}
		index.setDbName(uniqueName);
		index.setLogicalName(base);
	}

	// Adds the new index unless a non-unique index already covers it; drops
	// existing non-unique indices it covers and relaxes overlapping unique ones.
	protected void mergeIndex(Table table,	Index newIndex) {
		boolean shouldAdd = true;
		List<Index> indices = table.getIndices();
		for (Iterator<Index> iter = indices.iterator(); iter.hasNext();) {
			Index index = iter.next();
			// If a unique index covers a subset of another unique index's columns, that uniqueness
			// already implies uniqueness of the larger set. For example, unique (A) makes a unique
			// (A,B) redundant, so the larger index is relaxed to non-unique but kept.
			if(newIndex.isUnique() && index.isUnique()) {
				if(index.isUnorderedSubsetOf(newIndex)) {
					newIndex.setUnique(false);
					if(LOGGER.isInfoEnabled()) {
						String message = NLS.bind("Making index \"{0}\" non-unique because \"{1}\" covers it", new Object[]{newIndex, index});
						LOGGER.info(message);
					}
				} else if (newIndex.isUnorderedSubsetOf(index)) {
					index.setUnique(false);
					if(LOGGER.isInfoEnabled()) {
						String message = NLS.bind("Making index \"{0}\" non-unique because \"{1}\" covers it", new Object[]{index, newIndex});
						LOGGER.info(message);
					}
				}
			} else if(index.isSubsetOf(newIndex) && !index.isUnique()) {
				iter.remove();
				if(LOGGER.isInfoEnabled()) {
					String message = NLS.bind("Dropping index \"{0}\" because \"{1}\" covers it", new Object[]{index, newIndex});
					LOGGER.info(message);
				}
				continue;
			} else if(newIndex.isSubsetOf(index) && !newIndex.isUnique()) {
				shouldAdd = false;
				if(LOGGER.isInfoEnabled()) {
					String message = NLS.bind("Dropping index \"{0}\" because \"{1}\" covers it", new Object[]{newIndex, index});
					LOGGER.info(message);
				}
				break;
			}
		}
		if (shouldAdd) {
			indices.add(newIndex);
		}
	}

}
