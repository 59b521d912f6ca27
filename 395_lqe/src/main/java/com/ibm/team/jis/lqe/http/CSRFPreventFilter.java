/*
 * Servlet filter that guards the state-changing methods POST, PUT and DELETE against cross-site
 * request forgery. Such a request must carry the header X-Jazz-CSRF-Prevent with the exact value
 * "1". Two cases skip that check: an Authorization header that is present and not Basic, or the
 * request attribute com.ibm.team.jis.lqe.disableCSRFCheck set to Boolean.TRUE. A request that
 * fails the check gets 403 with a localized plain-text message, and the chain is never called.
 * Other methods and non-HTTP requests pass straight through.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet filter that implements basic protection for CSRF attacks
 * 
 */
public class CSRFPreventFilter implements Filter
{

    /**
     * The filter holds no state, so there is nothing to release.
     */
    @Override
    public void destroy()
    { 
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) 
            throws IOException, ServletException
    {
        if ((request instanceof HttpServletRequest) && 
            (response instanceof HttpServletResponse))
        {
            String httpMethod = ((HttpServletRequest)request).getMethod();
            // The method name is compared without regard to case, so "post" also counts. GET, HEAD
            // and other methods skip to the final chain call.
            if((httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.POST.name()) ||
                httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.PUT.name()) ||
                httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.DELETE.name())))
            {
                
                String authHeader = ((HttpServletRequest)request).getHeader("Authorization");
                // A missing Authorization header is treated like Basic and still gets checked. The
                // prefix test ignores case, so "BASIC abc" is checked while "Bearer abc" passes
                // straight on.
                if((null != authHeader) && !authHeader.toLowerCase().startsWith("basic")) 
                {
                    // if we know for sure that they are NOT basic we skip the check
                    chain.doFilter(request, response);
                    return;
                }
                
                // check for disable
                if(Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableCSRFCheck")))
                {
                    chain.doFilter(request, response);
                    return;
                }
                
                // make sure the Jazz CSRF header exists
                String csrf = ((HttpServletRequest)request).getHeader("X-Jazz-CSRF-Prevent");
                // Only the exact string "1" is accepted; values such as "true" or " 1" are
                // rejected.
                if((csrf != null) && csrf.equals("1"))
                {
                    chain.doFilter(request, response);
                    return;
                }
                
                ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
                // The 403 status is set before the body is written. flushBuffer commits the
                // response, and the return keeps the rest of the chain from running.
                response.setContentType("text/plain");
                response.getWriter().write(Messages.getClientString(
                        "CSRFPreventFilter.missingCSRFHeader",       
                        (HttpServletRequest)request));              
                response.flushBuffer();
                return; 
            }
        }

        // Non-HTTP requests and methods other than POST, PUT and DELETE reach this point
        // unchecked.
        chain.doFilter(request, response);
    }

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{	
	}
}
