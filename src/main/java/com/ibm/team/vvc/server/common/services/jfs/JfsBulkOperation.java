/*
 * Declares a chainable builder for batching JFS requests. Each create, read, update, delete or
 * exists call queues one request and returns the builder, so calls can be strung together. execute
 * then sends the whole queue and returns a JfsBulkOperationResult.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface JfsBulkOperation {

    JfsBulkOperation postResource(String collectionUrl, String name, String title, HttpEntity entity,
            String interaction, Header... headers) throws ServerRuntimeException;

    JfsBulkOperation getResource(String resourcePath, String interaction, Header... headers)
            throws ServerRuntimeException;

    JfsBulkOperation putResource(String url, String interaction, HttpEntity entity, String ifMatch, Header... headers)
            throws ServerRuntimeException;

    /**
     * In the implementation in this package, a second operation on a location already queued is
     * rejected with IllegalArgumentException. The one exception is a repeated read or exists
     * check, which is silently merged into the first.
     */
    JfsBulkOperation deleteResource(String url, String ifMatch, Header... headers) throws ServerRuntimeException;

    JfsBulkOperation exists(String url) throws ServerRuntimeException;

    JfsBulkOperationResult execute() throws ServerRuntimeException;

}
