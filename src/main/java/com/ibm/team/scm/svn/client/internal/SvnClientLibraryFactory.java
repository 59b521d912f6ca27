/*
 * Builds a new SvnClientLibrary bound to the given client library context on every
 * createClientLibrary call; the factory itself holds no state.
 */
package com.ibm.team.scm.svn.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Create an instance of {@link SvnClientLibrary}.
 */
public class SvnClientLibraryFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
    	SvnClientLibrary contrl = new SvnClientLibrary(context);
        return contrl;
    }
}
