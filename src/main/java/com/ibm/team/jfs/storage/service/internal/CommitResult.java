/*
 * Collects the results of a commit's actions in the order they are added and keeps an overall flag
 * that starts true, turns false at the first failed action and never turns back.
 */
package com.ibm.team.jfs.storage.service.internal;

import java.util.ArrayList;
import java.util.List;

public class CommitResult
{
    private List<CommitActionResult> actionResults;
    private boolean                  successful = true;

    public CommitResult()
    {
        actionResults = new ArrayList<CommitActionResult>();
    }

    public void add(CommitActionResult actionResult)
    {
        actionResults.add(actionResult);
        if (successful && !actionResult.successful())
        {
            successful = false;
        }
    }

    public List<CommitActionResult> getActionResults()
    {
        return actionResults;
    }

    /**
     * With no actions added, this stays true.
     */
    public boolean successful()
    {
        return successful;
    }
}
