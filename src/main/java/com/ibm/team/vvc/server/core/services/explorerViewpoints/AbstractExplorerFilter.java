/*
 * Base class for filters: subclasses supply matches, and doFilter returns a new list of the input
 * confs for which it is true, in iteration order, leaving the input unchanged.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractExplorerFilter implements VvcExplorerFilter {
  public abstract boolean matches(Conf conf);

  @Override
  public Collection<Conf> doFilter(Collection<Conf> configurations) {
    Collection<Conf> results = new ArrayList<Conf>();
    for (Conf conf : configurations) {
      if (matches(conf)) {
        results.add(conf);
      }
    }
    return results;
  }

}
