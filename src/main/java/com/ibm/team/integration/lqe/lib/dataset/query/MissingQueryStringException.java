package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;

/**
 * The exchange was executed with a query string that is null, empty or only whitespace.
 */
public class MissingQueryStringException extends QueryProviderException
{
    private static final long serialVersionUID = 1L;
}
