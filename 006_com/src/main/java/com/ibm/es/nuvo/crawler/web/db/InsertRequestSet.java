/*
 * Batches several InsertRequests into one crawler request that URLInserter handles, just like a
 * single InsertRequest. It passes a null crawler id to its superclass and keeps the given list
 * itself rather than a copy.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.crawler.web.util.WCRequest;

import java.util.List;

public class InsertRequestSet extends WCRequest {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  public Class<? extends AsyncDBOperator> getHandlerClass() {return URLInserter.class;}
  private List<InsertRequest> requests;
  public InsertRequestSet(List<InsertRequest> requests){
    super(null);
    this.requests = requests;
 }
  public List<InsertRequest> getRequests() {
    return requests;
  }

}
