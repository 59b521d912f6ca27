/*
 * Holds one error reported for a resource URL. The URL, status code and description are fixed at
 * construction, while the error id, retry count and timestamp are set afterwards. The two integer
 * setters store 0 for null, but the timestamp setter keeps null.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IResourceError;

public class BasicResourceError implements IResourceError {

    private final String url;
    private final Integer statusCode;
    private final String description;
    /**
     * Null until setErrorId is called, and never null after that.
     */
    private Integer errorId;
    private Integer afterRetries;
    private Long timestamp;

    public BasicResourceError(String url, Integer statusCode, String description) {
        super();
        this.url = url;
        this.statusCode = statusCode;
        this.description = description;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public Integer getStatusCode() {
        return this.statusCode;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public Integer getErrorId() {
        return this.errorId;
    }

    @Override
    public void setErrorId(Integer id) {
        if (id == null) {
            // Null becomes 0, so a reader cannot tell an explicit 0 from a null argument.
            this.errorId = 0;
        } else {
            this.errorId = id;
        }
    }

    @Override
    public Integer getAfterRetries() {
        return this.afterRetries;
    }

    @Override
    public void setAfterRetries(Integer afterRetries) {
        if (afterRetries == null) {
            this.afterRetries = 0;
        } else {
            this.afterRetries = afterRetries;
        }
    }

    @Override
    public Long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
