package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.crawler.util.hash.Hash32;
import com.ibm.es.nuvo.crawler.web.util.WCRequest;

/**
 * Request to insert one discovered URL. URLInserter handles it.
 */
public class InsertRequest extends WCRequest {

  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";
  
  public long m_hostHash;
  public long m_urlHash;
  public long m_discoverer;
  public int m_creationDate;
  public String m_urlString;
  
  /**
   * constructor of InsertRequest.
   *
   * @param hostHash hash of host
   * @param urlHash hash of UrlString.
   * @param discoverer discoverer
   * @param creationDate creation date
   * @param urlString url string
   * @param cid crawler id
   */
  public InsertRequest(long hostHash, long urlHash, long discoverer ,
      int creationDate, String urlString,String cid) {
    // Depth defaults to 1.
    this(hostHash,urlHash,discoverer,creationDate,urlString,cid,1);
  }
  
  /**
   * constructor of InsertRequest.
   *
   * @param hostHash hash of host
   * @param urlHash hash of UrlString.
   * @param discoverer discoverer
   * @param creationDate creation date
   * @param urlString url string
   * @param cid crawler id
   * @param depth depth object to append.
   */
  public InsertRequest(long hostHash, long urlHash, long discoverer ,
      int creationDate, String urlString,String cid, int depth) {
    super(cid);
    m_hostHash = hostHash;
    m_urlHash = urlHash;
    m_discoverer = discoverer;
    m_creationDate = creationDate;
    m_urlString = urlString;
    m_depth = depth;
  }

  /**
   * Field initializers run before the constructor body, so the depth passed in always wins over
   * this 1.
   */
  public int m_depth = 1;

  public Class<? extends AsyncDBOperator> getHandlerClass() {
    return URLInserter.class;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString(){
    return m_urlString; 
  }
  
  /**
   * Derived from the URL string only, so requests for the same URL hash alike whatever their other
   * fields.
   */
  public int hashCode(){
	    return new Hash32(m_urlString).intValue();
  }
}
