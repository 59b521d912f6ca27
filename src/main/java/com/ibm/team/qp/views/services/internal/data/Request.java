/*
 * Adapts a servlet request to IRequest. Parameter and Accept-header lookups pass straight through
 * to the wrapped HttpServletRequest.
 */
package com.ibm.team.qp.views.services.internal.data;

import com.ibm.team.qp.views.services.data.IRequest;

import javax.servlet.http.HttpServletRequest;

public class Request implements IRequest {
    private final HttpServletRequest fRequest;

    public Request(HttpServletRequest request) {
        fRequest = request;
    }

    @Override
    public String getParameter(String parameter) {
        return fRequest.getParameter(parameter);
    }

    @Override
    public String[] getParameterValues(String parameter) {
        return fRequest.getParameterValues(parameter);
    }

    public String getAcceptType() {
        // Returns null when the request has no Accept header. If there are several, the servlet
        // API returns only the first.
        return fRequest.getHeader("Accept");
    }

    @Override
    public HttpServletRequest getServletRequest() {
        return fRequest;
    }

    @Override
    public boolean isParameterSet(String param) {
        // A parameter sent only with an empty value has the value array [""], so it fails the
        // first check but returns true from the second.
        String paramValue = getParameter(param);
        if (paramValue != null && !paramValue.isEmpty()) {
            return true;
        } else {
            String[] paramValues = getParameterValues(param);
            if (paramValues != null && paramValues.length > 0) {
                return true;
            }
        }
        return false;
    }
}
