/*
 * Creates DefaultCallbackHandler instances, with or without a servlet request whose context path
 * and locale they capture.
 */
package com.ibm.team.jfs.zazl.rest.callback;

import javax.servlet.http.HttpServletRequest;

public class DefaultCallbackHandlerFactory implements ICallbackHandlerFactory {

    public ICallbackHandler createCallbackHandler(HttpServletRequest req) {
        return new DefaultCallbackHandler(req);
    }

    public ICallbackHandler createCallbackHandler() {
        return new DefaultCallbackHandler();
    }

}
