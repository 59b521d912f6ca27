/*
 * Creates a new WikiManager bound to the given library context on each call to
 * createClientLibrary.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class WikiClientLibraryFactory extends ClientLibraryFactory {
    public WikiClientLibraryFactory() {
    }
    @Override
    public Object createClientLibrary(IClientLibraryContext context) {
        return new WikiManager(context);
    }
}
