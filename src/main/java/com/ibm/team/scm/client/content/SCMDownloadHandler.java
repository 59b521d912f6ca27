/*
 * Adapts the context-taking download callbacks of AbstractDownloadHandler to context-free ones.
 * Each final override drops the context argument and calls the matching method without it. The
 * default bodies of those methods do nothing, so subclasses override only the context-free methods
 * they need.
 */
package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import java.io.InputStream;

/**
 * Uses Object as the context type because the context is never read.
 */
public class SCMDownloadHandler extends AbstractDownloadHandler<Object>
{
    /**
     * <p>
     * This implementation does nothing.
     * </p>
     */
    public void downloadCanceled(IVersionableHandle handle, IVersionedContent content)
    {
    }

    /**
     * Final so subclasses cannot bypass the context-free variant; the context passed in is
     * ignored.
     */
    @Override
    public final void downloadCanceled(IVersionableHandle handle, IVersionedContent content, Object context)
    {
        downloadCanceled(handle, content);
    }

    /**
     * <p>
     * This implementation does nothing.
     * </p>
     */
    public void downloadCompleted(IVersionableHandle handle, IVersionedContent content) throws TeamRepositoryException
    {
    }

    /**
     * Exceptions thrown by the subclass's downloadCompleted propagate unchanged to the caller.
     */
    @Override
    public final void downloadCompleted(IVersionableHandle handle, IVersionedContent content, Object context) throws TeamRepositoryException
    {
        downloadCompleted(handle, content);
    }

    /**
     * <p>
     * This implementation does nothing.
     * </p>
     */
    public void downloadStart(IVersionableHandle handle, IVersionedContent content) throws TeamRepositoryException
    {
    }

    @Override
    public final void downloadStart(IVersionableHandle handle, IVersionedContent content, Object context) throws TeamRepositoryException
    {
        downloadStart(handle, content);
    }

    /**
     * <p>
     * This implementation does nothing.
     * </p>
     */
    public void downloadStreamAcquired(IVersionableHandle handle, IVersionedContent content, InputStream in) throws TeamRepositoryException
    {
        // do not do anything here
    }

    /**
     * The stream is passed through untouched; the default implementation neither reads nor closes
     * it.
     */
    @Override
    public final void downloadStreamAcquired(IVersionableHandle handle, IVersionedContent content, Object context, InputStream in) throws TeamRepositoryException
    {
        downloadStreamAcquired(handle, content, in);
    }

    /**
     * <p>
     * This implementation does nothing.
     * </p>
     */
    public void downloadFailed(IVersionableHandle handle, IVersionedContent content, Exception e)
    {
    }

    /**
     * The exception is forwarded as is, with the context discarded.
     */
    @Override
    public final void downloadFailed(IVersionableHandle handle, IVersionedContent content, Object context, Exception e)
    {
        downloadFailed(handle, content, e);
    }

}
