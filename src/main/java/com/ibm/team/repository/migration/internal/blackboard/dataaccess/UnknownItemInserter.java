package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;

import java.sql.PreparedStatement;

/**
 * Stores a state of an item whose type is unknown to this server, as a dynamic item, keyed by
 * its state id.
 */
public class UnknownItemInserter extends AbstractBlackboardItemInserter
{
    private final static String insertUnknownItemSQL =
        "Insert Into {BLACKBOARD.UNKNOWN_ITEMS} " //$NON-NLS-1$
        + "({ITEM_UUID}, {KEY_UUID}, {TYPE_NAME}, {NS_URI}, {VAL_ENCODING}, {ITEM_VALUE})" //$NON-NLS-1$
        + " VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

    private final DynamicItem dynamicItem;

    public UnknownItemInserter(DynamicItem dynamicItem)
    {
        this.dynamicItem = dynamicItem;
    }

    @Override
    public String getSQL()
    {
        return insertUnknownItemSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setUUID(ps, "ITEM_UUID", 1, dynamicItem.getItemId()); //$NON-NLS-1$
        setUUID(ps, "KEY_UUID", 2, dynamicItem.getStateId()); //$NON-NLS-1$
        setString(ps, "TYPE_NAME", 3, dynamicItem.getTypeName()); //$NON-NLS-1$
        setString(ps, "NS_URI", 4, dynamicItem.getNamespaceURI()); //$NON-NLS-1$
        // VAL_ENCODING: 2 for GZIP, 1 for plain, as the fetchers decode it.
        if (useGZIP)
        {
            setInt(ps, "VAL_ENCODING", 5, 2); //$NON-NLS-1$
            setDocumentGZIP(ps, "ITEM_VALUE", 6, dynamicItem); //$NON-NLS-1$
        }
        else
        {
            setInt(ps, "VAL_ENCODING", 5, 1); //$NON-NLS-1$
            setDocument(ps, "ITEM_VALUE", 6, dynamicItem); //$NON-NLS-1$
        }
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
