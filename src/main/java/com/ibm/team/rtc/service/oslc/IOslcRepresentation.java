package com.ibm.team.rtc.service.oslc;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Resource representations (such as HTML, JSON and RDF Turtle) be handled uniformly as HTTP responses
 */
public interface IOslcRepresentation {

    /**
     * Write resource data
     * @param response the HTTP response to which to write the data
     * @throws IOException if an IO error occurs
     */
    public void writeResponse(HttpServletResponse response) throws IOException;
}
