package com.ibm.team.jis.lqe.dataset;

/**
 * Signals an error condition related to the update of a dataset.
 */
public class UpdateProviderException extends DatasetProviderException
{

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor hands straight to DatasetProviderException, so a handler for that type
     * also catches update failures.
     */
    public UpdateProviderException()
    {
        super();
    }

    public UpdateProviderException(String message)
    {
        super(message);
    }

    public UpdateProviderException(Throwable cause)
    {
        super(cause);
    }

    public UpdateProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
