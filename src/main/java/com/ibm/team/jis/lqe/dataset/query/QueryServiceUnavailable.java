package com.ibm.team.jis.lqe.dataset.query;

import com.ibm.team.jis.lqe.dataset.QueryProviderException;

/**
 * The query service is unavailable for some reason.
 */
public class QueryServiceUnavailable extends QueryProviderException
{
   /**
    * Has only the default constructor, so it carries no message or cause.
    */
   private static final long serialVersionUID = 1L;
}
