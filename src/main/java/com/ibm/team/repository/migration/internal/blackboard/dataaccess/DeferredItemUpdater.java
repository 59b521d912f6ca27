package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.PreparedStatement;

/**
 * Marks the deferred state that is current for an item as no longer current, before a newer
 * current state of the item is stored.
 */
public class DeferredItemUpdater extends AbstractBlackboardItemInserter
{
    private final static String updateDeferredItemSQL =
        "Update {BLACKBOARD.DEFERRED_ITEMS} Set {IS_CURRENT} = ? Where {ITEM_UUID} = ? And {IS_CURRENT} = ?"; //$NON-NLS-1$

    private final String itemId;

    /**
     * @param itemId the raw value of the item id
     */
    public DeferredItemUpdater(String itemId)
    {
        this.itemId = itemId;
    }

    @Override
    public String getSQL()
    {
        return updateDeferredItemSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setBoolean(ps, "IS_CURRENT", 1, false); //$NON-NLS-1$
        setString(ps, "ITEM_UUID", 2, itemId); //$NON-NLS-1$
        setBoolean(ps, "IS_CURRENT", 3, true); //$NON-NLS-1$
    }

    /**
     * Callers check first that a current state is stored, but another row may have been updated
     * meanwhile, so any count is accepted.
     */
    @Override
    public void validateResult(int result) throws TeamRepositoryException
    {
        // no-op
    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
