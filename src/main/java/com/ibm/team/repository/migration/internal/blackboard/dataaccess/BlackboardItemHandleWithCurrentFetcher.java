package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads the handles of the states of a deferred item; each row also holds, after the columns
 * the handle is read from, the flag that marks the item's current state. The current state is
 * put last, so that the states are imported in order and the current one ends up current.
 */
public class BlackboardItemHandleWithCurrentFetcher extends BlackboardItemHandleFetcher
{
    private IItemHandle currentHandle;

    public BlackboardItemHandleWithCurrentFetcher(ResultSet resultSet, boolean includeStateId)
    {
        super(resultSet, includeStateId);
    }

    @Override
    protected void processRow() throws InternalRepositoryException, SQLException
    {
        IItemHandle handle = readHandle();
        int currentColumn = includeStateId ? 4 : 3;
        if (getInt(currentColumn) == 1)
        {
            currentHandle = handle;
        }
        else
        {
            itemHandles.add(handle);
        }
    }

    /**
     * @return the handles read, the current state's last
     */
    @Override
    public List<IItemHandle> getItemHandles()
    {
        if (currentHandle != null)
        {
            itemHandles.add(currentHandle);
            currentHandle = null;
        }
        return itemHandles;
    }
}
