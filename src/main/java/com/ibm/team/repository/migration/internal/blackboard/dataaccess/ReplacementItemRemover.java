package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.PreparedStatement;

/**
 * Removes every recorded replacement item.
 */
public class ReplacementItemRemover extends AbstractBlackboardItemInserter
{
    private final static String removeReplacementItemsSQL = "Delete From {BLACKBOARD.REPLACEMENT_ITEMS}"; //$NON-NLS-1$

    public ReplacementItemRemover()
    {
    }

    @Override
    public String getSQL()
    {
        return removeReplacementItemsSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        // the statement has no parameters
    }

    /**
     * There may be any number of replacements, none included.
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
