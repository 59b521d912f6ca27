package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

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
 * This filter adds the X-FRAME-OPTIONS header to HTTP responses. It is intended to help protect against clickjacking attacks.
 *
 */
public class ClickjackFilter implements Filter {

    /** Override allowed X-FRAME-OPTIONS for the application. If it is not set or null, then the X-FRAME-OPTIONS header will not be set at all. */
    private String applicationXFrameOptions = "SAMEORIGIN";

    /** Override allowed X-FRAME-OPTIONS for the modules requests. If it is not set or null, then the X-FRAME-OPTIONS header will not be set for modules requests. */
    private String modulesXFrameOptions = null;


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletResponse res = (HttpServletResponse) response;
        // Add X-FRAME-OPTION header
        if (isModulesRequest(request)) {
            if (modulesXFrameOptions != null) {
                res.addHeader("X-FRAME-OPTIONS", modulesXFrameOptions);
            }
        } else if (applicationXFrameOptions != null) {
            res.addHeader("X-FRAME-OPTIONS", applicationXFrameOptions);
        }

        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig filterConfig) {
        applicationXFrameOptions = AppConfiguration.getInstance().getApplicationXFrameOptions();
        modulesXFrameOptions = AppConfiguration.getInstance().getModulesXFrameOptions();
    }

    private boolean isModulesRequest(ServletRequest request){
        if(isCustomSetupFromJTSRequest(request) || isRelmConditionRequest(request)){
            return true;
        }
        return false;
    }

    private boolean isCustomSetupFromJTSRequest(ServletRequest request) {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest hsr = (HttpServletRequest) request;
            if (hsr.getServletPath() != null && hsr.getServletPath().contains("setup")) {
                String clientParameter = hsr.getParameter("client");
                if ("custom".equalsIgnoreCase(clientParameter)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRelmConditionRequest(ServletRequest request) {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest hsr = (HttpServletRequest) request;
            if (hsr.getServletPath() != null && hsr.getServletPath().contains("report")) {
                String actionParameter = hsr.getParameter("action");
                if ("conditions".equalsIgnoreCase(actionParameter) && hsr.getParameter("endpoint") != null && hsr.getParameter("artifact") != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
