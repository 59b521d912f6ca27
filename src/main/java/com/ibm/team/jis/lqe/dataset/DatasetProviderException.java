/*
 * Checked exception declared throughout the dataset, graph store, query, index builder and update
 * interfaces. Its four constructors take a message, a cause, both, or neither.
 */
package com.ibm.team.jis.lqe.dataset;

public class DatasetProviderException extends Exception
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
