package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

import java.sql.PreparedStatement;

/**
 * Records that an item of a type unknown to this server was deleted.
 */
public class DeletedItemInserter extends AbstractBlackboardItemInserter
{
    private final static String insertDeletedItemSQL =
        "Insert Into {BLACKBOARD.DELETED_ITEMS} ({ITEM_UUID}, {TYPE_NAME}, {NS_URI}) VALUES (?, ?, ?)"; //$NON-NLS-1$

    private final IDynamicItemHandle dynamicItemHandle;

    public DeletedItemInserter(IDynamicItemHandle dynamicItemHandle)
    {
        this.dynamicItemHandle = dynamicItemHandle;
    }

    @Override
    public String getSQL()
    {
        return insertDeletedItemSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setUUID(ps, "ITEM_UUID", 1, dynamicItemHandle.getItemId()); //$NON-NLS-1$
        setString(ps, "TYPE_NAME", 2, dynamicItemHandle.getTypeName()); //$NON-NLS-1$
        setString(ps, "NS_URI", 3, dynamicItemHandle.getNamespaceURI()); //$NON-NLS-1$
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
