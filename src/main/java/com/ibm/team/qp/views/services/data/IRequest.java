/*
 * Read access to request parameters, as single or multiple values, plus the underlying servlet
 * request.
 */
package com.ibm.team.qp.views.services.data;

import javax.servlet.http.HttpServletRequest;

public interface IRequest {
 
    public boolean isParameterSet(String arg);
    
    public String getParameter(String name);
    
    public String[] getParameterValues(String name);
   
    public HttpServletRequest getServletRequest();
    
 
}
