/*
 * Declares the warehouse schema for repository statistics: a dimension table of group, name and
 * facet strings, three counter fact tables that point at it, an item-type storage fact table, and
 * a view over that storage table. The entry point is createTableDescriptors. It builds the
 * dimension table first and hands it to each counter builder, which links its own
 * GROUP_NAME_FACET_ID field to it through setReference. The storage table is built before the view
 * because the view's SQL is put together from that table's field descriptors and qualified name.
 * Each physical name is prefixed with the schema from getCalmSchema, and every descriptor comes
 * from the inherited factory helpers.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RepositoryRemoteTableDescriptorFactory extends
        AbstractTableDescriptorFactory {

	/** {@inheritDoc} */
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
		// The dimension descriptor must exist before the three counter builders run, since each
		// one passes it to setReference on its facet id field.
		ITableDescriptor groupNameFacetTable = createGroupNameFacetTable();
		createScalarStorageFact(groupNameFacetTable);
		createRangeStorageFact(groupNameFacetTable);
		createIntegralRangeStorageFact(groupNameFacetTable);
        // The storage descriptor is kept so the view builder can read its field descriptors and
        // qualified name when it writes the view's query.
        ITableDescriptor itemTypeStorageTable = createItemTypeStorageFact();
        createItemTypeLatestStorageFact(itemTypeStorageTable);
	}

	/**
	 * The first field doubles as the key, given as the last argument to createTableDescriptor, and
	 * the other three fields hold the group, name and facet strings.
	 */
	private ITableDescriptor createGroupNameFacetTable()
	        throws TeamRepositoryException {
        IFieldDescriptor groupNameFacetIdField = createFieldDescriptor("GROUP_NAME_FACET_ID", "GROUP_NAME_FACET_ID", FieldKind.LONG, 0)
	        ;
        IFieldDescriptor groupField = createFieldDescriptor("GROUP", "GROUP_NAME", FieldKind.STRING, 7);
        IFieldDescriptor nameField = createFieldDescriptor("NAME", "NAME", FieldKind.STRING, 7);
        IFieldDescriptor facetField = createFieldDescriptor("FACET", "FACET", FieldKind.STRING, 7);

        // The qualified name is the schema, a dot, then the table name; with a schema of X this
        // gives "X.GROUP_NAME_FACET".
        ITableDescriptor dimTable = createTableDescriptor("GROUP_NAME_FACET",
                "GROUP_NAME_FACET", getCalmSchema() + '.' + "GROUP_NAME_FACET",
                new IFieldDescriptor[] { groupNameFacetIdField, groupField, nameField, facetField }, groupNameFacetIdField);

		return dimTable;
	}

	/**
	 * Builds the counter fact for single values: one LONG value with its MIN and MAX, plus a
	 * timestamp, a source id and a link to the dimension table.
	 */
	private ITableDescriptor createScalarStorageFact(
	        ITableDescriptor groupNameFacetTable) throws TeamRepositoryException {
		IFieldDescriptor factIdField = createFieldDescriptor("FACT_ID",
				"SCALAR_COUNTER_ID", FieldKind.LONG, 0);

		IFieldDescriptor timestampField = createFieldDescriptor("TIMESTAMP",
				"REC_DATETIME", FieldKind.TIMESTAMP, 17);

		// This field uses the same names as the dimension table's key field, and setReference
		// below ties it to that table.
		IFieldDescriptor groupNameFacetIdField = createFieldDescriptor("GROUP_NAME_FACET_ID",
                "GROUP_NAME_FACET_ID", FieldKind.LONG, 1);
		IFieldDescriptor valueField = createFieldDescriptor("VALUE", "VAL",
				FieldKind.LONG, 4);
		IFieldDescriptor minValueField = createFieldDescriptor("MIN",
		        "MIN_VALUE", FieldKind.LONG, 4);
		IFieldDescriptor maxValueField = createFieldDescriptor("MAX",
		        "MAX_VALUE", FieldKind.LONG, 4);
		IFieldDescriptor sourceIdField = createFieldDescriptor("SOURCE_ID",
				"SOURCE_ID", FieldKind.STRING, 16777217);

		// The link is made before the table is created, so the field is already wired when it goes
		// into the field array.
		groupNameFacetIdField.setReference(groupNameFacetTable);

		// The FACT_ID field serves as this table's key. Its physical column is SCALAR_COUNTER_ID,
		// so each counter fact keeps the same logical key name but has its own column.
		ITableDescriptor factTable = createTableDescriptor("SCALAR",
				"SCALAR_COUNTER", getCalmSchema() + '.' + "SCALAR_COUNTER",
				new IFieldDescriptor[] { factIdField, timestampField,
				        groupNameFacetIdField, valueField, minValueField,
						maxValueField, sourceIdField }, factIdField);
		return factTable;
	}

	/**
	 * Builds the counter fact for value ranges. COUNT is a LONG, while TOTAL, MIN, MAX, AVERAGE
	 * and STD_DEV are DOUBLE, next to the same timestamp, source id and dimension link as the
	 * scalar fact.
	 */
	private ITableDescriptor createRangeStorageFact(
	        ITableDescriptor groupNameFacetTable) throws TeamRepositoryException {
		IFieldDescriptor factIdField = createFieldDescriptor("FACT_ID",
				"RANGE_COUNTER_ID", FieldKind.LONG, 0);

		IFieldDescriptor timestampField = createFieldDescriptor("TIMESTAMP",
				"REC_DATETIME", FieldKind.TIMESTAMP, 17);

		IFieldDescriptor groupNameFacetIdField = createFieldDescriptor("GROUP_NAME_FACET_ID",
                "GROUP_NAME_FACET_ID", FieldKind.LONG, 1);
		IFieldDescriptor countField = createFieldDescriptor("COUNT",
				"COUNT_VALUE", FieldKind.LONG, 4);

		// The aggregate fields here are DOUBLE; the integral range fact below has the same names
		// and columns but stores them as LONG.
		IFieldDescriptor totalField = createFieldDescriptor("TOTAL",
				"TOTAL_VALUE", FieldKind.DOUBLE, 4);
		IFieldDescriptor minField = createFieldDescriptor("MIN", "MIN_VALUE",
				FieldKind.DOUBLE, 4);
		IFieldDescriptor maxField = createFieldDescriptor("MAX", "MAX_VALUE",
				FieldKind.DOUBLE, 4);
		IFieldDescriptor averageField = createFieldDescriptor("AVERAGE",
                "AVERAGE_VALUE", FieldKind.DOUBLE, 4);
		IFieldDescriptor stddevField = createFieldDescriptor("STD_DEV",
                "STD_DEV_VALUE", FieldKind.DOUBLE, 4);

		IFieldDescriptor sourceIdField = createFieldDescriptor("SOURCE_ID",
		        "SOURCE_ID", FieldKind.STRING, 16777217);

        groupNameFacetIdField.setReference(groupNameFacetTable);

		// The field array sets the column order of the table: key, timestamp, facet link, count,
		// then the five aggregates and the source id.
		ITableDescriptor rangeTable = createTableDescriptor("RANGE",
                "RANGE_COUNTER", getCalmSchema() + '.' + "RANGE_COUNTER",
				new IFieldDescriptor[] { factIdField, timestampField,
				        groupNameFacetIdField, countField, totalField, minField,
						maxField, averageField, stddevField, sourceIdField },
						factIdField);
		return rangeTable;
	}

    /**
     * Same layout as the range fact, under its own table name and key column, with every aggregate
     * typed LONG instead of DOUBLE.
     */
    private ITableDescriptor createIntegralRangeStorageFact(
            ITableDescriptor groupNameFacetTable) throws TeamRepositoryException {
        IFieldDescriptor factIdField = createFieldDescriptor("FACT_ID",
                "INTEGRAL_RANGE_COUNTER_ID", FieldKind.LONG, 0);

        IFieldDescriptor timestampField = createFieldDescriptor("TIMESTAMP",
                "REC_DATETIME", FieldKind.TIMESTAMP, 17);

        IFieldDescriptor groupNameFacetIdField = createFieldDescriptor("GROUP_NAME_FACET_ID",
                "GROUP_NAME_FACET_ID", FieldKind.LONG, 1);
        IFieldDescriptor countField = createFieldDescriptor("COUNT",
                "COUNT_VALUE", FieldKind.LONG, 4);

        // TOTAL, MIN, MAX, AVERAGE and STD_DEV are all LONG in this table, so averages and
        // deviations are held as whole numbers.
        IFieldDescriptor totalField = createFieldDescriptor("TOTAL",
                "TOTAL_VALUE", FieldKind.LONG, 4);
        IFieldDescriptor minField = createFieldDescriptor("MIN", "MIN_VALUE",
                FieldKind.LONG, 4);
        IFieldDescriptor maxField = createFieldDescriptor("MAX", "MAX_VALUE",
                FieldKind.LONG, 4);
        IFieldDescriptor averageField = createFieldDescriptor("AVERAGE",
                "AVERAGE_VALUE", FieldKind.LONG, 4);
        IFieldDescriptor stddevField = createFieldDescriptor("STD_DEV",
                "STD_DEV_VALUE", FieldKind.LONG, 4);

        IFieldDescriptor sourceIdField = createFieldDescriptor("SOURCE_ID",
                "SOURCE_ID", FieldKind.STRING, 16777217);

        groupNameFacetIdField.setReference(groupNameFacetTable);

        ITableDescriptor rangeTable = createTableDescriptor("INTEGRAL_RANGE",
                "INTEGRAL_RANGE_COUNTER", getCalmSchema() + '.' + "INTEGRAL_RANGE_COUNTER",
                new IFieldDescriptor[] { factIdField, timestampField,
                        groupNameFacetIdField, countField, totalField, minField,
                        maxField, averageField, stddevField, sourceIdField },
                        factIdField);
        return rangeTable;
    }
    
	/**
	 * Builds the fact table of per item type storage figures: counts of items and states plus four
	 * size totals, keyed by FACT_ID and stamped with REC_DATETIME. It has no link to the dimension
	 * table.
	 */
	private ITableDescriptor createItemTypeStorageFact()
			throws TeamRepositoryException {
		IFieldDescriptor factIdField = createFieldDescriptor("FACT_ID",
				"ITEM_TYPE_STORAGE_ID", FieldKind.LONG, 0);

		IFieldDescriptor timestampField = createFieldDescriptor("TIMESTAMP",
				"REC_DATETIME", FieldKind.TIMESTAMP, 17);

		// The item type is named by two strings, namespace and name, stored as plain columns and
		// not as a reference to another table.
		IFieldDescriptor contentTypeIdField = createFieldDescriptor("ITEMTYPE_NAMESPACE",
		        "NAMESPACE", FieldKind.STRING, 7);

        IFieldDescriptor contentTypeField = createFieldDescriptor("ITEMTYPE_NAME",
                "NAME", FieldKind.STRING, 7);

		IFieldDescriptor totalStatesField = createFieldDescriptor("TOTAL_STATES",
				"NUM_STATES", FieldKind.LONG, 4);

		IFieldDescriptor totalItemsField = createFieldDescriptor("TOTAL_ITEMS",
				"NUM_ITEMS", FieldKind.LONG, 4);

		IFieldDescriptor totalSizeField = createFieldDescriptor("TOTAL_SIZE",
				"SIZE_VAL", FieldKind.LONG, 4);

		IFieldDescriptor totalContentSizeField = createFieldDescriptor("TOTAL_CONTENT_SIZE",
				"CONTENT_SIZE", FieldKind.LONG, 4);

		IFieldDescriptor totalOrmSizeField = createFieldDescriptor("TOTAL_ORM_SIZE",
				"ORM_SIZE", FieldKind.LONG, 4);

		IFieldDescriptor totalContentStoredSizeField = createFieldDescriptor("TOTAL_CONTENT_STORED_SIZE",
				"PERSISTED_CONTENT_SIZE", FieldKind.LONG, 4);

		IFieldDescriptor sourceIdField = createFieldDescriptor("SOURCE_ID",
				"SOURCE_ID", FieldKind.STRING, 16777217);

        // The view builder looks up this table's fields by the first names passed to
        // createFieldDescriptor, such as "TIMESTAMP" and "TOTAL_ITEMS"; renaming them here breaks
        // that lookup.
        ITableDescriptor itemTypeStorageTable = createTableDescriptor("ITEMTYPE",
                "ITEM_TYPE_STORAGE", getCalmSchema() + '.'
                        + "ITEM_TYPE_STORAGE",
                new IFieldDescriptor[] { factIdField, timestampField,
                        contentTypeIdField, contentTypeField,
                        totalItemsField, totalStatesField, totalSizeField,
                        totalContentSizeField, totalOrmSizeField,
                        totalContentStoredSizeField, sourceIdField },
                factIdField);
		
		return itemTypeStorageTable;
	}

	/**
	 * Builds a view named LATEST with the storage table's columns minus FACT_ID. The view gets its
	 * own new field descriptors, which become the column aliases in its query.
	 */
	private IViewDescriptor createItemTypeLatestStorageFact(ITableDescriptor itemTypeStorageTable)
			throws TeamRepositoryException {
		IFieldDescriptor timestampField = createFieldDescriptor("TIMESTAMP",
				"REC_DATETIME", FieldKind.TIMESTAMP, 17);

        IFieldDescriptor contentTypeIdField = createFieldDescriptor("ITEMTYPE_NAMESPACE",
                "NAMESPACE", FieldKind.STRING, 7);

        IFieldDescriptor contentTypeField = createFieldDescriptor("ITEMTYPE_NAME",
                "NAME", FieldKind.STRING, 7);

        IFieldDescriptor totalStatesField = createFieldDescriptor("TOTAL_STATES",
				"NUM_STATES", FieldKind.LONG, 4);

		IFieldDescriptor totalItemsField = createFieldDescriptor("TOTAL_ITEMS",
				"NUM_ITEMS", FieldKind.LONG, 4);

		IFieldDescriptor totalSizeField = createFieldDescriptor("TOTAL_SIZE",
				"SIZE_VAL", FieldKind.LONG, 4);

		IFieldDescriptor totalContentSizeField = createFieldDescriptor("TOTAL_CONTENT_SIZE",
				"CONTENT_SIZE", FieldKind.LONG, 4);

		IFieldDescriptor totalOrmSizeField = createFieldDescriptor("TOTAL_ORM_SIZE",
				"ORM_SIZE", FieldKind.LONG, 4);
		
		IFieldDescriptor totalContentStoredSizeField = createFieldDescriptor("TOTAL_CONTENT_STORED_SIZE",
				"PERSISTED_CONTENT_SIZE", FieldKind.LONG, 4);

		IFieldDescriptor sourceIdField = createFieldDescriptor("SOURCE_ID",
				"SOURCE_ID", FieldKind.STRING, 16777217);

        // The view's field array leaves out FACT_ID, so the latest-snapshot rows carry no key
        // column.
        IViewDescriptor viewDescriptor = createViewDescriptor("LATEST", 
                new IFieldDescriptor[] { timestampField, contentTypeIdField, contentTypeField, totalItemsField,
                totalStatesField, totalSizeField, totalContentSizeField, totalOrmSizeField, totalContentStoredSizeField,
                sourceIdField }, null);
		
		// Table name, then "@", then a query selecting only the rows of the most recent snapshot
		String selectSql = itemTypeStorageTable.getName() +
				"@SELECT T." + itemTypeStorageTable.getFieldDescriptor("TIMESTAMP").getDbName() + " AS " + timestampField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("ITEMTYPE_NAME").getDbName() + " AS " + contentTypeField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("ITEMTYPE_NAMESPACE").getDbName() + " AS " + contentTypeIdField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_ITEMS").getDbName() + " AS " + totalItemsField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_STATES").getDbName() + " AS " + totalStatesField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_SIZE").getDbName() + " AS " + totalSizeField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_CONTENT_SIZE").getDbName() + " AS " + totalContentSizeField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_ORM_SIZE").getDbName() + " AS " + totalOrmSizeField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_CONTENT_STORED_SIZE").getDbName() + " AS " + totalContentStoredSizeField.getDbName() + ", " +
					"T." + itemTypeStorageTable.getFieldDescriptor("SOURCE_ID").getDbName() + " AS " + sourceIdField.getDbName() +
				" FROM " + itemTypeStorageTable.getQualifiedDbName() + " T " +
				"WHERE T." + itemTypeStorageTable.getFieldDescriptor("TIMESTAMP").getDbName() + " = " +
					"(SELECT MAX(" + itemTypeStorageTable.getFieldDescriptor("TIMESTAMP").getDbName() + ") FROM " + itemTypeStorageTable.getQualifiedDbName() + ")";
		// The query is attached after the view is created, because it needs the view's field db
		// names for its aliases.
		viewDescriptor.setSelect(selectSql);
		
		return viewDescriptor;
	}

}
