/*
 * Builds the statement that links an item to its current state in ITEM_CURRENTS, binding the item
 * id to the first placeholder and the state id to the second.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;

public class InsertItemCurrentRow extends AbstractRow {

    private static final String STMT =
        "Insert Into {REPOSITORY.ITEM_CURRENTS} ({ITEM_UUID}, {STATE_UUID}) VALUES (?, ?)";
    private final Item itemToSave;

    public InsertItemCurrentRow(Item itemToSave) {
        super(itemToSave);
        this.itemToSave = itemToSave;
    }

    public String getSQL() {
        return STMT;
    }

    /**
     * Binding order must match the column order in STMT: ITEM_UUID first, STATE_UUID second.
     */
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        setUUID(ps, "ITEM_UUID", 1, itemToSave.getItemId());
        setUUID(ps, "STATE_UUID", 2, itemToSave.getStateId());
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean needsRewrite() {
        return true;
    }

}
