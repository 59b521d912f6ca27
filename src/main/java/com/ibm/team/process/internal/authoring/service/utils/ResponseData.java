/*
 * Holds one response's values: entity tag, text body or raw bytes, status, last-modified value and
 * the user who last modified it. Each constructor fills a different subset, and the other fields
 * keep their defaults.
 */
package com.ibm.team.process.internal.authoring.service.utils;

public class ResponseData
{
    private String eTag;
    private String body;
    private int status;
    private String lastModified;
   //for retrieving binary content
    private byte[] bytes;
    private String lastModifiedUser;

    /**
     * Package-private: only code in this package can build a tag-plus-text result. Status stays 0
     * and lastModified stays null here.
     */
    ResponseData(String etag, String body)
    {
        this.eTag = etag;
        this.body = body;
    }
    
    /**
     * For binary content: the body stays null and getBytes returns this same array.
     */
    public ResponseData(String etag, byte[] bytes)
    {
        this.eTag = etag;
        this.bytes = bytes;
    }

    /**
     * This form sets no entity tag, so getETag returns null.
     */
    public ResponseData(String body, int status, String lastModified)
    {
        this.body = body;
        this.status = status;
        this.lastModified = lastModified;
    }

    public String getETag()
    {
        return eTag;
    }

    public String getBody()
    {
        return body;
    }

    public int getStatus()
    {
        return status;
    }

    public String getLastModified()
    {
        return lastModified;
    }

    public byte[] getBytes() {
    	return this.bytes;
    }

    /**
     * @return the lastModifiedUser
     */
    public String getLastModifiedUser()
    {
        return lastModifiedUser;
    }

    /**
     * @param lastModifiedUser the lastModifiedUser to set
     */
    public void setLastModifiedUser(String lastModifiedUser)
    {
        this.lastModifiedUser = lastModifiedUser;
    }

}
