/*
 * Lets the client library framework build a MetadataCollectionClient around the context it
 * supplies; each createClientLibrary call returns a new instance.
 */
package com.ibm.team.enterprise.internal.metadata.collection.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class MetadataCollectionClientFactory extends ClientLibraryFactory {

    public MetadataCollectionClientFactory() {
    }

    public Object createClientLibrary(IClientLibraryContext context) {
        return new MetadataCollectionClient(context);
    }

}
