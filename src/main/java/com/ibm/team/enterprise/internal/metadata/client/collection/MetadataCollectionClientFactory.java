/*
 * Client library factory whose only method wraps the given client library context in a new
 * MetadataCollectionClient.
 */
package com.ibm.team.enterprise.internal.metadata.client.collection;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class MetadataCollectionClientFactory extends ClientLibraryFactory {
  
  public MetadataCollectionClientFactory() {
  }

  public Object createClientLibrary(IClientLibraryContext context) {
    return new MetadataCollectionClient(context);
  }

}
