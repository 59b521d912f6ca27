/*
 * Fixes the upload context type to Object and always supplies a null context, which subclasses
 * cannot override.
 */
package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class SCMUploadHandler extends AbstractUploadHandler<Object>
{
    @Override
    public final Object getContext() throws TeamRepositoryException
    {
        return null;
    }
}
