package com.ibm.team.repository.service.internal.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface to isolate servlet specifics from the logic for handling
 * requests to a particular servlet, so we don't need to run a servlet
 * container.
 * 
 */
public interface IRequestHandler {

    /**
     * Same contract as a servlet's service method, so it can be driven with plain request and
     * response objects outside a container.
     */
    void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException;

    void handleException(HttpServletRequest req, HttpServletResponse resp, int status, String message, Throwable ex, boolean plainText)
            throws IOException;
}
