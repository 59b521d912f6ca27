/*
 * Wraps one page of a library query result set, copying its rows into a list once at construction
 * and reading counts, update time and page links from it on demand. Each page URI is the base URI
 * joined to a relative link. The page getters fetch that page by sending a GET for the URI through
 * the owning query service, which yields a new response. EMPTY_QUERY is a response with no rows
 * and no links.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.IQueryResults.LinkType;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.internal.ServiceUtil;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public final class JfsQueryResponseImpl implements JfsQueryResponse
{
  /**
   * Every link getter and page getter here returns null, the counts return 0 and the result list
   * is empty, so callers can walk pages without a null check on the response itself.
   */
  static final JfsQueryResponse EMPTY_QUERY = new JfsQueryResponse() {

    @Override
    public JfsQueryResponse getFirstPage()
    {
      return null;
    }

    @Override
    public String getFirstPageUri()
    {
      return null;
    }

    @Override
    public int getItemsPerPage()
    {
      return 0;
    }

    @Override
    public JfsQueryResponse getLastPage()
    {
      return null;
    }

    @Override
    public String getLastPageUri()
    {
      return null;
    }

    @Override
    public JfsQueryResponse getNextPage()
    {
      return null;
    }

    @Override
    public String getNextPageUri()
    {
      return null;
    }

    @Override
    public JfsQueryResponse getPreviousPage()
    {
      return null;
    }

    @Override
    public String getPreviousPageUri()
    {
      return null;
    }

    @Override
    public List<QueryResult> getResults()
    {
      return Collections.emptyList();
    }

    @Override
    public int getStartIndex()
    {
      return 0;
    }

    @Override
    public int getTotalResults()
    {
      return 0;
    }

    @Override
    public Date getUpdateTime()
    {
      return null;
    }

    @Override
    public String getUri()
    {
      return null;
    }
  };
  
  /**
   * Runs the GET requests for follow-up pages; checked for null in the constructor.
   */
  private final JfsQueryServiceImpl queryService;
  
  private final IQueryResults results;
  /**
   * Filled once in the constructor; getResults hands out this same list on every call.
   */
  private final List<QueryResult> resultsList;
  
  /**
   * Prepended to every relative link; unlike the other two arguments it is not checked for null.
   */
  private String baseUri;
  
  public JfsQueryResponseImpl(final String baseUri, final IQueryResults results, final JfsQueryServiceImpl queryService)
  {    
    this.baseUri = baseUri;
    
    ServiceUtil.checkNotNull("results", results);
    ServiceUtil.checkNotNull("queryService", queryService);

    this.queryService = queryService;
    this.results = results;
 
    this.resultsList = new ArrayList<QueryResult>( );
    
    // A null iterator leaves resultsList empty instead of failing construction.
    Iterator<QueryResult> itr = results.iterator();
    if(itr != null)
    {
      while(itr.hasNext())
      {
        resultsList.add(itr.next());
      }
    }
  }

  @Override
  public JfsQueryResponse getFirstPage() throws ServerRuntimeException
  {
    return getLinkResponse(LinkType.FIRST);
  }

  @Override
  public String getFirstPageUri()
  {
    // For example, base "base" and link "/p2" give "base/p2"; a missing link gives null rather
    // than the bare base.
    String uri = results.getLink(LinkType.FIRST);
    return uri == null ? null : (baseUri + uri);
  }

  @Override
  public int getItemsPerPage()
  {
    // A missing value from the library is reported as 0.
    Integer itemsPerPage = results.getItemsPerPage();
    if(itemsPerPage != null)
    {
      return itemsPerPage.intValue();
    }
    return 0;
  }

  @Override
  public JfsQueryResponse getLastPage() throws ServerRuntimeException
  {
    return getLinkResponse(LinkType.LAST);
  }
  
  @Override
  public String getLastPageUri()
  {
    String uri = results.getLink(LinkType.LAST);
    return uri == null ? null : (baseUri + uri);
  }

  /**
   * Shared by the four page getters; an absent link returns null without any request, otherwise
   * queryService executes a GET for the joined URI with false as its second argument.
   */
  private JfsQueryResponse getLinkResponse(LinkType type)
  {
    String link = results.getLink(type);
    if ( link != null )
      return queryService.executeAndGetResponse(new HttpGet(baseUri + link), false);
    else
      return null;
  }
  
  @Override
  public JfsQueryResponse getNextPage() throws ServerRuntimeException
  {
    return getLinkResponse(LinkType.NEXT);
  }

  @Override
  public String getNextPageUri()
  {
    String uri = results.getLink(LinkType.NEXT);
    return uri == null ? null : (baseUri + uri);
  }

  @Override
  public JfsQueryResponse getPreviousPage() throws ServerRuntimeException
  {
    return getLinkResponse(LinkType.PREVIOUS);
  }

  @Override
  public String getPreviousPageUri()
  {
    String uri = results.getLink(LinkType.PREVIOUS);
    return uri == null ? null : (baseUri + uri);
  }

  @Override
  public List<QueryResult> getResults()
  {
    return resultsList;
  }

  @Override
  public int getStartIndex()
  {
    Integer startIndex = results.getStartIndex();
    if(startIndex != null)
    {
      return startIndex.intValue();
    }
    return 0;
  }

  @Override
  public int getTotalResults()
  {
    // When the library gives no total, this page's row count is used, so 25 rows with no total
    // report 25.
    Integer totalResults = results.getTotalResults();
    if(totalResults != null)
    {
      return totalResults;
    }
    return resultsList.size();
  }

  @Override
  public Date getUpdateTime()
  {
    return results.getUpdateTime();
  }

  @Override
  public String getUri()
  {
    // Uses the FIRST link, so it returns the same value as getFirstPageUri.
    String uri = results.getLink(LinkType.FIRST);
    return uri == null ? null : (baseUri + uri);
  }
  
}
