/*
 * Creates a new VersionDefinitionClient for each context passed to createClientLibrary, binding
 * the client interface to this implementation.
 */
package com.ibm.team.enterprise.internal.zos.systemdefinition.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class VersionDefinitionClientFactory extends ClientLibraryFactory {

    public Object createClientLibrary(IClientLibraryContext context) {
        return new VersionDefinitionClient(context);
    }
}
