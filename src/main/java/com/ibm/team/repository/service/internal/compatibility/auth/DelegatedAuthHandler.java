/*
 * IAuthHandler that forwards every request to the IDelegatedAuthHandlerService found in the
 * service registry and returns its runnable unchanged. The service is looked up on each call, so
 * this handler keeps no state of its own.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegatedAuthHandler extends AbstractService implements IAuthHandler {

  @Override
  public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest request,
      HttpServletResponse response, IRequestHandler servletHandler)
      throws ServletException, IOException {
    // Fragment handling is switched on by the service's own handleRequest, not here.
    return delegatedAuthHandlerService().handleRequest(request, response,
        servletHandler);
  }

  private IDelegatedAuthHandlerService delegatedAuthHandlerService() {
    return getService(IDelegatedAuthHandlerService.class);
  }
}
