package com.ibm.team.repository.service.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to a class that can advise whether a particular request is to be handled by an auth mechanism.
 */
public interface IAuthAdvisor {
    /***
     * @param request the http request
     * @return true then the request will be handled by this auth mechanism
     */
    public boolean shouldHandleRequest(HttpServletRequest request);

}
