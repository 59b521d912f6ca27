/*
 * Compares the current-state records of one item type with that type's item query table and
 * reports items whose presence or state differs between them. getQuery picks one of two SQL forms.
 * When both the server and the item type are configuration aware, current states come from the
 * item table's version table restricted to IS_CURRENT = 1; otherwise they come from ITEM_CURRENTS.
 * Each form is a union of two outer joins that selects inconsistent rows, and processRow
 * classifies each row by which of its four columns are null or differ.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;

public class ItemQueryTableVerifier extends AbstractItemBasedTableVerifier<ItemQueryTableVerifier.ItemQueryRow> {

    public ItemQueryTableVerifier(IItemType type, IMappingService mappingService, boolean fixMode) {
        super(type, mappingService, fixMode);
    }

    @Override
    protected String getDescription() {
        return "Query tables for " + ItemUtil.itemType2String(getItemType());
    }

    @Override
    protected String getResultCountQuery() {
        return null;
    }

    @Override
    protected String getQuery() throws InternalRepositoryException {
        return SimpleServerDescription.INSTANCE.isConfigurationAware() && getItemType().isConfigurationAware() ? getConfigurationAwareQuery()
                : getConfigurationUnawareQuery();
    }

    /**
     * Table and column names come from the mapping service for this item type's table and its
     * version table, so the SQL follows each type's schema.
     */
    private String getConfigurationAwareQuery() throws InternalRepositoryException {
        TableMap itemTable = mappingService.getTableMapFor(getItemType());

        ColumnMap itemId = itemTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn();
        ColumnMap stateId = itemTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId()).getFirstAttributeColumn();

        Table versionTable = itemTable.getVersionTable();
        String vItemId = versionTable.getColumnName("ITEM_ID");
        String vStateId = versionTable.getColumnName("STATE_ID");
        String isCurrent = versionTable.getColumnName("IS_CURRENT");

        int typeId = ItemTypesToDBIDs.INSTANCE.getDBID(getItemType());
        // The first branch lists current versions of this type that have no row in the item table;
        // the second starts from the item table and looks for matching current versions.
        String sql = //
                "select C.<VITEM_ID>, C.<VSTATE_ID>, I.<ITEM_ID>, I.<STATE_ID> " + //
                        "from <VERSION_TABLE> C " + //
                        "left outer join <ITEM_TABLE> I on C.<VITEM_ID> = I.<ITEM_ID> " + //
                        "left outer join {REPOSITORY.ITEM_TYPES T} on C.<VITEM_ID> = {T.ITEM_UUID} " + //
                        "where I.<ITEM_ID> is null " + //
                        "and {T.ITEM_TYPE_DBID} = " + typeId + " and C.<IS_CURRENT> = 1 " + //
                        "union " + //
                        "select X.<VITEM_ID>, X.<VSTATE_ID>, I.<ITEM_ID>, I.<STATE_ID> " + //
                        "from <ITEM_TABLE> I " + //
                        "left outer join <VERSION_TABLE> X " + //
                        "on I.<ITEM_ID> = X.<VITEM_ID> " + //
                        "and I.<STATE_ID> = X.<VSTATE_ID> " + //
                        "where X.<IS_CURRENT>=1 " + //
                        "and ( X.<VITEM_ID> is null " + //
                        "or X.<VSTATE_ID> != I.<STATE_ID> )"; //

        // Angle-bracket placeholders are replaced with the mapped names, while the braced names
        // are left in the text as they are. Replacing <ITEM_ID> does not touch <VITEM_ID>, because
        // that placeholder has V after the bracket.
        sql = sql.replace("<ITEM_TABLE>", itemTable.getQualifiedName()).replace("<ITEM_ID>", itemId.getDbName()).replace("<STATE_ID>", stateId.getDbName())
                .replace("<VERSION_TABLE>", versionTable.getQualifiedName()).replace("<VITEM_ID>", vItemId).replace("<VSTATE_ID>", vStateId)
                .replace("<IS_CURRENT>", isCurrent);

        return sql;
    }

    private String getConfigurationUnawareQuery() throws InternalRepositoryException {
        TableMap itemTable = mappingService.getTableMapFor(getItemType());

        ColumnMap itemId = itemTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn();
        ColumnMap stateId = itemTable.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId()).getFirstAttributeColumn();

        int typeId = ItemTypesToDBIDs.INSTANCE.getDBID(getItemType());
        // ITEM_CURRENTS holds items of all types, so the first branch joins ITEM_TYPES to keep
        // only this type; the second branch starts from this type's item table and needs no such
        // filter. For example, an item at state S2 in ITEM_CURRENTS whose query row holds S1 comes
        // back from the second branch with all four columns set.
        String sql = //
                "select {C.ITEM_UUID}, {C.STATE_UUID}, I.<ITEM_ID>, I.<STATE_ID> " + //
                        "from {REPOSITORY.ITEM_CURRENTS C} " + //
                        "left outer join <ITEM_TABLE> I on {C.ITEM_UUID} = I.<ITEM_ID> " + //
                        "left outer join {REPOSITORY.ITEM_TYPES T} on {C.ITEM_UUID} = {T.ITEM_UUID} " + //
                        "where I.<ITEM_ID> is null " + //
                        "and {T.ITEM_TYPE_DBID} = " + typeId + " " + //
                        "union " + //
                        "select {X.ITEM_UUID}, {X.STATE_UUID}, I.<ITEM_ID>, I.<STATE_ID> " + //
                        "from <ITEM_TABLE> I " + //
                        "left outer join {REPOSITORY.ITEM_CURRENTS X} " + //
                        "on I.<ITEM_ID> = {X.ITEM_UUID} " + //
                        "where {X.ITEM_UUID} is null " + //
                        "or {X.STATE_UUID} != I.<STATE_ID>";

        sql = sql.replace("<ITEM_TABLE>", itemTable.getQualifiedName()).replace("<ITEM_ID>", itemId.getDbName()).replace("<STATE_ID>", stateId.getDbName());

        return sql;
    }

    @Override
    protected ItemQueryRow extractRow(ResultSet rs) throws SQLException {
        return new ItemQueryRow(rs);
    }

    @Override
    protected IStatus processRow(ItemQueryRow r, IRdbRepositoryDataMediator rrdm) throws SQLException {
        // Column 1 is null for item table rows that have no current record, which come from the
        // second branch of the union.
        if (r.currentItemId == null)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' and StateId ''{1}'' was not found in the ITEM_CURRENTS table, but was found in the Item query table.", //
                r.queryItemId, r.queryStateId);
        // Column 3 is null for current records that have no item table row, which come from the
        // first branch.
        if (r.queryItemId == null)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' and StateId ''{1}'' was found in the ITEM_CURRENTS table, but was not found in the Item query table.", //
                r.currentItemId, r.currentStateId);
        // Both ids are present here, so the remaining reason for the row to be returned is
        // differing state ids.
        if (!r.currentStateId.equals(r.queryStateId))
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' and StateId ''{1}'' was found in the ITEM_CURRENTS table, but the same Item had a different StateId, ''{2}'', in the Item query table",
                r.currentItemId, r.currentStateId, r.queryStateId);
        // Reached only for a row with both ids present and equal states, which the query
        // conditions exclude.
        throw new IllegalStateException(NLS.bind("This should never happen, but it did, for ItemID ''{0}'' and StateID ''{1}''.", r.currentItemId,
            r.currentStateId));
    }

    /**
     * Columns 1 and 2 are the current-state side and columns 3 and 4 the item query table side, in
     * the same order in both queries.
     */
    static class ItemQueryRow {
        String currentItemId;
        String currentStateId;
        String queryItemId;
        String queryStateId;

        ItemQueryRow(ResultSet rs) throws SQLException {
            this.currentItemId = rs.getString(1);
            this.currentStateId = rs.getString(2);
            this.queryItemId = rs.getString(3);
            this.queryStateId = rs.getString(4);
        }
    }

}
