package com.ibm.es.nuvo.crawler;

/**
 * Represents a URI status.
 *
 */
public class URIStatus
{
    /**
     * The last timestamp the record was visited at.
     */
    private long last;
    /**
     * The HTTP status code the crawler did get.
     */
    private int code;
    /**
     * The URI that is represented.
     */
    private String url;
    
    /**
     * Creates a new URIStatus.
     * 
     * @param url The URI for the new status 
     * @param code The HTTP status code
     * @param last The time of last visit
     */
    public URIStatus(String url, int code, long last)
    {
        // No argument is checked. A null url prints as "null" in toString.
        this.url = url;
        this.code = code;
        this.last = last;
    }
    
    /**
     * Returns the status represented as a string containing the URI, the HTTP status code
     * and the last time the URI has been visited.
     */
    @Override
    public String toString()
    {
        // Fields are joined with colons, for example "u:404:12345". The URL may contain colons
        // itself, so only the last two colons separate the code and the time.
        StringBuilder builder = new StringBuilder();
        
        builder.append(url);
        builder.append(":");
        builder.append(code);
        builder.append(":");
        builder.append(last);
                
        return builder.toString();
    }

    /**
     * Gets the HTTP code.
     * @return The HTTP status code the crawler did get
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Gets the last time the URI was visited.
     * @return The last time the URI was visited
     */
    public long getLast()
    {
        return last;
    }

    /**
     * Gets the URI represented.
     * @return The URI.
     */
    public String getUrl()
    {
        return url;
    }
    
}
