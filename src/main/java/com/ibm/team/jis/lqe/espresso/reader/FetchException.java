/*
 * Carries a fetch failure's cause together with the URL that failed and the number of retries made
 * before giving up, which the fetch code passes on to the error reporter.
 */
package com.ibm.team.jis.lqe.espresso.reader;

public class FetchException
    extends Exception
{
    private static final long serialVersionUID = -3736791888559609991L;

    private final String _url;
    private final int _afterRetries;
    
    public FetchException( String url , Integer afterRetries, Throwable th)
    {
        super( th );
        _url = url;
        // A null retry count is stored as zero.
        if (afterRetries != null) {
            _afterRetries = afterRetries.intValue();
        } else {
            _afterRetries = 0;
        }
    }
    
    public String getUrl()
    {
        return _url;
    }

    public int getAfterRetries()
    {
        return _afterRetries;
    }
}
