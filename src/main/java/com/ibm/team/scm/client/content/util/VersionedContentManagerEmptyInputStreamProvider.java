/*
 * Provides versioned content that is always empty, through a shared instance whose streams need no
 * cleanup or wrapping.
 */
package com.ibm.team.scm.client.content.util;

import com.ibm.team.internal.repository.rcp.streams.EmptyInputStream;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an Empty InputStream
 */
public class VersionedContentManagerEmptyInputStreamProvider extends AbstractVersionedContentManagerInputStreamProvider {

    /**
     * Shared singleton. The constructor is protected, so further instances come only from
     * subclasses or from this package.
     */
    public static final VersionedContentManagerEmptyInputStreamProvider instance = new VersionedContentManagerEmptyInputStreamProvider();

    protected VersionedContentManagerEmptyInputStreamProvider() {
        // Do nothing
    }

    public void dispose() throws IOException, TeamRepositoryException {
        // Do nothing
    }

    /**
     * Returns the same shared empty stream on every call, whatever the flags.
     */
    public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
        return EmptyInputStream.instance;
    }

    public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
        return in;
    }
}
