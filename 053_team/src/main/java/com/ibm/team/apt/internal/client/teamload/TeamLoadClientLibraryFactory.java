/*
 * Client library factory that creates a TeamLoadClient bound to the given library context.
 */
package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory for creating {@link TeamLoadClient}.
 */
public class TeamLoadClientLibraryFactory extends ClientLibraryFactory {
  @Override
  public Object createClientLibrary(IClientLibraryContext context) {
    return new TeamLoadClient(context);
  }
}
