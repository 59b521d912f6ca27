/*
 * Factory the client library framework calls to build a MetadataQueryClient, passing its context
 * unchanged to the constructor.
 */
package com.ibm.team.enterprise.internal.metadata.query.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class MetadataQueryClientLibraryFactory extends ClientLibraryFactory {
  @Override
  public Object createClientLibrary(IClientLibraryContext context) {
    return new MetadataQueryClient(context);
  }
}
