package com.ibm.team.jis.lqe.dataset.query;

import com.ibm.team.jis.lqe.dataset.QueryProviderException;

/**
 * The query string was missing.
 */
public class MissingQueryStringException extends QueryProviderException
{
   /**
    * Thrown by getQuery when the query string is null, empty or only whitespace.
    */
   private static final long serialVersionUID = 1L;
}
