/*
 * Crawler exception for a failed database operation: the message puts a fixed prefix before the
 * name of what failed, the cause is kept, and the message code is 0.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.crawler.web.error.WCException;

public class DBOperationFailedException extends WCException {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

private static final long serialVersionUID = 2486717281820848099L;

public DBOperationFailedException(String what, Exception e) {
	  super("Fatal error: database operation failed for " + what, e);
  }

protected int _getMessageCode() {
	return 0;
}

}
