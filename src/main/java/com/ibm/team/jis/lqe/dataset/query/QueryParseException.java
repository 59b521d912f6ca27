package com.ibm.team.jis.lqe.dataset.query;

import com.ibm.team.jis.lqe.dataset.QueryProviderException;

/**
 * The query string could not be parsed.
 */
public class QueryParseException extends QueryProviderException
{
   private static final long serialVersionUID = 1L;

   public QueryParseException()
   {
      super();
   }

   public QueryParseException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
