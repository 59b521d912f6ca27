/*
 * Represents one page of a result set whose rows are already rendered and stored as a resource, so
 * rendering copies that stored page to the writer instead of iterating bindings. The page is found
 * by query token plus offset, and a missing resource or a repository failure becomes an HTTP
 * not-found error.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.internal.IHttpResourceServiceInternal;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Iterator;

/**
 * A page of results from an in-database results set
 */
public class InDatabaseQueryPage extends JenaQueryPage {

  /**
   * Token naming the stored result set; its pages live under caches/<token>/.
   */
  private String            queryToken;

  /**
   * Row count of the whole result set, not of this page.
   */
  private int               resultsSize;

  private IHttpResourceServiceInternal resourceService;

  public InDatabaseQueryPage(String queryToken, int offset, int pageSize, int resultsSize, IHttpResourceServiceInternal resourceService) {
    super(offset, pageSize);
    this.queryToken = queryToken;
    this.resultsSize = resultsSize;
    this.resourceService = resourceService;
  }

  @Override
  public int getResultSize() {
    return resultsSize;
  }

  public Iterator<Binding> iterator() {
    throw new RuntimeException("Unsupported operation, use render() instead");
  }

  @Override
  public void render(int offset, int limit, SelectResultFeedWriter writer) throws IOException {
    
    try {
      // The key uses the offset passed to render, not the one given to the constructor.
      String pageUri = "caches/" + queryToken + "/" + offset;
      IResource page = resourceService.basicGetResourceByUri(pageUri);
      if (page == null) {
        throw new HttpNotFoundException();
      }
      writer.render(page, resourceService);
    } catch (TeamRepositoryException e) {
      throw new HttpNotFoundException(e.getMessage(), e);
    }
  }

}
