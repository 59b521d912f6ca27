package com.ibm.team.jis.lqe.http.client;

import org.apache.http.client.ClientProtocolException;

/**
 * Exception thrown when the protocol specifies that JSON must be returned but the data was malformed or inappropriate.
 * 
 */
public class InvalidJSONException
    extends ClientProtocolException
{
    /**
     * As a ClientProtocolException, this reaches callers through the IOException declared by
     * HttpClient#execute.
     */
    private static final long serialVersionUID = 1L;

    public InvalidJSONException()
    {
        super();
    }

    public InvalidJSONException( String message, Throwable cause )
    {
        super (message, cause);
    }

    public InvalidJSONException( String message )
    {
        super (message);
    }

    public InvalidJSONException( Throwable cause )
    {
        super (cause);
    }

}
