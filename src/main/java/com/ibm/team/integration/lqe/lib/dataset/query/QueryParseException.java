package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;

/**
 * The query string could not be parsed.
 */
public class QueryParseException extends QueryProviderException
{
    private static final long serialVersionUID = 1L;

    public QueryParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
