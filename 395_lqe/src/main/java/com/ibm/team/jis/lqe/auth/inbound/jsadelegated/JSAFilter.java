package com.ibm.team.jis.lqe.auth.inbound.jsadelegated;

import com.ibm.team.integration.auth.sdk.service.SSOFilter;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.http.ResettableHttpRequest;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONException;

/**
 * Controls access to LQE REST API and provides end-user resources. Uses JSA to validate the credentials provided by the
 * connecting agent, and passes the client's identity such as userId, memberships, roles into further code.
 */
public class JSAFilter extends SSOFilter {
	
    /**
     * Kept from init because doFilter reads the stored configuration through the servlet context.
     */
    private FilterConfig filterConfig;
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    	// SSOFilter is initialised first, since super.doFilter relies on its setup.
    	super.init(filterConfig);
    	this.filterConfig = filterConfig;
    }

	@Override
    // We override this method only so that we can skip calls to JSAFilter.doFilter when JSA is not configured to be the
    // authentication mechanism.
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
    	
        // Non-HTTP requests end here without continuing the chain, as in InboundAuthFilter.
        if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
            return;
        }
        ResettableHttpRequest req = new ResettableHttpRequest((HttpServletRequest) request);
        HttpServletResponse resp = (HttpServletResponse) response;
        // When this attribute is TRUE, all authentication is skipped, JSA included.
        if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth"))) {
            chain.doFilter(req, resp);
            return;
        }
        
        final IAppConfig appConfig;
        try {
            appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(filterConfig.getServletContext(), 
            		StoreIdFactory.Config));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String servletPath = req.getServletPath();
        // Anonymous feed access is checked before the auth type, so "/feed" bypasses JSA as well
        // when enabled.
        if (appConfig.get(IAppConfig.LQE_ANONYMOUS_FEED_ACCESS_ENABLED) && 
        		"/feed".equals(servletPath)) {
        	chain.doFilter(req, resp);
        	return;
        }
    	
        final InboundAuthConfig inboundAuthConfig;
        try {
            inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(filterConfig
                    .getServletContext(), StoreIdFactory.Config));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Only do JSA processing if JSA is configured as the authentication mechanism
        if (IInboundAuthConfig.AuthType.JSA == inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)) {
            super.doFilter(req, resp, chain);
        } else {
        	//don't do any authentication if JSA is not being used
            chain.doFilter(req, resp);
            return;
        }
    }

}
