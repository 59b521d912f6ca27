/*
 * Checks, for one item type, that each current item whose current state has that type has an
 * ITEM_TYPES entry with the same type DBID. The query returns only rows that break this rule,
 * those with no ITEM_TYPES row or a different type there, and processRow turns each into a
 * warning.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;

public class ItemTypesTableValidator extends AbstractItemBasedTableVerifier<ItemTypesTableValidator.Row> {

    public ItemTypesTableValidator(IItemType type, IMappingService mappingService, boolean fixMode) {
        super(type, mappingService, fixMode);
    }

    @Override
    protected String getDescription() {
        return "ITEM_TYPES table";
    }

    @Override
    protected String getResultCountQuery() {
        return null;
    }

    @Override
    protected String getQuery() throws InternalRepositoryException {
        int typeId = ItemTypesToDBIDs.INSTANCE.getDBID(getItemType());

        // The inner join to ITEM_STATES on both item and state ids limits the scan to items whose
        // current state has this type. The outer join to ITEM_TYPES lets missing entries come back
        // with null columns.
        return "select {C.ITEM_UUID}, {C.STATE_UUID}, {T.ITEM_UUID}, {T.ITEM_TYPE_DBID}, {S.ITEM_TYPE_DBID}"
                + " from {REPOSITORY.ITEM_CURRENTS C}" + " join {REPOSITORY.ITEM_STATES S} on {C.ITEM_UUID} = {S.ITEM_UUID} and {C.STATE_UUID} = {S.KEY_UUID} and {S.ITEM_TYPE_DBID} = "
                + typeId
                + " left outer join {REPOSITORY.ITEM_TYPES T} on {C.ITEM_UUID} = {T.ITEM_UUID} where {T.ITEM_UUID} is null or {T.ITEM_TYPE_DBID} != {S.ITEM_TYPE_DBID}";
    }

    @Override
    protected Row extractRow(ResultSet rs) throws SQLException {
        return new Row(rs);
    }

    @Override
    protected IStatus processRow(Row r, IRdbRepositoryDataMediator rrdm) throws SQLException {
        if (r.currentItemId == null)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' was not found in the ITEM_CURRENTS table, but was found in the Item types table.", //
                r.typeItemId);
        // A missing ITEM_TYPES row arrives with null columns 3 and 4, and getInt returns 0 for the
        // null DBID, so this null check must come before the type comparison.
        if (r.typeItemId == null)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' was found in the ITEM_CURRENTS table, but was not found in the Item types table.", //
                r.currentItemId);
        // The entry exists but its DBID differs, which matches the query's second condition.
        if (r.typeType != r.stateType)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The Item with ItemID ''{0}'' and type ''{1}'' was found in the ITEM_CURRENTS table, but the same Item had a different type, ''{2}'', in the Item types table",
                r.currentItemId, r.stateType, r.typeType);
        throw new IllegalStateException(NLS.bind("This should never happen, but it did, for ItemID ''{0}'' and StateID ''{1}''.", r.currentItemId,
            r.currentStateId));
    }

    /**
     * Columns 1 and 2 come from ITEM_CURRENTS, columns 3 and 4 from ITEM_TYPES, and column 5 from
     * ITEM_STATES.
     */
    static class Row {
        String currentItemId;
        String currentStateId;

        String typeItemId;
        int typeType;
        int stateType;

        public Row(ResultSet rs) throws SQLException {
            this.currentItemId = rs.getString(1);
            this.currentStateId = rs.getString(2);
            this.typeItemId = rs.getString(3);
            this.typeType = rs.getInt(4);
            this.stateType = rs.getInt(5);
        }
    }
}
