package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;

import java.sql.PreparedStatement;

/**
 * Records the item that replaces an item of a type unknown to this server, with the database id
 * of the replacement's item type.
 */
public class ReplacementItemInserter extends AbstractBlackboardItemInserter
{
    private final static String insertReplacementItemSQL =
        "Insert Into {BLACKBOARD.REPLACEMENT_ITEMS} " //$NON-NLS-1$
        + "({ITEM_UUID}, {TYPE_NAME}, {NS_URI}, {REPLACEMENT_ITEM_UUID}, {REPLACEMENT_TYPE_DBID})" //$NON-NLS-1$
        + " VALUES (?, ?, ?, ?, ?)"; //$NON-NLS-1$

    private final DynamicItemHandle dynamicItemHandle;
    private final ItemHandle replacement;
    private final int replacementTypeDBId;

    public ReplacementItemInserter(DynamicItemHandle dynamicItemHandle, ItemHandle replacement, int replacementTypeDBId)
    {
        this.dynamicItemHandle = dynamicItemHandle;
        this.replacement = replacement;
        this.replacementTypeDBId = replacementTypeDBId;
    }

    @Override
    public String getSQL()
    {
        return insertReplacementItemSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setUUID(ps, "ITEM_UUID", 1, dynamicItemHandle.getItemId()); //$NON-NLS-1$
        setString(ps, "TYPE_NAME", 2, dynamicItemHandle.getTypeName()); //$NON-NLS-1$
        setString(ps, "NS_URI", 3, dynamicItemHandle.getNamespaceURI()); //$NON-NLS-1$
        setUUID(ps, "REPLACEMENT_ITEM_UUID", 4, replacement.getItemId()); //$NON-NLS-1$
        setInt(ps, "REPLACEMENT_TYPE_DBID", 5, replacementTypeDBId); //$NON-NLS-1$
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
