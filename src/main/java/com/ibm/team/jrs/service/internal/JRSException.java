package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * An JRS exception.
 */
public class JRSException extends TeamRepositoryException {
    private static final long serialVersionUID = 1L;
    
    /**
     * The HTTP status code for the response.
     */
    private int statusCode;
    
    /**
     * Create an JRSException with a status code and message.
     * 
     * @param statusCode The HTTP status code.
     * @param message The message.
     */
    public JRSException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Create an JRSException with just a status code.
     * 
     * @param statusCode The HTTP status code.
     */
    public JRSException(int statusCode) {
        // An empty message makes sendError fall back to the bare status code.
        super("");
        this.statusCode = statusCode;
    }
    
    /**
     * The JRS specific status code.
     */
    private String extendedStatusCode  = "";
    
    /**
     * Create an JRSException with a status code, extended status code, and message.
     * 
     * @param statusCode The HTTP status code.
     * @param extendedStatusCode The JRS specific status code.
     * @param message The message
     */
    public JRSException(int statusCode, String extendedStatusCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.extendedStatusCode = extendedStatusCode;
    }

    /**
     * Write error information to the response.
     * 
     * @param response The response to write the error to.
     * @throws IOException 
     */
    public void sendError(HttpServletResponse response) throws IOException {
        // There are three outcomes. With no message, only the status is sent. With a message but
        // no extended code, status and message are sent. With both, the X-Extended-Error-Code
        // header is also set. A null extended code is treated like an empty one.
        if (getMessage() == null || "".equals(getMessage())) {
            response.sendError(this.statusCode);
        } else {
            if (extendedStatusCode == null || "".equals(extendedStatusCode)) {
                Http.setError(response, this.statusCode, getMessage());
            } else {
                response.addHeader("X-Extended-Error-Code", extendedStatusCode);
                Http.setError(response, this.statusCode, this.extendedStatusCode, getMessage());
            }
        }
    }
    
    /**
     * Create a human readable description of this exception.
     * 
     * @return A human readable description of this exception.
     */
    @Override
    public String toString() {
        // The extended status code is not part of this text.
        return new StringBuilder(
                "Status code: ")
                .append(statusCode)
                .append("   Message: ")
                .append(getMessage())
                .toString();
    }
}
