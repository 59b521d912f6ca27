package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * Stores a state of an item whose import is deferred, keyed by its state id, with whether it is
 * the item's current state and the properties of the state this server does not know (if any).
 */
public class DeferredItemInserter extends AbstractBlackboardItemInserter
{
    private final static String insertDeferredItemSQL =
        "Insert Into {BLACKBOARD.DEFERRED_ITEMS} " //$NON-NLS-1$
        + "({ITEM_UUID}, {KEY_UUID}, {ITEM_TYPE_DBID}, {IS_CURRENT}, {VAL_ENCODING}, {ITEM_VALUE}, {UNKNOWN_PROPERTIES_VALUE})" //$NON-NLS-1$
        + " VALUES (?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

    private final Item item;
    private final boolean isCurrent;
    private final UnknownProperties unknownProperties;

    public DeferredItemInserter(Item item, boolean isCurrent, UnknownProperties unknownProperties)
    {
        this.item = item;
        this.isCurrent = isCurrent;
        this.unknownProperties = unknownProperties;
    }

    @Override
    public String getSQL()
    {
        return insertDeferredItemSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setUUID(ps, "ITEM_UUID", 1, item.getItemId()); //$NON-NLS-1$
        setUUID(ps, "KEY_UUID", 2, item.getStateId()); //$NON-NLS-1$
        setInt(ps, "ITEM_TYPE_DBID", 3, ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType())); //$NON-NLS-1$
        setBoolean(ps, "IS_CURRENT", 4, isCurrent); //$NON-NLS-1$
        // One encoding serves both documents of the row: 2 for GZIP, 1 for plain.
        if (useGZIP)
        {
            setInt(ps, "VAL_ENCODING", 5, 2); //$NON-NLS-1$
            setDocumentGZIP(ps, "ITEM_VALUE", 6, (EObject) item); //$NON-NLS-1$
            if (unknownProperties != null)
                setDocumentGZIP(ps, "UNKNOWN_PROPERTIES_VALUE", 7, unknownProperties); //$NON-NLS-1$
        }
        else
        {
            setInt(ps, "VAL_ENCODING", 5, 1); //$NON-NLS-1$
            setDocument(ps, "ITEM_VALUE", 6, (EObject) item); //$NON-NLS-1$
            if (unknownProperties != null)
                setDocument(ps, "UNKNOWN_PROPERTIES_VALUE", 7, unknownProperties); //$NON-NLS-1$
        }
        // The column is the only nullable one of the table: a state may have no unknown properties.
        if (unknownProperties == null)
            setBlob(ps, "UNKNOWN_PROPERTIES_VALUE", 7, null); //$NON-NLS-1$
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
