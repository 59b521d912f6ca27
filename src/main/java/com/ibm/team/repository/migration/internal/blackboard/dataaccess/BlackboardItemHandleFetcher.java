package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads item handles from blackboard rows holding the item id, then (when includeStateId) the
 * state id, then the database id of the item type.
 */
public class BlackboardItemHandleFetcher extends FetchRows
{
    protected final boolean includeStateId;
    protected final List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();

    public BlackboardItemHandleFetcher(ResultSet resultSet, boolean includeStateId)
    {
        super(resultSet);
        this.includeStateId = includeStateId;
    }

    /**
     * @return the handles read, in row order
     */
    public List<IItemHandle> getItemHandles()
    {
        return itemHandles;
    }

    @Override
    protected void processRow() throws InternalRepositoryException, SQLException
    {
        itemHandles.add(readHandle());
    }

    protected IItemHandle readHandle() throws InternalRepositoryException, SQLException
    {
        UUID itemId = UUID.valueOf(getString(1));
        UUID stateId = null;
        int typeColumn = 2;
        if (includeStateId)
        {
            stateId = UUID.valueOf(getString(2));
            typeColumn = 3;
        }
        ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(getInt(typeColumn));
        return itemType.createItemHandle(itemId, stateId);
    }
}
