/*
 * Records the outcome of one commit action: a result type fixed at creation, the resource URI, the
 * action URI, and, for a precondition failure, the expected and found ETags. Instances come only
 * from the static factory methods, and each factory picks one ResultType. The HTTP status code and
 * the success flag are read from that type, not stored in each instance. getMessage builds text
 * only for an ETag mismatch.
 */
package com.ibm.team.jfs.storage.service.internal;

import java.net.HttpURLConnection;

import com.ibm.team.jfs.resource.service.http.internal.util.HttpResourceUtil;

public class CommitActionResult
{
    /**
     * Each constant pairs a success flag with the HTTP status to report. ResourceDeleted and
     * ResourceUpdated both give 200, so a caller that must tell them apart needs getType, not
     * getStatusCode.
     */
    public enum ResultType
    {
        ResourceAlreadyExists(FAILED, HttpURLConnection.HTTP_CONFLICT),
        ETagMismatch(FAILED,HttpURLConnection.HTTP_PRECON_FAILED),
        ResourceCreated(SUCCEEDED, HttpURLConnection.HTTP_CREATED),
        ResourceDeleted(SUCCEEDED, HttpURLConnection.HTTP_OK),
        ResourceUpdated(SUCCEEDED, HttpURLConnection.HTTP_OK);

        private boolean  successful;
        private int      statusCode;

        private ResultType(boolean successful, int statusCode)
        {
            this.successful = successful;
            this.statusCode = statusCode;
        }

        public int getStatusCode()
        {
            return statusCode;
        }

        public boolean successful()
        {
            return successful;
        }
    }
    
    /**
     * The ResultType constants read these when that enum is initialized, so assigning new values
     * afterwards changes no constant's flag.
     */
    protected static boolean SUCCEEDED = true;
    protected static boolean FAILED = false;
    
    private String       uri;
    private String       actionUri;
    private ResultType   type;
    private String       expectedETag;
    private String       foundETag;
    
    private CommitActionResult(ResultType type, String uri, String actionUri)
    {
        this(type, uri, actionUri, null, null);
    }
    
    /**
     * Only eTagMismatch passes ETags; every other factory goes through the three-argument form and
     * leaves both null.
     */
    private CommitActionResult(ResultType type, String uri, String actionUri, String expectedETag, String foundETag)
    {
        this.type = type;
        this.uri = uri;
        this.actionUri = actionUri;
        this.expectedETag = expectedETag;
        this.foundETag = foundETag;
    }
    
    
    
    public static CommitActionResult eTagMismatch(String uri, String actionUri, String expectedETag, String foundETag)
    {
        return new CommitActionResult(ResultType.ETagMismatch, uri, actionUri, expectedETag, foundETag);
    }
    
    public static CommitActionResult resourceAlreadyExists(String uri, String actionUri)
    {
        return new CommitActionResult(ResultType.ResourceAlreadyExists, uri, actionUri);
    }
    public static CommitActionResult resourceCreated(String uri, String actionUri)
    {
        return new CommitActionResult(ResultType.ResourceCreated, uri, actionUri);
    }
    public static CommitActionResult resourceDeleted(String uri, String actionUri)
    {
        return new CommitActionResult(ResultType.ResourceDeleted, uri, actionUri);
    }
    public static CommitActionResult resourceUpdated(String uri, String actionUri)
    {
        return new CommitActionResult(ResultType.ResourceUpdated, uri, actionUri);
    }
    
    public String getActionUri()
    {
        return actionUri;
    }

    /**
     * For a mismatch this passes the stored ETags to HttpResourceUtil; any other type returns
     * null, so callers must handle a missing message.
     */
    public String getMessage()
    {
        if(type.equals(ResultType.ETagMismatch))
        {
            return HttpResourceUtil.getInvalidIfMatchMessage(expectedETag, foundETag);
        }
        
        return null;
    }
    
    public int getStatusCode()
    {
        return type.getStatusCode();
    }

    public ResultType getType()
    {
        return type;
    }

    public String getUri()
    {
        return uri;
    }

    public boolean successful()
    {
        return type.successful();
    }
}
