/*
 * Combines filters into one that accepts an item only when each contained filter accepts it,
 * checking them in array order and stopping at the first rejection.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import java.util.Arrays;
import java.util.List;

import org.apache.jena.atlas.iterator.Filter;

public class CompositeFilter<T> implements Filter<T> {
  private final Filter<T>[] filters; 

  public CompositeFilter(Filter<T>... filters) {
    this.filters = filters;
  }

  @Override
  public boolean accept(T item) {
    for (Filter<T> filter : filters) {
      if (!filter.accept(item)) {
        return false;
      }
    }
    // With an empty filter array the loop never runs, so every item is accepted.
    return true;
  }

  public List<Filter<T>> getFilters() {
    // Returns a fixed-size view backed by the filter array, so set() on it changes which filters
    // this one applies.
    return Arrays.asList(filters);
  }
}
