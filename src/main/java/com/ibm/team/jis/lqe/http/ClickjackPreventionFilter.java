/*
 * Reads both header values once in init from a FileConfiguration stored under the servlet context
 * attribute "lqe.fileconfig", picks one per request by its URI, and adds the header before passing
 * the request down the chain, so it is set before any downstream output commits the response.
 */
package com.ibm.team.jis.lqe.http;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;

/**
 * Sets the X-Frame-Options header to prevent cross-frame scripting (clickjacking).
 * 
 * Reads options off of a Apache Configuration from lqe.xframe.application and lqe.xframe.module:
 * 
 * lqe.xframe.application=SAMEORIGIN
 * 
 * Options are application and module. module is only used when accessing the /setup endpoint.
 */
public class ClickjackPreventionFilter implements Filter{
	
	private static final String XFRAME_APPLICATION_OPTION_KEY = "lqe.xframe.application";
	
	private static final String XFRAME_MODULE_OPTION_KEY = "lqe.xframe.module";
	
	private static final String SAME_ORIGIN = "SAMEORIGIN";
	
	/**
	 * Stays null when the context has no configuration attribute, so no header is added at all;
	 * with a configuration present but no key, it becomes SAMEORIGIN.
	 */
	private String applicationOption = null;
	
	private String moduleOption = null;
	
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		FileConfiguration fileConfig = (FileConfiguration)filterConfig.getServletContext().getAttribute("lqe.fileconfig");
		if(fileConfig != null){
			applicationOption = getOption(fileConfig, XFRAME_APPLICATION_OPTION_KEY,SAME_ORIGIN);
			moduleOption = getOption(fileConfig, XFRAME_MODULE_OPTION_KEY,null);
		}
	}

	private String getOption(FileConfiguration fileConfig, String optionKey, String defaultOption) {
		// Presence of the key wins over the default, so a key set to an empty value yields an
		// empty string, which doFilter treats as no header.
		if(fileConfig.containsKey(optionKey)){
			return fileConfig.getString(optionKey);
		}
		return defaultOption;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse) response;
		
		HttpServletRequest req = (HttpServletRequest) request;
		
		String uri = req.getRequestURI();
		
		String mode = null;
		// Matches the path suffix only: "/lqe/setup" uses the module value, while "/lqe/setup/"
		// uses the application value; getRequestURI excludes the query string.
		if(uri != null && uri.endsWith("/setup")){
			mode=moduleOption;
		}else{
			mode=applicationOption;
		}
		
		if(mode != null && mode.length() > 0){
			res.addHeader("X-FRAME-OPTIONS", mode);
		}
		
		chain.doFilter(request, response);
	}

	
	@Override
	public void destroy() {
	}

}
