/*
 * An HttpException subclass whose two constructors pass the same status code, differing only in
 * whether the message is fixed or caller-supplied.
 */
package com.ibm.team.jrs.commons.http;

public class HttpNotImplementedException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpNotImplementedException() {
        super(410, "The requested resource is no longer available at the server and no forwarding address is known.");
    }

    public HttpNotImplementedException(String statusMessage) {
        super(410, statusMessage);
    }

}
