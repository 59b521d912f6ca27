/*
 * Creates callback handlers, either bound to a servlet request or without one.
 */
package com.ibm.team.jfs.zazl.rest.callback;

import javax.servlet.http.HttpServletRequest;

public interface ICallbackHandlerFactory {

    public ICallbackHandler createCallbackHandler(HttpServletRequest req);

    public ICallbackHandler createCallbackHandler();

}
