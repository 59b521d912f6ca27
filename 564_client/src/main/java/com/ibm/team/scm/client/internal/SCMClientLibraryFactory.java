/*
 * Supplies the SCM client library for a repository context by building a new WorkspaceManager
 * around that context.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class SCMClientLibraryFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
        return new WorkspaceManager(context);
    }

}
