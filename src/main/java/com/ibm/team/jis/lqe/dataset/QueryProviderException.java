package com.ibm.team.jis.lqe.dataset;

/**
 * Signals an error condition related to the execution of a query.
 */
public class QueryProviderException extends DatasetProviderException
{

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor hands straight to DatasetProviderException, so a handler for that type
     * also catches query failures.
     */
    public QueryProviderException()
    {
        super();
    }

    public QueryProviderException(String message)
    {
        super(message);
    }

    public QueryProviderException(Throwable cause)
    {
        super(cause);
    }

    public QueryProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
