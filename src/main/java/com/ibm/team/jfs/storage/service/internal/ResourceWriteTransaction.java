package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

/**
 * A base class for resource-write operations (POST, PUT, DELETE). This class
 * invokes the execution a HTTP resource write operation (create, update, delete) inside
 * of a repository transaction context.
 */
public class ResourceWriteTransaction implements ITransactionRunnable<IResource>
{
    /**
     * Subclasses override exactly one hook. runWithoutResult is called only when runWithResult
     * returns null, so a subclass returning null from runWithResult still gets runWithoutResult
     * invoked.
     */
    public IResource run() throws TeamRepositoryException
    {
        try
        {
            IResource result = runWithResult();
            if (result == null)
            {
                runWithoutResult();
            }
            return result;
        }
        catch (TeamRepositoryException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    public IResource runWithResult() throws Exception
    {
        return null;
    }

    public void runWithoutResult() throws Exception
    {
    }
}
