package com.ibm.team.integration.lqe.lib.dataset;

/**
 * A query could not be run by the dataset provider.
 */
public class QueryProviderException extends DatasetProviderException
{
    private static final long serialVersionUID = 1L;

    public QueryProviderException()
    {
    }

    public QueryProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
