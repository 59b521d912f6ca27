package com.ibm.team.jis.lqe.dataset.query;

import com.ibm.team.jis.lqe.dataset.QueryProviderException;

/**
 * Access was forbidden to one or more resources needed to execute the query.
 */
public class QueryAccessForbidden extends QueryProviderException
{
   private static final long serialVersionUID = 1L;

   /**
    * Unlike the sibling query exceptions, this one takes a message and/or cause to explain the
    * refusal.
    */
   public QueryAccessForbidden(String message)
   {
      super(message);
   }

   public QueryAccessForbidden(Throwable cause)
   {
      super(cause);
   }

   public QueryAccessForbidden(String message, Throwable cause)
   {
      super(message, cause);
   }
}
