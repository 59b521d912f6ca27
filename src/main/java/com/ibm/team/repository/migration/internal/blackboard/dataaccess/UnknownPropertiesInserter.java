package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;

/**
 * Stores the properties of an imported item state that this server does not know, keyed by the
 * state id.
 */
public class UnknownPropertiesInserter extends AbstractBlackboardItemInserter
{
    private final static String insertUnknownPropertiesSQL =
        "Insert Into {BLACKBOARD.UNKNOWN_PROPERTIES} " //$NON-NLS-1$
        + "({ITEM_UUID}, {KEY_UUID}, {ITEM_TYPE_DBID}, {VAL_ENCODING}, {UNKNOWN_PROPERTIES_VALUE})" //$NON-NLS-1$
        + " VALUES (?, ?, ?, ?, ?)"; //$NON-NLS-1$

    private final ItemHandle itemHandle;
    private final UnknownProperties unknownProperties;

    public UnknownPropertiesInserter(ItemHandle itemHandle, UnknownProperties unknownProperties)
    {
        this.itemHandle = itemHandle;
        this.unknownProperties = unknownProperties;
    }

    @Override
    public String getSQL()
    {
        return insertUnknownPropertiesSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setUUID(ps, "ITEM_UUID", 1, itemHandle.getItemId()); //$NON-NLS-1$
        setUUID(ps, "KEY_UUID", 2, itemHandle.getStateId()); //$NON-NLS-1$
        setInt(ps, "ITEM_TYPE_DBID", 3, ItemTypesToDBIDs.INSTANCE.getDBID(itemHandle.getItemType())); //$NON-NLS-1$
        if (useGZIP)
        {
            setInt(ps, "VAL_ENCODING", 4, 2); //$NON-NLS-1$
            setDocumentGZIP(ps, "UNKNOWN_PROPERTIES_VALUE", 5, unknownProperties); //$NON-NLS-1$
        }
        else
        {
            setInt(ps, "VAL_ENCODING", 4, 1); //$NON-NLS-1$
            setDocument(ps, "UNKNOWN_PROPERTIES_VALUE", 5, unknownProperties); //$NON-NLS-1$
        }
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
