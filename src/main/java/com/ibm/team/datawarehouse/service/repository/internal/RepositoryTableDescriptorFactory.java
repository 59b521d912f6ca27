/*
 * Defines the warehouse schema for repository storage statistics. It builds descriptors for four
 * fact tables and one view, using the inherited create and lookup helpers. createTableDescriptors
 * drives everything: it builds the item type table, hands that descriptor to the view builder,
 * then builds the scalar, range and integral range tables. Every table gets a FACT_ID key column
 * and a TIME_ID column linked to the TIME table under COMMON_SNAPSHOT. The view takes its source
 * column names from the already built item type table, so that table must exist before the view's
 * SQL is assembled.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RepositoryTableDescriptorFactory extends AbstractTableDescriptorFactory {
    /**
     * Order matters for the first two calls: the view's SELECT is built from the ITEMTYPE
     * descriptor's database names, so that descriptor is created first and passed in. The last
     * three tables depend on neither of the first pair nor on each other.
     */
    protected void createTableDescriptors() throws TeamRepositoryException {
        ITableDescriptor itemTypeStorageTable = createItemTypeStorageFact();
        createItemTypeLatestStorageFact(itemTypeStorageTable);

        createScalarStorageFact();
        createRangeStorageFact();
        createIntegralRangeStorageFact();
    }

    private ITableDescriptor createItemTypeStorageFact() throws TeamRepositoryException {
        // Column set for per item type storage totals: a FACT_ID key, the TIME_ID snapshot link,
        // the type's namespace and name as strings, and six LONG counters.
        IFieldDescriptor id = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
        IFieldDescriptor namespace = createFieldDescriptor("ITEMTYPE_NAMESPACE", FieldKind.STRING, 7);  //$NON-NLS-1$
        IFieldDescriptor name = createFieldDescriptor("ITEMTYPE_NAME", FieldKind.STRING, 7);  //$NON-NLS-1$
        IFieldDescriptor totalStates = createFieldDescriptor("TOTAL_STATES", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalItems = createFieldDescriptor("TOTAL_ITEMS", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalSize = createFieldDescriptor("TOTAL_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalContentSize = createFieldDescriptor("TOTAL_CONTENT_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalOrmSize = createFieldDescriptor("TOTAL_ORM_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalContentStoredSize = createFieldDescriptor("TOTAL_CONTENT_STORED_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$

        // Points TIME_ID at the TIME descriptor under COMMON_SNAPSHOT, so each row is tied to one
        // snapshot time; every builder in this class repeats the same link.
        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$

        // Columns are passed in this array's order, which puts TOTAL_ITEMS before TOTAL_STATES
        // although they were created the other way round; the last argument makes FACT_ID the key.
        ITableDescriptor itemTypeStorageTable = createTableDescriptor("ITEMTYPE", new IFieldDescriptor[] { id, timeId, namespace, name, totalItems, totalStates, totalSize, totalContentSize, totalOrmSize, totalContentStoredSize }, id); //$NON-NLS-1$

        return itemTypeStorageTable;
    }

    /**
     * Builds the LATEST view over the given ITEMTYPE table, exposing only the rows of its most
     * recent snapshot time.
     */
    private IViewDescriptor createItemTypeLatestStorageFact(ITableDescriptor itemTypeStorageTable) throws TeamRepositoryException {
        // The view gets its own descriptors, mirroring the table's columns except FACT_ID; they
        // are separate objects from the table's, so a column added to or renamed in the table must
        // be repeated here and in the SELECT below.
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
        IFieldDescriptor namespace = createFieldDescriptor("ITEMTYPE_NAMESPACE", FieldKind.STRING, 7);  //$NON-NLS-1$
        IFieldDescriptor name = createFieldDescriptor("ITEMTYPE_NAME", FieldKind.STRING, 7);  //$NON-NLS-1$
        IFieldDescriptor totalStates = createFieldDescriptor("TOTAL_STATES", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalItems = createFieldDescriptor("TOTAL_ITEMS", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalSize = createFieldDescriptor("TOTAL_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalContentSize = createFieldDescriptor("TOTAL_CONTENT_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalOrmSize = createFieldDescriptor("TOTAL_ORM_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor totalContentStoredSize = createFieldDescriptor("TOTAL_CONTENT_STORED_SIZE", FieldKind.LONG, 4); //$NON-NLS-1$

        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$

        // No key field is given, since the view has no FACT_ID column.
        IViewDescriptor itemTypeStorageView = createViewDescriptor("LATEST", new IFieldDescriptor[] { timeId, namespace, name, totalItems, totalStates, totalSize, totalContentSize, totalOrmSize, totalContentStoredSize }, null); //$NON-NLS-1$

        // Each SELECT column reads the table column's database name through getFieldDescriptor and
        // aliases it to the view column's database name, so both sides follow the names the
        // descriptors produce rather than the logical names used in this code.
        String select = "SELECT T." + itemTypeStorageTable.getFieldDescriptor("TIME_ID").getDbName() + //$NON-NLS-1$ //$NON-NLS-2$
                " AS " + timeId.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                "T." + itemTypeStorageTable.getFieldDescriptor("ITEMTYPE_NAME").getDbName() + " AS " + name.getDbName() +  ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("ITEMTYPE_NAMESPACE").getDbName() + " AS " + namespace.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_ITEMS").getDbName() + " AS " + totalItems.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_STATES").getDbName() + " AS " + totalStates.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_SIZE").getDbName() + " AS " + totalSize.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_CONTENT_SIZE").getDbName() + " AS " + totalContentSize.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_ORM_SIZE").getDbName() + " AS " + totalOrmSize.getDbName() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "T." + itemTypeStorageTable.getFieldDescriptor("TOTAL_CONTENT_STORED_SIZE").getDbName() + " AS " + totalContentStoredSize.getDbName() + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                " FROM " + itemTypeStorageTable.getQualifiedDbName() + " T "  + //$NON-NLS-1$ //$NON-NLS-2$
                "WHERE " + "T." + itemTypeStorageTable.getFieldDescriptor("TIME_ID").getDbName() + " = (SELECT MAX(" + itemTypeStorageTable.getFieldDescriptor("TIME_ID").getDbName() + ") FROM " + itemTypeStorageTable.getQualifiedDbName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The WHERE clause keeps rows whose TIME_ID equals the largest TIME_ID in the table; with
        // rows for times 3, 5 and 9 stored, only the rows for 9 appear. On an empty table SQL's
        // MAX yields NULL, the comparison matches nothing, and the view returns no rows.
        itemTypeStorageView.setSelect(select);

        return itemTypeStorageView;
    }

    /**
     * Builds the SCALAR table, whose rows carry GROUP, NAME and FACET strings with a LONG VALUE,
     * MIN and MAX at a snapshot time.
     */
    private ITableDescriptor createScalarStorageFact() throws TeamRepositoryException {
        IFieldDescriptor id = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
        IFieldDescriptor group = createFieldDescriptor("GROUP", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor name = createFieldDescriptor("NAME", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor facet = createFieldDescriptor("FACET", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor value = createFieldDescriptor("VALUE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor min = createFieldDescriptor("MIN", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor max = createFieldDescriptor("MAX", FieldKind.LONG, 4); //$NON-NLS-1$

        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$

        // Unlike the two range tables, SCALAR has no COUNT, TOTAL, AVERAGE or STD_DEV columns.
        ITableDescriptor scalarTable = createTableDescriptor("SCALAR", new IFieldDescriptor[] { id, timeId, group, name, facet, value, min, max }, id); //$NON-NLS-1$
        return scalarTable;
    }

    /**
     * Builds the RANGE table, where COUNT is LONG while TOTAL, MIN, MAX, AVERAGE and STD_DEV are
     * DOUBLE, so a fractional result such as an average of 2.5 keeps its fraction.
     */
    private ITableDescriptor createRangeStorageFact() throws TeamRepositoryException {
        IFieldDescriptor id = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
        IFieldDescriptor group = createFieldDescriptor("GROUP", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor name = createFieldDescriptor("NAME", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor facet = createFieldDescriptor("FACET", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor count = createFieldDescriptor("COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor total = createFieldDescriptor("TOTAL", FieldKind.DOUBLE, 4); //$NON-NLS-1$
        IFieldDescriptor min = createFieldDescriptor("MIN", FieldKind.DOUBLE, 4); //$NON-NLS-1$
        IFieldDescriptor max = createFieldDescriptor("MAX", FieldKind.DOUBLE, 4); //$NON-NLS-1$
        IFieldDescriptor average = createFieldDescriptor("AVERAGE", FieldKind.DOUBLE, 4); //$NON-NLS-1$
        IFieldDescriptor stdDev = createFieldDescriptor("STD_DEV", FieldKind.DOUBLE, 4); //$NON-NLS-1$

        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$

        // Column order here is the key, time link, the three text columns, then COUNT followed by
        // the DOUBLE measures.
        ITableDescriptor rangeTable = createTableDescriptor("RANGE", new IFieldDescriptor[] { id, timeId, group, name, facet, count, total, min, max, average, stdDev }, id); //$NON-NLS-1$
        return rangeTable;
    }

    /**
     * Builds INTEGRAL_RANGE with the same column names and order as RANGE, but every measure is
     * LONG, so AVERAGE and STD_DEV stored here hold whole numbers only.
     */
    private ITableDescriptor createIntegralRangeStorageFact() throws TeamRepositoryException {
        IFieldDescriptor id = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0); //$NON-NLS-1$
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1); //$NON-NLS-1$
        IFieldDescriptor group = createFieldDescriptor("GROUP", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor name = createFieldDescriptor("NAME", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor facet = createFieldDescriptor("FACET", FieldKind.STRING, 7); //$NON-NLS-1$
        IFieldDescriptor count = createFieldDescriptor("COUNT", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor total = createFieldDescriptor("TOTAL", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor min = createFieldDescriptor("MIN", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor max = createFieldDescriptor("MAX", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor average = createFieldDescriptor("AVERAGE", FieldKind.LONG, 4); //$NON-NLS-1$
        IFieldDescriptor stdDev = createFieldDescriptor("STD_DEV", FieldKind.LONG, 4); //$NON-NLS-1$

        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME")); //$NON-NLS-1$ //$NON-NLS-2$

        // The local is named rangeTable as in createRangeStorageFact, but the descriptor is
        // registered under INTEGRAL_RANGE, keeping the two tables apart.
        ITableDescriptor rangeTable = createTableDescriptor("INTEGRAL_RANGE", new IFieldDescriptor[] { id, timeId, group, name, facet, count, total, min, max, average, stdDev }, id); //$NON-NLS-1$
        return rangeTable;
    }
}
