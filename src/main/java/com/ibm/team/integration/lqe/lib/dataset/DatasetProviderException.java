/*
 * Thrown when a dataset provider fails; each constructor hands its message and cause unchanged to
 * the library exception it extends, so callers may catch either type.
 */
package com.ibm.team.integration.lqe.lib.dataset;

/**
 * Thrown when a dataset provider fails: the library's
 * {@link com.ibm.team.jis.lqe.dataset.DatasetProviderException}.
 */
public class DatasetProviderException extends com.ibm.team.jis.lqe.dataset.DatasetProviderException
{
    private static final long serialVersionUID = 1L;

    public DatasetProviderException ()
    {
    }

    public DatasetProviderException (String msg)
    {
        super(msg);
    }

    public DatasetProviderException (Throwable cause)
    {
        super(cause);
    }

    public DatasetProviderException (String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
