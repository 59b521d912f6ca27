package com.ibm.team.lpa.sparql;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;

import unnamed.ContentProducer;
import unnamed.Query;

public class SparqlRequest
/**
 * Request to GraphService instance.
 * Built against unresolved HTTP and query types; every member fails at run time.
 */
extends HttpPost
implements ContentProducer
{

  /** Content type of SPARQL 1.1. */
  protected static String CT_SPARQL;

  /**
   * QUERY_POST_PARAM is a compile-time constant, "?query", so its value is copied into this class
   * when it is compiled. Changing it in QueryHelper takes effect here only after recompiling
   * SparqlRequest.
   */
  protected static final String QUERY_PARAM = QueryHelper.QUERY_POST_PARAM;

  /** Query object that ultimately produces the content of the request body. */
  protected Query _query;

  public SparqlRequest(Query query, String queryServiceUri, String lastModified)
  {
    throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tContentProducer cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHTTP cannot be resolved\n\tHTTP cannot be resolved\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tQuery cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n\tQuery cannot be resolved to a type\n");
  }

  /**
   * Writes the request body for the ContentProducer contract. Every call ends in Error, so nothing
   * reaches out.
   */
  public void writeTo(OutputStream out)
    throws IOException
  {
    throw new Error("Unresolved compilation problem: \n\tQuery cannot be resolved to a type\n");
  }

}
