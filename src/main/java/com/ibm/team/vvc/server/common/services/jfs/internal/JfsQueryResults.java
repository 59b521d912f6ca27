/*
 * Presents a list of library rows as QResults without copying it. Each access through get or the
 * iterator wraps the row in a fresh JfsQueryResult, so two calls for the same index give distinct
 * wrappers over one row.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;

import java.util.Iterator;
import java.util.List;

public class JfsQueryResults implements QResults {

  private final List<QueryResult> delegate;

  public JfsQueryResults(List<QueryResult> delegate) {
    this.delegate = delegate;
  }

  @Override
  public QResult get(int i) {
    return new JfsQueryResult(delegate.get(i));
  }

  @Override
  public boolean isEmpty() {
    return delegate.isEmpty();
  }

  @Override
  public Iterator<QResult> iterator() {
    final Iterator<QueryResult> it = delegate.iterator();
    return new Iterator<QResult>() {

      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public QResult next() {
        return new JfsQueryResult(it.next());
      }

      @Override
      public void remove() {
        // Removes from the delegate list itself, and only if that list's iterator supports
        // removal.
        it.remove();
      }
    };
  }

  @Override
  public int size() {
    return delegate.size();
  }

  @Override
  public String toString() {
    return delegate.toString();
  }

}
